// Stand-in for the object storage client's config: the end point is the local folder that holds the buckets.
package com.tencent.cos;

public class COSConfig {
    private String endPoint;
    private int maxRetryCount;

    public void setEndPoint(String endPoint) { this.endPoint = endPoint; }
    public String getEndPoint() { return endPoint; }
    public void setMaxRetryCount(int n) { maxRetryCount = n; }
    public int getMaxRetryCount() { return maxRetryCount; }
}
