/*
 * Native-backed callback for URL lookups. Construction creates a native counterpart and links it
 * with director_connect, so native code can reach a Java subclass's done or fail through the
 * SwigDirector_ICallbackWithCosUrl upcalls. done receives a non-owning CosUrlResult, and fail
 * receives a code and a message. Ownership can be handed back and forth with swigTakeOwnership and
 * swigReleaseOwnership.
 */
package com.tencent.imcore;

public class ICallbackWithCosUrl {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected ICallbackWithCosUrl(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(ICallbackWithCosUrl obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                internalUgcExtJNI.delete_ICallbackWithCosUrl(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
    }

    /**
     * Because swigCMemOwn is set false before delete, the native object is left alive and only the
     * Java pointer is zeroed.
     */
    protected void swigDirectorDisconnect() {
        this.swigCMemOwn = false;
        delete();
    }

    /**
     * Release and take differ only in the boolean, which is written both to the Java flag and to
     * the native side.
     */
    public void swigReleaseOwnership() {
        this.swigCMemOwn = false;
        internalUgcExtJNI.ICallbackWithCosUrl_change_ownership(this, this.swigCPtr, false);
    }

    public void swigTakeOwnership() {
        this.swigCMemOwn = true;
        internalUgcExtJNI.ICallbackWithCosUrl_change_ownership(this, this.swigCPtr, true);
    }

    public void done(CosUrlResult result) {
        // A base instance goes to the native done. A subclass goes to the SwigExplicit form, so a
        // super.done call from an override reaches the native base version and not the override
        // again.
        if (getClass() == ICallbackWithCosUrl.class) {
            internalUgcExtJNI.ICallbackWithCosUrl_done(this.swigCPtr, this, CosUrlResult.getCPtr(result), result);
        } else {
            internalUgcExtJNI.ICallbackWithCosUrl_doneSwigExplicitICallbackWithCosUrl(this.swigCPtr, this, CosUrlResult.getCPtr(result), result);
        }
    }

    public void fail(int code, String err) {
        // This uses the same class test as done: only an exact ICallbackWithCosUrl instance calls
        // the plain native fail.
        if (getClass() == ICallbackWithCosUrl.class) {
            internalUgcExtJNI.ICallbackWithCosUrl_fail(this.swigCPtr, this, code, err);
        } else {
            internalUgcExtJNI.ICallbackWithCosUrl_failSwigExplicitICallbackWithCosUrl(this.swigCPtr, this, code, err);
        }
    }

    public ICallbackWithCosUrl() {
        // The native object has to exist before connecting, since director_connect receives the
        // address and the ownership flag just set to true.
        this(internalUgcExtJNI.new_ICallbackWithCosUrl(), true);
        internalUgcExtJNI.ICallbackWithCosUrl_director_connect(this, this.swigCPtr, this.swigCMemOwn, true);
    }
}
