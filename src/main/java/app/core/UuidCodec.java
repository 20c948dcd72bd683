package app.core;

import java.nio.ByteBuffer;
import java.util.UUID;

public final class UuidCodec {
    private UuidCodec() {
    }

    /** 16 bytes, most significant half first. */
    public static UUID parseUuid(byte[] bytes) {
        if (bytes == null || bytes.length != 16) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        ByteBuffer b = ByteBuffer.wrap(bytes);
        return new UUID(b.getLong(), b.getLong());
    }
}
