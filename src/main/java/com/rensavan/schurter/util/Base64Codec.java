/*
 * Converts between byte arrays and standard Base64 text using the A–Z, a–z, 0–9, '+', '/' alphabet
 * with '=' padding. A static block fills two lookup tables once. encodeTable maps 6-bit values to
 * characters, and decodeTable maps ASCII characters back to 6-bit values, with 0xff marking
 * characters outside the alphabet. encode splits the input into 3-byte groups, emits 4 characters
 * per group and pads the last group. decode strips whitespace, requires a multiple of 4 characters
 * and returns null on malformed input. No per-call state is kept, so the static methods need no
 * setup.
 */
package com.rensavan.schurter.util;

/**
 * Base64编解码工具
 */
public final class Base64Codec {
    /**
     * Size of decodeTable. isBase64Char rejects characters at or above this code before any table
     * lookup.
     */
    private static final int ASCII_LIMIT = 128;
    private static final int TABLE_SIZE = 64;
    private static final int BLOCK_BITS = 24;
    private static final int BYTE_BITS = 8;
    private static final int SHIFT_16 = 16;
    private static final int NIBBLE_BITS = 4;
    /**
     * Cast to byte this is 0x80, which tests the sign bit of an input byte before it is shifted.
     */
    private static final int HIGH_BIT_MASK = -128;
    private static final char PAD_CHAR = '=';
    private static final boolean UNUSED_FLAG = false;

    /**
     * Indexed by ASCII code. Holds the 6-bit value of each alphabet character and 0xff for every
     * other character.
     */
    private static final byte[] decodeTable  = new byte[ASCII_LIMIT];
    /**
     * Indexed by 6-bit value 0..63, holding the output character for that value.
     */
    private static final char[] encodeTable = new char[TABLE_SIZE];

