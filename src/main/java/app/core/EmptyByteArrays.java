/*
 * Holds seven separate zero-length byte arrays; each field is its own instance, so they differ
 * when compared by reference.
 */
package app.core;

public final class EmptyByteArrays {
    public static final byte[] EMPTY_BYTES_1 = new byte[0];
    public static final byte[] EMPTY_BYTES_2 = new byte[0];
    public static final byte[] EMPTY_BYTES_3 = new byte[0];
    public static final byte[] EMPTY_BYTES_4 = new byte[0];
    public static final byte[] EMPTY_BYTES_5 = new byte[0];
    public static final byte[] EMPTY_BYTES_6 = new byte[0];
    public static final byte[] EMPTY_BYTES_7 = new byte[0];
}
