package app.core;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public final class Envelope {

  public Object state;

  public Envelope(int kind) {
    switch (kind) {
      case 2: {
        TimeUnit unit = TimeUnit.MINUTES;
        Checks.notNull("timeUnit", unit);
        state = new okhttp3.ConnectionPool(5, 5L, unit);
        return;
      }
      default:
        state = new ArrayList<>();
        return;
    }
  }

  /**
   * Builds a packet from the badge, the task's fields and the alert code, with random filler
   * bytes in between and at the end.
   */
  public static Envelope buildPacket(final String badge, final long taskId, BinaryTask binaryTask, short alertCode, final AppUtils appUtils) throws Exception {
    final SecureRandom random = RandomSource.random;
    final byte[] version = new byte[] { 1 };
    final byte[] typeName = new byte[] { (byte)(badge.charAt(0) & 0xFF), (byte)(badge.charAt(1) & 0xFF) };
    final byte[] reserved1 = new byte[0];
    final byte[] nonce = new byte[2];
    RandomSource.get().nextBytes(nonce);
    binaryTask.execute();
    final byte[] stateByte = new byte[] { binaryTask.state };
    final byte[] kindByte = new byte[] { binaryTask.kind };
    byte[] operandData = binaryTask.payload.clone();
    final byte[] reserved2 = new byte[] { (byte)(alertCode & 0xFF), (byte)((alertCode >> 8) & 0xFF) };
    final byte[] reserved3 = new byte[2];
    RandomSource.get().nextBytes(reserved3);
    final byte[] empty = new byte[0];
    final byte[] reserved4 = new byte[] { 0 };
    final byte[] reserved5 = empty.clone();
    final byte[] stateWord = new byte[4];
    RandomSource.get().nextBytes(stateWord);

    // Concatenate all parts in order into one array.
    byte[][] elems = new byte[][] { version, typeName, reserved1, nonce, stateByte, kindByte, operandData, reserved2, reserved3, reserved4, reserved5, stateWord };
    byte[] elem, bytes = null;
    int total = 0;
    for (byte[] elem1 : elems)
      total += elem1.length;
    int index = 0;
    for (byte[] elem1 : elems) {
        elem = elem1;
        if (bytes == null) {
            bytes = Arrays.copyOf(elem, total);
            index += elem.length;
        }
        else {
            System.arraycopy(elem, 0, bytes, index, elem.length);
            index += elem.length;
        }
    }

    Envelope Packet = new Envelope();
    Packet.state = bytes;
    return Packet;
  }

  public Envelope() {}
}
