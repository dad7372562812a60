package com.cf88.util.qrcode;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with the key's UTF-8 bytes as the raw key (16, 24 or 32 bytes), UTF-8
 * text, standard Base64 cipher text. Failures (bad key, bad input) are thrown unchecked.
 */
public class Aes {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private Aes() {
    }

    public static String encrypt(String plain, String key) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("AES encrypt failed: " + e.getMessage(), e);
        }
    }

    /** @throws IllegalArgumentException for a bad key, text that is not Base64, or a wrong key */
    public static String decrypt(String cipherText, String key) {
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(cipherText.trim()));
            return new String(out, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("AES decrypt failed: " + e.getMessage(), e);
        }
    }

    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }
}
