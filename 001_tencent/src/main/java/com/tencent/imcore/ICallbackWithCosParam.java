/*
 * Callback that native code can call back into. The public constructor allocates a native
 * counterpart and then links this Java instance to it with director_connect. That link lets a Java
 * subclass that overrides done or fail receive results through
 * internalUgcExtJNI.SwigDirector_ICallbackWithCosParam_done and _fail. done delivers a
 * CosInitParam, and fail delivers an int code and a message.
 */
package com.tencent.imcore;

public class ICallbackWithCosParam {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected ICallbackWithCosParam(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(ICallbackWithCosParam obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                internalUgcExtJNI.delete_ICallbackWithCosParam(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
    }

    /**
     * Ownership is cleared first, so the delete that follows only detaches the pointer and does
     * not free the native object.
     */
    protected void swigDirectorDisconnect() {
        this.swigCMemOwn = false;
        delete();
    }

    /**
     * The Java flag decides whether delete frees memory, and change_ownership tells the native
     * side of the same change; the two must be flipped together.
     */
    public void swigReleaseOwnership() {
        this.swigCMemOwn = false;
        internalUgcExtJNI.ICallbackWithCosParam_change_ownership(this, this.swigCPtr, false);
    }

    public void swigTakeOwnership() {
        this.swigCMemOwn = true;
        internalUgcExtJNI.ICallbackWithCosParam_change_ownership(this, this.swigCPtr, true);
    }

    public void done(CosInitParam result) {
        // An exact class check: a plain instance calls the native done, while a subclass uses the
        // SwigExplicit variant, which runs the native base version without dispatching back to
        // Java, so a subclass calling super.done does not recurse into itself.
        if (getClass() == ICallbackWithCosParam.class) {
            internalUgcExtJNI.ICallbackWithCosParam_done(this.swigCPtr, this, CosInitParam.getCPtr(result), result);
        } else {
            internalUgcExtJNI.ICallbackWithCosParam_doneSwigExplicitICallbackWithCosParam(this.swigCPtr, this, CosInitParam.getCPtr(result), result);
        }
    }

    public void fail(int code, String err) {
        if (getClass() == ICallbackWithCosParam.class) {
            internalUgcExtJNI.ICallbackWithCosParam_fail(this.swigCPtr, this, code, err);
        } else {
            internalUgcExtJNI.ICallbackWithCosParam_failSwigExplicitICallbackWithCosParam(this.swigCPtr, this, code, err);
        }
    }

    public ICallbackWithCosParam() {
        // this(...) must set swigCPtr before this line, because connect reads swigCPtr and
        // swigCMemOwn; the last true fills the parameter named weakGlobal.
        this(internalUgcExtJNI.new_ICallbackWithCosParam(), true);
        internalUgcExtJNI.ICallbackWithCosParam_director_connect(this, this.swigCPtr, this.swigCMemOwn, true);
    }
}
