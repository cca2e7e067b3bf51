// Stand-in for the open IM protocol's sign-in messages (field numbers are ours).
package com.tencent.openqq.protocol.im_open;

import com.tencent.mobileqq.pb.MessageMicro;
import com.tencent.mobileqq.pb.PBBytesField;
import com.tencent.mobileqq.pb.PBUInt32Field;
import com.tencent.mobileqq.pb.PBUInt64Field;

public final class sdk_init {
    public static final class ReqBody extends MessageMicro<ReqBody> {
        public final im_open_common.SdkData sdkdata = new im_open_common.SdkData();
        public final PBBytesField uidtype = new PBBytesField();
        public final PBUInt32Field userappid = new PBUInt32Field();
        public final PBBytesField userid = new PBBytesField();
        public final PBBytesField userkey = new PBBytesField();
        public final PBBytesField guid = new PBBytesField();
    }

    public static final class RspBody extends MessageMicro<RspBody> {
        public final im_open_common.CmdErrorCode enum_cmd_error_code = new im_open_common.CmdErrorCode();
        public final PBUInt64Field tinyid = new PBUInt64Field();
        public final PBUInt64Field uin = new PBUInt64Field();
        public final PBBytesField a2 = new PBBytesField();
        public final PBBytesField d2 = new PBBytesField();
        public final PBBytesField d2key = new PBBytesField();
    }
}
