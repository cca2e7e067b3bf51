/*
 * Java handle on a native record of three strings that carries the success result of
 * ICallbackWithCosUrl.done. Each accessor forwards swigCPtr and this to internalUgcExtJNI. Release
 * follows the same rule as the other handles: delete frees only an owned record and then zeroes
 * the pointer.
 */
package com.tencent.imcore;

public class CosUrlResult {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected CosUrlResult(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(CosUrlResult obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    /**
     * Ownership is dropped before the native free, and swigCPtr is zeroed even for a borrowed
     * record, so any repeat call does nothing.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                internalUgcExtJNI.delete_CosUrlResult(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
    }

    public void setVideo_url(String value) {
        internalUgcExtJNI.CosUrlResult_video_url_set(this.swigCPtr, this, value);
    }

    public String getVideo_url() {
        return internalUgcExtJNI.CosUrlResult_video_url_get(this.swigCPtr, this);
    }

    public void setCover_url(String value) {
        internalUgcExtJNI.CosUrlResult_cover_url_set(this.swigCPtr, this, value);
    }

    public String getCover_url() {
        return internalUgcExtJNI.CosUrlResult_cover_url_get(this.swigCPtr, this);
    }

    public void setFile_id(String value) {
        internalUgcExtJNI.CosUrlResult_file_id_set(this.swigCPtr, this, value);
    }

    public String getFile_id() {
        return internalUgcExtJNI.CosUrlResult_file_id_get(this.swigCPtr, this);
    }

    /**
     * Allocates a new native record and takes ownership of it.
     */
    public CosUrlResult() {
        this(internalUgcExtJNI.new_CosUrlResult(), true);
    }
}
