/*
 * String encryption with hex transport. encrypt turns a passphrase into a 128-bit AES key through
 * a seeded SHA1PRNG, encrypts the text's platform-default bytes and returns uppercase hex, and
 * decrypt reverses each step. The cookie variants derive the passphrase with Md5Util from the
 * device id and the fixed "cookie" key, so both directions need the same device id. The hex
 * helpers are public as well.
 */
package com.garmetra.basebusiness.util;

import android.content.Context;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
    private static final String COOKIE_KEY = "cookie";
    private static final String HEX_CHARS = "0123456789ABCDEF";

    /**
     * Writes the high nibble then the low nibble; masking with 0x0f drops the sign extension of
     * negative bytes, so -1 gives "FF".
     */
    private static void appendHexByte(StringBuffer buf, byte b) {
        // 将字节转为16进制
        buf.append(HEX_CHARS.charAt((b >> 4) & 0x0f)).append(HEX_CHARS.charAt(b & 0x0f));
    }

    /**
     * Reads two hex digits per byte in either case and ignores an odd trailing digit, so "ABC"
     * yields the single byte 0xAB. byteValue wraps 128..255 to negative bytes, and a non-hex pair
     * throws NumberFormatException.
     */
    public static byte[] hexToBytes(String hexString) {
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }

    /**
     * Converts with the platform default charset, as hexToString does in reverse.
     */
    public static String stringToHex(String str){
        return bytesToHex(str.getBytes());
    }

    public static String bytesToHex(byte[] b) {
        if (b == null)
            return "";
        StringBuffer sb = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; ++i) {
            appendHexByte(sb, b[i]);
        }
        return sb.toString();
    }


    public static String hexToString(String str){
        return new String(hexToBytes(str));
    }

    private static byte[] aesEncrypt(byte[] encryptKey, byte[] raw) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(encryptKey, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(raw);

        return encrypted;
    }

    private static byte[] aesDecrypt(byte[] encryptKey, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(encryptKey, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    /**
     * Seeding before any output is drawn makes the generator's stream depend only on the
     * passphrase bytes. Equal passphrases therefore derive the same 16-byte key, which is what
     * lets decrypt undo encrypt.
     */
    private static byte[] deriveKey(byte[] keyBytes) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());
        random.setSeed(keyBytes);
        kgen.init(128, random);
        SecretKey skey = kgen.generateKey();
        return skey.getEncoded();
    }




    public static String decryptWithCookieKey(Context context ,String strMi) throws Exception {
        return decrypt(strMi, getCookieKey(context));
    }



    /**
     * Combines the device id with the constant "cookie" key through Md5Util, so the passphrase is
     * fixed per device.
     */
    private static String getCookieKey(Context context) {
        return Md5Util.getInstance().md5WithKey(DeviceInfo.getDeviceId(context),COOKIE_KEY);
    }

    /**
     * Expects the hex produced by encrypt and rebuilds the text with the platform default charset,
     * matching encrypt's getBytes.
     */
    public static String decrypt(String strMi, String strKey) throws Exception {
        byte[] miyaoKey = deriveKey(strKey.getBytes());
        strMi = new String(aesDecrypt(miyaoKey, hexToBytes(strMi)));
        return strMi;
    }

    public static String encryptWithCookieKey(Context content ,String strMing) throws Exception {
          return encrypt(strMing,getCookieKey(content));
    }

    /**
     * Returns ciphertext hex at two characters per byte.
     */
    public static String encrypt(String strMing, String strKey) throws Exception {
        byte[] miyaoKey = deriveKey(strKey.getBytes());
        return bytesToHex(aesEncrypt(miyaoKey, strMing.getBytes()));
    }

}
