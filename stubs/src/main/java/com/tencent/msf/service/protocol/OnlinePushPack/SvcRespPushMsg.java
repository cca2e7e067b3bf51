// Stand-in for the online push JCE answer.
package com.tencent.msf.service.protocol.OnlinePushPack;

import java.io.Serializable;
import java.util.ArrayList;

public class SvcRespPushMsg implements Serializable {
    public long lUin;
    public long svrip;
    public ArrayList<DelMsgInfo> vDelInfos;
}
