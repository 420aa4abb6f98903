package app.codec;

import java.time.LocalDate;

/**
 * Date arithmetic on serial date numbers (days since 1899-12-31, the day 60 being the 1900-02-29
 * that the 1900 date system counts). numberToDate or numberToDateTime split m_nNumber into parts;
 * the parts may then be moved past their ranges (day 35, month 14, minute 75) and dateToNumber or
 * dateTimeToNumber folds them back into a serial number in m_nNumber. The options bit 1 selects the
 * 1904 date system (serial 0 is 1904-01-01).
 */
public class DateTimeCalc
{
	/** The last day a serial date may have: 9999-12-31. */
	public static final double MAX_DATE = 2958465.0;

	public double m_nNumber;
	public int m_nYear, m_nMonth, m_nDay;
	public int m_nHour, m_nMinute, m_nSecond, m_nMilliSecond;
	/** 1 Sunday to 7 Saturday. */
	public int m_nWeekday;
	private int m_nOptions;

	/**
	 * From serial 61 on, a serial is a plain day count from BASE; below 60 setDate adds 1, so
	 * serial 1 is BASE plus 2, 1900-01-01.
	 */
	private static final LocalDate BASE = LocalDate.of(1899, 12, 30);
	/**
	 * 1904 serial 0 is 1900 serial 1462: BASE plus 1462 days is 1904-01-01.
	 */
	private static final int DAYS_1904 = 1462;

	public DateTimeCalc()
	{
	}

	/** True when d is a serial number of a day from 1900-01-00 to 9999-12-31. */
	public static boolean isValidDate(double d)
	{
		// The bound is MAX_DATE + 1, so times within 9999-12-31 pass.
		return d >= 0.0 && d < MAX_DATE + 1;
	}

	/** Sets the date parts from the serial number d; the time parts are cleared. */
	public void numberToDate(double d, int options)
	{
		m_nNumber = d;
		numberToDate(options);
	}

	/** Sets the date parts from m_nNumber; the time parts are cleared. */
	public void numberToDate(int options)
	{
		m_nOptions = options;
		setDate((long)Math.floor(m_nNumber));
		m_nHour = m_nMinute = m_nSecond = m_nMilliSecond = 0;
	}

	/** Sets the date and time parts from the serial number d, the time to the millisecond. */
	public void numberToDateTime(double d, int options)
	{
		m_nNumber = d;
		m_nOptions = options;
		long days = (long)Math.floor(d);
		long ms = Math.round((d - days) * 86400000.0);
		// Rounding can reach a whole day; it carries into the date as 0:00:00.000.
		if (ms >= 86400000L) {
			days++;
			ms -= 86400000L;
		}
		setDate(days);
		m_nHour = (int)(ms / 3600000L);
		m_nMinute = (int)(ms / 60000L % 60);
		m_nSecond = (int)(ms / 1000L % 60);
		m_nMilliSecond = (int)(ms % 1000L);
	}

	/** Folds the date parts into m_nNumber, a whole day. */
	public void dateToNumber()
	{
		m_nNumber = toSerial(normalizedDate());
	}

	/** Folds the date and time parts into m_nNumber; time past a day carries into the date. */
	public void dateTimeToNumber()
	{
		long ms = ((m_nHour * 60L + m_nMinute) * 60L + m_nSecond) * 1000L + m_nMilliSecond;
		// floorDiv borrows for negative times: -30 minutes is 23:30 of the day before; 25:30 is
		// 1:30 of the next day.
		long carry = Math.floorDiv(ms, 86400000L);
		ms = Math.floorMod(ms, 86400000L);
		m_nNumber = toSerial(normalizedDate().plusDays(carry)) + ms / 86400000.0;
	}

	/** The time of day in whole minutes. */
	public int getTotalMinutes()
	{
		return m_nHour * 60 + m_nMinute;
	}

	/** The time of day in whole hours. */
	public int getTotalHours()
	{
		return m_nHour;
	}

	/** The first month of the quarter of m_nMonth: 1, 4, 7 or 10. */
	public int getFirstMonthOfQuarter()
	{
		// Month 8 gives 7.
		return (m_nMonth - 1) / 3 * 3 + 1;
	}

	/** True on a Saturday or a Sunday. */
	public boolean isWeekend()
	{
		return m_nWeekday == 1 || m_nWeekday == 7;
	}

	private boolean is1904()
	{
		return (m_nOptions & 1) != 0;
	}

	private void setDate(long days)
	{
		if (is1904()) {
			// A 1904 serial is moved into the 1900 count before the 1900-02-29 check.
			days += DAYS_1904;
		}
		if (days == 60) {
			m_nYear = 1900;
			m_nMonth = 2;
			m_nDay = 29;
			// 1900-02-29 falls between a Wednesday and a Thursday; the serial count makes it a Wednesday.
			m_nWeekday = 4;
			return;
		}
		LocalDate date = days < 60 ? BASE.plusDays(days + 1) : BASE.plusDays(days);
		m_nYear = date.getYear();
		m_nMonth = date.getMonthValue();
		m_nDay = date.getDayOfMonth();
		m_nWeekday = date.getDayOfWeek().getValue() % 7 + 1;
	}

	/** The date parts with months and days past their ranges carried over. */
	private LocalDate normalizedDate()
	{
		// Out-of-range parts carry over: 2020, month 14, day 35 gives 2021-03-07.
		return LocalDate.of(m_nYear, 1, 1).plusMonths(m_nMonth - 1L).plusDays(m_nDay - 1L);
	}

	private double toSerial(LocalDate date)
	{
		long days = date.toEpochDay() - BASE.toEpochDay();
		// Dates before 1900-03-01 are one day lower, since the serial count has a 1900-02-29.
		if (days < 61) {
			days--;
		}
		return is1904() ? days - DAYS_1904 : days;
	}
}
