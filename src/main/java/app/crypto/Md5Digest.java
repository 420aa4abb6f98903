/*
 * Computes an MD5 digest of a byte array that the caller has already sized for padding.
 * getArrayLen gives the buffer length for a message of n bytes. getMD5 then writes the padding and
 * bit length into that same buffer, processes it in 64-byte blocks through four rounds of sixteen
 * steps each, and emits the four state words little-endian as 16 bytes. The instance's work array
 * holds one block's words during a call, so one instance must not run two digests at once.
 */
package app.crypto;

/**
 * RFC-1321 Message Digest Algorithm v5 Implementation
 */
public class Md5Digest {

    /**
     * Sixteen little-endian words of the block being processed; shared by all calls on this
     * instance.
     */
    private int[] work = new int[16];

    // Padded buffer length: data, the 0x80 marker and the 8-byte bit length, in whole 64-byte blocks
    public static int getArrayLen(int fileSize) {
        // Example: 55 bytes give 64 (data 0..54, marker at 55, length at 56..63); 56 bytes leave
        // no room for the marker before the length, so n moves to 120 and the result is 128; 0
        // bytes give 64.
        int n = 56;
        while (n <= fileSize) n += 64;
        return n + 8;
    }

    /**
     * Each step adds the round function of b, c, d, the message word and the step constant to a,
     * rotates left by s bits and adds b; since 32 - s binds before the shift, a >>> (32 - s)
     * supplies the bits rotated out.
     */
    private static int stepF(int a, int b, int c, int d, int k, int s, int i) {
        a = a + roundF(b, c, d) + k + i;
        return b + (a << s | a >>> 32 - s);
    }

    private static int stepG(int a, int b, int c, int d, int k, int s, int i) {
        a = a + roundG(b, c, d) + k + i;
        return b + (a << s | a >>> 32 - s);
    }

    private static int stepH(int a, int b, int c, int d, int k, int s, int i) {
        a = a + roundH(b, c, d) + k + i;
        return b + (a << s | a >>> 32 - s);
    }

    private static int stepI(int a, int b, int c, int d, int k, int s, int i) {
        a = a + roundI(b, c, d) + k + i;
        return b + (a << s | a >>> 32 - s);
    }

