// Stand-in for the object storage client's base request: bucket, path in the bucket, sign.
package com.tencent.cos.model;

public class COSRequest {
    private String bucket, cosPath, sign;

    public void setBucket(String v) { bucket = v; }
    public String getBucket() { return bucket; }
    public void setCosPath(String v) { cosPath = v; }
    public String getCosPath() { return cosPath; }
    public void setSign(String v) { sign = v; }
    public String getSign() { return sign; }
}
