// Stand-in for the protobuf runtime's uint32 field.
package com.tencent.mobileqq.pb;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public final class PBUInt32Field extends PBField {
    private int value;

    public int get() { return value; }
    public void set(int v) { value = v; has = true; }

    void writeTo(CodedOutputStream out, int number) throws IOException { out.writeUInt32(number, value); }
    void readFrom(CodedInputStream in) throws IOException { set(in.readUInt32()); }
}
