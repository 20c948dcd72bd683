package app.core;

public final class Base64Constants {

    public static final byte[] STANDARD_ALPHABET;

    static {
        final okio.ByteString empty = okio.ByteString.EMPTY;
        STANDARD_ALPHABET =
                okio.ByteString.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").toByteArray();
        okio.ByteString.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }
}
