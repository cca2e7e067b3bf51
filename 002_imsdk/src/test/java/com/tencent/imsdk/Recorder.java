/*
 * Collects every callback from the SDK's listener interfaces as text lines in events, and keeps
 * the latest value, byte data or message next to them. A test calls login to start the proxy and
 * sign a user in through the in-process server. It then waits with await(count) or the static
 * await, which keep running the Robolectric main looper so that callbacks posted there arrive.
 * lastSent finds the newest request the server recorded for a command, so a test can check what
 * the SDK sent.
 */
package com.tencent.imsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.TIMLogListener;
import com.tencent.mobileqq.msf.core.StandInServer;
import com.tencent.openqq.IMAuthListener;
import com.tencent.openqq.IMCmdListener;
import com.tencent.openqq.IMError;
import com.tencent.openqq.IMPushListener;
import com.tencent.openqq.IMUserId;
import com.tencent.qphone.base.remote.ToServiceMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Records the callbacks it gets as lines, and runs the main looper as an app's would.
 */
public class Recorder<T> implements TIMCallBack, TIMValueCallBack<T>, IMAuthListener, IMCmdListener,
        IMPushListener, TIMConnListener, TIMUploadProgressListener, TIMLogListener {
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public volatile T value;
    public volatile byte[] data;
    public volatile TIMMessage message;

    /**
     * Polls up to 2000 rounds of idling and a 5 ms sleep, about 10 seconds of sleeping in all. It
     * checks the condition once more at the end, so a success that lands in the last round still
     * passes.
     */
    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            // Runs whatever is queued on the Robolectric main looper, where callbacks posted to
            // the main thread are delivered. Without this they would not run and the wait would
            // time out.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    public Recorder<T> await(int count) {
        // Counts every line, log lines included, not only the callback being awaited.
        await(() -> events.size() >= count);
        return this;
    }

    public static IMUserId user(String id) {
        IMUserId user = new IMUserId();
        // The app id matches the 1400 that login passes with the user.
        user.setUidType("0");
        user.setUserAppId(1400);
        user.setUserId(id);
        return user;
    }

    /** Starts the proxy as an app does and logs the user in (open IM, mode 1). */
    public static IMMsfCoreProxy login(String id) {
        IMMsfCoreProxy proxy = IMMsfCoreProxy.get();
        proxy.init(RuntimeEnvironment.getApplication());
        proxy.setSdkType("openim");
        proxy.setMode(1);
        Recorder<Object> r = new Recorder<Object>();
        proxy.login(1400, "token", user(id), id + "-key", r);
        assertTrue(r.await(1).events.contains("onSuccess"));
        return proxy;
    }

    public static ToServiceMsg lastSent(String cmd) {
        List<ToServiceMsg> sent = StandInServer.get().received;
        synchronized (sent) {
            // Scans newest first, under the list's own lock so no other thread can add while it
            // scans. Returns null when the command was never sent.
            for (int i = sent.size() - 1; i >= 0; i--) {
                if (sent.get(i).getServiceCmd().equals(cmd)) {
                    return sent.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Each callback appends one line. onDisconnected keeps only the code and drops desc, so tests
     * match strings such as "onDisconnected 0".
     */
    public void onSuccess() { events.add("onSuccess"); }
    public void onSuccess(T t) { value = t; events.add("onSuccess"); }
    public void onError(int code, String desc) { events.add("onError " + code + " " + desc); }
    public void onSucc() { events.add("onSucc"); }
    public void onSucc(byte[] d) { data = d; events.add("onSucc"); }
    public void onRecv(byte[] d) { data = d; events.add("onRecv"); }
    public void onError(IMError code, String msg) { events.add("onError " + code + " " + msg); }
    public void onConnected() { events.add("onConnected"); }
    public void onDisconnected(int code, String desc) { events.add("onDisconnected " + code); }
    public void log(int level, String tag, String msg) { events.add("log " + msg); }

    public void onMessagesUpdate(TIMMessage m, int index, int taskId, int progress) {
        message = m;
        events.add("progress " + index + " " + progress);
    }
}
