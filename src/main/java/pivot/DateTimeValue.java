/*
 * Stores a pivot date-time item as one long with a field per bit range: second in bits 0–7, minute
 * 8–15, hour 16–23, day 24–31, month 32–47 and year from bit 48. Because the year sits highest,
 * comparing the packed longs orders values by time whenever each field stays within its range.
 * toSerialNumber turns the packed form into a day count plus a fraction of a day, and text and
 * cell values are built from that number.
 */
package pivot;

import app.codec.CellValue;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.DateConverter;
import app.codec.LocaleContext;
import app.codec.TextBuffer;

import java.util.Calendar;

public class DateTimeValue extends PivotItem2
{
	/**
	 * Date and time packed into a long.
	 */
	private transient long packedValue;
	
	
	/**
	 * Creates a value from its date and time parts.
	 *
	 */
	DateTimeValue(int year, int month, int dayOfMonth, int hour, int minute, int second)
	{
		// The month and year are widened to long before the shift by 32; the lower fields stay int
		// because day shifted by 24 still fits, for example 31 << 24 is 520093696.
		packedValue = second + (minute << 8) + (hour << 16) + (dayOfMonth << 24) + ((long)(month + (year << 16)) << 32);
	}
	
	public Copyable sharedNewInstance(CopyContext copyContext)
	{
		// Unpacks each field with the same layout, so the copy holds the same packed value.
		return new DateTimeValue(
				(int)((packedValue >> 48) & 0xFFFF),
				(int)((packedValue >> 32) & 0xFFFF),
				(int)packedValue >> 24 & 0xFF,
				(int)packedValue >> 16 & 0xFF,
				(int)packedValue >>  8 & 0xFF,
				(int)packedValue       & 0xFF
				);
	}
	
	protected static Object pack(int year, int month,int dayOfMonth, int hour, int minute, int second)
	{
		// Uses the same layout as the constructor, so the Long it returns equals getKey of an item
		// built from the same parts.
		return new Long(second + (minute << 8) + (hour << 16) + (dayOfMonth << 24) + ((long)(month + (year << 16)) << 32));
	}
	
	protected Object getKey()
	{
		return new Long(packedValue);
	}

	public int compare(CopySource source)
	{
		// Any source that is not a DateTimeValue sorts after this one.
		int i = 1;
		if (source instanceof DateTimeValue)
		{
			DateTimeValue other = (DateTimeValue)source;
			long cmpval = packedValue - other.packedValue;
			// The packed difference is reduced to its sign, giving -1, 0 or 1.
			i = cmpval != 0 ? (cmpval > 0 ? 1 : -1) : 0;
		}
		return i;
	}
	
	protected boolean Z()
	{
		return true;
	}
	
	protected double getRawNumber()
	{
		return toSerialNumber(packedValue);
	}
	
	
	/**
	 * Packs a serial date number into a long.
	 */
	
	protected static long packDateTime(LocaleContext locale, double serial)
	{
		DateConverter converter = new DateConverter(serial);
		converter.numberToDateTime(locale.getBasicLocaleInfo(), serial, 3);
		// Uses the same bit layout as the constructor, taking the parts from the converter's
		// fields.
		long packed =   
			  converter.m_nSecond
			+ (converter.m_nMinute << 8 )
			+ (converter.m_nHour   << 16)
			+ (converter.m_nDay    << 24)
			+ ((long)(converter.m_nMonth +  (converter.m_nYear << 16)) << 32)
			;
		return packed;
	}
	
	protected static double toSerialNumber(long packed)
	{
		// A zero packed value maps straight to serial 0.
		if(packed==0)
			return 0;
		int year   = (int)((packed >> 48) & 0xFFFF);
		int month  = (int)((packed >> 32) & 0xFFFF);
		int day    = (int)packed >> 24 &0xFF;
		int hour   = (int)packed >> 16 &0xFF; 
		int minute = (int)packed >> 8  &0xFF;
		int second = (int)packed       &0xFF;
		// For example, midnight on 1 January 1900 gives (0 * 365) + (3 / 4 = 0) - 0 = 0, plus
		// DAYS_BEFORE_MONTH[0] = 0, plus day 1, so serial 1.0.
		int dayNumber =  
			(year - 1900) * 365
			+ ((year - 1897) / 4)
			- (year <= 2001 ? 0 : 
					((year - 2001) / 100)
					- ((year - 2001) / 400));
		// The month must be 1 to 12, because it picks an index from 0 to 11 in DAYS_BEFORE_MONTH.
		dayNumber += DAYS_BEFORE_MONTH[month - 1];
		// The leap day is added only for months after February.
		if (DateConverter.isLeapYear(year) && (month > 2))
			dayNumber += 1;
		dayNumber += day;
		// For example, 12:00:00 gives (720 * 60) / 86400 = 0.5, so noon adds half a day.
		double time = (((hour * 60.0 + minute) * 60.0) + second) / 86400.0;
		return dayNumber + time;
	}
	
	/** The date as the locale's short date format (value format 14) shows it. */
	protected TextBuffer getValueAsCharBuffer(LocaleContext locale)
	{
		app.codec.DateFormatInfo info = locale.getExtendedLocaleInfo();
		app.codec.CellFormat3 format = new app.codec.CellFormat3(14, info.m_valueFormatHidden[14]);
		format.parse(locale, new TextBuffer(info.m_valueFormats[14]), null, info);
		CellValue value = new CellValue();
		value.setValue(getRawNumber());
		app.codec.TextResult text = new app.codec.TextResult();
		format.format(locale, value, text);
		return text;
	}

	protected long getPacked()
	{
		return packedValue;
	}
	
	protected void getValueInValue(CellValue value)
	{
		value.setValue(getRawNumber());		
	}
	
	protected int getSortingPriority()
	{
		return 5;
	}

	protected int compare(LocaleContext locale, PivotItem2 other, boolean textAsNumber, boolean case_)
	{
		DateTimeValue value = (DateTimeValue)other;		
		return packedValue != value.packedValue
				? packedValue <= value.packedValue ? -1: 1
						: 0;
	}

	Calendar toCalendar()
	{
		return toCalendar(packedValue);	
	}
	
	static Calendar toCalendar(long p)
	{
		Calendar cal = Calendar.getInstance();
		
		// Calendar months start at zero, so the stored month is lowered by one.
		cal.set(getYear(p), getMonth(p) - 1, getDay(p), getHour(p), getMinute(p), getSecond(p));
		
		return cal;
	}
	
	static short getYear(long p)
	{
		// Each getter masks one field and shifts it down; for the year the top bit is dropped by
		// the mask.
		return (short)((p & 0x7FFF000000000000L) >> 48);
	}

	static short getMonth(long p)
	{
		return (short)((p & 0x000000FF00000000L) >> 32);
	}
	
	static short getDay(long p)
	{
		return (short)((p & 0x00000000FF000000L) >> 24);
	}
	
	static short getHour(long p)
	{
		return (short)((p & 0x0000000000FF0000L) >> 16);
	}
	
	static short getMinute(long p)
	{
		return (short)((p & 0x000000000000FF00L) >> 8);
	}
	
	static short getSecond(long p)
	{
		return (short)(p & 0x00000000000000FFL);
	}
	
	/**
	 * Counts the days before each month in a non-leap year; the thirteenth entry, 365, is the
	 * whole year.
	 */
	private static final short[] DAYS_BEFORE_MONTH = {
		0,31,59,90,120,151,181,212,243,273,304, 334, 365
	};
}
