/*
 * Standard Base64 codec on hand-built lookup tables: the static block fills DECODE_TABLE for 7-bit
 * characters and ENCODE_TABLE with the 64-character alphabet. encode packs each 3 bytes into 4
 * characters and pads a final 1 or 2 bytes with '='. decode removes spaces, tabs, CR and LF,
 * requires a multiple of 4 characters, and returns null rather than throwing on malformed input.
 * The string wrappers use the platform default charset.
 */
package com.garmetra.basebusiness.util;

import android.text.TextUtils;

public final class Base64Util {

    private static final char PAD_CHAR = '=';

    private static final int BITS_PER_GROUP = 24;

    private static final int CHARS_PER_GROUP = 4;


    private static final char[] ENCODE_TABLE = new char[64];

    private static final int BITS_PER_BYTE = 8;
    private static final int ALPHABET_SIZE = 64;
    private static final int ASCII_LIMIT = 128;
    private static final int HIGH_BIT = -128;
    private static final int TWO_BYTES_BITS = 16;
    private static final boolean URL_SAFE = false;
    /**
     * Indexed by char code below 128; -1 marks every character outside the alphabet, '=' included.
     */
    private static final byte[] DECODE_TABLE = new byte[ASCII_LIMIT];

    static {
        for (int i = 0; i < ASCII_LIMIT; i++)
            DECODE_TABLE[i] = (byte) -1;
        for (int i = 'Z'; i >= 'A'; i--)
            DECODE_TABLE[i] = (byte) (i - 'A');
        for (int i = 'z'; i >= 'a'; i--)
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        for (int i = '9'; i >= '0'; i--)
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE[URL_SAFE ? '-' : '/'] = (byte) 63;

        // Populate the Base-64 alphabet
        int ch;
        for (ch = 0; ch <= 25; ch++)
            ENCODE_TABLE[ch] = (char) ('A' + ch);
        int base;
        for (ch = 26, base = 0; ch <= 51; ch++, base++)
            ENCODE_TABLE[ch] = (char) ('a' + base);
        for (ch = 52, base = 0; ch <= 61; ch++, base++)
            ENCODE_TABLE[ch] = (char) ('0' + base);
        ENCODE_TABLE[62] = URL_SAFE ? '-' : '+';
        ENCODE_TABLE[63] = URL_SAFE ? '_' : '/';
    }

