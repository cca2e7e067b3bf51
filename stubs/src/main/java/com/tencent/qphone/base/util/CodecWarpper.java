// Stand-in for the message framework's packet codec: it keeps each account's keys.
package com.tencent.qphone.base.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CodecWarpper {
    static final Map<String, Object[]> keys = new ConcurrentHashMap<>();
    static final Map<String, Boolean> simpleHead = new ConcurrentHashMap<>();

    public static void setAccountKey(String uin, byte[] a1, byte[] a2, byte[] a3, byte[] d1, byte[] d2,
            byte[] s2, byte[] key, byte[] cookie, byte[] sid) {
        keys.put(uin, new Object[] {a1, a2, a3, d1, d2, s2, key, cookie, sid});
    }

    public static void setUseSimpleHead(String uin, boolean use) { simpleHead.put(uin, use); }
}
