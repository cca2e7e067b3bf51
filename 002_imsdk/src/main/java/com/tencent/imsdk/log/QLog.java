/*
 * Sends each log line to android.util.Log at the priority its method names, then to the app's
 * TIMLogListener if one is set. d with a Throwable appends the stack trace after a newline, and
 * init only logs the package name.
 */
package com.tencent.imsdk.log;

import android.content.Context;
import android.util.Log;

import com.tencent.TIMLogListener;

/**
 * The SDK's logger: writes through android.util.Log and to the app's listener.
 */
public class QLog {
    /**
     * volatile, so a listener set on one thread is seen by the threads that log.
     */
    private static volatile TIMLogListener sdkLogListener;

    public static void init(Context context) {
        Log.i("QLog", "init: " + context.getPackageName());
    }

    public static void setSdkLogListener(TIMLogListener listener) {
        sdkLogListener = listener;
    }

    public static boolean isColorLevel() {
        return true;
    }

    public static void d(String tag, int level, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void d(String tag, int level, String msg, Throwable tr) {
        log(Log.DEBUG, tag, msg + "\n" + getStackTraceString(tr));
    }

    public static void i(String tag, int level, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void w(String tag, int level, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void e(String tag, int level, String msg) {
        log(Log.ERROR, tag, msg);
    }

    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    private static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
        // Read once into a local, so a listener cleared by another thread between the check and
        // the call cannot give null.
        TIMLogListener listener = sdkLogListener;
        if (null != listener) {
            listener.log(priority, tag, msg);
        }
    }
}
