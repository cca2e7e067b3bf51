// Stand-in for the message framework's push command registration.
package com.tencent.mobileqq.msf.sdk;

import java.util.ArrayList;

public class CommandCallbackerInfo {
    public String uin;
    public ArrayList<String> cmds;
}
