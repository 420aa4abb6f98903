/*
 * Parses number format codes into CellFormat3 under an en-US LocaleContext, formats CellValues
 * into a TextResult, and checks the displayed text and colour code. The parse, show and text
 * helpers chain: parse fails the test when a code is refused, show wraps a double in a CellValue,
 * and text joins the two. Each test gets a fresh instance, so ctx is not shared between tests. The
 * last test drives the CellFormat4 setters under ctx's lock and checks both the code they build
 * and what the format object shows.
 */
package app.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * A value's displayed text through a parsed format code (CellFormat3 and its sections), and the
 * codes that the CellFormat4 setters build.
 */
public class NumberFormatDisplayTest {

    /**
     * Passed as both locale arguments of ctx, so parsing and display follow the same locale.
     */
    private static final int EN_US = ChartPainter.makeLocaleID("en", "US", (short) 0);
    private final LocaleContext ctx = new LocaleContext(EN_US, EN_US);

    private CellFormat3 parse(String code) {
        CellFormat3 format = new CellFormat3();
        // A false return stops the test here with the code in the message, so callers never
        // receive a half-parsed format.
        if (!format.parse(ctx, new TextBuffer(code), new int[1], ctx.getBasicLocaleInfo()))
            fail("does not parse: " + code);
        return format;
    }

    /**
     * Returns the TextResult itself rather than its text, so colour tests can read m_nColorCode.
     */
    private TextResult show(CellFormat3 format, double value) {
        CellValue v = new CellValue();
        v.setValue(value);
        TextResult text = new TextResult();
        format.format(ctx, v, text);
        return text;
    }

    private String text(String code, double value) {
        return show(parse(code), value).toString();
    }

    @Test
    public void numberCodes() {
        // "General" keeps the value's own digits; "0" rounds half away from zero, so 1234.5 gives
        // 1235 and -2.5 gives -3.
        assertEquals("1234.5", text("General", 1234.5));
        assertEquals("-0.25", text("General", -0.25));
        assertEquals("1235", text("0", 1234.5));
        assertEquals("-3", text("0", -2.5));
        // 2.675 is stored in binary just below 2.675, yet it shows as 2.68, so rounding works on
        // the displayed decimal digits.
        assertEquals("2.68", text("0.00", 2.675));
        assertEquals("0.00", text("0.00", 0));
        // Commas group every three integer digits, and .891 rounds to two places, giving .89.
        assertEquals("1,234,567.89", text("#,##0.00", 1234567.891));
        assertEquals("-1,234.50", text("#,##0.00", -1234.5));
        assertEquals("0.50", text("#,##0.00", 0.5));
    }

    @Test
    public void percentScientificAndFraction() {
        // A percent sign multiplies by 100 first: 0.256 becomes 25.6 and then rounds to 26.
        assertEquals("26%", text("0%", 0.256));
        assertEquals("-50%", text("0%", -0.5));
        // 12345 is 1.2345 times ten to the fourth; two decimals give 1.23, and the exponent shows
        // its sign and two digits.
        assertEquals("1.23E+04", text("0.00E+00", 12345));
        assertEquals("1.23E-04", text("0.00E+00", 0.00012345));
        assertEquals("0.00E+00", text("0.00E+00", 0));
        // 1.25 splits into a whole 1 and 0.25, which is 1/4 with a one-digit denominator.
        assertEquals("1 1/4", text("# ?/?", 1.25));
        // With a zero whole part, the "#" prints nothing and only the separating space is left.
        assertEquals(" 1/2", text("# ?/?", 0.5));
        // No fraction left: the fraction part is blanked to its width.
        assertEquals("2    ", text("# ?/?", 2));
        assertEquals("-3 3/4", text("# ?/?", -3.75));
    }

