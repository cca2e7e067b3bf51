/*
 * Bridges the IM layer to the MSF core: it sends requests, logs a user in, registers for pushes
 * and routes every response or push back to the listener that owns it. A response thread started
 * by init takes message pairs from the MSF core queue and posts them to the static handler. The
 * handler sends pairs that carry a request to handleRespMsg and pairs without one to
 * handlePushMsg. Login stores the returned tinyid and keys in the singleton, adds the account and
 * then calls regPush, so request and regPush send under that tinyid. Push listeners live in
 * cmd2PushListener, keyed by command plus message type.
 */
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.tencent.IMCoreWrapper;
import com.tencent.TIMLogListener;
import com.tencent.imcore.IMCore;
import com.tencent.imcore.NotifyFlag;
import com.tencent.imsdk.log.QLog;
import com.tencent.imsdk.userid.OpenIdToUin;
import com.tencent.imsdk.utils.QualityReportHelper;
import com.tencent.mobileqq.msf.core.MsfCore;
import com.tencent.mobileqq.msf.core.Sender;
import com.tencent.mobileqq.msf.core.auth.Account;
import com.tencent.mobileqq.msf.core.auth.WTLoginCenter;
import com.tencent.mobileqq.msf.sdk.CommandCallbackerInfo;
import com.tencent.mobileqq.msf.sdk.MsfCommand;
import com.tencent.mobileqq.msf.sdk.MsfMessagePair;
import com.tencent.mobileqq.msf.sdk.MsfSdkUtils;
import com.tencent.mobileqq.msf.sdk.PushRegisterInfo;
import com.tencent.mobileqq.msf.sdk.PushUtil;
import com.tencent.mobileqq.pb.ByteStringMicro;
import com.tencent.mobileqq.pb.InvalidProtocolBufferMicroException;
import com.tencent.msf.service.protocol.OnlinePushPack.DelMsgInfo;
import com.tencent.msf.service.protocol.OnlinePushPack.MsgInfo;
import com.tencent.msf.service.protocol.OnlinePushPack.SvcReqPushMsg;
import com.tencent.msf.service.protocol.OnlinePushPack.SvcRespPushMsg;
import com.tencent.openqq.IMAuthListener;
import com.tencent.openqq.IMBaseListener;
import com.tencent.openqq.IMCmdListener;
import com.tencent.openqq.IMError;
import com.tencent.openqq.IMPushListener;
import com.tencent.openqq.IMStatus;
import com.tencent.openqq.IMUserId;
import com.tencent.openqq.protocol.im_open.im_open_common;
import com.tencent.openqq.protocol.im_open.msg_push;
import com.tencent.openqq.protocol.im_open.sdk_init;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseActionListener;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.CodecWarpper;

import imsdk.f;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

//IMCore调用MsfCore的代理类
public class IMMsfCoreProxy {

	/**
	 * Set to the current millis only by the TIMCallBack login path when its response succeeds;
	 * stays 0 until then.
	 */
	public long getLastLoginTime() {
		return lastLoginTime;
	}

	private long lastLoginTime = 0;

	/**
	 * Set true after a successful login response and false by logout; handlePushMsg also checks it
	 * before registering push again when the connection reopens.
	 */
	public boolean isLoggedIn() {
		return isLoggedIn;
	}

	private boolean isLoggedIn = false;

	public static long inet_addr(String ip) {
		long addr = 0;
		String[] ips = ip.split("\\.");
		if (ips.length != 4) {
			return -1;
		}
		addr |= ((long) Integer.parseInt(ips[3]) << 24);
		addr |= (Integer.parseInt(ips[2]) << 16);
		addr |= (Integer.parseInt(ips[1]) << 8);
		addr |= (Integer.parseInt(ips[0]));
		return addr;
	}

	public static String inet_ntoa(long ip) {
		String ips1 = String.valueOf(ip & 0xFF);
		String ips2 = String.valueOf((ip >> 8) & 0xFF);
		String ips3 = String.valueOf((ip >> 16) & 0xFF);
		String ips4 = String.valueOf((ip >> 24) & 0xFF);
		return ips1 + "." + ips2 + "." + ips3 + "." + ips4;
	}

	/**
	 * Returns the gateway address in inet_addr's byte order, or -1 when the string is not four
	 * dot-separated parts.
	 */
	public static long getGatewayIp() {
		String ip = Sender.getGatewayIp();
		return inet_addr(ip);
	}

	/**
	 * Codes that regPush writes into PushRegisterInfo.iStatus, one for each IMStatus value it
	 * maps.
	 */
	private static final int PUSH_STATUS_ONLINE = 11;
	private static final int PUSH_STATUS_OFFLINE = 21;
	private static final int PUSH_STATUS_AWAY = 31;// 离开
	private static final int PUSH_STATUS_INVISIBLE = 41;// 不可见

	private IMUserId imUserId;
	private String userKey;

	/**
	 * Session keys from the login response; login stores them here and passes them to addAccount,
	 * which hands them to the account center.
	 */
	private byte[] a2;
	private byte[] d2;
	private byte[] d2key;
	private int sdkAppId = 0;
	private String sdkAppToken = "";

	public String getSdkType() {
		return sdkType;
	}

	public void setSdkType(String sdkType) {
		this.sdkType = sdkType;
	}

	/**
	 * Chooses the protocol family: "openim" selects the protobuf push branch in handlePushMsg, and
	 * the openId login switches it to "openqq". It also prefixes the login and push-ack command
	 * names.
	 */
	private String sdkType = "openim";

