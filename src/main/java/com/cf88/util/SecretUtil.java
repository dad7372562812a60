package com.cf88.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/** Digests and Base64 of UTF-8 text. */
public class SecretUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private SecretUtil() {
    }

    /** Lower-case hex MD5 of the text's UTF-8 bytes. */
    public static String Md5(String text) {
        return digest("MD5", text);
    }

    /** Lower-case hex SHA-1 of the text's UTF-8 bytes. */
    public static String SHA1(String text) {
        return digest("SHA-1", text);
    }

    /**
     * Decodes standard Base64 to UTF-8 text.
     *
     * @throws IllegalArgumentException when the input is not Base64
     */
    public static String base64decode(String text) {
        return new String(Base64.getDecoder().decode(text.trim()), StandardCharsets.UTF_8);
    }

    private static String digest(String algorithm, String text) {
        try {
            byte[] hash = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            char[] hex = new char[hash.length * 2];
            for (int i = 0; i < hash.length; i++) {
                hex[2 * i] = HEX[(hash[i] >> 4) & 0xf];
                hex[2 * i + 1] = HEX[hash[i] & 0xf];
            }
            return new String(hex);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(algorithm + " is not available", e);
        }
    }
}
