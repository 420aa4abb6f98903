package app.codec;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The locale "group": the UI and format locale of a set of books and views, a cache of the locale
 * objects built for them, a reentrant lock and per-context value slots (see {@link ContextLocal}).
 */
public class LocaleContext
{
	/** Number of value slots handed out so far. */
	private static int s_nSlots;
	/** The context used when a thread holds no context lock. */
	private static LocaleContext s_default;
	/** The contexts whose lock the current thread holds, innermost last. */
	private static final ThreadLocal s_locked = new ThreadLocal();

	private final int m_lcidFormat;
	private final int m_lcidUI;
	private final FormatList m_localeObjs = new FormatList(8);
	private final ReentrantLock m_lock = new ReentrantLock();
	/**
	 * Grown on demand by setValue; slots past its length read as null.
	 */
	private Object[] m_values = new Object[0];
	/** String parsers given back by release, for reuse. */
	private final ArrayList m_parsers = new ArrayList();
	/** The background threads of the context; made by useThreadPool. */
	private ThreadPool m_threadPool;
	/** Whether a chart shows the name and value of the element under the mouse as a tip. */
	public boolean m_bShowChartTips = true;

	/** Creates a context on the default locale. */
	public LocaleContext()
	{
		this(ChartPainter.getDefault(), ChartPainter.getDefault());
	}

	/** Creates a context; a locale ID of 0 stands for the default locale. */
	public LocaleContext(int formatLocale, int uiLocale)
	{
		// A locale ID of 0 is replaced here, so the getters never return 0.
		m_lcidFormat = formatLocale != 0 ? formatLocale : ChartPainter.getDefault();
		m_lcidUI = uiLocale != 0 ? uiLocale : ChartPainter.getDefault();
	}

	public int getFormatLocale()
	{
		return m_lcidFormat;
	}

	public int getUILocale()
	{
		return m_lcidUI;
	}

	/** Returns the cached locale object of that type and locales, or null. */
	public CachedLocaleObject getLocaleObj(int objType, int lcidFormat, int lcidUI)
	{
		// The cache is guarded by its own monitor, not the context lock, so callers need not hold
		// that lock.
		synchronized (m_localeObjs)
		{
			return m_localeObjs.get(objType, lcidFormat, lcidUI);
		}
	}

	/** Caches a locale object in this context. */
	public void addLocaleObj(CachedLocaleObject obj)
	{
		synchronized (m_localeObjs)
		{
			m_localeObjs.add(obj);
		}
	}

	/** Takes the context lock; the lock is reentrant. */
	public void getLock()
	{
		m_lock.lock();
		// Only the outermost acquisition puts the context in the thread's list, so it appears
		// there once however deep the nesting.
		if (m_lock.getHoldCount() == 1)
			lockedList().add(this);
	}

	/** Releases one level of the context lock. */
	public void releaseLock()
	{
		// Checked before unlocking: at hold count 1 this is the last level, and the context leaves
		// the thread's list.
		if (m_lock.getHoldCount() == 1)
			lockedList().remove(this);
		m_lock.unlock();
	}

	/**
	 * Releases every level of the lock held by the current thread and returns their number, so the
	 * caller can take them again later.
	 */
	public int unwindLock()
	{
		// Returns 0 and changes nothing when the thread holds no level. Calling getLock that many
		// times takes the levels back, but the context then goes to the end of the list as the
		// innermost.
		int nCount = m_lock.getHoldCount();
		if (nCount > 0)
			lockedList().remove(this);
		for (int i = 0; i < nCount; i++)
			m_lock.unlock();
		return nCount;
	}

	/** Makes the context's background threads available through getThreadPool. */
	public synchronized void useThreadPool()
	{
		// Created once; later calls keep the same pool.
		if (m_threadPool == null)
			m_threadPool = new ThreadPool();
	}

	/** The context's background threads, or null before useThreadPool. */
	public synchronized ThreadPool getThreadPool()
	{
		return m_threadPool;
	}

	/** Returns the value in a slot from {@link #allocateSlot}, or null if none is set. */
	public synchronized Object getValue(int slot)
	{
		// A slot allocated after this context last grew its array reads as null.
		return slot < m_values.length ? m_values[slot] : null;
	}

	/** Stores a value in a slot and returns it. */
	public synchronized Object setValue(int slot, Object value)
	{
		if (slot >= m_values.length)
		{
			// Grows to at least the number of slots handed out, so later slots usually fit without
			// another copy; for example, slot 2 with 5 slots allocated gives length 5.
			Object[] values = new Object[Math.max(slot + 1, s_nSlots)];
			System.arraycopy(m_values, 0, values, 0, m_values.length);
			m_values = values;
		}
		m_values[slot] = value;
		return value;
	}

	/** Hands out a new value slot, used in every context. */
	public static synchronized int allocateSlot()
	{
		// Slot numbers start at 0 and are never reused.
		return s_nSlots++;
	}

	/**
	 * Returns the innermost context whose lock the current thread holds. Without one, returns the
	 * shared default context when create is true, else null.
	 */
	public static LocaleContext findAvailable(boolean create)
	{
		// The list is per thread, so locks held by another thread never make a context available
		// here.
		ArrayList locked = (ArrayList) s_locked.get();
		if (locked != null && !locked.isEmpty())
			return (LocaleContext) locked.get(locked.size() - 1);
		if (!create)
			return null;
		// The default context is made once, under the class lock, and never enters the locked
		// list.
		synchronized (LocaleContext.class)
		{
			if (s_default == null)
				s_default = new LocaleContext();
			return s_default;
		}
	}

