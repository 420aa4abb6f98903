package base;

/**
 * Tests on date-time serial numbers: the whole part counts days, the fraction is the time of day.
 */
public class DateTimeUtil
{
	/** Whether the serial number has a date part that can be shown: a day from 1 on. */
	public static boolean hasDisplayableDateComponent(double serial)
	{
		// A serial of 0 or below has no day to show, so 0.5 is a time of day alone.
		return serial >= 1.0;
	}

	/** Whether the serial number has a time of day: a fraction that is not zero. */
	public static boolean hasValidTimeComponent(double serial)
	{
		// Negative serials never count. 2.25 has a time of day and 3.0 has none.
		return serial >= 0.0 && serial - Math.floor(serial) != 0.0;
	}
}