    /**
     * 解码
     */
    public static byte[] decode(String str) {
        if (str == null)
            return null;

        char[] chars = str.toCharArray();
        // Compacts the array in place, so only the first len characters are meaningful from here
        // on.
        int len = stripWhitespace(chars);
        // Checked after whitespace removal: "QQ==" passes and "QQ=" returns null.
        if ((len % CHARS_PER_GROUP) != 0) {
            return null;
        }

        int numGroups = len / CHARS_PER_GROUP;
        if (numGroups == 0)
            return new byte[0];

        // Sized for full groups; when the last group carries padding it is replaced below by a
        // copy one or two bytes shorter.
        byte[] result = new byte[3 * numGroups];

        int sin = 0;
        int dout = 0;
        int group = 0;
        // Every group but the last must be four alphabet characters; '=' is not in DECODE_TABLE,
        // so padding here returns null.
        for (; group < numGroups - 1; group++) {
            char c0 = chars[sin++];
            char c1 = chars[sin++];
            char c2 = chars[sin++];
            char c3 = chars[sin++];
            if (!isBase64Char(c0) || !isBase64Char(c1) || !isBase64Char(c2) || !isBase64Char(c3))
                return null;

            byte d0 = DECODE_TABLE[c0];
            byte d1 = DECODE_TABLE[c1];
            byte d2 = DECODE_TABLE[c2];
            byte d3 = DECODE_TABLE[c3];
            // Four 6-bit values pack into 24 bits split 6+2, 4+4 and 2+6. For example, "TWFu"
            // gives 19, 22, 5, 46 and the bytes 77, 97, 110 ("Man"); the byte cast drops the high
            // bits of d2 << 6.
            result[dout++] = (byte) (d0 << 2 | d1 >> 4);
            result[dout++] = (byte) ((d1 & 0xf) << 4 | d2 >> 2 & 0xf);
            result[dout++] = (byte) (d2 << 6 | d3);
        }

        // The last group may carry padding
        char c = chars[sin++];
        if (!isBase64Char(c))
            return null;
        byte d0 = DECODE_TABLE[c];
        c = chars[sin++];
        if (!isBase64Char(c))
            return null;
        byte d1 = DECODE_TABLE[c];

        c = chars[sin++];
        char c2 = chars[sin++];
        // A full final group with no padding, so result keeps its 3 * numGroups length.
        if (isBase64Char(c) && isBase64Char(c2)) {
            byte d2 = DECODE_TABLE[c];
            byte d3 = DECODE_TABLE[c2];
            result[dout++] = (byte) (d0 << 2 | d1 >> 4);
            result[dout++] = (byte) ((d1 & 0xf) << 4 | d2 >> 2 & 0xf);
            result[dout] = (byte) (d3 | d2 << 6);
        } else if (isPadChar(c) && isPadChar(c2)) {
            // One byte of output
            if ((d1 & 0xf) != 0)
                return null;

            // Reached only when d1's low four bits are zero, since they carry no data. For
            // example, "QQ==" gives d0 = 16, d1 = 16 and the one byte 16 << 2 | 16 >> 4 = 65; here
            // dout equals 3 * group.
            byte[] tmp = new byte[(3 * group) + 1];
            System.arraycopy(result, 0, tmp, 0, 3 * group);
            tmp[dout] = (byte) (d0 << 2 | d1 >> 4);
            result = tmp;
        } else if (!isPadChar(c) && isPadChar(c2)) {
            // Two bytes of output
            byte d2 = DECODE_TABLE[c];
            // The low two bits of d2 carry no data and must be zero. For example, "QUI=" gives 16,
            // 20, 8 and the bytes 65 and 66.
            if ((d2 & 3) != 0)
                return null;
            byte[] tmp = new byte[(3 * group) + 2];
            System.arraycopy(result, 0, tmp, 0, 3 * group);
            tmp[dout++] = (byte) (d0 << 2 | d1 >> 4);
            tmp[dout] = (byte) ((d1 & 0xf) << 4 | d2 >> 2 & 0xf);
            result = tmp;
        } else {
            // Any other ending, such as "QQ=A" or a non-alphabet character in the last two
            // positions, is rejected.
            return null;
        }

        return result;
    }

    /**
     * Null from decode passes through; otherwise the bytes are read with the platform default
     * charset.
     */
    public static String decodeToString(String str) {
        byte[] bytes = decode(str);
        return bytes == null ? null : new String(bytes);
    }

    /**
     * Null or empty input gives an empty string; otherwise getBytes with no argument uses the
     * platform default charset.
     */
    public static String encodeString(String str) {
        if (!TextUtils.isEmpty(str)) {
            String gbkStr = str;
            byte[] gbkBytes = gbkStr.getBytes();
            return encode(gbkBytes);
        } else {
            return "";
        }
    }

