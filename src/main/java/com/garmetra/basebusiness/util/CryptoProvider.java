package com.garmetra.basebusiness.util;

import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandomSpi;

/**
 * Provider of a seeded "SHA1PRNG": after setSeed the output depends only on the seed, the same on
 * every platform, so AesCrypto derives the same key from the same password everywhere.
 */
public final class CryptoProvider extends Provider {

    public CryptoProvider() {
        super("Crypto", 1.0, "SHA1PRNG SecureRandom");
        put("SecureRandom.SHA1PRNG", Sha1Prng.class.getName());
    }

    /**
     * The state is SHA-1 of the seed bytes given; each output block is SHA-1(state, 0), after
     * which the state moves on to SHA-1(state, 1).
     */
    public static final class Sha1Prng extends SecureRandomSpi {
        private byte[] state = new byte[0];
        private byte[] block = new byte[0];
        private int used;
        private boolean seeded;

        @Override
        protected void engineSetSeed(byte[] seed) {
            MessageDigest sha1 = sha1();
            sha1.update(state);
            sha1.update(seed);
            state = sha1.digest();
            used = block.length;
            seeded = true;
        }

        @Override
        protected void engineNextBytes(byte[] bytes) {
            if (!seeded) {
                // Like the platform SHA1PRNG, an unseeded generator seeds itself at random.
                engineSetSeed(engineGenerateSeed(20));
            }
            for (int i = 0; i < bytes.length; i++) {
                if (used >= block.length) {
                    block = next((byte) 0);
                    state = next((byte) 1);
                    used = 0;
                }
                bytes[i] = block[used++];
            }
        }

        @Override
        protected byte[] engineGenerateSeed(int numBytes) {
            byte[] seed = new byte[numBytes];
            new java.security.SecureRandom().nextBytes(seed);
            return seed;
        }

        private byte[] next(byte label) {
            MessageDigest sha1 = sha1();
            sha1.update(state);
            sha1.update(label);
            return sha1.digest();
        }

        private static MessageDigest sha1() {
            try {
                return MessageDigest.getInstance("SHA-1");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
