// Stand-in for the message framework's sender: packet framing and the gateway setting.
package com.tencent.mobileqq.msf.core;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Sender {
    static final Map<String, Boolean> simpleHead = new ConcurrentHashMap<>();
    private volatile String lastUseUin;

    /** The gateway address: the setting msf.gateway.ip, this machine by default. */
    public static String getGatewayIp() { return System.getProperty("msf.gateway.ip", "127.0.0.1"); }

    /** Prefixes the body with the 4-byte length of the whole buffer. */
    public static byte[] addByteLen(byte[] body) {
        return ByteBuffer.allocate(body.length + 4).putInt(body.length + 4).put(body).array();
    }

    public static void setUinUseSimpleHead(String uin, boolean use) { simpleHead.put(uin, use); }

    public void clearLastUseUin() { lastUseUin = null; }
}