    static {
        // Marks every entry invalid first, so only the entries filled below count as Base64
        // characters.
        for (int i = 0; i < ASCII_LIMIT; i++) decodeTable [i] = (byte) 0xff;
        // Lowercase letters map to 26..51, uppercase to 0..25 and digits to 52..61, so 'a' is 26
        // and '9' is 61.
        for (int i = 'z'; i >= 'a'; i--) decodeTable [i] = (byte) (i - 'a' + 26 );
        for (int i = 'Z'; i >= 'A'; i--) decodeTable [i] = (byte) (i - 'A');
        for (int i = '9' ; i >= '0'; i--) decodeTable[i] = (byte) (i - '0' + 52);
        decodeTable ['+'] = 62;
        decodeTable['/'] = 63;

        // Builds the reverse mapping in the same order, so encodeTable[decodeTable[c]] == c for
        // every alphabet character.
        for (int i = 0; i <= 25; i++) encodeTable[i] = (char) ('A'+ i);
        for (int i = 26,  k = 0; i <= 51; i++, k++) encodeTable[i] = (char) ('a' + k);
        for (int i = 52,  k = 0; i <= 61 ; i++, k++) encodeTable[i] = (char) ('0' + k);
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    /**
     * Returns the decoded bytes, or an empty array for empty or whitespace-only input. Returns
     * null for null input, a length that is not a multiple of 4, a character outside the alphabet,
     * misplaced padding or nonzero leftover bits.
     */
    public static byte[] decode(String s) {
        if (s == null) return null;
        char[] base64Data = s.toCharArray();
        // Compacts the copied chars in place, so whitespace may appear anywhere in the input. Only
        // the first len entries are meaningful afterwards.
        int len = stripWhiteSpace(base64Data);
        // Unpadded input such as "TQ" is rejected; the padding must be present.
        if (len % 4 != 0) return null;

        int numberQuadruple = (len / 4);
        if (numberQuadruple == 0) return new byte[0];
        byte[] decodedData;

        byte b1, b2, b3, b4;
        char d1, d2, d3, d4;
        int i = 0, j = 0;
        // Allocates three bytes per quad. When the last quad carries padding, a shorter copy is
        // returned instead.
        decodedData = new byte[(numberQuadruple) * 3];
        // Decodes every quad except the last, which is the only one allowed to hold '='. An '=' in
        // these quads fails isBase64Char and yields null.
        for (; i < numberQuadruple - 1; i++) {
            d1 = base64Data[j++];
            if (!isBase64Char(d1)) return null;
            d2 = base64Data[j++];
            if (!isBase64Char(d2)) return null;
            d3 = base64Data[j++];
            if (!isBase64Char(d3)) return null;
            d4 = base64Data[j++];
            if (!isBase64Char(d4)) return null;
            b1 = decodeTable [d1];
            b2 = decodeTable [d2];
            b3 = decodeTable [d3];
            b4 = decodeTable [d4];
            // Packs four 6-bit values into three bytes: all 6 bits of b1 plus the top 2 of b2,
            // then the low 4 of b2 plus the top 4 of b3, then the low 2 of b3 plus all of b4.
            decodedData[(i * 3)] = (byte) (b1 << 2 | b2 >> 4);
            decodedData[(i * 3) + 1] = (byte) ((b2 & 0xf) << 4
                        | (b3 >> 2) & 0xf);
            decodedData[(i * 3) + 2] = (byte) (b3 << 6 | b4);
        }
        d1 = base64Data[j++];
        if (!isBase64Char(d1)) return null;
        d2 = base64Data[j++];
        if (!isBase64Char(d2)) return null;

        b1 = decodeTable [d1];
        b2 = decodeTable [d2];
        d3 = base64Data[j++];
        d4 = base64Data[j++];
        // At least one of the last two characters is outside the alphabet, so only the two padding
        // forms are accepted.
        if (!isBase64Char(d3) || !isBase64Char(d4)) {
            // The form "xx==" yields one byte. For "TQ==", T=19 and Q=16 give 19<<2 | 16>>4 = 77.
            // The low 4 bits of Q must be zero or the input is rejected.
            if (isPadChar(d3) && isPadChar(d4)) {
                if ((b2 & 0xf) != 0) return null;
                byte[] tmp = new byte[i * 3 + 1];
                System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                tmp[i * 3] = (byte) (b1 << 2 | b2 >> 4);
                return tmp;
            }
            // The form "xxx=" yields two bytes. "TWE=" gives 77, then (22&0xf)<<4 | 4>>2 = 97. The
            // low 2 bits of the third value must be zero.
            if (!isPadChar(d3) && isPadChar(d4)) {
                if (!isBase64Char(d3)) return null;
                b3 = decodeTable [d3];
                if ((b3 & 0x3) != 0) return null;
                byte[] tmp = new byte[i * 3 + 2];
                System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                tmp[i * 3] = (byte) (b1 << 2 | b2 >> 4);
                tmp[i * 3 + 1] = (byte) (((b2 & 0xf) << 4) |
					((b3 >> 2) & 0xf));
                return tmp;
            }
            // Padding only in the third position, or any other invalid character, rejects the
            // input.
            return null;
        } else {
            b3 = decodeTable[d3];
            b4 = decodeTable[d4];
            decodedData[(i * 3)] = (byte) (b1 << 2 | b2 >> 4);
            decodedData[(i * 3) + 1] = (byte) ((b2 & 0xf) << 4 |
                        ((b3 >> 2) & 0xf));
            decodedData[(i * 3) + 2] = (byte) (b4 | b3 << 6);
        }
        return decodedData;
    }

    /**
     * Returns null for null input and "" for an empty array. Otherwise it emits 4 characters per
     * started group of 3 bytes, so 4 bytes give 8 characters ending in "==".
     */
    public static String encode(byte[] binaryData) {
        if (binaryData == null) return null;
        int binLen = binaryData.length * 8;
        if (binLen == 0) return "";
        // binLen is counted in bits, so the remainder is 0, 8 or 16, meaning zero, one or two
        // bytes are left after the full groups.
        boolean useRem = (binLen % BLOCK_BITS) != 0;
        int quadruplesNeeded = (binLen / BLOCK_BITS);
        int encodedLen = useRem ? (quadruplesNeeded + 1) * 4 : quadruplesNeeded * 4;
        char[] encoded = new char[encodedLen];
        int i = 0, j = 0;

        byte b0, b1, b2;
        for (; i < quadruplesNeeded; i++) {
            b0 = binaryData[j++];
            b1 = binaryData[j++];
            b2 = binaryData[j++];

            byte l0 = (byte) (b0 & 0x3);
            // Shifting a negative byte sign-extends, so the XOR clears the copied sign bits and
            // keeps only the top 6 bits of the unsigned byte. For 0xFF, -1>>2 ^ 0xc0 cast to byte
            // is 63. The same trick keeps the top 4 bits of b1 and the top 2 bits of b2.
            byte l1 = (byte) ((b0 & (byte) (HIGH_BIT_MASK)) != 0 ? ((b0 >> 2) ^ 0xc0) : b0 >> 2);
            byte l2 = (byte) ((b1 & (byte) (HIGH_BIT_MASK)) != 0 ? ((b1 >> 4) ^ 0xf0) : b1 >> 4);
            byte l3 = (byte) ((b2 & (byte) (HIGH_BIT_MASK)) != 0 ? ((b2 >> 6) ^ 0xfc) : b2 >> 6);

            // For "Man" (77, 97, 110) the four indices are 19, 22, 5 and 46, giving "TWFu".
            encoded[(i * 4)] = encodeTable [l1];

            encoded[(i * 4) + 1] = encodeTable [l2 | (l0 << 4)];

            encoded[(i * 4) + 2] = encodeTable [(b1 & 0xf) << 2 | l3];
            encoded[(i * 4) + 3] = encodeTable [b2 & 0x3f];
        }
        if (useRem) {
            byte k, l;
            switch (binLen % BLOCK_BITS) {
            // With one byte left, its top 6 bits form one character. Its low 2 bits, moved to the
            // top of the next index, form a second, followed by two '=' characters.
            case BYTE_BITS:
                b0 = binaryData[j];
				k = (byte) (b0 & 0x3);
                l = (byte) ((b0 & (byte) (HIGH_BIT_MASK)) != 0 ? ((b0 >> 2) ^ 0xc0) : b0 >> 2);
                encoded[(i * 4)] = encodeTable [l];
                encoded[(i * 4) + 1] = encodeTable [k << 4];
                encoded[(i * 4) + 2] = PAD_CHAR;
				encoded[(i * 4) + 3] = PAD_CHAR;
				break;
			// SHIFT_16 equals 16 bits, the two-bytes-left case. It writes three characters, the
			// last holding the low 4 bits of b1 shifted up by 2, then one '='.
			case SHIFT_16:
                b0 = binaryData[j++];
                b1 = binaryData[j];
                byte l0 = (byte) (b0 & 0x3);
                byte l1 = (byte) ((b0 & (byte) (HIGH_BIT_MASK)) != 0 ? ((b0 >> 2) ^ 0xc0) : b0 >> 2);
                byte l2 = (byte) ((b1 & (byte) (HIGH_BIT_MASK)) != 0 ? ((b1 >> 4) ^ 0xf0) : b1 >> 4);
                byte l3 = (byte) (b1 & 0xf);
                encoded[(i * 4)] = encodeTable [l1];
                encoded[(i * 4) + 1] = encodeTable [l2 | (l0 << 4)];
                encoded[(i * 4) + 2] = encodeTable[l3 << 2];
                encoded[(i * 4) + 3] = PAD_CHAR;
                break;
            }
        }
        return new String(encoded);
    }

    private static boolean isBase64Char(char c) {
        // The range check comes first, so characters with code 128 and above never index past
        // decodeTable.
        return (c < ASCII_LIMIT && decodeTable [c] != (byte) (0xff));
    }

    private static boolean isPadChar(char c) {
        return c == PAD_CHAR;
    }

    private static boolean isWhiteSpace(char c) {
        return ((c == ' ') || (c == '\r') || (c == '\n') || (c == '\t'));
    }

    /**
     * Moves non-whitespace chars to the front of data and returns their count. Entries after that
     * count keep stale values. Returns 0 for null.
     */
    private static int stripWhiteSpace(char[] data) {
        if (data== null) return 0;
        int newSize = 0;
        final int len = data.length;
        for (int i = 0; i < len; i++) {
            char d1 = data[i];
            if (!isWhiteSpace(d1)) data[newSize++] = d1;
        }
        return newSize;
    }
}
