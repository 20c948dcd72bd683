package app.core;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The record FileCache writes for a domain, in the wire format PropertyRecord reads back:
 * the domain is the record's key, the entry id its label, the metadata its value and the
 * revision its format version.
 */
public final class ResourceDescriptor {
    public final String id;
    public final int revision;
    public final String domain;
    public final String metadata;
    public final long timestamp;

    public ResourceDescriptor(String id, int revision, String domain, String metadata) {
        this.id = id;
        this.revision = revision;
        this.domain = domain;
        this.metadata = metadata;
        this.timestamp = System.currentTimeMillis();
    }

    public byte[] toBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(1296256850);
            out.writeShort(1);
            out.writeShort(0);
            out.writeInt(revision);
            out.writeLong(timestamp);
            writeField(out, domain);
            writeField(out, id);
            writeField(out, metadata);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static void writeField(DataOutputStream out, String text) throws IOException {
        byte[] field = text.getBytes(StandardCharsets.UTF_8);
        out.writeShort(field.length);
        out.write(field);
    }
}
