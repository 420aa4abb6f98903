/*
 * Checks Md5Digest against the RFC 1321 suite. The md5 helper copies the ASCII bytes into a buffer
 * sized by getArrayLen, passes the real message length to getMD5, and turns the digest into
 * lowercase hex.
 */
package app.crypto;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class Md5DigestTest {

    private static String md5(String text) {
        byte[] data = text.getBytes(StandardCharsets.US_ASCII);
        // getArrayLen sizes the buffer from the message length; the message sits at its start with
        // the rest left zero.
        byte[] buf = new byte[Md5Digest.getArrayLen(data.length)];
        System.arraycopy(data, 0, buf, 0, data.length);
        StringBuilder hex = new StringBuilder();
        // Masking with 0xff keeps negative bytes from printing as sign-extended hex.
        for (byte b : new Md5Digest().getMD5(null, buf, data.length)) hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }

    /**
     * The test suite of RFC 1321, appendix A.5; the last two inputs take two 64-byte blocks.
     */
    @Test
    public void rfc1321TestSuite() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", md5(""));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", md5("a"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", md5("abc"));
        assertEquals("f96b697d7cb7938d525a2f31aaf161d0", md5("message digest"));
        assertEquals("c3fcd3d76192e4007dfb496cca67e13b", md5("abcdefghijklmnopqrstuvwxyz"));
        assertEquals("d174ab98d277d9f5a5611c2c9f419d9f",
                md5("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"));
        assertEquals("57edf4a22be3c955ac49da2e2107b67a",
                md5("12345678901234567890123456789012345678901234567890123456789012345678901234567890"));
    }
}
