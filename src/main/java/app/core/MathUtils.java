package app.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class MathUtils {
    private MathUtils() {
    }

    /**
     * Description of a registered opcode, little-endian: code, category, present (0/1), argument
     * min/max, response min/max, name length, name (UTF-8, at most 127 bytes) and a 0 byte:
     * 33..160 bytes.
     */
    public static byte[] describeEntry(int code, int category, boolean present, int argMin, int argMax,
                                       int respMin, int respMax, String name) {
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        if (text.length > 127) {
            text = Arrays.copyOf(text, 127);
        }
        return ByteBuffer.allocate(33 + text.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(code).putInt(category).putInt(present ? 1 : 0)
                .putInt(argMin).putInt(argMax).putInt(respMin).putInt(respMax)
                .putInt(text.length).put(text).put((byte) 0)
                .array();
    }
}
