// Stand-in for the native core's short-video uploader interface, which the core calls to upload an element.
package com.tencent.imcore;

public abstract class IUGCUploader {
    protected boolean swigCMemOwn = true;

    public abstract void upload(Msg msg, int elemIdx, UGCUploadClosure closure);

    public void swigReleaseOwnership() { swigCMemOwn = false; }
}