    @Test
    public void dateAndTimeCodes() {
        // Serial 45292 is 1 January 2024 in the 1900 date system.
        assertEquals("1/1/2024", text("m/d/yyyy", 45292));
        // Day 60 is the 29 February 1900 of the 1900 date system.
        assertEquals("2/29/1900", text("m/d/yyyy", 60));
        assertEquals("Monday, January 1, 2024", text("dddd, mmmm d, yyyy", 45292));
        // 0.75 of a day is 18 hours, which shows as 6 PM.
        assertEquals("6:00:00 PM", text("h:mm:ss AM/PM", 0.75));
        assertEquals("12:00:01 AM", text("h:mm:ss AM/PM", 1.0 / 86400 + 1e-9));
        // 1.5 days plus 30 minutes is 36 hours 30 minutes; [h] counts elapsed hours without
        // wrapping at 24.
        assertEquals("36:30", text("[h]:mm", 1.5 + 30.0 / 1440));
    }

    @Test
    public void textSection() {
        // One TextResult is reused for three format calls; each call replaces its text, as the
        // assertions show.
        CellValue v = new CellValue();
        v.setText("abc");
        TextResult text = new TextResult();
        parse("@").format(ctx, v, text);
        assertEquals("abc", text.toString());
        // The fourth section applies to text, with the literal "t:" placed before the value.
        parse("0.00;-0.00;0;\"t:\"@").format(ctx, v, text);
        assertEquals("t:abc", text.toString());
        // A code without a text section shows text as it is.
        parse("0.00").format(ctx, v, text);
        assertEquals("abc", text.toString());
        // A number given to a text-only code shows as plain digits.
        assertEquals("12", text("@", 12));
    }

    @Test
    public void sectionsForNegativeAndZero() {
        // With two sections, the second takes negatives and supplies its own parentheses in place
        // of the minus sign, and zero uses the first.
        assertEquals("5.00", text("0.00;(0.00)", 5));
        assertEquals("(5.00)", text("0.00;(0.00)", -5));
        assertEquals("0.00", text("0.00;(0.00)", 0));
        // With three sections, zero takes the third, which here is only a literal.
        assertEquals("5", text("0;-0;\"zero\"", 5));
        assertEquals("-5", text("0;-0;\"zero\"", -5));
        assertEquals("zero", text("0;-0;\"zero\"", 0));
        // A written condition picks the section.
        assertEquals("big", text("[>=100]\"big\";0", 150));
        assertEquals("7", text("[>=100]\"big\";0", 7));
    }

    @Test
    public void colourSection() {
        // -5 picks the [Red] section, giving colour code 5, and 5 picks [Blue], giving 1.
        CellFormat3 format = parse("[Blue]0;[Red]-0");
        TextResult text = show(format, -5);
        assertEquals("-5", text.toString());
        assertEquals(5, text.m_nColorCode);
        text = show(format, 5);
        assertEquals(1, text.m_nColorCode);
        // The colour of an earlier value does not stay.
        format = parse("0");
        format.format(ctx, valueOf(3), text);
        assertEquals(-1, text.m_nColorCode);
    }

    private static CellValue valueOf(double d) {
        CellValue v = new CellValue();
        v.setValue(d);
        return v;
    }

    @Test
    public void malformedCodeShowsFormatError() {
        // The codes have an unclosed quote, an unknown colour name, five sections, a text section
        // first, and unquoted letters.
        String[] bad = {"0\"abc", "[Blu]0", "0;0;0;0;0", "@;0", "0 kg"};
        for (int i = 0; i < bad.length; i++) {
            CellFormat3 format = new CellFormat3();
            assertFalse(bad[i], format.parse(ctx, new TextBuffer(bad[i]), new int[1], ctx.getBasicLocaleInfo()));
        }
        // A code kept though it does not parse shows the error text and writes back unchanged.
        CellFormat3 format = new CellFormat3();
        // The bad code is set directly on an unparsed CellFormat3; format then shows "#FMT!" and
        // unparse returns the stored text.
        format.m_cbBadFormat = new TextBuffer("0\"abc");
        assertEquals("#FMT!", show(format, 12).toString());
        TextBuffer code = new TextBuffer();
        format.unparse(ctx, ctx.getBasicLocaleInfo(), code);
        assertEquals("0\"abc", code.toString());
    }

