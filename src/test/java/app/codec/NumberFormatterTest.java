/*
 * Tests NumberFormatter's conversion of doubles to text appended to a TextBuffer, with a CharToken
 * '.' as the decimal point. The general helper uses appendDoubleToBuf's fifteen-significant-digit
 * form. The digits helper calls doubleToDigits with explicit digit settings and then append, which
 * writes the stored digits.
 */
package app.codec;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumberFormatterTest {

    private final CharToken point = new CharToken(new WeightTable(), '.');

    private String general(double d) {
        TextBuffer b = new TextBuffer();
        new NumberFormatter().appendDoubleToBuf(d, b, point);
        return b.toString();
    }

    /**
     * In these cases, maxDigits -1 gives fixed decimals and 0 gives exponent form.
     */
    private String digits(double d, int dig, int maxDigits, boolean trim, int minPrecision) {
        NumberFormatter f = new NumberFormatter();
        f.doubleToDigits(d, dig, maxDigits, trim, minPrecision);
        TextBuffer b = new TextBuffer();
        f.append(b, point);
        return b.toString();
    }

    @Test
    public void generalUsesFifteenDigitsAndSwitchesToExponentPast21() {
        // 0.1 + 0.2 is 0.30000000000000004 in binary; cut to fifteen significant digits it is 0.3.
        assertEquals("0.3", general(0.1 + 0.2));
        assertEquals("-1234.5", general(-1234.5));
        assertEquals("0.00001", general(1e-5));
        // Only fifteen digits survive: 123456789012345678 rounds to 123456789012346 and is padded
        // with zeros.
        assertEquals("123456789012346000", general(123456789012345678.0));
        assertEquals("1E+21", general(1e21));
        assertEquals("1.5E-20", general(1.5e-20));
        // Negative zero prints without a sign.
        assertEquals("0", general(-0.0));
    }

    @Test
    public void fixedDecimalsKeepZerosAndRound() {
        assertEquals("2.50", digits(2.5, 2, -1, false, 0));
        assertEquals("0.13", digits(0.125, 2, -1, false, 0));
        // A value that rounds to zero loses its sign and prints no digits before the point.
        assertEquals("0", digits(-0.001, 0, -1, false, 0));
    }

    @Test
    public void scientificHasTwoExponentDigits() {
        assertEquals("1.23E+04", digits(12345, 3, 0, true, 1));
        assertEquals("5E-03", digits(0.005, 15, 0, true, 1));
    }
}
