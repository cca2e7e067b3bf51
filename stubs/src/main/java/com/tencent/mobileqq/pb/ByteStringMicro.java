// Stand-in for the protobuf runtime's immutable byte string.
package com.tencent.mobileqq.pb;

import java.nio.charset.StandardCharsets;

public final class ByteStringMicro {
    public static final ByteStringMicro EMPTY = new ByteStringMicro(new byte[0]);
    private final byte[] bytes;

    private ByteStringMicro(byte[] bytes) { this.bytes = bytes; }

    public static ByteStringMicro copyFrom(byte[] b) { return new ByteStringMicro(b.clone()); }
    public static ByteStringMicro copyFromUtf8(String s) { return new ByteStringMicro(s.getBytes(StandardCharsets.UTF_8)); }
    public byte[] toByteArray() { return bytes.clone(); }
    public String toStringUtf8() { return new String(bytes, StandardCharsets.UTF_8); }
}
