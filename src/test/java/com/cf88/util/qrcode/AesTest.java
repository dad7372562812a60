/*
 * Checks that Aes encrypt and decrypt round-trip text with a 16-character key, and that a wrong
 * key or a key of unusable length throws IllegalArgumentException.
 */
package com.cf88.util.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class AesTest {

    private static final String KEY = "0123456789abcdef";

    @Test
    public void roundTrip() {
        // The non-ASCII characters check that the text survives the byte conversion in both
        // directions.
        String plain = "{\"bankName\":\"你好啊\",\"phone\":\"13800000001\"}";
        String cipher = Aes.encrypt(plain, KEY);
        assertNotEquals(plain, cipher);
        assertEquals(plain, Aes.decrypt(cipher, KEY));
        // a '+' turned into a space by form decoding is put back by the caller
        assertEquals(plain, Aes.decrypt(cipher.replace(" ", "+"), KEY));
    }

    @Test(expected = IllegalArgumentException.class)
    public void wrongKeyFails() {
        Aes.decrypt(Aes.encrypt("8001", KEY), "fedcba9876543210");
    }

    @Test(expected = IllegalArgumentException.class)
    public void keyOfNoAesLengthFails() {
        // 19 characters, which is not the 16, 24 or 32 bytes an AES key must have.
        Aes.encrypt("8001", "AES_KEY_PLACEHOLDER");
    }
}
