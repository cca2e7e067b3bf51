/*
 * Wraps a native record of eight string settings that native code delivers through
 * ICallbackWithCosParam.done. Every getter and setter passes swigCPtr and this to a static native
 * method in internalUgcExtJNI, so Java stores no field values. The public constructor allocates a
 * new native record and owns it. The protected constructor wraps an existing address with whatever
 * ownership the caller gives. delete frees the record only when it is owned, and finalize calls
 * delete so an owned record left undeleted is still released at collection.
 */
package com.tencent.imcore;

public class CosInitParam {
    /**
     * True when this object must free the native record; it is cleared before the free so a second
     * delete cannot free it again.
     */
    protected transient boolean swigCMemOwn;
    /**
     * Native address, or 0 after delete has run; accessors forward it unchecked, so after delete
     * they pass 0 to native code.
     */
    private transient long swigCPtr;

    protected CosInitParam(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(CosInitParam obj) {
        // A null handle maps to address 0, so native methods receive 0 rather than Java throwing a
        // NullPointerException here.
        return obj == null ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    /**
     * Synchronized so finalize and an explicit call cannot both see a non-zero pointer and free it
     * twice. A borrowed record (ownership false) is only detached, never freed.
     */
    public synchronized void delete() {
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                internalUgcExtJNI.delete_CosInitParam(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
    }

    public void setCos_appid(String value) {
        internalUgcExtJNI.CosInitParam_cos_appid_set(this.swigCPtr, this, value);
    }

    public String getCos_appid() {
        return internalUgcExtJNI.CosInitParam_cos_appid_get(this.swigCPtr, this);
    }

    public void setVideo_dir(String value) {
        internalUgcExtJNI.CosInitParam_video_dir_set(this.swigCPtr, this, value);
    }

    public String getVideo_dir() {
        return internalUgcExtJNI.CosInitParam_video_dir_get(this.swigCPtr, this);
    }

    public void setVideo_sign(String value) {
        internalUgcExtJNI.CosInitParam_video_sign_set(this.swigCPtr, this, value);
    }

    public String getVideo_sign() {
        return internalUgcExtJNI.CosInitParam_video_sign_get(this.swigCPtr, this);
    }

    public void setCover_dir(String value) {
        internalUgcExtJNI.CosInitParam_cover_dir_set(this.swigCPtr, this, value);
    }

    public String getCover_dir() {
        return internalUgcExtJNI.CosInitParam_cover_dir_get(this.swigCPtr, this);
    }

    public void setCover_sign(String value) {
        internalUgcExtJNI.CosInitParam_cover_sign_set(this.swigCPtr, this, value);
    }

    public String getCover_sign() {
        return internalUgcExtJNI.CosInitParam_cover_sign_get(this.swigCPtr, this);
    }

    public void setBucket(String value) {
        internalUgcExtJNI.CosInitParam_bucket_set(this.swigCPtr, this, value);
    }

    public String getBucket() {
        return internalUgcExtJNI.CosInitParam_bucket_get(this.swigCPtr, this);
    }

    public void setSession_key(String value) {
        internalUgcExtJNI.CosInitParam_session_key_set(this.swigCPtr, this, value);
    }

    public String getSession_key() {
        return internalUgcExtJNI.CosInitParam_session_key_get(this.swigCPtr, this);
    }

    public void setRegion(String value) {
        internalUgcExtJNI.CosInitParam_region_set(this.swigCPtr, this, value);
    }

    public String getRegion() {
        return internalUgcExtJNI.CosInitParam_region_get(this.swigCPtr, this);
    }

    /**
     * Example: new CosInitParam() stores a fresh native address with swigCMemOwn true, so a later
     * delete calls delete_CosInitParam on that address.
     */
    public CosInitParam() {
        this(internalUgcExtJNI.new_CosInitParam(), true);
    }
}
