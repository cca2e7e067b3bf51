/*
 * One shared, concurrent map from open id to uin, reached through get().
 */
package com.tencent.imsdk.userid;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OpenIdToUin {
    private static final OpenIdToUin inst = new OpenIdToUin();

    public final Map<String, Long> openId2Uin = new ConcurrentHashMap<String, Long>();

    public static OpenIdToUin get() {
        return inst;
    }
}