    /**
     * buf must hold the message in its first bufLen bytes and be exactly getArrayLen(bufLen) long,
     * because buf.length decides where the length field goes and how many blocks are read; the
     * padding overwrites the buffer's tail. out, when given, needs at least 16 bytes.
     */
    public final byte[] getMD5(byte[] out, byte[] buf, int bufLen) {
        int a, b, c, d;
        int bufIndex;

        if (out == null) out = new byte[16];
        int len = buf.length;
        // The 0x80 marker goes right after the data; -128 is its signed byte form.
        buf[bufLen] = -128;
        // Zero fill stops before the last 8 bytes, which hold the length.
        for (int i = bufLen + 1; i < len - 8; i++) buf[i] = 0;
        long bits = (long) bufLen * 8;
        // Message length in bits, least significant byte first; 3 bytes give 24, stored as 0x18
        // followed by seven zeros.
        for (int i = 0; i < 8; i++) buf[len - 8 + i] = (byte) (bits >> i * 8);
        // Standard MD5 initial chaining values.
        a = 1732584193;
        b = -271733879;
        c = -1732584194;
        d = 271733878;
        bufIndex = 0;
        // Each pass consumes exactly 64 bytes, which relies on len being a multiple of 64.
        while (bufIndex < len) {
            int na = a;
            int nb = b;
            int nc = c;
            int nd = d;
            // Bytes are assembled little-endian; the mask with 255 stops sign extension, so byte
            // -1 adds 0xff rather than all ones.
            for (int j = 0; j < 16; j++) {
                work[j] = 0;
                for (int k = 0; k < 4; k++)
                    work[j] |= (255 & buf[bufIndex++]) << k * 8;
            }
            // round 1
            a = stepF(a, b, c, d, work[0], 7, -680876936); // d76aa478
            d = stepF(d, a, b, c, work[1], 12, -389564586); // e8c7b756
            c = stepF(c, d, a, b, work[2], 17, 606105819); // 242070db
            b = stepF(b, c, d, a, work[3], 22, -1044525330); // c1bdceee
            a = stepF(a, b, c, d, work[4], 7, -176418897); // f57c0faf
            d = stepF(d, a, b, c, work[5], 12, 1200080426); // 4787c62a
            c = stepF(c, d, a, b, work[6], 17, -1473231341); // a8304613
            b = stepF(b, c, d, a, work[7], 22, -45705983); //fd469501
            a = stepF(a, b, c, d, work[8], 7, 1770035416); // 698098d8
            d = stepF(d, a, b, c, work[9], 12, -1958414417); // 8b44f7af
            c = stepF(c, d, a, b, work[10], 17, -42063); // ffff5bb1
            b = stepF(b, c, d, a, work[11], 22, -1990404162); //895cd7be
            a = stepF(a, b, c, d, work[12], 7, 1804603682); // 6b901122
            d = stepF(d, a, b, c, work[13], 12, -40341101); // fd987193
            c = stepF(c, d, a, b, work[14], 17, -1502002290); // a679438e
            b = stepF(b, c, d, a, work[15], 22, 1236535329); // 49b40821
            // round 2
            a = stepG(a, b, c, d, work[1], 5, -165796510); // f61e2562
            d = stepG(d, a, b, c, work[6], 9, -1069501632); // c040b340
            c = stepG(c, d, a, b, work[11], 14, 643717713); // 265e5a51
            b = stepG(b, c, d, a, work[0], 20, -373897302); // e9b6c7aa
            a = stepG(a, b, c, d, work[5], 5, -701558691); // d62f105d
            d = stepG(d, a, b, c, work[10], 9, 38016083); // 02441453
            c = stepG(c, d, a, b, work[15], 14, -660478335); // d8a1e681
            b = stepG(b, c, d, a, work[4], 20, -405537848); // e7d3fbc8
            a = stepG(a, b, c, d, work[9], 5, 568446438); // 21e1cde6
            d = stepG(d, a, b, c, work[14], 9, -1019803690); // c33707d6
            c = stepG(c, d, a, b, work[3], 14, -187363961); // f4d50d87
            b = stepG(b, c, d, a, work[8], 20, 1163531501); // 455a14ed
            a = stepG(a, b, c, d, work[13], 5, -1444681467); // a9e3e905
            d = stepG(d, a, b, c, work[2], 9, -51403784); // fcefa3f8
            c = stepG(c, d, a, b, work[7], 14, 1735328473); // 676f02d9
            b = stepG(b, c, d, a, work[12], 20, -1926607734); // 8d2a4c8a
            // round 3
            a = stepH(a, b, c, d, work[5], 4, -378558); // fffa3942
            d = stepH(d, a, b, c, work[8], 11, -2022574463); // 8771f681
            c = stepH(c, d, a, b, work[11], 16, 1839030562); // 6d9d6122
            b = stepH(b, c, d, a, work[14], 23, -35309556); // fde5380c
            a = stepH(a, b, c, d, work[1], 4, -1530992060); // a4beea44
            d = stepH(d, a, b, c, work[4], 11, 1272893353); // 4bdecfa9
            c = stepH(c, d, a, b, work[7], 16, -155497632); // f6bb4b60
            b = stepH(b, c, d, a, work[10], 23, -1094730640); // bebfbc70
            a = stepH(a, b, c, d, work[13], 4, 681279174); // 289b7ec6
            d = stepH(d, a, b, c, work[0], 11, -358537222); // eaa127fa
            c = stepH(c, d, a, b, work[3], 16, -722521979); // d4ef3085
            b = stepH(b, c, d, a, work[6], 23, 76029189); // 04881d05
            a = stepH(a, b, c, d, work[9], 4, -640364487); // d9d4d039
            d = stepH(d, a, b, c, work[12], 11, -421815835); // e6db99e5
            c = stepH(c, d, a, b, work[15], 16, 530742520); // 1fa27cf8
            b = stepH(b, c, d, a, work[2], 23, -995338651); // c4ac5665
            // round 4
            a = stepI(a, b, c, d, work[0], 6, -198630844); // f4292244
            d = stepI(d, a, b, c, work[7], 10, 1126891415); // 432aff97
            c = stepI(c, d, a, b, work[14], 15, -1416354905); // ab9423a7
            b = stepI(b, c, d, a, work[5], 21, -57434055); // fc93a039
            a = stepI(a, b, c, d, work[12], 6, 1700485571); // 655b59c3
            d = stepI(d, a, b, c, work[3], 10, -1894986606); // 8f0ccc92
            c = stepI(c, d, a, b, work[10], 15, -1051523); // ffeff47d
            b = stepI(b, c, d, a, work[1], 21, -2054922799); // 85845dd1
            a = stepI(a, b, c, d, work[8], 6, 1873313359); // 6fa87e4f
            d = stepI(d, a, b, c, work[15], 10, -30611744); // fe2ce6e0
            c = stepI(c, d, a, b, work[6], 15, -1560198380); // a3014314
            b = stepI(b, c, d, a, work[13], 21, 1309151649); // 4e0811a1
            a = stepI(a, b, c, d, work[4], 6, -145523070); // f7537e82
            d = stepI(d, a, b, c, work[11], 10, -1120210379); // bd3af235
            c = stepI(c, d, a, b, work[2], 15, 718787259); // 2ad7d2bb
            b = stepI(b, c, d, a, work[9], 21, -343485551); // eb86d391
            // Adding the values the block started with chains this block's result into the next.
            a += na;
            b += nb;
            c += nc;
            d += nd;
        }
        // The last block's words are cleared so message content does not stay in the instance.
        for (int i = 0; i < 16; i++) work[i] = 0;
        int vp = 0;
        // The digest is a, b, c, d in that order, each written low byte first.
        for (int i = 0; i < 4; i++)
            out[vp++] = (byte) (a >> i * 8);
        for (int i = 0; i < 4; i++)
            out[vp++] = (byte) (b >> i * 8);
        for (int i = 0; i < 4; i++)
            out[vp++] = (byte) (c >> i * 8);
        for (int i = 0; i < 4; i++)
            out[vp++] = (byte) (d >> i * 8);
        return out;
    }

    private static int roundF(int u, int v, int w) {
        return u & v | ~u & w;
    }

    private static int roundG(int a, int b, int c) {
        return a & c | b & ~c;
    }

    private static int roundH(int a, int b, int c) {
        return a ^ b ^ c;
    }

    private static int roundI(int a, int b, int c) {
        return b ^ (a | ~c);
    }
}
