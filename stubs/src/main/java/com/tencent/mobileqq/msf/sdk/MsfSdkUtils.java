// Stand-in for the message framework's process and sequence helpers.
package com.tencent.mobileqq.msf.sdk;

import android.content.Context;

import com.tencent.qphone.base.remote.ToServiceMsg;

import java.util.concurrent.atomic.AtomicInteger;

public class MsfSdkUtils {
    private static final AtomicInteger appSeq = new AtomicInteger();

    /**
     * Gives the package name, not the name of the running process.
     */
    public static String getProcessName(Context context) { return context.getPackageName(); }

    public static void addToMsgProcessName(String processName, ToServiceMsg msg) {
        msg.addAttribute("processName", processName);
    }

    public static int getNextAppSeq() { return appSeq.incrementAndGet(); }
}
