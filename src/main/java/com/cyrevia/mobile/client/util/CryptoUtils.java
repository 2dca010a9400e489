/*
 * One-shot AES encryption: each call gets a new Cipher, so no cipher state is shared between calls
 * or threads.
 */
package com.cyrevia.mobile.client.util;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Symmetric encryption of small payloads with a key shipped in the app's resources. */
public final class CryptoUtils {
    private CryptoUtils() {
    }

    /** AES (key of 16, 24 or 32 bytes), ECB blocks with PKCS#5 padding. */
    public static byte[] encrypt(byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new CipherException(e);
        }
    }
}
