/*
 * Exercises the shared IMMsfCoreProxy against StandInServer: starting up, the login variants and
 * their errors, logout, plain requests with failure and timeout, pushes with their
 * acknowledgements and connection events, the address and buffer helpers, and the log listener.
 * Recorder.login sets up a logged-in alice, and each callback outcome is checked as a Recorder
 * event string. Because the proxy is one shared instance, a test that changes mode, timeout or the
 * log listener sets it back before it ends.
 */
package com.tencent.imsdk;

import static com.tencent.imsdk.Recorder.lastSent;
import static com.tencent.imsdk.Recorder.login;
import static com.tencent.imsdk.Recorder.user;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tencent.imcore.IMCore;
import com.tencent.imcore.NotifyFlag;
import com.tencent.imsdk.userid.OpenIdToUin;
import com.tencent.mobileqq.msf.core.MsfCore;
import com.tencent.mobileqq.msf.core.StandInServer;
import com.tencent.msf.service.protocol.OnlinePushPack.SvcRespPushMsg;
import com.tencent.openqq.IMStatus;
import com.tencent.openqq.IMUserId;
import com.tencent.qphone.base.remote.FromServiceMsg;

import imsdk.f;

import java.lang.reflect.Constructor;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IMMsfCoreProxyTest {
    private final StandInServer server = StandInServer.get();

    @Test
    public void initStartsTheResponseThread() {
        IMMsfCoreProxy proxy = IMMsfCoreProxy.get();
        proxy.init(RuntimeEnvironment.getApplication());
        assertTrue(proxy.inited);
        assertNotNull(proxy.getContext());
        // The response thread is found by name among all live threads.
        assertTrue(Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().equals("handlerRespMsgThread") && t.isAlive()));
    }

    @Test
    public void loginStoresTheAccountRegistersPushAndStartsTheCore() {
        // Clearing the last notify flag first means the later wait can only pass if this login
        // sets it to kAllNotify.
        IMCore.get().lastNotify = null;
        IMMsfCoreProxy proxy = login("alice");
        assertTrue(proxy.isLoggedIn());
        String tinyId = String.valueOf(proxy.getTinyId());
        assertTrue(proxy.getTinyId() > 0);
        assertNotNull(MsfCore.getCore().getAccountCenter().getAccount(tinyId).getA2());
        // Push registration is sent with the tiny id as its uin.
        assertEquals(tinyId, lastSent("push.register").getUin());
        Recorder.await(() -> IMCore.get().lastNotify == NotifyFlag.kAllNotify);
    }

    @Test
    public void loginErrorsAndModes() {
        IMMsfCoreProxy proxy = login("alice");
        Recorder<Object> r = new Recorder<Object>();
        proxy.login(1400, "token", user("bob"), "", r);
        assertEquals("[onError -1 empty user key]", r.await(1).events.toString());

        // With mode 0 a second login for bob succeeds; the mode goes back to 1 so the tests after
        // this one keep it.
        proxy.setMode(0);
        r = new Recorder<Object>();
        proxy.login(1400, "token", user("bob"), "bob-key", r);
        assertEquals("[onSuccess]", r.await(1).events.toString());
        proxy.setMode(1);

        // A service under the garbled sdk type answers login with a one-byte body that is not a
        // valid response; the plain callback gets -1, while the overload taking a status reports
        // FAIL.
        proxy.setSdkType("garbled");
        server.addService("garbled.pbsdkinit_emp", (req, body) -> StandInServer.reply(req, new byte[] {(byte) 0x80}));
        r = new Recorder<Object>();
        proxy.login(1400, "token", user("bob"), "bob-key", r);
        assertTrue(r.await(1).events.get(0).startsWith("onError -1 invalid login response"));
        r = new Recorder<Object>();
        proxy.login(1400, "token", user("bob"), "bob-key", IMStatus.ONLINE, r);
        assertTrue(r.await(1).events.get(0).startsWith("onError FAIL invalid login response"));
    }

    @Test
    public void loginWithAuthListenerAndByOpenId() {
        IMMsfCoreProxy proxy = login("alice");
        Recorder<Object> r = new Recorder<Object>();
        // The overload taking a status reports success as onSucc rather than onSuccess.
        proxy.login(1400, "token", user("dave"), "dave-key", IMStatus.AWAY, r);
        assertEquals("[onSucc]", r.await(1).events.toString());
        assertTrue(proxy.isLoggedIn());

        IMUserId qq = user("10001");
        qq.setUidType("QQ-Uin");
        // A QQ-Uin login sends nothing to the server and reports success before returning, so no
        // await is used.
        int sent = server.received.size();
        r = new Recorder<Object>();
        proxy.login(1400, "token", qq, "key", IMStatus.ONLINE, r);
        assertEquals("[onSucc]", r.events.toString());
        assertEquals(sent, server.received.size());

        r = new Recorder<Object>();
        proxy.login(1400, "token", user(""), "key", IMStatus.ONLINE, r);
        assertEquals("[onError AUTH_FAIL 70001|empty user id]", r.await(1).events.toString());

        r = new Recorder<Object>();
        // Logging in by open id switches the sdk type to openqq and records the open id's uin in
        // OpenIdToUin.
        proxy.login(1400, "openid-carol", "token", IMStatus.ONLINE, r);
        assertEquals("[onSucc]", r.await(1).events.toString());
        assertEquals("openqq", proxy.getSdkType());
        assertEquals(Long.valueOf(proxy.getUin()), OpenIdToUin.get().openId2Uin.get("openid-carol"));
    }

    @Test
    public void logoutUnregistersPushAndDoesNothingWhenNobodyLoggedIn() throws Exception {
        IMMsfCoreProxy proxy = login("alice");
        proxy.logout();
        assertFalse(proxy.isLoggedIn());
        assertEquals(String.valueOf(proxy.getTinyId()), lastSent("push.unRegister").getUin());

        // A proxy built through its private constructor has never logged in, so its logout must
        // send no request.
        Constructor<IMMsfCoreProxy> fresh = IMMsfCoreProxy.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        int sent = server.received.size();
        fresh.newInstance().logout();
        assertEquals(sent, server.received.size());
    }

    @Test
    public void requestAnswersFailsAndTimesOut() {
        IMMsfCoreProxy proxy = login("alice");
        server.addService("test.echo", (req, body) -> StandInServer.reply(req, body));
        server.addService("test.busy", (req, body) -> StandInServer.fail(req, 1001, "busy"));
        Recorder<Object> r = new Recorder<Object>();
        proxy.request("test.echo", new byte[] {1, 2, 3}, r);
        assertArrayEquals(new byte[] {1, 2, 3}, r.await(1).data);

        r = new Recorder<Object>();
        proxy.request("test.busy", new byte[0], r);
        // A server failure code reaches the callback as FAIL with the server's text, and 1001 and
        // 1003 both come through this way.
        assertEquals("[onError FAIL busy]", r.await(1).events.toString());

        server.addService("test.denied", (req, body) -> StandInServer.fail(req, 1003, "denied"));
        r = new Recorder<Object>();
        proxy.request("test.denied", new byte[0], r);
        assertEquals("[onError FAIL denied]", r.await(1).events.toString());

        // A 50 ms timeout with no service named test.silent ends in TIMEOUT; only the first 15
        // characters are compared, and the timeout goes back to 5000 for the other tests.
        proxy.setReqTimeout(50);
        r = new Recorder<Object>();
        proxy.request("test.silent", new byte[0], r);
        assertEquals("onError TIMEOUT", r.await(1).events.get(0).substring(0, 15));
        proxy.setReqTimeout(5000);
    }

    @Test
    public void pushesReachTheirListenersAndAreAcked() throws Exception {
        IMMsfCoreProxy proxy = login("alice");
        Recorder<Object> r = new Recorder<Object>();
        proxy.setPushListener("im_open_push.msg_push_734", r);
        // A push for tiny id plus one is not delivered, so only hi arrives and the list holds one
        // event.
        server.pushMsg(proxy.getTinyId() + 1, 734, "not mine".getBytes());
        server.pushMsg(proxy.getTinyId(), 734, "hi".getBytes());
        assertEquals("hi", new String(r.await(1).data));
        assertEquals(1, r.events.size());
        assertNotNull(lastSent("im_open_push.msg_push"));

        r = new Recorder<Object>();
        proxy.login(1400, "openid-carol", "token", IMStatus.ONLINE, r);
        r.await(1);
        proxy.setPushListener("OnlinePush.ReqPush528", r);
        server.pushOnline(proxy.getUin(), (short) 528, "yo".getBytes());
        // await(2) is used because the open id login already left one event in r; the second is
        // the type 528 online push.
        r.await(2);
        assertEquals("yo", new String(r.data));
        byte[] ack = lastSent("openqq.OnlinePush.RespPush").getWupBuffer();
        f jce = new f();
        jce.a(Arrays.copyOfRange(ack, 4, ack.length));
        assertEquals(1, jce.d("resp", new SvcRespPushMsg()).vDelInfos.size());

        r = new Recorder<Object>();
        // With the listener set on TIMManager.getInstance(), opening and then closing the
        // connection gives onConnected and then onDisconnected with code 0.
        TIMManager.getInstance().setConnectionListener(r);
        server.pushConnOpened();
        server.pushConnClosed();
        assertEquals("[onConnected, onDisconnected 0]", r.await(2).events.toString());
    }

    @Test
    public void addressAndBufferHelpers() {
        long addr = IMMsfCoreProxy.inet_addr("10.1.2.254");
        assertEquals("10.1.2.254", IMMsfCoreProxy.inet_ntoa(addr));
        assertEquals(-1, IMMsfCoreProxy.inet_addr("10.1.2"));
        // The gateway address here is the loopback address 127.0.0.1.
        assertEquals(IMMsfCoreProxy.inet_addr("127.0.0.1"), IMMsfCoreProxy.getGatewayIp());
        // hexDump writes two lowercase hex digits per byte, with no separator.
        assertEquals("00ff7a", IMMsfCoreProxy.hexDump(new byte[] {0, (byte) 0xff, 0x7a}));
        FromServiceMsg msg = new FromServiceMsg("1", "cmd");
        // getBusiBuf returns the bytes after a four-byte head, here 8 and 9; a one-byte buffer,
        // shorter than that head, gives null.
        msg.putWupBuffer(new byte[] {0, 0, 0, 6, 8, 9});
        assertArrayEquals(new byte[] {8, 9}, IMMsfCoreProxy.get().getBusiBuf(msg));
        msg.putWupBuffer(new byte[] {1});
        assertNull(IMMsfCoreProxy.get().getBusiBuf(msg));
    }

    @Test
    public void logListenerGetsTheLogLines() {
        IMMsfCoreProxy proxy = IMMsfCoreProxy.get();
        Recorder<Object> r = new Recorder<Object>();
        // The log listener is set only around setPushListener, so the first line it records comes
        // from that call, and it is cleared before the test ends.
        proxy.setTIMLogListener(r);
        proxy.setPushListener("cmd", r);
        proxy.setTIMLogListener(null);
        assertTrue(r.events.get(0).startsWith("log setPushListener"));
        assertSame(r, proxy.getPushListener("cmd"));
    }
}
