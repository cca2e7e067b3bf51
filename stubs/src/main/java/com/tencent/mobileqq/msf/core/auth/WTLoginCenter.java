// Stand-in for the message framework's sign-in helper: this device's guid.
package com.tencent.mobileqq.msf.core.auth;

import java.security.SecureRandom;

public class WTLoginCenter {
    private static final byte[] guid = new byte[16];

    static {
        new SecureRandom().nextBytes(guid);
    }

    public static byte[] getGUID() { return guid.clone(); }
}
