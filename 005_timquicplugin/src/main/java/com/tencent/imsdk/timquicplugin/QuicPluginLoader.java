/*
 * Loads the native TIMQuicPlugin library, by name or from a given directory, and returns whether
 * loading succeeded instead of throwing.
 */
package com.tencent.imsdk.timquicplugin;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public final class QuicPluginLoader {
    private static final String TAG = QuicPluginLoader.class.getSimpleName();

    public static boolean load(String soDir) {
        boolean isLoadLibrarySuccess = false;
        try {
            // Null or empty soDir uses the default native library path.
            if (TextUtils.isEmpty(soDir)) {
                System.loadLibrary("TIMQuicPlugin");
            } else {
                final String soAbsFilePath = soDir + File.separator + "libTIMQuicPlugin.so";
                System.load(soAbsFilePath);
            }
            isLoadLibrarySuccess = true;
        } catch (Exception | UnsatisfiedLinkError e) {
            isLoadLibrarySuccess = false;
            if (TextUtils.isEmpty(soDir)) {
                Log.i(TAG, "loadLibrary TIMQuicPlugin failed");
            } else {
                Log.i(TAG, "load so library failed: " + soDir + File.separator + "libTIMQuicPlugin.so");
            }
        }
        return isLoadLibrarySuccess;
    }
}
