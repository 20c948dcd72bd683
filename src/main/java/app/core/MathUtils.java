package app.core;

import android.text.InputType;
import android.widget.EditText;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Small shared helpers (library-copy checks and the opcode bridge's entry description). */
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


    /** Result of a conditional list operation whose condition no longer holds (kotlinx CONDITION_FALSE). */
    public static final TaskState FAILED = new TaskState(3, "CONDITION_FALSE");

    /** Whether the text field takes typed input (Material EditTextUtils.isEditable). */
    public static boolean isEditable(EditText editText) {
        return editText.getInputType() != InputType.TYPE_NULL;
    }

    public static boolean charEquals(char a, char b, boolean ignoreCase) {
        if (a == b) return true;
        if (!ignoreCase) return false;
        return Character.toUpperCase(a) == Character.toUpperCase(b)
                || Character.toLowerCase(a) == Character.toLowerCase(b);
    }

    /**
     * A plan window time in epoch milliseconds: ISO-8601 with an offset or zone, or a local date-time taken as UTC
     * (as TokenVerifier reads times); null when the text is none of these.
     */
    public static Long parseTime(String text) {
        try {
            return java.time.OffsetDateTime.parse(text).toInstant().toEpochMilli();
        } catch (java.time.DateTimeException e) {
            // not with an offset: try a local date-time
        }
        try {
            return java.time.LocalDateTime.parse(text).toInstant(java.time.ZoneOffset.UTC).toEpochMilli();
        } catch (java.time.DateTimeException e) {
            return null;
        }
    }
}
