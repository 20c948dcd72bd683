/*
 * Base decoder holding a copy of its Track handlers and a fixed offset. It merges every int from
 * each handler's sizes array into an unmodifiable set of ids. decode forwards to the subclass's
 * decodeSupported only for ids in that set and returns Response.empty() otherwise. Static helpers
 * read and write little-endian ints.
 */
package app.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class ResponseDecoder implements Decoder {
    public final Track[] handlers;
    public final long offset;
    public final Set<Integer> supportedIds;

    public ResponseDecoder(Track... handlers) {
        this(0, handlers);
    }

    public ResponseDecoder(long offset, Track... handlers) {
        this.handlers = handlers.clone();
        this.offset = offset;
        LinkedHashSet<Integer> ids = new LinkedHashSet<Integer>();
        for (Track handler : this.handlers) {
          // A null handler or null sizes array fails construction with NullPointerException.
          if (handler == null) throw new NullPointerException(StringDecoder.decode(new byte[]{},
                  new byte[]{}));
          int[] sizes = handler.sizes;
            int[] sizesClone = sizes == null ? null : sizes.clone();
            if (sizesClone == null) throw new NullPointerException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
            // Repeated ids collapse; LinkedHashSet keeps first-seen order.
            for (int size : sizesClone) ids.add(size);
        }
        this.supportedIds = Collections.unmodifiableSet(ids);
    }

    @Override
    public final Response decode(int valueId, byte[] value) {
        return supportedIds.contains(valueId)
        ? decodeSupported(valueId, value)
        : Response.empty();
    }

    @Override
    public final long position() {
        return offset;
    }

    @Override
    public final Track[] tracks() {
        // A copy is returned, so callers cannot replace the stored handlers.
        return handlers.clone();
    }

    public abstract Response decodeSupported(int letter, byte[] alpha);

    /**
     * Reads the int at index length, starting at byte 4*length. count is a long so the
     * multiplication cannot overflow. For example, length 2 reads bytes 8 to 11 and needs
     * line.length of at least 12.
     */
    public static int readLittleEndianInt(int length, byte[] line) {
        long count = 4L * length;
        if (line == null || length < 0 || count > line.length - 4) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{},
                    new byte[]{}));
        }
        return ByteBuffer.wrap(line).order(ByteOrder.LITTLE_ENDIAN).getInt((int) count);
    }

    public static Response toLittleEndianBytes(int length) {
        // For example, 1 becomes the bytes {1, 0, 0, 0}.
        return Response.of(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(length).array());
    }
}
