package app.codec;

/**
 * Escaping of characters that XML text cannot carry. Office Open XML writes such a character as
 * _xHHHH_ (four hex digits of the UTF-16 code unit); a literal "_x" that would be read as an
 * escape is itself written with its underscore escaped, as _x005F_.
 */
public class XmlCharEscaper {

    /**
     * Replaces every _xHHHH_ escape in s by the character it stands for. Text with no escape is
     * returned as it is.
     */
    public static String unescapeString(String s) {
        int pos = s.indexOf("_x");
        if (pos < 0)
            return s;
        StringBuffer sb = new StringBuffer(s.length());
        int start = 0;
        while (pos >= 0) {
            int ch = escapedChar(s, pos);
            if (ch >= 0) {
                // _x005F_ decodes to '_' here, which is how an escaped literal "_x" reads back.
                sb.append(s, start, pos).append((char) ch);
                // An escape is 7 chars (_xHHHH_), so the search goes on right after it.
                start = pos + 7;
                pos = s.indexOf("_x", start);
            } else {
                // not an escape: the '_' stays, the search goes on after it
                pos = s.indexOf("_x", pos + 1);
            }
        }
        sb.append(s, start, s.length());
        return sb.toString();
    }

    /**
     * Writes s as XML text or attribute value: '&', '<', '>' and '"' as entities, a character
     * that XML cannot carry (a control character other than tab, newline and return) as _xHHHH_,
     * and the '_' of a literal "_xHHHH_" as _x005F_ so that it reads back as written.
     */
    public static String escapeString(String s) {
        StringBuffer sb = new StringBuffer(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '_':
                // Only a '_' that starts a well-formed escape is escaped: "_x0041_" is written
                // "_x005F_x0041_" and reads back as "_x0041_".
                sb.append(escapedChar(s, i) >= 0 ? "_x005F_" : "_");
                break;
            default:
                // 0xFFFE and 0xFFFF are not XML characters either, so they are escaped as well.
                if (ch < 0x20 && ch != '\t' && ch != '\n' && ch != '\r' || ch == 0xFFFE || ch == 0xFFFF) {
                    String hex = Integer.toHexString(ch).toUpperCase();
                    // Pads to four hex digits: 0x1 gives _x0001_, 0x1B gives _x001B_, 0xFFFE gives
                    // _xFFFE_.
                    sb.append("_x0000".substring(0, 6 - hex.length())).append(hex).append('_');
                }
                else
                    sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the character of the escape _xHHHH_ at pos, or -1 if there is none.
     */
    private static int escapedChar(String s, int pos) {
        // Needs 7 chars from pos, with '_' at pos + 6. The 'x' at pos + 1 is not checked here;
        // unescapeString calls this only where "_x" was found.
        if (pos + 7 > s.length() || s.charAt(pos + 6) != '_')
            return -1;
        int ch = 0;
        for (int i = pos + 2; i < pos + 6; i++) {
            // Character.digit takes hex letters of either case.
            int digit = Character.digit(s.charAt(i), 16);
            if (digit < 0)
                return -1;
            // Four digits keep ch within 0xFFFF, so it fits in a char.
            ch = (ch << 4) | digit;
        }
        return ch;
    }
}
