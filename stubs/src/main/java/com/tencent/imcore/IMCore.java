// Stand-in for the native core's entry object: it only remembers the last manual notify it was told.
package com.tencent.imcore;

public class IMCore {
    private static final IMCore INSTANCE = new IMCore();
    public volatile NotifyFlag lastNotify;
    public volatile int lastNotifyArg;

    public static IMCore get() { return INSTANCE; }

    public void manualNotify(NotifyFlag flag, int arg) { lastNotifyArg = arg; lastNotify = flag; }
}
