// Stand-in for the protobuf runtime's bytes field.
package com.tencent.mobileqq.pb;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public final class PBBytesField extends PBField {
    private ByteStringMicro value = ByteStringMicro.EMPTY;

    public ByteStringMicro get() { return value; }
    public void set(ByteStringMicro v) { value = v; has = true; }

    void writeTo(CodedOutputStream out, int number) throws IOException { out.writeByteArray(number, value.toByteArray()); }
    void readFrom(CodedInputStream in) throws IOException { set(ByteStringMicro.copyFrom(in.readByteArray())); }
}
