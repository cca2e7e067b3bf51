// Stand-in for the message framework's helpers that attach push registrations to a message.
package com.tencent.mobileqq.msf.sdk;

import com.tencent.qphone.base.remote.ToServiceMsg;

public class PushUtil {
    public static void putPushRegisterInfo(ToServiceMsg msg, PushRegisterInfo info) {
        msg.addAttribute("pushRegisterInfo", info);
    }

    public static void putCommandCallbackerInfo(ToServiceMsg msg, CommandCallbackerInfo info) {
        msg.addAttribute("commandCallbackerInfo", info);
    }
}
