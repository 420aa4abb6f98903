package app.codec;

import java.util.Arrays;
import java.util.UUID;

/**
 * A 16-byte globally unique identifier. The bytes are kept in the layout of the Windows GUID
 * structure, as the drawing records store them: the first three groups little-endian, the last
 * eight bytes in order.
 */
public class Guid implements Cloneable {
    /** The 16 bytes of the identifier. */
    public byte[] m_bytes = new byte[16];

    /**
     * Creates the null GUID (all bytes zero).
     */
    public Guid() {
    }

    /**
     * Creates a GUID from the 16 bytes at offset in bytes.
     */
    public Guid(byte[] bytes, int offset) {
        // Throws IndexOutOfBoundsException unless 16 bytes follow offset; the source array is
        // copied, not kept.
        System.arraycopy(bytes, offset, m_bytes, 0, 16);
    }

    /**
     * Parses the registry form {XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX}; the braces may be left out.
     * @throws NumberFormatException if the text has another form
     */
    public Guid(String text) {
        // Braces are stripped only as a pair around exactly 36 characters; a lone brace then fails
        // the length check.
        if (text.length() == 38 && text.charAt(0) == '{' && text.charAt(37) == '}')
            text = text.substring(1, 37);
        if (text.length() != 36 || text.charAt(8) != '-' || text.charAt(13) != '-'
            || text.charAt(18) != '-' || text.charAt(23) != '-')
            throw new NumberFormatException("Not a GUID: " + text);
        // Data1, Data2 and Data3 are numbers stored little-endian; Data4 is a byte sequence.
        putLittleEndian(parseHex(text, 0, 8), 0, 4);
        putLittleEndian(parseHex(text, 9, 13), 4, 2);
        putLittleEndian(parseHex(text, 14, 18), 6, 2);
        // Data4 bytes keep text order, so {00112233-4455-6677-8899-AABBCCDDEEFF} gives 33 22 11 00
        // 55 44 77 66 88 99 AA BB CC DD EE FF.
        for (int i = 0; i < 2; i++)
            m_bytes[8 + i] = (byte) parseHex(text, 19 + 2 * i, 21 + 2 * i);
        for (int i = 0; i < 6; i++)
            m_bytes[10 + i] = (byte) parseHex(text, 24 + 2 * i, 26 + 2 * i);
    }

    /**
     * Reads the hex digits from start up to end, most significant first; at most 8 digits here, so
     * the long cannot overflow.
     */
    private static long parseHex(String text, int start, int end) {
        long value = 0;
        for (int i = start; i < end; i++) {
            int digit = Character.digit(text.charAt(i), 16);
            if (digit < 0)
                throw new NumberFormatException("Not a GUID: " + text);
            value = (value << 4) | digit;
        }
        return value;
    }

    /**
     * Writes the low length bytes of value, least significant first; higher bits are dropped,
     * which the callers rely on.
     */
    private void putLittleEndian(long value, int offset, int length) {
        for (int i = 0; i < length; i++)
            m_bytes[offset + i] = (byte) (value >>> (8 * i));
    }

    /**
     * Creates a new random (version 4) GUID.
     */
    public static Guid createRandom() {
        UUID uuid = UUID.randomUUID();
        Guid guid = new Guid();
        long msb = uuid.getMostSignificantBits();
        long lsb = uuid.getLeastSignificantBits();
        // The UUID's high 64 bits hold Data1, Data2 and Data3 in text order; each is stored
        // little-endian as the parser does, so the version nibble ends up in byte 7.
        guid.putLittleEndian(msb >>> 32, 0, 4);
        guid.putLittleEndian(msb >>> 16, 4, 2);
        guid.putLittleEndian(msb, 6, 2);
        // The low 64 bits are Data4, stored most significant byte first.
        for (int i = 0; i < 8; i++)
            guid.m_bytes[8 + i] = (byte) (lsb >>> (56 - 8 * i));
        return guid;
    }

    /**
     * Sets all bytes to zero.
     */
    public void clear() {
        Arrays.fill(m_bytes, (byte) 0);
    }

    /**
     * Copies the bytes of src into this GUID.
     */
    public void copy(Guid src) {
        System.arraycopy(src.m_bytes, 0, m_bytes, 0, 16);
    }

    /**
     * Returns the 16 bytes (not a copy).
     */
    public byte[] getBytes() {
        return m_bytes;
    }

    public Object clone() {
        try {
            Guid copy = (Guid) super.clone();
            // The array is copied so the clone and the original never share bytes; super.clone
            // alone would share it.
            copy.m_bytes = m_bytes.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new WrappedError(e);
        }
    }

    /**
     * Equality and hashCode both go by the 16 bytes; since m_bytes is public, a GUID used as a
     * hash key must not be changed afterwards.
     */
    public boolean equals(Object obj) {
        return obj instanceof Guid && Arrays.equals(m_bytes, ((Guid) obj).m_bytes);
    }

    public int hashCode() {
        return Arrays.hashCode(m_bytes);
    }
}
