/*
 * Holds an integer code, a compressed flag and a byte array, storing the array reference as given.
 */
package app.core;

public final class PackedFrame {
  public final int code;
  public final boolean compressed;
  public final byte[] data;

  public PackedFrame(int code, boolean compressed, byte[] data) {
    this.code = code;
    this.compressed = compressed;
    this.data = data;
  }
}