	/**
	 * Only the exact value "openim" selects the im_open_status command; every other sdkType gets
	 * "openqq.register".
	 */
	public String getRegCmd() {
		if (sdkType.equals("openim")) {
			return "im_open_status.stat_reg";
		} else {
			return "openqq.register";
		}
	}

	/**
	 * Returns the same command string whatever sdkType holds.
	 */
	public String getHelloCmd() {
		if (sdkType.equals("openim")) {
			return "im_open_status.stat_hello";
		} else {
			return "im_open_status.stat_hello";
		}
	}

	public String getQueryHbCmd() {
		if (sdkType.equals("openim")) {
			return "im_open_status.stat_queryhb";
		} else {
			return "openqq.stat_queryhb";
		}
	}

	private Context context = null;
	private String processName;

	private static final String tag = "MSF.C.IMMsfCoreProxy";
	/**
	 * Numeric id given by the login response; handlePushMsg compares it with a C2C message's
	 * target uin to drop pushes meant for another user.
	 */
	private long tinyid;
	public long uin;
	public volatile boolean inited = false;
	private MsfCore msfCore;
	/**
	 * Text form of tinyid, used as the uin for request, regPush and logout; it stays "" until a
	 * login succeeds, and logout returns early while it is empty.
	 */
	private String stinyid = "";

	private int env = 0;

	public void setEnv(int env) {
		this.env = env;
	}

