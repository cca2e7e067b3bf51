// A plain stand-in for the sign-in and message server: it answers sign-in, records every
// request, serves what tests add, and pushes to the client.
package com.tencent.mobileqq.msf.core;

import com.tencent.mobileqq.msf.sdk.MsfMessagePair;
import com.tencent.mobileqq.pb.ByteStringMicro;
import com.tencent.mobileqq.pb.InvalidProtocolBufferMicroException;
import com.tencent.msf.service.protocol.OnlinePushPack.MsgInfo;
import com.tencent.msf.service.protocol.OnlinePushPack.SvcReqPushMsg;
import com.tencent.openqq.protocol.im_open.msg_push;
import com.tencent.openqq.protocol.im_open.sdk_init;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;

import imsdk.f;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {
    public interface Service {
        /** @param body the request's body without its length; null answers nothing */
        FromServiceMsg serve(ToServiceMsg req, byte[] body);
    }

    private static final StandInServer server = new StandInServer();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Service> services = new ConcurrentHashMap<>();
    public final List<ToServiceMsg> received = Collections.synchronizedList(new ArrayList<ToServiceMsg>());

    private StandInServer() {
        services.put("openim.pbsdkinit_emp", this::signIn);
        services.put("openqq.pbsdkinit_emp", this::signIn);
    }

    public static StandInServer get() { return server; }

    public void addService(String cmd, Service service) { services.put(cmd, service); }

    public static FromServiceMsg reply(ToServiceMsg req, byte[] body) {
        FromServiceMsg msg = new FromServiceMsg(req.getUin(), req.getServiceCmd());
        msg.setMsfCommand(req.getMsfCommand());
        msg.putWupBuffer(Sender.addByteLen(body));
        return msg;
    }

    public static FromServiceMsg fail(ToServiceMsg req, int code, String text) {
        FromServiceMsg msg = new FromServiceMsg(req.getUin(), req.getServiceCmd());
        msg.setBusinessFail(code, text);
        return msg;
    }

    public FromServiceMsg receive(ToServiceMsg req) {
        received.add(req);
        // Requests that carry an MSF command, such as registerPush, get an empty reply at once and
        // never reach a service.
        if (req.getMsfCommand() != null) {
            return reply(req, new byte[0]);
        }
        Service service = services.get(req.getServiceCmd());
        byte[] wup = req.getWupBuffer();
        // The first four bytes, the length that Sender.addByteLen prefixes, are cut before the
        // service sees the body. A command with no service gets no answer.
        return service == null ? null : service.serve(req, Arrays.copyOfRange(wup, Math.min(4, wup.length), wup.length));
    }

    private FromServiceMsg signIn(ToServiceMsg req, byte[] body) {
        sdk_init.ReqBody in = new sdk_init.ReqBody();
        try {
            in.mergeFrom(body);
        } catch (InvalidProtocolBufferMicroException e) {
            return fail(req, 1001, "bad request: " + e.getMessage());
        }
        String userId = in.userid.get().toStringUtf8();
        if (in.userkey.get().toStringUtf8().isEmpty()) {
            return fail(req, 1001, "empty user key");
        }
        sdk_init.RspBody out = new sdk_init.RspBody();
        // An empty user id is answered with code 70001 inside the reply body, while an empty user
        // key fails the request itself with 1001.
        if (userId.isEmpty()) {
            out.enum_cmd_error_code.uint32_code.set(70001);
            out.enum_cmd_error_code.bytes_err_msg.set(ByteStringMicro.copyFromUtf8("empty user id"));
            return reply(req, out.toByteArray());
        }
        // The ids come from the user id's hash masked to 31 bits, so one user id always gets the
        // same ids; a value of 5 gives uin 10005.
        long id = userId.hashCode() & 0x7fffffffL;
        out.tinyid.set(144115188075855872L + id);
        out.uin.set(10000L + id);
        out.a2.set(ByteStringMicro.copyFrom(randomBytes(16)));
        out.d2.set(ByteStringMicro.copyFrom(randomBytes(16)));
        out.d2key.set(ByteStringMicro.copyFrom(randomBytes(16)));
        return reply(req, out.toByteArray());
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    public void push(String cmd, byte[] wup) {
        FromServiceMsg msg = new FromServiceMsg("0", cmd);
        msg.putWupBuffer(wup);
        MsfCore.getCore().getMsfMessagePairs().add(new MsfMessagePair(null, msg));
    }

    public void pushConnOpened() { push("cmd_connOpened", new byte[0]); }

    public void pushConnClosed() { push("cmd_connClosed", new byte[0]); }

    /** An open IM message push to the user with this tiny id. */
    public void pushMsg(long toTinyId, int type, byte[] content) {
        msg_push.ReqBody req = new msg_push.ReqBody();
        req.msg_msg.msg_msg_head.msg_content_head.uint32_type.set(type);
        req.msg_msg.msg_msg_head.msg_routine_head.msg_c2c_info.uint64_to_uin.set(toTinyId);
        req.msg_msg.msg_msg_body.msg_content.set(ByteStringMicro.copyFrom(content));
        req.bytes_session_data.set(ByteStringMicro.copyFrom(randomBytes(8)));
        push("im_open_push.msg_push", Sender.addByteLen(req.toByteArray()));
    }

    /** An online push (JCE) of one message: [head length][body length][head][body]. */
    public void pushOnline(long uin, short msgType, byte[] body) throws IOException {
        byte[] head = randomBytes(4);
        MsgInfo info = new MsgInfo();
        info.lFromUin = 10000L;
        info.uMsgTime = System.currentTimeMillis() / 1000;
        info.shMsgSeq = (short) random.nextInt(Short.MAX_VALUE);
        info.vMsgCookies = randomBytes(4);
        info.shMsgType = msgType;
        info.vMsg = ByteBuffer.allocate(8 + head.length + body.length)
                .putInt(head.length).putInt(body.length).put(head).put(body).array();
        SvcReqPushMsg req = new SvcReqPushMsg();
        req.lUin = uin;
        req.svrip = 0x0100007f;
        req.vMsgInfos = new ArrayList<MsgInfo>(Collections.singletonList(info));
        f jce = new f();
        jce.p();
        jce.g("SvcReqPushMsg");
        jce.c(random.nextInt(Integer.MAX_VALUE));
        jce.a("req", req);
        push("OnlinePush.ReqPush", jce.f());
    }
}