	/** Basic locale info for this context's format and UI locale. */
	public LocaleFormat getBasicLocaleInfo()
	{
		return ChartPainter.getBasicLocaleInfo(this);
	}

	/** Basic locale info with the given locale as format and UI locale. */
	public LocaleFormat getBasicLocaleInfo(int locale)
	{
		return ChartPainter.getBasicLocaleInfo(this, locale);
	}

	/**
	 * The zero digit of the UI locale's own digits when they are not ASCII digits, else 0: text
	 * drawn for this context then shows its digits in that script.
	 */
	public int getDigitSubstitution()
	{
		char zero = java.text.DecimalFormatSymbols.getInstance(DefaultLocaleInfoFactory.toLocale(m_lcidUI)).getZeroDigit();
		return zero == '0' ? 0 : zero;
	}

	/** The name shown in the title of message boxes. */
	public String getApplicationName()
	{
		return "Gridcalc";
	}

	/** Extended locale info (month and day names) for this context's locales. */
	public DateFormatInfo getExtendedLocaleInfo()
	{
		return ChartPainter.getExtendedLocaleInfo(this, m_lcidFormat, m_lcidUI);
	}

	/** The string comparator of this context's locales. */
	public StringComparator getStringComparator()
	{
		return ChartPainter.getStringComparator(this);
	}

	/**
	 * Appends the number as a formula writes it, in general format: up to 15 significant digits,
	 * no thousands separators, the decimal separator given, and an exponent (1E+20, 1E-12) for
	 * numbers of 1E+15 and up or below 1E-9.
	 */
	public void append(double number, TextBuffer buffer, CharToken decimalSeparator)
	{
		// NaN and infinities have no number text and are written as the error #NUM!.
		if (Double.isNaN(number) || Double.isInfinite(number))
		{
			buffer.append("#NUM!");
			return;
		}
		// new BigDecimal(double) takes the exact binary value; rounding to 15 significant digits
		// makes 0.1 write as "0.1" instead of its long binary expansion.
		java.math.BigDecimal d = new java.math.BigDecimal(number).round(new java.math.MathContext(15)).stripTrailingZeros();
		double a = Math.abs(number);
		String text;
		// Zero is caught first; otherwise it would fall in the below-1E-9 branch, and -0.0 would
		// write with a sign.
		if (a == 0.0)
			text = "0";
		else if (a >= 1E15 || a < 1E-9)
		{
			// For example, 1234567890123456 rounds to unscaled 123456789012346 with scale -1, so
			// the exponent is 15 - 1 - (-1) = 15, giving "1.23456789012346E+15".
			String digits = d.unscaledValue().abs().toString();
			int exponent = digits.length() - 1 - d.scale();
			StringBuffer sb = new StringBuffer();
			if (number < 0)
				sb.append('-');
			sb.append(digits.charAt(0));
			if (digits.length() > 1)
				sb.append('.').append(digits.substring(1));
			sb.append('E').append(exponent < 0 ? '-' : '+');
			int e = Math.abs(exponent);
			if (e < 10)
				sb.append('0');
			sb.append(e);
			text = sb.toString();
		}
		else
			text = d.toPlainString();
		// Only '.' is replaced, so 'E' and the exponent sign stay as they are; a null separator
		// keeps '.'.
		char sep = decimalSeparator != null ? decimalSeparator.m_ch : '.';
		buffer.append(sep == '.' ? text : text.replace('.', sep));
	}

	/** Returns a parser over the text, taken from this context's pool; give it back with release. */
	public IntField getStringParser(String text)
	{
		// Each pooled parser holds this context's weight table, so it must be released only to the
		// context it came from.
		IntField parser = takeParser();
		parser.init(text);
		return parser;
	}

	public IntField getStringParser(TextBuffer text)
	{
		IntField parser = takeParser();
		parser.init(text);
		return parser;
	}

	/** Puts a parser from getStringParser back into the pool. */
	public void release(IntField parser)
	{
		synchronized (m_parsers)
		{
			m_parsers.add(parser);
		}
	}

	private IntField takeParser()
	{
		synchronized (m_parsers)
		{
			if (!m_parsers.isEmpty())
				return (IntField) m_parsers.remove(m_parsers.size() - 1);
		}
		// An empty pool makes a new parser, outside the pool lock.
		return new IntField(this);
	}

	/** Compares two strings ignoring case, by this context's collation; null equals only null. */
	public boolean equalsIgnoreCase(String a, String b)
	{
		if (a == null || b == null)
			return a == b;
		return getStringComparator().compare(a.toCharArray(), a.length(), b.toCharArray(), b.length(), true) == 0;
	}

	private static ArrayList lockedList()
	{
		// Made per thread on first use and kept, even when empty, after the last release.
		ArrayList locked = (ArrayList) s_locked.get();
		if (locked == null)
		{
			locked = new ArrayList();
			s_locked.set(locked);
		}
		return locked;
	}

	/** An event about a context; notify hands it to one {@link ReleaseListener}. */
	public static abstract class Event extends java.util.EventObject
	{
		public Event(LocaleContext source)
		{
			super(source);
		}

		protected abstract void notify(ReleaseListener listener);
	}
}
