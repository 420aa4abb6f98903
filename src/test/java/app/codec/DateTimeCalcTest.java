/*
 * Checks conversion between serial numbers and date fields in DateTimeCalc: the counted 1900 leap
 * day at serial 60, weekday numbering, a second date base, and field values past their range that
 * carry over when turned back into a serial.
 */
package app.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DateTimeCalcTest {

    @Test
    public void serialsAroundTheCounted1900LeapDay() {
        DateTimeCalc c = new DateTimeCalc();
        c.numberToDate(59, 0);
        assertEquals(1900, c.m_nYear);
        assertEquals(2, c.m_nMonth);
        assertEquals(28, c.m_nDay);
        c.numberToDate(60, 0);
        assertEquals(29, c.m_nDay);
        c.numberToDate(61, 0);
        assertEquals(3, c.m_nMonth);
        assertEquals(1, c.m_nDay);
        c.dateToNumber();
        assertEquals(61.0, c.m_nNumber, 0);
        // 2024-01-06 is serial 45297, a Saturday
        c.numberToDate(45297, 0);
        // Saturday is weekday 7, so weekdays count from Sunday as 1.
        assertEquals(7, c.m_nWeekday);
        assertTrue(c.isWeekend());
        c.numberToDate(45297, 1);
        // With base 1, the same serial falls four years later.
        assertEquals(2028, c.m_nYear);
    }

    @Test
    public void movedPartsCarryOver() {
        DateTimeCalc c = new DateTimeCalc();
        c.numberToDate(45322, 0); // 2024-01-31
        // January plus 13 is month 14, which carries into February 2025. The 31st then runs three
        // days past February's 28, to March 3.
        c.m_nMonth += 13;
        c.dateToNumber();
        c.numberToDate(0);
        assertEquals(2025, c.m_nYear);
        assertEquals(3, c.m_nMonth);
        assertEquals(3, c.m_nDay); // 2025-02-31 runs into March
        assertEquals(1, c.getFirstMonthOfQuarter());

        c.numberToDateTime(45322.75, 0); // 18:00
        assertEquals(18, c.m_nHour);
        // 18 + 7 is hour 25, one hour into the next day, so the serial is 45323 + 1/24.
        c.m_nHour += 7;
        c.dateTimeToNumber();
        assertEquals(45323 + 1.0 / 24, c.m_nNumber, 1e-9);
        assertFalse(DateTimeCalc.isValidDate(-1));
        assertFalse(DateTimeCalc.isValidDate(2958466));
    }
}
