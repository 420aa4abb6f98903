package app.geometry;

/**
 * Fixed-width hexadecimal formatting for colour dumps.
 */
public final class HexUtil {
    private HexUtil() {
    }

    /** Formats the low 24 bits as six upper-case hex digits. */
    public static String toHexString6(int value) {
        // For example, 0xFF00A0 gives "FF00A0" and 0xAB gives "0000AB".
        return pad(Integer.toHexString(value & 0xFFFFFF), 6);
    }

    /** Formats all 32 bits as eight upper-case hex digits. */
    public static String toHexString8(int value) {
        // A negative value gives all eight digits, so -1 gives "FFFFFFFF".
        return pad(Integer.toHexString(value), 8);
    }

    private static String pad(String hex, int digits) {
        StringBuffer sb = new StringBuffer(digits);
        // Only pads; it never cuts a longer string.
        for (int i = hex.length(); i < digits; i++) {
            sb.append('0');
        }
        return sb.append(hex.toUpperCase()).toString();
    }
}
