/*
 * Encrypts a zip entry with the traditional password-based zip scheme. createEncoder builds the
 * key state, writes a 12-byte encrypted header to the sink and returns the cipher that the parent
 * stream uses for the entry data. Single bytes and whole arrays are routed through the parent's
 * ranged write.
 */
package app.core;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

public final class ZipStandardEncrypter extends EncryptingOutputStream<ZipKeyState> {

    public ZipStandardEncrypter(ZipEntryOutputStream out, ZipEntryParams infos, char[] pw, boolean useExtCs) throws IOException {
        super(out, infos, pw, useExtCs);
    }

    @Override
    public final void write(int b) throws IOException {
        super.write(new byte[]{(byte)b}, 0, 1);
    }

    @Override
    public final void write(byte[] b) throws IOException {
        super.write(b, 0, b.length);
    }

    @Override
    public final StreamReader createEncoder(ZipEntryParams zipInfo, char[] pw, boolean useExtCs) throws IOException {
        long timer;
        
        // The check bytes come from bits 16 to 31 of timer. A DOS time of 0xABCD makes bytes 11
        // and 10 equal 0xAB and 0xCD, and a CRC of 0x12345678 makes them 0x12 and 0x34.
        if (zipInfo.useModTime) {
            timer = (long)(CommonUtils.toDosTime(zipInfo.modTime) & 0xFFFF) << 16;
        } else {
            timer = zipInfo.crc;
        }

        ZipKeyState cipher = new ZipKeyState();
        ZipKeys keys = new ZipKeys();
        cipher.keys = keys;
        
        if (pw == null || pw.length <= 0) {
            throw new FileIOException("input password is null or empty, cannot initialize standard encrypter");
        } else {
            keys.initialize(pw, useExtCs);
            // start encryption process
            byte[] headBytes = new byte[12];
            final Random RND = new SecureRandom();
            for (int i = 0; i < 12; i++) {
                headBytes[i] = cipher.encryptByte((byte)RND.nextInt(256));
            }
            cipher.header = headBytes;
            
            // The keys are reset so the final pass over all 12 bytes starts from the password
            // state rather than where the random-byte pass left them.
            keys.initialize(pw, useExtCs);
            ((byte[])cipher.header)[11] = (byte)(timer >>> 24);
            ((byte[])cipher.header)[10] = (byte)(timer >>> 16);

            cipher.encryptInPlace(0, ((byte[])cipher.header).length, (byte[])cipher.header);

            // write encrypted header
            sink.write((byte[])cipher.header);
            return cipher;
        }
    }
}
