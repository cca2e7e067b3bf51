// Stand-in for the protobuf runtime's message base. Its fields are its public PBField fields;
// sorted by name, the n-th is field number n.
package com.tencent.mobileqq.pb;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Comparator;

public abstract class MessageMicro<T extends MessageMicro<T>> extends PBField {

    private PBField[] fields() {
        Field[] all = getClass().getFields();
        Arrays.sort(all, Comparator.comparing(Field::getName));
        try {
            PBField[] fields = new PBField[all.length];
            int n = 0;
            for (Field f : all) {
                if (PBField.class.isAssignableFrom(f.getType())) fields[n++] = (PBField) f.get(this);
            }
            return Arrays.copyOf(fields, n);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] toByteArray() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            CodedOutputStream out = CodedOutputStream.newInstance(bytes);
            PBField[] fields = fields();
            for (int i = 0; i < fields.length; i++) {
                if (fields[i] instanceof MessageMicro) {
                    byte[] nested = ((MessageMicro<?>) fields[i]).toByteArray();
                    // A nested message is written when it is marked set or when it encodes to any
                    // bytes, so setting one of its fields is enough to send it.
                    if (fields[i].has || nested.length > 0) out.writeByteArray(i + 1, nested);
                } else if (fields[i].has) {
                    fields[i].writeTo(out, i + 1);
                }
            }
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public T mergeFrom(byte[] data) throws InvalidProtocolBufferMicroException {
        try {
            CodedInputStream in = CodedInputStream.newInstance(data);
            PBField[] fields = fields();
            for (int tag; (tag = in.readTag()) != 0; ) {
                int number = WireFormat.getTagFieldNumber(tag);
                // Field numbers above the field count are skipped. Any read error, runtime ones
                // included, becomes InvalidProtocolBufferMicroException below.
                if (number > fields.length) {
                    in.skipField(tag);
                } else {
                    fields[number - 1].readFrom(in);
                }
            }
            return (T) this;
        } catch (IOException | RuntimeException e) {
            throw new InvalidProtocolBufferMicroException(e.toString());
        }
    }

    void writeTo(CodedOutputStream out, int number) throws IOException { out.writeByteArray(number, toByteArray()); }

    void readFrom(CodedInputStream in) throws IOException {
        mergeFrom(in.readByteArray());
        has = true;
    }
}
