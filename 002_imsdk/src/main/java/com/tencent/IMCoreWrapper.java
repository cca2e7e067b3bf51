/*
 * Loads the native imcore library and reports the outcome to an optional callback: onSuccess after
 * loading, or onError -1 with the link error's message. One shared instance comes from get().
 */
package com.tencent;

import android.content.Context;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.log.QLog;

/**
 * Starts the native core once a user has logged in.
 */
public class IMCoreWrapper {
    private static final String TAG = "IMCoreWrapper";
    private static final IMCoreWrapper inst = new IMCoreWrapper();

    public static IMCoreWrapper get() {
        return inst;
    }

    public void init(Context context, TIMCallBack callBack) {
        try {
            System.loadLibrary("imcore");
        } catch (UnsatisfiedLinkError e) {
            QLog.e(TAG, 1, "load imcore failed: " + e.getMessage());
            // The callback may be null, and then the outcome is only logged.
            if (null != callBack) {
                callBack.onError(-1, "load imcore failed: " + e.getMessage());
            }
            return;
        }
        QLog.d(TAG, 1, "imcore loaded");
        if (null != callBack) {
            callBack.onSuccess();
        }
    }
}
