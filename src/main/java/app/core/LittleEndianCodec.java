/*
 * Encodes and decodes shorts, ints and longs in little-endian order, least significant byte first.
 * The static helpers read from or write into arrays the caller supplies. The instance methods
 * stage bytes in three scratch buffers owned by the instance, and getLong and writeLong share the
 * same 8-byte buffer, so a buffer's contents last only until the next call that uses it.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public final class LittleEndianCodec {
  public final byte[] shortBuf = new byte[2];
  public final byte[] intBuf = new byte[4];
  public final byte[] longBuf = new byte[8];

  public static int getInt(int offset, byte[] bytes) {
    int b0 = bytes[offset];
    int b1 = bytes[offset + 1];
    int b2 = bytes[offset + 2];
    // Example: bytes 01 02 03 04 give 0x04030201. The top byte is shifted without masking, so its
    // sign bit becomes the sign of the result.
    return (bytes[offset + 3] << 24) | ((b0 & 255) | ((b1 & 255) << 8) | ((b2 & 255) << 16));
  }

  public static int getShort(int offset, byte[] bytes) {
    int b0 = bytes[offset];
    int b1 = bytes[offset + 1];
    // The result is always in the range 0 to 65535, because both bytes are masked.
    return (b0 & 255) | ((b1 & 255) << 8);
  }

  public static void putInt(int value, byte[] bytes) {
    bytes[3] = (byte) (value >>> 24);
    bytes[2] = (byte) (value >>> 16);
    bytes[1] = (byte) (value >>> 8);
    bytes[0] = (byte) (value & 255);
  }

  public static void putLong(long value, byte[] bytes) {
    bytes[7] = (byte) (value >>> 56);
    bytes[6] = (byte) (value >>> 48);
    bytes[5] = (byte) (value >>> 40);
    bytes[4] = (byte) (value >>> 32);
    bytes[3] = (byte) (value >>> 24);
    bytes[2] = (byte) (value >>> 16);
    bytes[1] = (byte) (value >>> 8);
    bytes[0] = (byte) (value & 255L);
  }

  // Reads up to 8 bytes; missing bytes past the end of the array count as zero.
  public final long getLong(int offset, byte[] bytes) {
    int length = bytes.length - offset;
    byte[] buf = this.longBuf;
    // Zero-filling clears bytes left over from an earlier call; for example, the three remaining
    // bytes AB CD EF give 0xEFCDAB.
    if (length < 8) {
      Arrays.fill(buf, (byte) 0);
    }
    // If offset is past the end of the array, the copy length is negative and arraycopy throws.
    System.arraycopy(bytes, offset, buf, 0, Math.min(bytes.length - offset, 8));
    return (((((((long) (buf[7] & 255) << 8 | buf[6] & 255) << 8 | buf[5] & 255) << 8 | buf[4] & 255) << 8
        | buf[3] & 255) << 8 | buf[2] & 255) << 8 | buf[1] & 255) << 8 | buf[0] & 255;
  }

  public final void writeInt(OutputStream outputStream, int value) throws IOException {
    byte[] buf = this.intBuf;
    putInt(value, buf);
    outputStream.write(buf);
  }

  public final void writeLong(OutputStream outputStream, long value) throws IOException {
    byte[] buf = this.longBuf;
    putLong(value, buf);
    outputStream.write(buf);
  }

  public final void writeShort(ByteArrayOutputStream byteArrayOutputStream, int value) throws IOException {
    byte[] buf = this.shortBuf;
    // Only the low 16 bits of value are written; higher bits are dropped.
    buf[1] = (byte) (value >>> 8);
    buf[0] = (byte) (value & 255);
    byteArrayOutputStream.write(buf);
  }
}