    @Test
    public void cellFormat4SettersBuildTheCode() throws Exception {
        // Everything up to the finally block runs with ctx locked.
        ctx.getLock();
        try {
            CellFormat4 f = new CellFormat4((SheetSource) null);
            // Two decimals, parentheses for negatives, and the third argument true adds "#,##"
            // grouping; "_)" pads positives by the width of ")" so they line up with bracketed
            // negatives.
            f.setFixedFormat(2, NumberFormats.eNegativeParentheses, true);
            assertEquals("#,##0.00_);\\(#,##0.00\\)", f.getCustomFormat());
            assertEquals(2, f.getDecimalPlaces());
            assertSame(NumberFormats.eNegativeParentheses, f.getNegativeStyle());
            assertSame(NumberFormats.eNumber, f.getFormatType());
            // getValueFormatObject yields the CellFormat3 that the setters built, so show can
            // display through it.
            assertEquals("(1,234.50)", show(f.getValueFormatObject(), -1234.5).toString());

            // With the third argument false there is no grouping; the red negative section has no
            // minus sign, only the colour.
            f.setFixedFormat(0, NumberFormats.eNegativeRed, false);
            assertEquals("0;[Red]0", f.getCustomFormat());
            assertSame(NumberFormats.eNegativeRed, f.getNegativeStyle());

            f.setCurrencyFormat(2, NumberFormats.eNegativeMinus);
            assertSame(NumberFormats.eCurrency, f.getFormatType());
            // The en-US currency code places the minus sign before the dollar sign.
            assertEquals("-$5.00", show(f.getValueFormatObject(), -5).toString());

            f.setPercentFormat(1);
            assertEquals("0.0%", f.getCustomFormat());
            assertSame(NumberFormats.ePercentage, f.getFormatType());
            assertEquals("12.5%", show(f.getValueFormatObject(), 0.125).toString());

            f.setScientificFormat(2);
            assertEquals("0.00E+00", f.getCustomFormat());
            assertSame(NumberFormats.eScientific, f.getFormatType());

            // Quarters fix the denominator at 4 instead of using a "?" digit.
            f.setFractionFormat(NumberFormats.eFractionQuarters);
            assertEquals("# ?/4", f.getCustomFormat());
            assertSame(NumberFormats.eFractionQuarters, f.getFractionFormat());
            assertEquals("1 1/4", show(f.getValueFormatObject(), 1.25).toString());

            f.setPresetDateFormat(0);
            assertEquals(0, f.getPresetDateFormat());
            assertSame(NumberFormats.eDate, f.getFormatType());
            // Preset date 0 resolves to entry 14 of the extended locale's value formats, read back
            // as the locale-specific code.
            assertEquals(ctx.getExtendedLocaleInfo().m_valueFormats[14], f.getCustomFormatLocal());

            f.setPresetTimeFormat(1);
            assertEquals(1, f.getPresetTimeFormat());
            // Preset time 1 shows 0.75 of a day in 24-hour form.
            assertEquals("18:00:00", show(f.getValueFormatObject(), 0.75).toString());

            f.setTextFormat();
            assertEquals("@", f.getCustomFormat());
            assertSame(NumberFormats.eText, f.getFormatType());

            f.setGeneralFormat();
            assertEquals("General", f.getCustomFormat());
            assertSame(NumberFormats.eGeneral, f.getFormatType());

            // The refused code throws FormatException and leaves the previous "General" code in
            // place.
            try {
                f.setCustomFormat("[Blu]0");
                fail("malformed code accepted");
            } catch (FormatException expected) {
                assertEquals("General", f.getCustomFormat());
            }
        } finally {
            // setCustomFormat keeps its lock when the code is refused, so unwind them all
            ctx.unwindLock();
        }
    }
}