	public int getEnv() {
		return env;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * 1 means login goes on to initialise IMCore and a push registration response triggers a full
	 * IMCore notify; any other value ends login at the callback's onSuccess.
	 */
	private int mode = 1;

	public Random random = new Random();
	public AtomicInteger msgSeq = new AtomicInteger(1000);

	/**
	 * Keys are the push command followed by the message type: cmd + "_" + type for the openim
	 * branch and cmd + type with no separator for the openqq branch.
	 */
	ConcurrentHashMap<String, IMPushListener> cmd2PushListener = new ConcurrentHashMap<String, IMPushListener>();
	/**
	 * Default timeout in milliseconds that beforeSend puts on each outgoing message, except the
	 * init command, which gets 30 seconds.
	 */
	private long reqTimeout = 5000;

	public long getReqTimeout() {
		return this.reqTimeout;
	}

	public void setReqTimeout(long timeout) {
		this.reqTimeout = timeout;
	}

	/**
	 * Private, so the only instance is the eagerly built coreProxy returned by get().
	 */
	private IMMsfCoreProxy() {
		this.msfCore = MsfCore.getCore();
		this.imUserId = new IMUserId();
		this.userKey = "";
		this.stinyid = "";
	}

	public static IMMsfCoreProxy get() {
		return coreProxy;
	}

	static IMMsfCoreProxy coreProxy = new IMMsfCoreProxy();
	private static final int MSG_TYPE_RSP = 0x01;
	/**
	 * Handler() binds to the Looper of the thread that first initialises this class, so every
	 * response, push and download callback posted here runs on that thread. A pair with a request
	 * goes to handleRespMsg and a pair without one counts as a push; a false result is only
	 * logged.
	 */
	static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TYPE_RSP: {
				MsfMessagePair msgPair = (MsfMessagePair) msg.obj;
				if (null != msgPair) {
					try {
						if (null != msgPair.toServiceMsg) {
							boolean handle = get().handleRespMsg(//
									msgPair.toServiceMsg, msgPair.fromServiceMsg);
							if (!handle) {
								QLog.e(tag, 1, "unknown resp to" + msgPair.toServiceMsg
										+ " from:" + msgPair.fromServiceMsg);
							}
						} else {
							boolean handle = get().handlePushMsg(msgPair.fromServiceMsg);
							if (!handle) {
								QLog.e(tag, 1, "unknown push:" + msgPair.fromServiceMsg);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
			}
		}
	};

	/**
	 * Connection open and close commands notify the connection listener and then fall through to
	 * the type-specific code. Reopening re-registers push only when an app id, a user id and a
	 * logged-in state are all present. Apart from a failed decode, the method returns true, so
	 * most unknown pushes are not logged as unknown by the handler.
	 */
	private boolean handlePushMsg(FromServiceMsg fromMsg) {
		try {
			boolean handle = false;
			// isTokenExpredMsg currently returns false for every message, so this early return is
			// not taken.
			if (isTokenExpredMsg(null, fromMsg)) {
				handle = true;
				QLog.e(tag, 2, "token expired error:" + fromMsg);
				return handle;
			}

			QLog.d(tag, 1, "recv push cmd: " + fromMsg.getServiceCmd());

			if (fromMsg.getServiceCmd().equals("cmd_connOpened")) {
				if (TIMManager.getInstance().getConnectionListener() != null) {
					TIMManager.getInstance().getConnectionListener().onConnected();
				}

				if (sdkAppId != 0 && imUserId != null && imUserId.getUserId() != null && isLoggedIn() == true) {
					regPush(IMStatus.ONLINE);
				}

			} else if (fromMsg.getServiceCmd().equals("cmd_connClosed")) {
				if (TIMManager.getInstance().getConnectionListener() != null) {
					TIMManager.getInstance().getConnectionListener().onDisconnected(0, "");
				}
			}

			String cmd = fromMsg.getServiceCmd();

			if (getSdkType().equals("openim")) {
			// The openim branch handles only this command; other commands under openim end after
			// the connection checks.
			if (cmd.equals("im_open_push.msg_push")) {
				msg_push.ReqBody req = new msg_push.ReqBody();
				try {
					req.mergeFrom(getBusiBuf(fromMsg));
				} catch (InvalidProtocolBufferMicroException e1) {
					e1.printStackTrace();
					return false;
				}
				// The type from the content head picks both the C2C filter and the listener key;
				// for example type 734 routes to "im_open_push.msg_push_734".
				int msgType = req.msg_msg.msg_msg_head.msg_content_head.uint32_type.get();
				int subType = req.msg_msg.msg_msg_head.msg_content_head.uint32_subtype.get();

				// 过滤掉自己不是消息接收者的C2C消息
				if ((msgType == 561 || msgType == 734)
						&& req.msg_msg.msg_msg_head.msg_routine_head.msg_c2c_info.uint64_to_uin.get() != IMMsfCoreProxy
								.get().getTinyId()) {
					QLog.d(tag, 1, "discard other's push: "
							+ req.msg_msg.msg_msg_head.msg_routine_head.msg_c2c_info.uint64_to_uin.get());
					return true;
				}

				// Acknowledges the push by echoing its session data through request with no
				// listener, so the ack needs no callback. The ack goes out before the own-user
				// filter is passed only for messages that are kept.
				msg_push.RspBody rsp = new msg_push.RspBody();
				rsp.bytes_session_data.setHasFlag(true);
				rsp.bytes_session_data.set(ByteStringMicro.copyFrom(req.bytes_session_data.get()
						.toByteArray()));
				IMMsfCoreProxy.get().request("im_open_push.msg_push", rsp.toByteArray(), null);

				QLog.d(tag, 1, "msg type: " + msgType);
				QLog.d(tag, 1, "msg subtype: " + subType);

				String cmdKey = cmd + "_" + msgType;
				if (IMMsfCoreProxy.get().cmd2PushListener.containsKey(cmdKey)) {
					IMPushListener listener = IMMsfCoreProxy.get().cmd2PushListener.get(cmdKey);
					// checkError reports a failed message to the listener and returns true, in
					// which case no payload is delivered.
					handle = IMMsfCoreProxy.get().checkError(fromMsg, listener);
					if (!handle) {
						// Type 734 delivers just the message body content; other types deliver the
						// whole business buffer minus its 4-byte prefix.
						if (msgType == 734) {
							listener.onRecv(req.msg_msg.msg_msg_body.msg_content.get().toByteArray());
						} else {
							listener.onRecv(getBusiBuf(fromMsg));
						}
					}
				}
			}
			} else if (getSdkType().equals("openqq")) {
				// The openqq branch takes only the first entry of vMsgInfos, builds a matching
				// DelMsgInfo and sends it back as the RespPush ack. Any exception while decoding
				// or acking, including an empty vMsgInfos, returns false, and the handler then
				// logs the push as unknown.
				if (cmd.equals("OnlinePush.ReqPush") || cmd.equals("OnlinePush.SharpSvr.s2c") || cmd.equals("OnlinePush.SharpSvr.c2sack")) {
					MsgInfo msgInfo = null;
					try {
						f jceInputStream = new f();
						jceInputStream.a(fromMsg.getWupBuffer());
						SvcReqPushMsg reqPush = jceInputStream.d("req", new SvcReqPushMsg());
						msgInfo = reqPush.vMsgInfos.get(0);
						DelMsgInfo delMsg = new DelMsgInfo();
						delMsg.lFromUin = msgInfo.lFromUin;
						delMsg.uMsgTime = msgInfo.uMsgTime;
						delMsg.shMsgSeq = msgInfo.shMsgSeq;
						delMsg.vMsgCookies = msgInfo.vMsgCookies;
						SvcRespPushMsg rspPush = new SvcRespPushMsg();
						rspPush.lUin = reqPush.lUin;
						rspPush.svrip = reqPush.svrip;
						rspPush.vDelInfos = new ArrayList<DelMsgInfo>();
						rspPush.vDelInfos.add(delMsg);
						
						f jceOutputStream = new f();
						jceOutputStream.p();
						jceOutputStream.g("SvcRespPushMsg");
						jceOutputStream.c(jceInputStream.t());
						
						jceOutputStream.a("resp", rspPush);
						
						IMMsfCoreProxy.get().request(sdkType + "." + ("OnlinePush.RespPush"), jceOutputStream.f(), null);
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
					// msgInfo is non-null here because a failure above has already returned; a
					// type of 166 on "OnlinePush.ReqPush" looks up "OnlinePush.ReqPush166".
					String cmdKey = cmd + msgInfo.shMsgType;
					if (cmd2PushListener.containsKey(cmdKey)) {
						IMPushListener listener = cmd2PushListener.get(cmdKey);
						if (!IMMsfCoreProxy.get().checkError(fromMsg, listener)) {
							if (msgInfo != null) {
								byte[] buf = msgInfo.vMsg;
								QLog.d(tag, 1, "recv push msgtype: " + msgInfo.shMsgType);
								// vMsg begins with two big-endian ints, the head length and then
								// the body length, followed by the head and the body. A buffer
								// shorter than 8 bytes makes getInt throw, and the outer catch
								// logs it.
								ByteBuffer parser = ByteBuffer.wrap(buf);
								int msgHeadLen = parser.getInt();
								int msgBodyLen = parser.getInt();
								// The checks keep the copy inside the buffer: with 30 bytes, head
								// 10 and body 12, 10 ≤ 22 and 12 ≤ 12 pass and the body is copied
								// from offset 18. A body length of 13 would be rejected and
								// logged.
								if (msgHeadLen < 0 || msgBodyLen < 0 || msgHeadLen > buf.length - 8
										|| msgBodyLen > buf.length - 8 - msgHeadLen) {
									QLog.e(tag, 1, "invalid push msg length, head: " + msgHeadLen
											+ " body: " + msgBodyLen + " total: " + buf.length);
								} else {
									byte[] b = new byte[msgBodyLen];
									System.arraycopy(buf, 8 + msgHeadLen, b, 0, msgBodyLen);
									listener.onRecv(b);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			QLog.d(tag, 1, "handle push msg error " + e, e);
		}
		return true;
	}

	/**
	 * Push and command-callback registration replies are consumed here without reaching any
	 * listener. Other replies go to the request's actionListener, which request sets only when a
	 * caller listener was given. Returning false when that is absent makes the handler log the
	 * reply as unknown. An exception inside the listener is logged and still counts as handled.
	 */
	private boolean handleRespMsg(ToServiceMsg toMsg, FromServiceMsg fromMsg) {
		boolean handled = false;
		try {
			if (QLog.isColorLevel()) {
				QLog.d(tag, 2, "handle fmsg:" + fromMsg);
			}
			if (isTokenExpredMsg(null, fromMsg)) {
				handled = true;
				QLog.e(tag, 2, "token expired error:" + fromMsg);

				return handled;
			}

			if (fromMsg.getMsfCommand() == MsfCommand.registerPush) {
				handled = true;
				// A push registration reply in mode 1 asks IMCore for a notify of every kind once
				// the push channel is up after login.
				if (mode == 1) {
					IMCore.get().manualNotify(NotifyFlag.kAllNotify, 0);
				}
			} else if (fromMsg.getMsfCommand() == MsfCommand.unRegisterPush) {
				handled = true;
			} else if (fromMsg.getMsfCommand() == MsfCommand.registerCmdCallback) {
				handled = true;
			} else if (fromMsg.getMsfCommand() == MsfCommand.resetCmdCallback) {
				handled = true;
			}

			if (handled) {
				return handled;
			}
			if (null == toMsg.actionListener) {
				return false;
			} else {
				toMsg.actionListener.onResponse(toMsg, fromMsg);
			}
		} catch (Exception e) {
			QLog.d(tag, 1, "handle resp msg error " + e, e);
		}
		return true;
	}

	// 目前只读取失败码和被踢标志，不把任何消息判定为token过期
	private boolean isTokenExpredMsg(ToServiceMsg toMsg, FromServiceMsg fromMsg) {
		fromMsg.getBusinessFailCode();
		if (fromMsg.getAttributes().containsKey("_attr_sameDevice")) {
			((Boolean) fromMsg.getAttribute("_attr_sameDevice")).booleanValue();// 是否被踢的标志
		}
		return false;
	}

	/**
	 * Runs once per process through the volatile inited flag: it initialises logging and the MSF
	 * core, records the process name that beforeSend stamps on messages, and starts the response
	 * thread. Context is stored before that thread starts, and login later passes it to
	 * IMCoreWrapper.
	 */
	public void init(Context context) {
		if (inited == false) {
			QLog.init(context);
			msfCore.init(context, false);
			msfCore.setMsfAppid(537039971);

			this.processName = MsfSdkUtils.getProcessName(context);

			inited = true;

			this.context = context;
				
			initResponseHandler();

			QLog.d(tag, 4, "init msfCoreProxy: " + this);
		}
	}

	/**
	 * Fills the protobuf SdkData with the app id and token saved by the last login call, or 0 and
	 * "" before any login.
	 */
	public void setSdkData(im_open_common.SdkData sdkData) {
		sdkData.sdkappid.set(this.sdkAppId);
		sdkData.sdkapptoken.set(ByteStringMicro.copyFromUtf8(this.sdkAppToken));
		sdkData.setHasFlag(true);
	}

	/**
	 * Returns "" once logout has cleared imUserId.
	 */
	public String getUidType() {
		if (null != this.imUserId) {
			return this.imUserId.getUidType();
		}

		return "";
	}

	public String getUserId() {
		if (null != this.imUserId) {
			return this.imUserId.getUserId();
		}

		return "";
	}

	/**
	 * Unlike getUidType and getUserId this has no null check, so it throws NullPointerException
	 * after logout.
	 */
	public int getUserAppId() {
		return this.imUserId.getUserAppId();
	}

	public String getUserKey() {
		if (null != this.userKey) {
			return this.userKey;
		}
		return "";
	}

	// -------------兼容旧接口-----------------
	public String getsUerAppId() {
		return this.imUserId.getsUserAppId();
	}

	public String getOpenId() {
		return this.getUserId();
	}

	public int getSdkAppId() {
		return this.sdkAppId;
	}

	public int getOpenAppId() {
		return this.getUserAppId();
	}

	// -------------兼容旧接口-----------------

	private void beforeSend(ToServiceMsg msg) {
		if (null == msg) {
			return;
		}

		msg.setAppId(537039971);
		msg.setTimeout(this.reqTimeout);

		if (msg.getServiceCmd().equals(sdkType + "." + "pbsdkinit_emp")) {// 初始化请求可能会比较耗时
			QLog.d(tag, 1, "pbsdkinit req");
			msg.setTimeout(1000 * 30);// 30sec
		}
		MsfSdkUtils.addToMsgProcessName(this.processName, msg);
	}

	public LinkedBlockingQueue<MsfMessagePair> getMsfMessagePairs() {
		return this.msfCore.getMsfMessagePairs();
	}

	/**
	 * Returns 0 once the message is handed to the MSF core and -1 for a null message or an
	 * exception while sending. A negative app seq is replaced with the next one from MsfSdkUtils.
	 * A timeout of -1 falls back to 5000 ms.
	 */
	public int sendMsg(ToServiceMsg toServiceMsg) {
		if (null == toServiceMsg) {
			return -1;
		}

		if (toServiceMsg.getAppSeq() < 0) {
			toServiceMsg.setAppSeq(MsfSdkUtils.getNextAppSeq());
		}

		try {
			if (toServiceMsg.getTimeout() == -1) {
				toServiceMsg.setTimeout(5000);
			}

			// Messages that expect a reply get an increasing counter value under the appTimeoutReq
			// attribute.
			if (toServiceMsg.isNeedCallback()) {
				toServiceMsg.addAttribute(ATTR_appTimeoutReqT, timeoutSeqFactory.incrementAndGet());
			}

			msfCore.sendSsoMsg(toServiceMsg);
			return 0;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	static final String ATTR_appTimeoutReqT = "appTimeoutReq";
	AtomicInteger timeoutSeqFactory = new AtomicInteger();

	/**
	 * The loop never ends: take() blocks until the MSF core queues a pair, and any exception is
	 * printed and the loop keeps going. The thread only moves pairs to mHandler, so all real
	 * handling happens on the handler's thread.
	 */
	public void initResponseHandler() {
		Thread thread = new Thread() {

			@Override
			public void run() {
				while (true) {
					MsfMessagePair msgRespPair = null;
					try {
						msgRespPair = IMMsfCoreProxy.get().getMsfMessagePairs().take();
						Message msg = mHandler.obtainMessage(MSG_TYPE_RSP, msgRespPair);
						msg.sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		thread.setName("handlerRespMsgThread");
		thread.start();
	}

	private String getMsfServiceName() {
		return "";
	}

	// 获取tinyid
	public long getTinyId() {
		return this.tinyid;
	}

	public long getUin() {
		return this.uin;
	}

	/**
	 * Any unsuccessful message is reported to the listener and returns true; only business code
	 * 1002 maps to TIMEOUT, and 1001 and every other code map to FAIL. Callers stop processing the
	 * message when this returns true.
	 */
	public boolean checkError(FromServiceMsg msg, IMBaseListener listener) {
		// 检查是否成功, 若不成功, 则返回错误码和错误消息
		if (!msg.isSuccess()) {
			int bizCode = msg.getBusinessFailCode();
			switch (bizCode) {
			case 1001:
				listener.onError(IMError.FAIL, msg.getBusinessFailMsg());
				return true;
			case 1002:
				listener.onError(IMError.TIMEOUT, msg.getBusinessFailMsg());
				return true;
			default: {
				listener.onError(IMError.FAIL, msg.getBusinessFailMsg());
				return true;
			}
			}
		}

		return false;
	}

	/**
	 * Drops the first 4 bytes of the wup buffer: a 10-byte buffer yields 6 bytes, a 4-byte buffer
	 * yields an empty array and a shorter one yields null.
	 */
	public byte[] getBusiBuf(FromServiceMsg msg) {
		byte[] buf = msg.getWupBuffer();
		byte[] buf2 = null;
		if (buf.length - 4 >= 0) {
			buf2 = new byte[buf.length - 4];
			System.arraycopy(buf, 4, buf2, 0, buf.length - 4);
		}
		return buf2;
	}

	/**
	 * Writes two lowercase hex digits per byte, high nibble first; the & 0xFF turns negative bytes
	 * into 0–255, so {0x1F, (byte)0xA0} gives "1fa0".
	 */
	public static String hexDump(byte[] data) {
		char[] chars = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			int c = data[i] & 0xFF;
			chars[i * 2] = hexArray[c >>> 4];
			chars[i * 2 + 1] = hexArray[c & 0x0F];
		}
		return new String(chars);
	}

	private static final char[] hexArray = "0123456789abcdef".toCharArray();

	// ---------------------login
	public void addAccount(String tinyId, byte[] a2, byte[] d2, byte[] d2key) {
		this.a2 = a2;
		this.d2 = d2;
		this.d2key = d2key;

		this.msfCore.getAccountCenter().removeUser(tinyId);

		Account account = new Account(tinyId);
		long now = System.currentTimeMillis();
		account.setAlive(true);
		account.setLoginTime(now);

		this.msfCore.getAccountCenter().addAccount(account);
		this.msfCore.getAccountCenter().storeAccount(account);
		this.msfCore.getAccountCenter().setA2D2(tinyId, a2, d2, d2key, now);

		CodecWarpper.setAccountKey(tinyId, null, account.getA2(), account.getA3(), account.getD1(), account.getD2(),
				account.getS2(), account.getKey(), null, account.getSid());
		QLog.d(tag, 4, "account keys set: " + tinyId);

		// 设置为非短服务号
		CodecWarpper.setUseSimpleHead(account.getUin(), false);
		Sender.setUinUseSimpleHead(account.getUin(), false);

	}

	/**
	 * A second call with the same key replaces the earlier listener.
	 */
	public void setPushListener(String cmd, IMPushListener listener) {
		this.cmd2PushListener.put(cmd, listener);
		QLog.d(tag, 4, "setPushListener: " + this);
	}

	public IMPushListener getPushListener(String cmd) {
		return this.cmd2PushListener.get(cmd);
	}

	public void delPushListener(String cmd) {
		this.cmd2PushListener.remove(cmd);
	}

	/**
	 * The message goes out under the given uin and uin type. When a caller listener is given it
	 * travels on the message as the "listener" attribute, and onResponse reads it back from there.
	 * onResponse passes failures to checkError and success payloads to onSucc without their 4-byte
	 * prefix. Without a listener the message is marked as needing no callback.
	 */
	public void request(String cmd, byte[] reqBuf, String uin, int uinType, IMCmdListener listener) {
		ToServiceMsg msg = new ToServiceMsg("", uin, cmd);
		msg.putWupBuffer(Sender.addByteLen(reqBuf));
		msg.setUinType(uinType);

		if (null != listener) {
			msg.addAttribute("listener", listener);
			msg.actionListener = new IBaseActionListener() {

				@Override
				public void onResponse(ToServiceMsg toMsg, FromServiceMsg fromMsg) {

					IMCmdListener listener = (IMCmdListener) toMsg.getAttribute("listener");

					// 检查有无错误
					if (IMMsfCoreProxy.this.checkError(fromMsg, listener)) {
						return;
					}

					byte[] buf = IMMsfCoreProxy.get().getBusiBuf(fromMsg);
					listener.onSucc(buf);
				}

				@Override
				public IBinder asBinder() {
					return null;
				}

				@Override
				public void onRecvFromMsg(FromServiceMsg fromMsg) throws RemoteException {
				}

				@Override
				public void onActionResult(FromServiceMsg fromMsg) throws RemoteException {
				}
			};
		} else {
			msg.setNeedCallback(false);
		}

		this.beforeSend(msg);
		this.sendMsg(msg);
	}

	/**
	 * Sends as the logged-in user with uin type 20; before a successful login stinyid is "".
	 */
	public void request(String cmd, byte[] reqBuf, IMCmdListener listener) {
		request(cmd, reqBuf, this.stinyid, 20, listener);
	}

	/**
	 * Saves the app id, token, user id and key before sending, so setSdkData and later requests
	 * use them even if the login fails. The request goes to the init command with uin "0" and uin
	 * type 0, and beforeSend gives it the 30-second timeout.
	 */
	public void login(final int sdkAppId, final String sdkAppToken, final IMUserId imUserId, final String userKey,
			TIMCallBack listener) {

		WrapCmdListener respRedir = new WrapCmdListener<TIMCallBack>(listener) {

			@Override
			public void onSucc(byte[] buf) {
				sdk_init.RspBody rsp = new sdk_init.RspBody();
				try {
					rsp.mergeFrom(buf);
				} catch (InvalidProtocolBufferMicroException e) {
					e.printStackTrace();
					onError(IMError.FAIL, "invalid login response: " + e.getMessage());
					return;
				}

				// A non-zero code from the server is passed on as the error code together with its
				// UTF-8 message.
				if (0 != rsp.enum_cmd_error_code.uint32_code.get()) {
					this.listener.onError(rsp.enum_cmd_error_code.uint32_code.get(),
							rsp.enum_cmd_error_code.bytes_err_msg.get().toStringUtf8());
					return;
				}

				IMMsfCoreProxy.get().tinyid = rsp.tinyid.get();
				IMMsfCoreProxy.get().stinyid = String.valueOf(rsp.tinyid.get());
				IMMsfCoreProxy.get().uin = rsp.uin.get();
				IMMsfCoreProxy.get().a2 = rsp.a2.get().toByteArray();
				IMMsfCoreProxy.get().d2 = rsp.d2.get().toByteArray();
				IMMsfCoreProxy.get().d2key = rsp.d2key.get().toByteArray();

				IMMsfCoreProxy.get().addAccount(IMMsfCoreProxy.get().stinyid, IMMsfCoreProxy.get().a2,
						IMMsfCoreProxy.get().d2, IMMsfCoreProxy.get().d2key);

				QLog.d(IMMsfCoreProxy.tag, 1, IMMsfCoreProxy.get().imUserId + " login succ. tinyid: "
						+ IMMsfCoreProxy.get().tinyid + " env: " + IMMsfCoreProxy.get().getEnv());

				// 记录openId到uin的映射关系
				OpenIdToUin.get().openId2Uin.put(IMMsfCoreProxy.get().imUserId.getOpenId(), IMMsfCoreProxy.get().uin);

				// Always registers as ONLINE, since the status was set to ONLINE before sending.
				regPush(this.status);
				isLoggedIn = true;
				lastLoginTime = System.currentTimeMillis();

				if (IMMsfCoreProxy.get().getMode() != 1) {
					if (null != this.listener) {
						this.listener.onSuccess();
					}

					return;
				}

				// mode为1时需要初始化IMCore
				IMCoreWrapper.get().init(IMMsfCoreProxy.this.context, this.listener);
			}

			@Override
			public void onError(IMError code, String errMsg) {
				if (null != this.listener) {
					this.listener.onError(-1, errMsg);
				}
			}
		};//end of respRedir


		QLog.d(tag, 4, imUserId.toString() + " login req");
		respRedir.setStatus(IMStatus.ONLINE);
		this.msfCore.sender.clearLastUseUin();// 清空SSO包携带的最后使用的heartbeatUin
		this.imUserId = imUserId;
		this.userKey = userKey;
		this.sdkAppId = sdkAppId;
		this.sdkAppToken = sdkAppToken;

		sdk_init.ReqBody req = new sdk_init.ReqBody();

		this.setSdkData(req.sdkdata);

		req.uidtype.set(ByteStringMicro.copyFromUtf8(imUserId.getUidType()));
		// A non-zero int app id wins; otherwise a non-null string app id is parsed, and a
		// non-numeric one throws NumberFormatException before anything is sent.
		if (imUserId.getUserAppId() != 0) {
			req.userappid.set(imUserId.getUserAppId());
		} else {
			if (null != imUserId.getsUserAppId()) {
				Integer appId = Integer.parseInt(imUserId.getsUserAppId());
				req.userappid.set(appId);
			}
		}

		req.userid.set(ByteStringMicro.copyFromUtf8(imUserId.getUserId()));
		req.userkey.set(ByteStringMicro.copyFromUtf8(userKey));
		req.guid.set(ByteStringMicro.copyFrom(WTLoginCenter.getGUID()));

		request(sdkType + "." + "pbsdkinit_emp", req.toByteArray(), "0", 0, respRedir);
	}

	/**
	 * A "QQ-Uin" user id reports success at once without contacting the server or storing any
	 * state. Otherwise it follows the TIMCallBack login, with three differences: it registers push
	 * with the given status and sends the int app id as is. It also does not update lastLoginTime
	 * or initialise IMCore. Server errors reach the listener as AUTH_FAIL with the text
	 * "code|message", for example "70001|expired".
	 */
	public void login(final int sdkAppId, final String sdkAppToken, final IMUserId imUserId, final String userKey,
			IMStatus registerStatus, IMAuthListener listener) {

		if(imUserId.getUidType().equals("QQ-Uin")) {
			listener.onSucc();
			return;
		}
		
		WrapCmdListener respRedir = new WrapCmdListener<IMAuthListener>(listener) {

			@Override
			public void onSucc(byte[] buf) {
				sdk_init.RspBody rsp = new sdk_init.RspBody();
				try {
					rsp.mergeFrom(buf);
				} catch (InvalidProtocolBufferMicroException e) {
					e.printStackTrace();
					onError(IMError.FAIL, "invalid login response: " + e.getMessage());
					return;
				}

				if (0 != rsp.enum_cmd_error_code.uint32_code.get()) {
					this.listener.onError(IMError.AUTH_FAIL, rsp.enum_cmd_error_code.uint32_code.get() + "|"
							+ rsp.enum_cmd_error_code.bytes_err_msg.get().toStringUtf8());
					return;
				}

				IMMsfCoreProxy.get().tinyid = rsp.tinyid.get();
				IMMsfCoreProxy.get().stinyid = String.valueOf(rsp.tinyid.get());
				IMMsfCoreProxy.get().uin = rsp.uin.get();
				IMMsfCoreProxy.get().a2 = rsp.a2.get().toByteArray();
				IMMsfCoreProxy.get().d2 = rsp.d2.get().toByteArray();
				IMMsfCoreProxy.get().d2key = rsp.d2key.get().toByteArray();

				IMMsfCoreProxy.get().addAccount(IMMsfCoreProxy.get().stinyid, IMMsfCoreProxy.get().a2,
						IMMsfCoreProxy.get().d2, IMMsfCoreProxy.get().d2key);

				QLog.d(IMMsfCoreProxy.tag, 1, IMMsfCoreProxy.get().imUserId + " login succ");

				// 记录openId到uin的映射关系
				OpenIdToUin.get().openId2Uin.put(IMMsfCoreProxy.get().imUserId.getOpenId(), IMMsfCoreProxy.get().uin);

				regPush(this.status);
				isLoggedIn = true;

				this.listener.onSucc();
			}

			@Override
			public void onError(IMError code, String errMsg) {
				this.listener.onError(code, errMsg);
			}
		};

		QLog.d(tag, 4, imUserId.toString() + " login req");
		respRedir.setStatus(registerStatus);
		this.msfCore.sender.clearLastUseUin();// 清空SSO包携带的最后使用的heartbeatUin
		this.imUserId = imUserId;
		this.userKey = userKey;
		this.sdkAppId = sdkAppId;
		this.sdkAppToken = sdkAppToken;

		sdk_init.ReqBody req = new sdk_init.ReqBody();

		this.setSdkData(req.sdkdata);

		req.uidtype.set(ByteStringMicro.copyFromUtf8(imUserId.getUidType()));
		req.userappid.set(imUserId.getUserAppId());
		req.userid.set(ByteStringMicro.copyFromUtf8(imUserId.getUserId()));
		req.userkey.set(ByteStringMicro.copyFromUtf8(userKey));
		req.guid.set(ByteStringMicro.copyFrom(WTLoginCenter.getGUID()));

		request(sdkType + "." + "pbsdkinit_emp", req.toByteArray(), "0", 0, respRedir);
	}

	/**
	 * Builds a user id of type "1" whose app id is the sdk app id, switches sdkType to "openqq"
	 * and uses the token as the user key as well. After that, the init command, the push branch
	 * and getRegCmd all take the openqq form.
	 */
	public void login(int sdkAppId, String openId, String sdkAppToken, IMStatus registerStatus,
			IMAuthListener listener) {
		IMUserId imUserId = new IMUserId();
		imUserId.setUidType("1");
		imUserId.setUserAppId(sdkAppId);
		imUserId.setUserId(openId);

		setSdkType("openqq");

		login(sdkAppId, sdkAppToken, imUserId, sdkAppToken, registerStatus, listener);
	}

	/**
	 * An IMStatus with no case of its own keeps the ONLINE code 11. The push registration carries
	 * push id 1 and a timestamp in seconds for the current tinyid. Its reply comes back through
	 * handleRespMsg as registerPush. The second block registers twelve command names so that
	 * pushes for them reach handlePushMsg.
	 */
	private void regPush(IMStatus status) {
		int pushStatus = PUSH_STATUS_ONLINE;
		switch (status) {
		case OFFLINE:
			pushStatus = PUSH_STATUS_OFFLINE;
			break;
		case ONLINE:
			pushStatus = PUSH_STATUS_ONLINE;
			break;
		case INVISIBLE:
			pushStatus = PUSH_STATUS_INVISIBLE;
			break;
		case AWAY:
			pushStatus = PUSH_STATUS_AWAY;
			break;
		default: {
		}
		}

		// 注册PUSH
		{
			PushRegisterInfo pushInfo = new PushRegisterInfo();
			pushInfo.bKikPC = 0;// 如果个人想踢手机把此处改为1
			pushInfo.bKikWeak = 0;// 如果个人想踢平板把此处改为1
			pushInfo.iStatus = pushStatus;// <11 ==> 在线 21 ==>离线 31 ==> 离开 41 ==> 隐身.需要实现自己的策略
			ArrayList<Long> pushidlist = new ArrayList<Long>();
			pushidlist.add(1l);
			pushInfo.pushIds = pushidlist;
			pushInfo.timeStamp = System.currentTimeMillis() / 1000;
			pushInfo.uin = IMMsfCoreProxy.get().stinyid;
			ToServiceMsg registerMsg = new ToServiceMsg(getMsfServiceName(), pushInfo.uin, "push.register");
			registerMsg.setMsfCommand(MsfCommand.registerPush);
			PushUtil.putPushRegisterInfo(registerMsg, pushInfo);
			IMMsfCoreProxy.get().beforeSend(registerMsg);
			this.msfCore.registerPush(registerMsg);

		}

		// 注册cmdCallback
		{
			CommandCallbackerInfo info = new CommandCallbackerInfo();
			info.uin = IMMsfCoreProxy.get().stinyid;
			ArrayList<String> cmds = new ArrayList<String>();

			cmds.add("OnlinePush.ReqPush");
			cmds.add("OnlinePush.SharpSvr.s2c");
			cmds.add("OnlinePush.SharpSvr.c2sack");
			cmds.add("im_open_push.msg_push");
			cmds.add("MessageSvc.PushGroupMsg");
			cmds.add("MessageSvc.PushForceOffline");
			cmds.add("MessageSvc.PushNotify");
			cmds.add("ADMsgSvc.PushMsg");
			cmds.add("StreamSvr.PushStreamMsg");
			cmds.add("AccostSvc.SvrMsg");
			cmds.add("friendlist.getOnlineFriend");
			cmds.add("VideoSvc.Send");
			info.cmds = cmds;
			ToServiceMsg registerMsg = new ToServiceMsg(getMsfServiceName(), info.uin, "push.cmdRegister");
			registerMsg.setMsfCommand(MsfCommand.registerCmdCallback);
			PushUtil.putCommandCallbackerInfo(registerMsg, info);
			IMMsfCoreProxy.get().beforeSend(registerMsg);
			this.msfCore.registerCmdCall(registerMsg);
		}
	}

	/**
	 * Sends a push unregister with status ONLINE and timestamp 0, then clears imUserId and the
	 * logged-in flag. tinyid, stinyid and the session keys keep their values, so a second logout
	 * still sends an unregister.
	 */
	public void logout() {
		// 注销PUSH
		if (stinyid == null || stinyid.equals("")) {
			return;
		}
		PushRegisterInfo pushInfo = new PushRegisterInfo();
		pushInfo.bKikPC = 0;// 如果个人想踢手机把此处改为1
		pushInfo.bKikWeak = 0;// 如果个人想踢平板把此处改为1
		pushInfo.iStatus = PUSH_STATUS_ONLINE;// <11 ==> 在线 21 ==>离线 31 ==> 离开 41 ==> 隐身.需要实现自己的策略
		ArrayList<Long> pushidlist = new ArrayList<Long>();
		pushidlist.add(1l);
		pushInfo.pushIds = pushidlist;
		pushInfo.timeStamp = 0;
		pushInfo.uin = IMMsfCoreProxy.get().stinyid;
		ToServiceMsg registerMsg = new ToServiceMsg(getMsfServiceName(), pushInfo.uin, "push.unRegister");
		registerMsg.setMsfCommand(MsfCommand.unRegisterPush);
		PushUtil.putPushRegisterInfo(registerMsg, pushInfo);
		IMMsfCoreProxy.get().beforeSend(registerMsg);
		this.msfCore.unRegisterPush(registerMsg);

		this.imUserId = null;
		this.isLoggedIn = false;
	}

	public Context getContext() {
		return context;
	}

	// 依次尝试各个URL, 下载到filePath, 结果在主线程回调
	public void downloadToFile(final List<String> urls, final String filePath, final TIMCallBack cb,
			final QualityReportHelper helper, final long size) {
		// Tries each URL in list order on a new thread. Each FileOutputStream recreates the file,
		// so a partial file from a failed URL is overwritten by the next try. The first complete
		// copy reports 0 and posts onSuccess. When all URLs fail, only the last error reaches the
		// report and onError(-1); an empty list reports "no url".
		new Thread() {
			@Override
			public void run() {
				String err = "no url";
				for (String url : urls) {
					try (InputStream in = new URL(url).openStream();
							OutputStream out = new FileOutputStream(filePath)) {
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
						}
						helper.report(0, "downloaded " + url + " size: " + size);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								cb.onSuccess();
							}
						});
						return;
					} catch (Exception e) {
						err = "download " + url + " failed: " + e;
					}
				}
				final String desc = err;
				helper.report(-1, desc);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						cb.onError(-1, desc);
					}
				});
			}
		}.start();
	}

	/**
	 * Passes the listener to QLog, which then forwards SDK log output to it.
	 */
	public void setTIMLogListener(TIMLogListener listener) {
		QLog.setSdkLogListener(listener);
	}
}
