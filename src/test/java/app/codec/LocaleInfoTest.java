/*
 * Checks locale data built from the JDK: separators, date order and currency position for the
 * German and US locales, month and day names and their caching in the context, weights that fold
 * case and width, collation with and without case, the reentrant context lock, and a UTF-8 decoder
 * that keeps state between calls.
 */
package app.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.text.DateFormatSymbols;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.junit.Test;

public class LocaleInfoTest {

    private static final int DE_DE = ChartPainter.makeLocaleID("de", "DE", (short) 0);
    private static final int EN_US = ChartPainter.makeLocaleID("en", "US", (short) 0);

    @Test
    public void basicInfoHasTheJdkSeparators() {
        LocaleFormat de = ChartPainter.getBasicLocaleInfo(null, DE_DE);
        DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Locale.GERMANY);
        // The separators are compared with the JDK's own symbols, not with fixed characters, so
        // the test follows whatever the running JDK reports.
        assertEquals(dfs.getDecimalSeparator(), de.m_ctDecimalSeparator.m_ch);
        assertEquals(dfs.getGroupingSeparator(), de.m_ctThousandsSeparator.m_ch);
        assertEquals('.', de.m_ctDateSeparator.m_ch);
        assertEquals(1, de.m_eDateOrder);                 // day, month, year
        assertEquals(';', de.m_ctListSeparator.m_ch);
        assertTrue(de.m_currencySymbolOnRight[0]);

        LocaleFormat us = ChartPainter.getBasicLocaleInfo(null, EN_US);
        assertEquals('/', us.m_ctDateSeparator.m_ch);
        assertEquals(0, us.m_eDateOrder);                 // month, day, year
        assertFalse(us.m_currencySymbolOnRight[0]);
    }

    @Test
    public void extendedInfoHasTheJdkNamesAndIsCachedInTheContext() {
        LocaleContext lc = new LocaleContext(DE_DE, DE_DE);
        DateFormatInfo info = lc.getExtendedLocaleInfo();
        DateFormatSymbols dfs = DateFormatSymbols.getInstance(Locale.GERMANY);
        // Month names are 1-based here, so month 3 matches index 2 of the JDK array. Day 1 matches
        // getWeekdays()[1], which is Sunday.
        assertEquals(dfs.getMonths()[2], info.getLongMonthName(3).toString());
        assertEquals(dfs.getWeekdays()[1], info.getLongDayName(1).toString());
        assertSame(info, lc.getExtendedLocaleInfo());
    }

    @Test
    public void parseWeightsFoldCaseAndWidth() {
        WeightTable wt = WeightTable.getWeightTable(null, EN_US);
        assertTrue(new CharToken(wt, 'M').equals(new CharToken(wt, 'm')));
        assertTrue(new CharToken(wt, '\uFF21').equals(new CharToken(wt, 'a')));
        assertFalse(new CharToken(wt, 'm').equals(new CharToken(wt, 'n')));
        assertEquals(new WeightedString(wt, "General"), new WeightedString(wt, "GENERAL"));
    }

    @Test
    public void comparatorOrdersByCollationWithOrWithoutCase() {
        StringComparator c = ChartPainter.getStringComparator(null, EN_US, EN_US);
        char[] a = "apple".toCharArray(), b = "APPLE".toCharArray(), z = "Zebra".toCharArray();
        // The last argument set to true ignores case, so apple and APPLE compare equal only in
        // that mode.
        assertEquals(0, c.compare(a, 5, b, 5, true));
        assertNotEquals(0, c.compare(a, 5, b, 5, false));
        assertTrue(c.compare(a, 5, z, 5, true) < 0);
        // The hashes agree across case, consistent with the case-insensitive comparison above.
        assertEquals(c.hashCode(a, 5), c.hashCode(b, 5));
    }

    @Test
    public void lockIsReentrantAndMarksTheAvailableContext() {
        LocaleContext lc = new LocaleContext(EN_US, EN_US);
        lc.getLock();
        lc.getLock();
        // While the context is held, findAvailable returns it. unwindLock then reports the two
        // holds it dropped, after which no context is available.
        assertSame(lc, LocaleContext.findAvailable(false));
        assertEquals(2, lc.unwindLock());
        assertEquals(null, LocaleContext.findAvailable(false));
    }

    @Test
    public void decodingKeepsACharacterSplitAcrossCalls() {
        // Code page 65001 is UTF-8.
        TextConverter tc = ChartPainter.getTextConverter((short) 65001);
        byte[] euro = { (byte) 0xE2, (byte) 0x82, (byte) 0xAC, 'x' };
        // The first call sees only E2 82, which is an incomplete sequence. continueToUnicode must
        // join those kept bytes with AC to produce the euro sign, then decode x.
        TextBuffer text = tc.toUnicode(new TextBuffer(), euro, 0, 2);
        tc.continueToUnicode(text, euro, 2, 2);
        assertEquals("\u20ACx", text.toString());
    }
}
