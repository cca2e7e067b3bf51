// Stand-in for the protobuf runtime's field base: a value with a has-flag, written and read
// through protobuf-java's wire format.
package com.tencent.mobileqq.pb;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public abstract class PBField {
    boolean has;

    public void setHasFlag(boolean has) { this.has = has; }
    public boolean has() { return has; }

    abstract void writeTo(CodedOutputStream out, int number) throws IOException;
    abstract void readFrom(CodedInputStream in) throws IOException;
}
