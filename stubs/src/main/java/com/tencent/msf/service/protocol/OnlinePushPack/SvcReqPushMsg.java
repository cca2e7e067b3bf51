// Stand-in for the online push JCE request.
package com.tencent.msf.service.protocol.OnlinePushPack;

import java.io.Serializable;
import java.util.ArrayList;

public class SvcReqPushMsg implements Serializable {
    public long lUin;
    public long svrip;
    public ArrayList<MsgInfo> vMsgInfos;
}
