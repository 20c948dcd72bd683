/*
 * readHeader consumes exactly 52 bytes, checking the magic prefix, the version fields 1, 1 and 0
 * and a size bound, then returns the payload length and a 32-byte expected digest. copyVerified
 * copies exactly that many bytes to out and requires the first four to be 80, 75, 3 and 4. It then
 * requires the computed digest to match and the stream to end.
 */
package app.core;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.Arrays;

/** Reads a header, copies the payload while hashing it, then checks the digest from the header. */
public final class PackVerifier {
    public static final byte[] MAGIC;

    static {
        StringDecoder.decode(new byte[]{}, new byte[]{});
        StringDecoder.decode(new byte[]{}, new byte[]{});
        StringDecoder.decode(new byte[]{}, new byte[]{});
        MAGIC = new byte[]{};
    }

    public static String copyVerified(BufferedInputStream in, BufferedOutputStream out) throws IOException {
        Header h = readHeader(in);
        MessageDigest digest;
        try { digest = MessageDigest.getInstance(StringDecoder.decode(new byte[]{}, new byte[]{})); } catch (Exception e) { throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}), e); }
        long remaining = h.size;
        // Each read is capped at remaining, so nothing past the payload is consumed and the
        // trailing-byte check below sees the real end of the stream.
        byte[] buf = new byte[1 << 20];
        // Collects the first four payload bytes even when they arrive over several reads; k
        // becomes 1 once they pass, so later chunks skip the check.
        byte[] firstTwoBytes = new byte[4];
        int k = 0;
        int firstTwoBytesIndex = 0;

        while (remaining > 0) {
            int maxToRead = (int) Math.min(buf.length, remaining);
            int n = in.read(buf, 0, maxToRead);
            int i;
            if (n < 0) throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (n == 0) {
                // ✅ handle single readable byte if read() path
                i = in.read();
                if (i < 0) throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                buf[0] = (byte) i;
                n = 1;
            }

            int b = 0;
            if (k == 0) {
                // For example, a first read of 2 bytes copies 2 and leaves the index at 2; the
                // next read copies the other 2, the index reaches 4, and the check runs.
                int b_max = Math.min(n, 4 - firstTwoBytesIndex);
                System.arraycopy(buf,b,firstTwoBytes, firstTwoBytesIndex,b_max);
                firstTwoBytesIndex += b_max;
                if(firstTwoBytesIndex==4){
                    if (firstTwoBytes[0]!=80 || firstTwoBytes[1]!=75 || firstTwoBytes[2]!=3 || firstTwoBytes[3]!=4)
                        throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    k = 1;
                }
            }
            // Bytes reach out before the digests are compared, so a mismatch is reported only
            // after the whole payload has been written.
            out.write(buf, b, n);
            digest.update(buf, b, n);
            remaining -= (long) n;
        }

        byte[] calc = digest.digest();
        byte[] exp = h.digest;
        // The running time of isEqual does not depend on where the two arrays first differ.
        if (!MessageDigest.isEqual(exp, calc)) throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));

        if (in.read() != -1) {
            throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        return toHex(exp);
    }

    public static final class Header { public final long size; public final byte[] digest; public Header(long s, byte[] d){size=s;digest=d;} }

    public static Header readHeader(BufferedInputStream in) throws IOException {
        // The layout is MAGIC from offset 0, a little-endian unsigned 16-bit version at 8, the
        // major and minor bytes at 10 and 11, the 64-bit size at 12 and the digest at 20, and 20 +
        // 32 = 52.
        final byte[] hdr = new byte[52];
        int off = 0;
        while (off < hdr.length) {
            int m = hdr.length - off;
            int n = in.read(hdr, off, m);
            if (n < 0) throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));

            // A read that returns zero bytes falls back to read(), so each pass moves off forward
            // by at least one byte.
            if (n == 0) {
                // ✅ handle single readable byte if read() path
                int b = in.read();
                if (b < 0) throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));
                hdr[off++] = (byte) b;
            } else {
                off += n;
            }
        }
        if (!Arrays.equals(MAGIC, Arrays.copyOfRange(hdr, 0, MAGIC.length))) throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));

        ByteBuffer bb = ByteBuffer.wrap(hdr).order(ByteOrder.LITTLE_ENDIAN);
        int j = 8;
        int ver = Short.toUnsignedInt(bb.getShort(j)); j+=2;
        int major = Byte.toUnsignedInt(bb.get(j++));   // 1
        int minor = Byte.toUnsignedInt(bb.get(j++));   // 0
        long size = bb.getLong(j); j+=8;
        if (ver != 1 || major != 1 || minor != 0) throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));

        // Allowed sizes run from 4 to 1<<30 (1,073,741,824) bytes; the minimum of 4 lets the
        // four-byte prefix check in copyVerified finish.
        if (size < 4 || size > (1<<30)) throw new IOException(StringDecoder.decode(new byte[]{}, new byte[]{}));

        final byte[] digest = Arrays.copyOfRange(hdr, j, j+32);
        return new Header(size, digest);
    }

    /**
     * Writes two lowercase hex digits per byte, high nibble first, so 0x0A becomes 0a.
     */
    public static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) { int v = x & 0xFF; sb.append(Character.forDigit(v >>> 4, 16)); sb.append(Character.forDigit(v & 0xF, 16)); }
        return sb.toString();
    }
}
