/*
 * Checks Rc4Cipher against known key and plaintext pairs. The cipher is keyed with init, works on
 * the byte array in place, rewinds its keystream with reset, and skips keystream bytes with cycle.
 * The same instance is keyed again for each vector.
 */
package app.crypto;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class Rc4CipherTest {

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) s.append(String.format("%02X", b & 0xff));
        return s.toString();
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Published RC4 vectors (Key/Plaintext, Wiki/pedia, Secret/Attack at dawn); decrypt after
     * reset gives the plaintext back.
     */
    @Test
    public void knownVectorsAndRoundTrip() {
        Rc4Cipher cipher = new Rc4Cipher();
        byte[] key = ascii("Key");
        // init takes the key bytes and the number of them to use.
        cipher.init(key, key.length);
        byte[] data = ascii("Plaintext");
        cipher.encrypt(data, 0, data.length);
        assertEquals("BBF316E8D940AF0AD3", hex(data));
        // reset rewinds the keystream, so decrypt applies the same bytes again and gives back the
        // plaintext.
        cipher.reset();
        cipher.decrypt(data, 0, data.length);
        assertEquals("Plaintext", new String(data, StandardCharsets.US_ASCII));

        key = ascii("Wiki");
        cipher.init(key, key.length);
        data = ascii("pedia");
        cipher.encrypt(data, 0, data.length);
        assertEquals("1021BF0420", hex(data));

        key = ascii("Secret");
        cipher.init(key, key.length);
        data = ascii("Attack at dawn");
        cipher.cycle(6);
        cipher.encrypt(data, 6, data.length);
        // cycle skips the keystream of the first six bytes, which stay plain.
        assertEquals("5B383552544B9BF5", hex(data).substring(12));
    }
}
