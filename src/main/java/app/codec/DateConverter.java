package app.codec;

/**
 * Splits a serial date number (days since 1899-12-31, with the day 60 standing for the
 * 1900-02-29 that the 1900 date system counts) into its date and time parts.
 */
public class DateConverter
{
	public int m_nYear, m_nMonth, m_nDay, m_nHour, m_nMinute, m_nSecond;

	public DateConverter(double serial)
	{
		// 3 asks for both the date and the time.
		numberToDateTime(null, serial, 3);
	}

	/** Whether the year has a 29 February in the Gregorian calendar. */
	public static boolean isLeapYear(int year)
	{
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}

	/**
	 * Fills the parts from the serial number: bit 1 of what asks for the date, bit 2 for the time
	 * (rounded to the second).
	 */
	public void numberToDateTime(LocaleFormat format, double serial, int what)
	{
		long days = (long)Math.floor(serial);
		// Rounding can reach a whole day: 0.999999 of a day rounds to 86400 seconds, which becomes
		// 0:00:00 of the next day.
		long seconds = Math.round((serial - days) * 86400.0);
		if (seconds >= 86400) {
			days++;
			seconds -= 86400;
		}
		if ((what & 1) != 0) {
			if (days == 60) {
				m_nYear = 1900;
				m_nMonth = 2;
				m_nDay = 29;
			}
			else {
				// Past the counted 1900-02-29 one day fewer is added: serial 61 is 1900-03-01.
				java.time.LocalDate d = java.time.LocalDate.of(1899, 12, 31).plusDays(days < 60 ? days : days - 1);
				m_nYear = d.getYear();
				m_nMonth = d.getMonthValue();
				m_nDay = d.getDayOfMonth();
			}
		}
		if ((what & 2) != 0) {
			m_nHour = (int)(seconds / 3600);
			m_nMinute = (int)(seconds / 60 % 60);
			m_nSecond = (int)(seconds % 60);
		}
	}
}
