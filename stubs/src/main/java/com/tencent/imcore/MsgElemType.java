// Stand-in for the native core's message element type enum.
package com.tencent.imcore;

public enum MsgElemType { kInvalid, kUGC }
