// Stand-in for the protobuf runtime's parse error.
package com.tencent.mobileqq.pb;

import java.io.IOException;

public class InvalidProtocolBufferMicroException extends IOException {
    public InvalidProtocolBufferMicroException(String msg) { super(msg); }
}
