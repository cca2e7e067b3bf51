// Stand-in for the object storage client's upload request: a local source file and a listener.
package com.tencent.cos.model;

import com.tencent.cos.task.listener.IUploadTaskListener;

public class PutObjectRequest extends COSRequest {
    private String srcPath;
    private IUploadTaskListener listener;

    public void setSrcPath(String v) { srcPath = v; }
    public String getSrcPath() { return srcPath; }
    public void setListener(IUploadTaskListener v) { listener = v; }
    public IUploadTaskListener getListener() { return listener; }
}
