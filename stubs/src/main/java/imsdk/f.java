// Stand-in for the JCE packet stream: a version, a function name, a request id and named structs,
// encoded with Java serialization.
package imsdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;

public class f {
    private short version = 2;
    private String funcName = "";
    private int requestId;
    private HashMap<String, Object> structs = new HashMap<>();

    /** Decodes a packet. */
    @SuppressWarnings("unchecked")
    public void a(byte[] packet) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(packet)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws ClassNotFoundException {
                return Class.forName(desc.getName(), false, f.class.getClassLoader());
            }
        }) {
            version = in.readShort();
            funcName = in.readUTF();
            requestId = in.readInt();
            structs = (HashMap<String, Object>) in.readObject();
        }
    }

    /** The struct stored under name. */
    @SuppressWarnings("unchecked")
    public <T> T d(String name, T proto) { return (T) structs.get(name); }

    /** Uses packet version 3. */
    public void p() { version = 3; }

    public void g(String funcName) { this.funcName = funcName; }

    public void c(int requestId) { this.requestId = requestId; }

    public int t() { return requestId; }

    public void a(String name, Object struct) { structs.put(name, struct); }

    /** Encodes the packet. */
    public byte[] f() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // The fields and struct map go out as Java serialization, not the JCE wire format, so
            // a real JCE decoder cannot read these bytes, nor can a(byte[]) read real JCE packets.
            out.writeShort(version);
            out.writeUTF(funcName);
            out.writeInt(requestId);
            out.writeObject(structs);
        }
        return bytes.toByteArray();
    }
}
