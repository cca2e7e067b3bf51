// Stand-in for the open IM protocol's push messages (field numbers are ours).
package com.tencent.openqq.protocol.im_open;

import com.tencent.mobileqq.pb.MessageMicro;
import com.tencent.mobileqq.pb.PBBytesField;
import com.tencent.mobileqq.pb.PBUInt32Field;
import com.tencent.mobileqq.pb.PBUInt64Field;

public final class msg_push {
    public static final class ReqBody extends MessageMicro<ReqBody> {
        public final Msg msg_msg = new Msg();
        public final PBBytesField bytes_session_data = new PBBytesField();
    }

    public static final class RspBody extends MessageMicro<RspBody> {
        public final PBBytesField bytes_session_data = new PBBytesField();
    }

    public static final class Msg extends MessageMicro<Msg> {
        public final MsgHead msg_msg_head = new MsgHead();
        public final MsgBody msg_msg_body = new MsgBody();
    }

    public static final class MsgHead extends MessageMicro<MsgHead> {
        public final ContentHead msg_content_head = new ContentHead();
        public final RoutineHead msg_routine_head = new RoutineHead();
    }

    public static final class ContentHead extends MessageMicro<ContentHead> {
        public final PBUInt32Field uint32_type = new PBUInt32Field();
        public final PBUInt32Field uint32_subtype = new PBUInt32Field();
    }

    public static final class RoutineHead extends MessageMicro<RoutineHead> {
        public final C2CInfo msg_c2c_info = new C2CInfo();
    }

    public static final class C2CInfo extends MessageMicro<C2CInfo> {
        public final PBUInt64Field uint64_to_uin = new PBUInt64Field();
    }

    public static final class MsgBody extends MessageMicro<MsgBody> {
        public final PBBytesField msg_content = new PBBytesField();
    }
}
