// Stand-in for the online push JCE struct that acks one message.
package com.tencent.msf.service.protocol.OnlinePushPack;

import java.io.Serializable;

public class DelMsgInfo implements Serializable {
    public long lFromUin;
    public long uMsgTime;
    public short shMsgSeq;
    public byte[] vMsgCookies;
}
