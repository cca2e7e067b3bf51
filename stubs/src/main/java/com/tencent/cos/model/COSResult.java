// Stand-in for the object storage client's result: code 0 on success.
package com.tencent.cos.model;

public class COSResult {
    public int code;
    public String msg;
}
