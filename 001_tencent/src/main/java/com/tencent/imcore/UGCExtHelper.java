/*
 * Static entry points for two native requests whose answers come back through callback objects.
 * getUGCParam sends an appid and a ReqCosParam and answers through ICallbackWithCosParam, while
 * getUGCURL sends an appid and a file id and answers through ICallbackWithCosUrl.
 */
package com.tencent.imcore;

public class UGCExtHelper {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected UGCExtHelper(long cPtr, boolean cMemoryOwn) {
        this.swigCMemOwn = cMemoryOwn;
        this.swigCPtr = cPtr;
    }

    protected static long getCPtr(UGCExtHelper obj) {
        return obj == null ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (this.swigCPtr != 0) {
            if (this.swigCMemOwn) {
                this.swigCMemOwn = false;
                internalUgcExtJNI.delete_UGCExtHelper(this.swigCPtr);
            }
            this.swigCPtr = 0;
        }
    }

    /**
     * The request and the callback are each passed as an address plus the object. A null argument
     * reaches native code as address 0 through getCPtr.
     */
    public static void getUGCParam(String appid, ReqCosParam param, ICallbackWithCosParam cb) {
        internalUgcExtJNI.UGCExtHelper_getUGCParam(appid, ReqCosParam.getCPtr(param), param, ICallbackWithCosParam.getCPtr(cb), cb);
    }

    /**
     * The reply arrives later through cb.done or cb.fail, not through a return value.
     */
    public static void getUGCURL(String appid, String fileId, ICallbackWithCosUrl cb) {
        internalUgcExtJNI.UGCExtHelper_getUGCURL(appid, fileId, ICallbackWithCosUrl.getCPtr(cb), cb);
    }

    /**
     * The instance constructor owns a native object, but both requests are static and need no
     * instance.
     */
    public UGCExtHelper() {
        this(internalUgcExtJNI.new_UGCExtHelper(), true);
    }
}
