package app.core;

public final class Base64Constants {

    public static final byte[] STANDARD_ALPHABET;

    static {
        final ByteData empty = ByteData.EMPTY;
        STANDARD_ALPHABET =
                ByteData.Companion.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").data;
        ByteData.Companion.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }
}
