// Stand-in for the native core's notify flag enum.
package com.tencent.imcore;

public enum NotifyFlag { kAllNotify }
