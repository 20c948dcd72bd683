/*
 * Converts between bytes and standard Base64 text, using two lookup tables that the static block
 * fills once. decode strips spaces, tabs, CR and LF, and decodes every four-character group but
 * the last through decodeField. It handles the last group apart because only that group may carry
 * '=' padding, and it returns null rather than throwing on malformed input. encode walks whole
 * three-byte groups, then pads the one or two bytes left over.
 */
package app.core;

public final class Base64Codec {
    /**
     * Indexed by character code, each entry holds the 6-bit value or -1 for characters outside the
     * alphabet, which is why isBase64Char checks chr < 128 before indexing.
     */
    public static final byte[] decodeTable = new byte[128];
    public static final char[] encodeTable = new char[64];

    static {
        for (int i = 0; i < 128; i++) {
            Base64Codec.decodeTable[i] = -1;
        }
        // Worked values: 'C' maps to 2, 'c' to 28 and '5' to 57.
        for (int i = 'Z'; i >= 'A'; i--) {
            Base64Codec.decodeTable[i] = (byte) (i - 'A');
        }
        for (int i = 'z'; i >= 'a'; i--) {
            Base64Codec.decodeTable[i] = (byte) (i - 'a' + 26);
        }
        for (int i = '9'; i >= '0'; i--) {
            Base64Codec.decodeTable[i] = (byte) (i - '0' + 52);
        }
        Base64Codec.decodeTable['+'] = 62;
        Base64Codec.decodeTable['/'] = 63;

        int i;
        for (i = 0; i <= 25; i++) {
            Base64Codec.encodeTable[i] = (char) ('A' + i);
        }
        for (i = 26; i <= 51; i++) {
            Base64Codec.encodeTable[i] = (char) ('a' + i - 26);
        }
        for (i = 52; i <= 61; i++) {
            Base64Codec.encodeTable[i] = (char) ('0' + i - 52);
        }
        Base64Codec.encodeTable[62] = '+';
        Base64Codec.encodeTable[63] = '/';
    }

