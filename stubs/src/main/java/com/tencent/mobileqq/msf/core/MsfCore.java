// Stand-in for the message framework's core: it hands requests to the stand-in server and
// queues the answers, or a timeout failure (1002), for the client.
package com.tencent.mobileqq.msf.core;

import android.content.Context;

import com.tencent.mobileqq.msf.core.auth.AccountCenter;
import com.tencent.mobileqq.msf.sdk.MsfMessagePair;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MsfCore {
    private static final MsfCore core = new MsfCore();
    public final Sender sender = new Sender();
    private final AccountCenter accountCenter = new AccountCenter();
    private final LinkedBlockingQueue<MsfMessagePair> pairs = new LinkedBlockingQueue<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "msfTimeout");
        t.setDaemon(true);
        return t;
    });
    private int appId;

    public static MsfCore getCore() { return core; }

    public void init(Context context, boolean isMain) {}

    public void setMsfAppid(int appId) { this.appId = appId; }

    public AccountCenter getAccountCenter() { return accountCenter; }

    public LinkedBlockingQueue<MsfMessagePair> getMsfMessagePairs() { return pairs; }

    /**
     * The answer comes from StandInServer on the calling thread, with no network. A request that
     * gets no answer and does not need a callback is dropped with no reply.
     */
    public void sendSsoMsg(final ToServiceMsg msg) {
        FromServiceMsg answer = StandInServer.get().receive(msg);
        if (answer != null) {
            pairs.add(new MsfMessagePair(msg, answer));
        } else if (msg.isNeedCallback()) {
            timer.schedule(() -> {
                FromServiceMsg timeout = new FromServiceMsg(msg.getUin(), msg.getServiceCmd());
                timeout.setBusinessFail(1002, "timeout");
                pairs.add(new MsfMessagePair(msg, timeout));
            }, msg.getTimeout(), TimeUnit.MILLISECONDS);
        }
    }

    public void registerPush(ToServiceMsg msg) { sendSsoMsg(msg); }

    public void registerCmdCall(ToServiceMsg msg) { sendSsoMsg(msg); }

    public void unRegisterPush(ToServiceMsg msg) { sendSsoMsg(msg); }
}
