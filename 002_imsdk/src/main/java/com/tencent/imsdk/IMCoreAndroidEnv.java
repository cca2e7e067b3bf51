/*
 * A shared singleton that posts runnables to the main looper's queue, so they run later on the
 * main thread rather than inline.
 */
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

public class IMCoreAndroidEnv {
    private static final IMCoreAndroidEnv inst = new IMCoreAndroidEnv();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static IMCoreAndroidEnv get() {
        return inst;
    }

    public void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
