/*
 * Turns strings or raw bytes into MD5 hex digests through one eagerly built, stateless singleton.
 * Strings are encoded as UTF-8 first, and md5WithKey simply hashes the concatenation.
 */
package com.garmetra.basebusiness.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex strings (32 chars).
 */
public class Md5Util {

    private static final Md5Util instance = new Md5Util();

    private Md5Util() {
    }

    public static Md5Util getInstance() {
        return instance;
    }

    public String md5(String text) {
        return hashBytes(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * MD5 of text followed by key.
     */
    public String md5WithKey(String text, String key) {
        return md5(text + key);
    }

    public String hashBytes(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, and %02x pads to two
                // digits, so the 16 digest bytes always give 32 characters; e.g. byte -1 becomes
                // "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
