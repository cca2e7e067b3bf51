// Stand-in for the object storage client's upload result.
package com.tencent.cos.model;

public class PutObjectResult extends COSResult {
    public String request_id;
}
