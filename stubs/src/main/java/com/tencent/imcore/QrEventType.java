// Stand-in for the native core's quality report event type enum.
package com.tencent.imcore;

public enum QrEventType {
    kEventRecvPic, kEventRecvVideo;

    public int swigValue() { return ordinal(); }
}
