/*
 * Declares every native entry point that the handle classes in this package use, and holds the
 * upcalls that native code makes into Java. Each handle passes its address plus itself into these
 * static methods. new_ functions return a fresh address, and delete_ functions free one. The
 * static block runs swig_module_init when the class initializes. The SwigDirector_ methods form
 * the return path: they wrap raw result addresses as non-owning handles and then call the Java
 * done or fail.
 */
package com.tencent.imcore;

public class internalUgcExtJNI {
    /**
     * Each accessor takes both the address and the Java wrapper, so the wrapper stays reachable,
     * and is not finalized, while the native call uses its address.
     */
    public static final native void ReqCosParam_video_name_set(long cPtr, ReqCosParam reqCosParam, byte[] value);

    public static final native byte[] ReqCosParam_video_name_get(long cPtr, ReqCosParam reqCosParam);

    public static final native void ReqCosParam_video_type_set(long cPtr, ReqCosParam reqCosParam, String value);

    public static final native String ReqCosParam_video_type_get(long cPtr, ReqCosParam reqCosParam);

    public static final native void ReqCosParam_video_size_set(long cPtr, ReqCosParam reqCosParam, long value);

    public static final native long ReqCosParam_video_size_get(long cPtr, ReqCosParam reqCosParam);

    public static final native void ReqCosParam_cover_name_set(long cPtr, ReqCosParam reqCosParam, byte[] value);

    public static final native byte[] ReqCosParam_cover_name_get(long cPtr, ReqCosParam reqCosParam);

    public static final native void ReqCosParam_cover_type_set(long cPtr, ReqCosParam reqCosParam, String value);

    public static final native String ReqCosParam_cover_type_get(long cPtr, ReqCosParam reqCosParam);

    public static final native void ReqCosParam_cover_size_set(long cPtr, ReqCosParam reqCosParam, long value);

    public static final native long ReqCosParam_cover_size_get(long cPtr, ReqCosParam reqCosParam);

    /**
     * Returns a new native address, which the public ReqCosParam constructor wraps with ownership
     * true.
     */
    public static final native long new_ReqCosParam();

    /**
     * ReqCosParam.delete calls this only when the handle owns the record.
     */
    public static final native void delete_ReqCosParam(long cPtr);

    public static final native String CosInitParam_cos_appid_get(long cPtr, CosInitParam cosInitParam);

    public static final native void CosInitParam_cos_appid_set(long cPtr, CosInitParam cosInitParam, String value);

    public static final native String CosInitParam_bucket_get(long cPtr, CosInitParam cosInitParam);

    public static final native void CosInitParam_bucket_set(long cPtr, CosInitParam cosInitParam, String value);

    public static final native String CosInitParam_cover_dir_get(long cPtr, CosInitParam cosInitParam);

    public static final native void CosInitParam_cover_dir_set(long cPtr, CosInitParam cosInitParam, String value);

    public static final native String CosInitParam_cover_sign_get(long cPtr, CosInitParam cosInitParam);

    public static final native void CosInitParam_cover_sign_set(long cPtr, CosInitParam cosInitParam, String value);

    public static final native String CosInitParam_region_get(long cPtr, CosInitParam cosInitParam);

    public static final native void CosInitParam_region_set(long cPtr, CosInitParam cosInitParam, String value);

    public static final native String CosInitParam_session_key_get(long cPtr, CosInitParam cosInitParam);

    public static final native void CosInitParam_session_key_set(long cPtr, CosInitParam cosInitParam, String value);

    public static final native String CosInitParam_video_dir_get(long cPtr, CosInitParam cosInitParam);

    public static final native void CosInitParam_video_dir_set(long cPtr, CosInitParam cosInitParam, String value);

    public static final native String CosInitParam_video_sign_get(long cPtr, CosInitParam cosInitParam);

    public static final native void CosInitParam_video_sign_set(long cPtr, CosInitParam cosInitParam, String value);

    public static final native void CosUrlResult_cover_url_set(long cPtr, CosUrlResult cosUrlResult, String value);

    public static final native String CosUrlResult_cover_url_get(long cPtr, CosUrlResult cosUrlResult);

    public static final native void CosUrlResult_file_id_set(long cPtr, CosUrlResult cosUrlResult, String value);

    public static final native String CosUrlResult_file_id_get(long cPtr, CosUrlResult cosUrlResult);

    public static final native void CosUrlResult_video_url_set(long cPtr, CosUrlResult cosUrlResult, String value);

    public static final native String CosUrlResult_video_url_get(long cPtr, CosUrlResult cosUrlResult);

    /**
     * The plain done and fail are used by exact ICallbackWithCosUrl instances, and the
     * SwigExplicit forms by its subclasses.
     */
    public static final native void ICallbackWithCosUrl_done(long cPtr, ICallbackWithCosUrl iCallbackWithCosUrl, long resultPtr, CosUrlResult cosUrlResult);