    /**
     * Returns null for null input, for a length that is not a multiple of four after whitespace
     * removal, or for any bad character or padding; empty or all-whitespace input yields an empty
     * array.
     */
    public static byte[] decode(String stub) {
        if (stub == null) {
            return null;
        }

        // 去除空白字符（空格、回车、换行、制表符）
        char[] stubChar = stub.toCharArray();
        int len = removeWhiteSpace(stubChar);
        if (len % 4 != 0) {
            return null;
        }

        int numberQuadruple = len / 4;
        if (numberQuadruple == 0) {
            return new byte[0];
        }
        // Sized for three bytes per group; when the last group is padded, the result is copied
        // into a shorter array instead.
        byte[] decodedData = new byte[numberQuadruple * 3];
        int i = 0;
        int dataIndex = 0;
        // 处理除最后一组外的全部四字符组
        for (int q = 0; q < numberQuadruple - 1; q++) {
            char c1 = stubChar[i++];
            if (!isBase64Char(c1)) {
                return null;
            }
            char c2 = stubChar[i++];
            if (!isBase64Char(c2)) {
                return null;
            }
            char c3 = stubChar[i++];
            if (!isBase64Char(c3)) {
                return null;
            }
            char c4 = stubChar[i++];
            if (!isBase64Char(c4)) {
                return null;
            }
            decodeField(decodedData, dataIndex, c1, c2, c3, c4);
            dataIndex += 3;
        }

        // 最后一组可能带有 '=' 填充
        char c1 = stubChar[i++];
        if (!isBase64Char(c1)) {
            return null;
        }

        char c2 = stubChar[i++];
        if (!isBase64Char(c2)) {
            return null;
        }

        byte b1 = decodeTable[c1];
        byte b2 = decodeTable[c2];
        char c3 = stubChar[i++];
        char c4 = stubChar[i++];

        if (!isBase64Char(c3) || !isBase64Char(c4)) {
            if (c3 == '=' && c4 == '=') {
                // Two '=' leave room for only one byte, so the low four bits of the second
                // character must be zero. Example: "QQ==" gives 16<<2 | 16>>4 = 65.
                if ((b2 & 0xf) != 0) {
                    return null;
                }
                byte[] copyData = new byte[dataIndex + 1];
                System.arraycopy(decodedData, 0, copyData, 0, dataIndex);
                copyData[dataIndex] = (byte) (b1 << 2 | b2 >> 4);
                return copyData;
            } else if (c3 != '=' && c4 == '=') {
                byte b3 = decodeTable[c3];
                if ((b3 & 3) != 0) {
                    return null;
                }
                byte[] copyData = new byte[dataIndex + 2];
                System.arraycopy(decodedData, 0, copyData, 0, dataIndex);
                copyData[dataIndex] = (byte) (b1 << 2 | b2 >> 4);
                copyData[dataIndex + 1] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
                return copyData;
            }
            return null;
        }

        byte b3 = decodeTable[c3];
        byte b4 = decodeTable[c4];
        decodedData[dataIndex++] = (byte) (b1 << 2 | b2 >> 4);
        decodedData[dataIndex++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
        decodedData[dataIndex++] = (byte) (b3 << 6 | b4);
        return decodedData;
    }

    /**
     * 判断 <i>chr</i> 是否属于 Base64 字母表。
     *
     * @param chr 待判断的字符
     * @return true 是 Base64 字符，false 不是
     */
    public static boolean isBase64Char(char chr) {
        return (chr < 128 && Base64Codec.decodeTable[chr] != -1);
    }

    /**
     * 将非空白字符前移，返回剩余字符数。
     */
    private static int removeWhiteSpace(char[] data) {
        // Compacts in place: kept characters move to the front, and the returned count marks where
        // they end; characters past it are leftovers that decode never reads.
        if (data == null)
            return 0;
        int newSize = 0;
        int quelle = data.length;
        for (int i = 0; i < quelle; i++) {
            if (data[i] != ' ' && data[i] != '\r' && data[i] != '\n' && data[i] != '\t') {
                data[newSize++] = data[i];
            }
        }
        return newSize;
    }

    /**
     * 将四个 Base64 字符解码为三个字节。
     *
     * @param outBuff 输出缓冲区
     * @param position 写入的起始位置
     * @param c1 第 1 个字符
     * @param c2 第 2 个字符
     * @param c3 第 3 个字符
     * @param c4 第 4 个字符
     */
    private static void decodeField(byte[] outBuff, int position, char c1, char c2, char c3, char c4) {
        byte b1 = decodeTable[c1];
        byte b2 = decodeTable[c2];
        byte b3 = decodeTable[c3];
        byte b4 = decodeTable[c4];
        // Packs four 6-bit values into 24 bits: all of b1 with the top two bits of b2, then the
        // low four of b2 with the top four of b3, then the low two of b3 with all of b4. The byte
        // casts drop any bits shifted above eight.
        outBuff[position] = (byte) (b1 << 2 | b2 >> 4);
        outBuff[position + 1] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
        outBuff[position + 2] = (byte) (b3 << 6 | b4);
    }

    public static String encode(byte[] raw) {
        if (raw == null){
            return null;
        }
        // Works in bits: 4 input bytes give 32 bits, which is one full triplet and a remainder of
        // 8, so the output is 8 characters ending in "==".
        int len = raw.length * 8;
        if (len == 0){
            return "";
        }
        int fewerThan24bits = len % 24;
        int numberTriplets = len / 24;
        char[] stubChar = new char[(fewerThan24bits != 0 ? numberTriplets + 1 : numberTriplets) * 4];
        byte k = 0, l = 0, b1 = 0, b2 = 0, b3 = 0, b4 = 0;
        int encodedIndex = 0;
        int dataIndex = 0;
        for (int i = 0; i < numberTriplets; i++) {
            k = raw[dataIndex++];
            l = raw[dataIndex++];
            // Here b1 holds the third input byte, not a 6-bit value.
            b1 = raw[dataIndex++];
            b4 = (byte) (l & 0x0f);
            b3 = (byte) (k & 0x03);
            // Right-shifting a negative byte copies its sign bit, and the XOR clears those copied
            // bits. Example: k = 0xFF gives -1 >> 2 = -1, and -1 ^ 0xc0 = 63, the index of '/'.
            // The same correction is applied to e and f below.
            b2 = (byte) (k >> 2);
            if ((k & 0x80) != 0) {
                b2 ^= 0xc0;
            }
            byte e = (byte) (l >> 4);
            if ((l & 0x80) != 0) {
                e ^= 0xf0;
            }
            byte f = (byte) (b1 >> 6);
            if ((b1 & 0x80) != 0) {
                f ^= 0xfc;
            }
            stubChar[encodedIndex++] = Base64Codec.encodeTable[b2];
            stubChar[encodedIndex++] = Base64Codec.encodeTable[(b3 << 4 | e)];
            stubChar[encodedIndex++] = Base64Codec.encodeTable[(b4 << 2 | f)];
            stubChar[encodedIndex++] = Base64Codec.encodeTable[(b1 & 0x3f)];
        }
        // One leftover byte gives two characters plus two '='; for 65 the values are 16 and 16, so
        // the output is "QQ==".
        if (fewerThan24bits == 8) {
            k = raw[dataIndex++];
            b2 = (byte) (k >> 2);
            b3 = (byte) (k & 0x03);
            byte e = (byte) ((k & 0x80) != 0 ? b2 ^ 0xc0 : b2);
            stubChar[encodedIndex++] = Base64Codec.encodeTable[e];
            stubChar[encodedIndex++] = Base64Codec.encodeTable[(b3 << 4)];
            stubChar[encodedIndex++] = '=';
            stubChar[encodedIndex++] = '=';
        } else if (fewerThan24bits == 16) {
            k = raw[dataIndex++];
            l = raw[dataIndex++];
            b3 = (byte) (l & 0x0f);
            b2 = (byte) (k & 0x03);
            b1 = (byte) (k >> 2);
            byte e = (byte) (l >> 4);
            e = (byte) ((l & 0x80) != 0 ? e ^ 0xf0 : e);
            byte f = (byte) ((k & 0x80) != 0 ? b1 ^ 0xc0 : b1);
            stubChar[encodedIndex++] = Base64Codec.encodeTable[f];
            stubChar[encodedIndex++] = Base64Codec.encodeTable[(e | b2 << 4)];
            stubChar[encodedIndex++] = Base64Codec.encodeTable[(b3 << 2)];
            stubChar[encodedIndex++] = '=';
        }
        return new String(stubChar);
    }
}
