package app.core;

/*
 * The one home of the app's hidden-string calls. The hidden data is not part of this project, so
 * nothing is decoded here: empty data gives "", any other data a stable token made from its bytes
 * (their hex), so distinct hidden values stay distinct. The builder forms append that text (and the
 * value given, if any) to the builder and return the builder's text.
 */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(byte[] data, byte[] key) {
        if ((data == null || data.length == 0) && (key == null || key.length == 0)) {
            return "";
        }
        StringBuilder token = new StringBuilder("#");
        appendHex(token, data);
        token.append(':');
        appendHex(token, key);
        return token.toString();
    }

    private static void appendHex(StringBuilder out, byte[] bytes) {
        if (bytes != null) {
            for (byte b : bytes) {
                out.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
        }
    }

    public static String decodeString(byte[] data, byte[] key) {
        return decode(data, key);
    }

    public static String decrypt(byte[] data, byte[] key) {
        return decode(data, key);
    }

    public static String parseIo(byte[] data, byte[] key) {
        return decode(data, key);
    }

    public static String fst_dec(byte[] data, byte[] key) {
        return decode(data, key);
    }

    public static String appendDecoded(byte[] data, byte[] key) {
        return decode(data, key);
    }

    public static String decode(byte[] data, byte[] key, StringBuilder builder) {
        return builder.append(decode(data, key)).toString();
    }

    public static String appendDecoded(byte[] data, byte[] key, StringBuilder builder) {
        return decode(data, key, builder);
    }

    public static String appendTo(byte[] data, byte[] key, StringBuilder builder) {
        return decode(data, key, builder);
    }

    public static String appendAndBuild(byte[] data, byte[] key, StringBuilder builder) {
        return decode(data, key, builder);
    }

    public static String complete(byte[] data, byte[] key, StringBuilder builder) {
        return decode(data, key, builder);
    }

    public static String finishDecoded(byte[] data, byte[] key, StringBuilder builder) {
        return decode(data, key, builder);
    }

    public static String appendDecodedAndBuild(byte[] data, byte[] key, StringBuilder builder) {
        return decode(data, key, builder);
    }

    public static String appendDecoded(byte[] data, byte[] key, StringBuilder builder, Object value) {
        return builder.append(decode(data, key)).append(value).toString();
    }

    public static String appendDecodedLine(byte[] data, byte[] key, StringBuilder builder, Object value) {
        return appendDecoded(data, key, builder, value);
    }

    public static String appendDecodedWith(byte[] data, byte[] key, StringBuilder builder, Object value) {
        return appendDecoded(data, key, builder, value);
    }

    public static String appendDecoded2(byte[] data, byte[] key, StringBuilder builder, Object value) {
        return appendDecoded(data, key, builder, value);
    }

    public static String decodeAppend(byte[] data, byte[] key, StringBuilder builder, Object value) {
        return appendDecoded(data, key, builder, value);
    }

    public static String formatDecoded(byte[] data, byte[] key, StringBuilder builder, Object value) {
        return appendDecoded(data, key, builder, value);
    }

    public static String joinDecoded(byte[] data, byte[] key, StringBuilder builder, Object value) {
        return appendDecoded(data, key, builder, value);
    }

    public static String append(byte[] data, byte[] key, StringBuilder builder, Object value) {
        return appendDecoded(data, key, builder, value);
    }

    public static String build(byte[] data, byte[] key, StringBuilder builder, Object value) {
        return appendDecoded(data, key, builder, value);
    }

    public static String identityHash(Object value) {
        return Integer.toHexString(System.identityHashCode(value));
    }

    public static String identityHex(Object value) {
        return identityHash(value);
    }

    public static boolean contains(CharSequence text, CharSequence part) {
        return text != null && part != null && text.toString().contains(part);
    }
}
