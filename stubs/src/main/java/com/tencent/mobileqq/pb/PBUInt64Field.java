// Stand-in for the protobuf runtime's uint64 field.
package com.tencent.mobileqq.pb;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public final class PBUInt64Field extends PBField {
    private long value;

    public long get() { return value; }
    public void set(long v) { value = v; has = true; }

    void writeTo(CodedOutputStream out, int number) throws IOException { out.writeUInt64(number, value); }
    void readFrom(CodedInputStream in) throws IOException { set(in.readUInt64()); }
}