    public static final native void ICallbackWithCosUrl_doneSwigExplicitICallbackWithCosUrl(long cPtr, ICallbackWithCosUrl iCallbackWithCosUrl, long resultPtr, CosUrlResult cosUrlResult);

    public static final native void ICallbackWithCosUrl_fail(long cPtr, ICallbackWithCosUrl iCallbackWithCosUrl, int code, String err);

    public static final native void ICallbackWithCosUrl_failSwigExplicitICallbackWithCosUrl(long cPtr, ICallbackWithCosUrl iCallbackWithCosUrl, int code, String err);

    /**
     * Takes appid, the request as address plus object, and the callback as address plus object, in
     * that order.
     */
    public static final native void UGCExtHelper_getUGCParam(String appid, long paramPtr, ReqCosParam reqCosParam, long callbackPtr, ICallbackWithCosParam iCallbackWithCosParam);

    /**
     * Only the callback is passed as a handle here; appid and fileId are plain Strings.
     */
    public static final native void UGCExtHelper_getUGCURL(String appid, String fileId, long callbackPtr, ICallbackWithCosUrl iCallbackWithCosUrl);

    public static final native void delete_CosInitParam(long cPtr);

    public static final native void delete_CosUrlResult(long cPtr);

    public static final native void delete_ICallbackWithCosParam(long cPtr);

    public static final native void delete_ICallbackWithCosUrl(long cPtr);

    public static final native void delete_UGCExtHelper(long cPtr);

    public static final native long new_CosInitParam();

    public static final native long new_CosUrlResult();

    /**
     * ICallbackWithCosParam chooses between done and the SwigExplicit form with its exact class
     * check.
     */
    public static final native void ICallbackWithCosParam_done(long cPtr, ICallbackWithCosParam iCallbackWithCosParam, long resultPtr, CosInitParam cosInitParam);

    public static final native void ICallbackWithCosParam_doneSwigExplicitICallbackWithCosParam(long cPtr, ICallbackWithCosParam iCallbackWithCosParam, long resultPtr, CosInitParam cosInitParam);

    public static final native void ICallbackWithCosParam_fail(long cPtr, ICallbackWithCosParam iCallbackWithCosParam, int code, String err);

    public static final native void ICallbackWithCosParam_failSwigExplicitICallbackWithCosParam(long cPtr, ICallbackWithCosParam iCallbackWithCosParam, int code, String err);

    public static final native long new_ICallbackWithCosParam();

    public static final native long new_ICallbackWithCosUrl();

    public static final native long new_UGCExtHelper();

    /**
     * The Java constructor passes its current ownership flag as memOwn and true as weakGlobal.
     */
    public static final native void ICallbackWithCosParam_director_connect(ICallbackWithCosParam iCallbackWithCosParam, long cPtr, boolean memOwn, boolean weakGlobal);

    /**
     * swigTakeOwnership passes true and swigReleaseOwnership passes false.
     */
    public static final native void ICallbackWithCosParam_change_ownership(ICallbackWithCosParam iCallbackWithCosParam, long cPtr, boolean takeOwnership);

    public static final native void ICallbackWithCosUrl_director_connect(ICallbackWithCosUrl iCallbackWithCosUrl, long cPtr, boolean memOwn, boolean weakGlobal);

    public static final native void ICallbackWithCosUrl_change_ownership(ICallbackWithCosUrl iCallbackWithCosUrl, long cPtr, boolean takeOwnership);

    static {
        // swig_module_init is itself native, so its library has to be loaded before this class
        // initializes, or this line throws UnsatisfiedLinkError.
        swig_module_init();
    }

    /**
     * Upcall from native code. The result address is wrapped with ownership false, so this
     * CosInitParam never frees it and the native side keeps charge of the record's lifetime.
     */
    public static final void SwigDirector_ICallbackWithCosParam_done(ICallbackWithCosParam self, long result) {
        self.done(new CosInitParam(result, false));
    }

    /**
     * Forwards the code and message unchanged; since fail is a virtual call on self, a Java
     * override receives them.
     */
    public static final void SwigDirector_ICallbackWithCosParam_fail(ICallbackWithCosParam self, int code, String err) {
        self.fail(code, err);
    }

    /**
     * The same non-owning wrap as above, so calling delete on this CosUrlResult only zeroes its
     * pointer.
     */
    public static final void SwigDirector_ICallbackWithCosUrl_done(ICallbackWithCosUrl self, long result) {
        self.done(new CosUrlResult(result, false));
    }

    /**
     * Runs the Java override if there is one; a base instance's fail calls the native
     * ICallbackWithCosUrl_fail.
     */
    public static final void SwigDirector_ICallbackWithCosUrl_fail(ICallbackWithCosUrl self, int code, String err) {
        self.fail(code, err);
    }

    /**
     * Called only from the static block above.
     */
    private static final native void swig_module_init();
}
