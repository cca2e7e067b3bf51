/*
 * Java handle on a native request record that describes a video and a cover, each by name, type
 * and size. UGCExtHelper.getUGCParam passes its address to native code. Accessors forward to
 * internalUgcExtJNI and keep no Java copy. Names travel as byte arrays, types as Strings and sizes
 * as Java longs. The public constructor owns a fresh record, and delete frees it once and zeroes
 * swigCPtr.
 */
package com.tencent.imcore;

public class ReqCosParam {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected ReqCosParam(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(ReqCosParam obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    /**
     * Once-only release: the flag is cleared before the native delete, and the pointer is zeroed
     * afterwards whether or not it was owned.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                internalUgcExtJNI.delete_ReqCosParam(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
    }

    /**
     * The name is passed as raw bytes rather than a String, so the caller picks the encoding, and
     * native code receives the bytes as given.
     */
    public void setVideo_name(byte[] value) {
        internalUgcExtJNI.ReqCosParam_video_name_set(this.swigCPtr, this, value);
    }

    public byte[] getVideo_name() {
        return internalUgcExtJNI.ReqCosParam_video_name_get(this.swigCPtr, this);
    }

    public void setVideo_type(String value) {
        internalUgcExtJNI.ReqCosParam_video_type_set(this.swigCPtr, this, value);
    }

    public String getVideo_type() {
        return internalUgcExtJNI.ReqCosParam_video_type_get(this.swigCPtr, this);
    }

    /**
     * Java keeps no copy of the size, so getVideo_size reads back whatever the native record now
     * holds.
     */
    public void setVideo_size(long value) {
        internalUgcExtJNI.ReqCosParam_video_size_set(this.swigCPtr, this, value);
    }

    public long getVideo_size() {
        return internalUgcExtJNI.ReqCosParam_video_size_get(this.swigCPtr, this);
    }

    /**
     * Like the video name, the cover name is given as bytes, so its encoding is up to the caller.
     */
    public void setCover_name(byte[] value) {
        internalUgcExtJNI.ReqCosParam_cover_name_set(this.swigCPtr, this, value);
    }

    public byte[] getCover_name() {
        return internalUgcExtJNI.ReqCosParam_cover_name_get(this.swigCPtr, this);
    }

    public void setCover_type(String value) {
        internalUgcExtJNI.ReqCosParam_cover_type_set(this.swigCPtr, this, value);
    }

    public String getCover_type() {
        return internalUgcExtJNI.ReqCosParam_cover_type_get(this.swigCPtr, this);
    }

    public void setCover_size(long value) {
        internalUgcExtJNI.ReqCosParam_cover_size_set(this.swigCPtr, this, value);
    }

    public long getCover_size() {
        return internalUgcExtJNI.ReqCosParam_cover_size_get(this.swigCPtr, this);
    }

    /**
     * Allocates a new native request and owns it, so delete or finalize will free it.
     */
    public ReqCosParam() {
        this(internalUgcExtJNI.new_ReqCosParam(), true);
    }
}
