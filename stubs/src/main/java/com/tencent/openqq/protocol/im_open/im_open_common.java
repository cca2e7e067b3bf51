// Stand-in for the open IM protocol's common messages (field numbers are ours).
package com.tencent.openqq.protocol.im_open;

import com.tencent.mobileqq.pb.MessageMicro;
import com.tencent.mobileqq.pb.PBBytesField;
import com.tencent.mobileqq.pb.PBUInt32Field;

public final class im_open_common {
    public static final class SdkData extends MessageMicro<SdkData> {
        public final PBUInt32Field sdkappid = new PBUInt32Field();
        public final PBBytesField sdkapptoken = new PBBytesField();
    }

    public static final class CmdErrorCode extends MessageMicro<CmdErrorCode> {
        public final PBUInt32Field uint32_code = new PBUInt32Field();
        public final PBBytesField bytes_err_msg = new PBBytesField();
    }
}