    /**
     * * 将原始数据编码为base64编码
     */
    public static String encode(byte[] raw) {
        if (raw == null) {
            return null;
        }
        int bits = raw.length * BITS_PER_BYTE;
        if (bits == 0) {
            return "";
        }

        int bitsMod = bits % BITS_PER_GROUP;
        int numGroups = bits / BITS_PER_GROUP;
        // Rounds up to whole 4-character groups: 4 bytes are 32 bits, one full group plus 8 left
        // over, so 8 characters.
        char result[] = new char[(bitsMod != 0 ? (numGroups + 1) : numGroups) * CHARS_PER_GROUP];

        int sout = 0;
        int sin = 0;
        for (int group = 0; group < numGroups; group++) {
            int d0 = raw[sin++];
            int d1 = raw[sin++];
            int d2 = raw[sin++];
            // The low bits are saved before the shifts below overwrite d0..d2: two bits to start
            // character 2, four to start character 3, and six for character 4.
            int low0 = d0 & 3;
            int low1 = d1 & 0xf;
            int last = d2 & 0x3F;
            // Shift right and drop the sign-extended high bits of negative bytes.
            if ((d0 & -128) == 0)
                d0 >>= 2;
            else
                d0 = (byte) (d0 >> 2 ^ 192);
            // The XOR clears the sign bits left by >> on a negative byte: for d1 = -1, -1 >> 4 is
            // still -1, ^ 240 leaves 0x...0F, and the cast gives 15. The same works with 192 after
            // >> 2 and with 252 after >> 6.
            if ((d1 & -128) == 0)
                d1 >>= 4;
            else
                d1 = (byte) (d1 >> 4 ^ 240);

            if ((d2 & -128) == 0)
                d2 >>= 6;
            else
                d2 = (byte) (d2 >> 6 ^ 252);

            result[sout++] = ENCODE_TABLE[d0];
            result[sout++] = ENCODE_TABLE[d1 | low0 << 4];
            result[sout++] = ENCODE_TABLE[low1 << 2 | d2];
            result[sout++] = ENCODE_TABLE[last];
        }

        // bitsMod can only be 0, 8 or 16 because bits is a multiple of 8. For a single byte 65: 65
        // >> 2 = 16 gives 'Q' and (65 & 3) << 4 = 16 gives 'Q', so the output is "QQ==", which
        // decode reverses.
        if (bitsMod == BITS_PER_BYTE) {
            // One extra byte, padded with two '='.
            int d0 = raw[sin++];
            int low0 = d0 & 3;

            if ((d0 & -128) == 0)
                d0 >>= 2;
            else
                d0 = (byte) (d0 >> 2 ^ 192);

            result[sout++] = ENCODE_TABLE[d0];
            result[sout++] = ENCODE_TABLE[low0 << 4];
            result[sout++] = PAD_CHAR;
            result[sout++] = PAD_CHAR;
        } else if (bitsMod == TWO_BYTES_BITS) {
            // Two extra bytes, padded with one '='.
            int d0 = raw[sin++];
            int d1 = raw[sin++];
            int low0 = d0 & 3;
            int low1 = d1 & 0xf;

            if ((d0 & -128) == 0)
                d0 >>= 2;
            else
                d0 = (byte) (d0 >> 2 ^ 192);
            if ((d1 & -128) == 0)
                d1 >>= 4;
            else
                d1 = (byte) (d1 >> 4 ^ 240);
            result[sout++] = ENCODE_TABLE[d0];
            result[sout++] = ENCODE_TABLE[d1 | low0 << 4];
            result[sout++] = ENCODE_TABLE[low1 << 2];
            result[sout++] = PAD_CHAR;
        }

        return new String(result);
    }

    /**
     * The < 128 test keeps the table index in range; '=' maps to -1, so padding is checked
     * separately with isPadChar.
     */
    private static boolean isBase64Char(char c) {
        return c < ASCII_LIMIT && DECODE_TABLE[c] != (byte) -1;
    }

    private static boolean isPadChar(char c) {
        return c == PAD_CHAR;
    }

    private static boolean isWhitespace(char c) {
        return c == ' ' || c == '\r' || c == '\n' || c == 9;
    }

    /**
     * Moves kept characters to the front of the same array and returns their count; the slots past
     * that count are stale, and decode only ever reads below it.
     */
    private static int stripWhitespace(char chars[]) {
        if (chars == null)
            return 0;
        int pos = 0;
        int len = chars.length;
        for (int in = 0; in < len; in++) {
            char c = chars[in];
            if (!isWhitespace(c))
                chars[pos++] = c;
        }

        return pos;
    }
}
