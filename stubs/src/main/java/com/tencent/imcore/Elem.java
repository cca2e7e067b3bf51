// Stand-in for the native core's message element: a type and, for kUGC, the short-video part.
package com.tencent.imcore;

public class Elem {
    private MsgElemType type = MsgElemType.kInvalid;
    private UGCElem ugc;

    public MsgElemType getType() { return type; }
    public void setType(MsgElemType t) { type = t; }
    public UGCElem getUgc() { return ugc; }
    public void setUgc(UGCElem u) { ugc = u; }
}
