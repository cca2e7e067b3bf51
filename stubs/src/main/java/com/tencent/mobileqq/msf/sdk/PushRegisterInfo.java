// Stand-in for the message framework's push registration.
package com.tencent.mobileqq.msf.sdk;

import java.util.ArrayList;

public class PushRegisterInfo {
    public byte bKikPC;
    public byte bKikWeak;
    public int iStatus;
    public ArrayList<Long> pushIds;
    public long timeStamp;
    public String uin;
}
