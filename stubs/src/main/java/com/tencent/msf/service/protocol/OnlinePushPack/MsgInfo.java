// Stand-in for the online push JCE struct of one message.
package com.tencent.msf.service.protocol.OnlinePushPack;

import java.io.Serializable;

public class MsgInfo implements Serializable {
    public long lFromUin;
    public long uMsgTime;
    public short shMsgSeq;
    public byte[] vMsgCookies;
    public short shMsgType;
    public byte[] vMsg;
}
