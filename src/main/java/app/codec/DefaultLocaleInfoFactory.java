package app.codec;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

/**
 * The locale info factory installed by default: builds locale formats, date info, string
 * comparators and text converters from the JDK's locale services and charsets.
 */
public class DefaultLocaleInfoFactory implements ChartPainter.LocaleInfoFactory
{
	/** Windows code pages looked for among the JDK's charsets. */
	private static final short[] s_knownCodePages = {
		874, 932, 936, 949, 950, 1200, 1250, 1251, 1252, 1253, 1254, 1255, 1256, 1257, 1258, 1361, (short) 65001
	};

	/** Locale objects built so far, shared by all contexts. */
	private final FormatList m_cache = new FormatList(8);
	/** The default locale ID, 0 until first asked. */
	private int m_nDefault;

	/**
	 * Returns the JDK locale of a locale ID: its language and country letters; internal, file and
	 * init locales are en-US, and other locale kinds the JVM's default locale.
	 */
	public static Locale toLocale(int localeID)
	{
		// A locale ID of 0 stands for the default and is resolved through ChartPainter before any
		// bits are read.
		if (localeID == 0)
			localeID = ChartPainter.getDefault();
		// Internal, file and init locales are tested first, so they map to en-US whatever their
		// language bits hold.
		if (ChartPainter.isAnyInternalLocale(localeID))
			return Locale.US;
		int language = localeID & ChartPainter.iDLanguageMask;
		// An ID that is not a known regional locale, or that has no language bits, takes the JVM's
		// format locale.
		if (!ChartPainter.isKnownRegionalLocale(localeID) || language == 0)
			return Locale.getDefault(Locale.Category.FORMAT);
		// Each letter is stored as its 1-based place in the alphabet, the first letter 5 bits
		// higher: a first field of 5 and a second of 14 give "en".
		String lang = "" + (char) (((language & ChartPainter.iDLanguage1stChar) >> 5) + 'a' - 1)
			+ (char) ((language & ChartPainter.iDLanguage2ndChar) + 'a' - 1);
		// With the iDCountry3rdChar bit set no country is taken, though one may still be supplied
		// below.
		String country = (localeID & ChartPainter.iDCountry3rdChar) != 0 ? "" : ChartPainter.getCountry(localeID);
		if (country.length() == 0)
		{
			// A language-only ID for these two variants gets the country the JDK needs to pick
			// them.
			if (language == ChartPainter.iDLanguagePortugueseBrazil)
				country = "BR";
			else if (language == ChartPainter.iDLanguageChineseTraditional)
				country = "TW";
		}
		return new Locale(lang, country);
	}

	/** The locale ID of the JVM's default format locale. */
	public synchronized int getDefault()
	{
		// Worked out once under the instance lock; 0 marks a value not yet asked for.
		if (m_nDefault == 0)
		{
			Locale locale = Locale.getDefault(Locale.Category.FORMAT);
			String lang = locale.getLanguage();
			// toLocale reads back exactly two letters, so any other language code becomes "en".
			if (!isLetters(lang, 2))
				lang = "en";
			String country = locale.getCountry();
			// An empty or numeric region such as "419" leaves the ID without a country.
			if (!isLetters(country, 2))
				country = null;
			m_nDefault = ChartPainter.makeLocaleID(lang, country, (short) 0);
		}
		return m_nDefault;
	}

	/**
	 * True only for exactly length ASCII letters in either case; null is false.
	 */
	private static boolean isLetters(String s, int length)
	{
		if (s == null || s.length() != length)
			return false;
		for (int i = 0; i < length; i++)
		{
			char c = Character.toLowerCase(s.charAt(i));
			if (c < 'a' || c > 'z')
				return false;
		}
		return true;
	}

	public TextConverter getTextConverter(short codePage)
	{
		DefaultCodePageConverter converter = new DefaultCodePageConverter();
		// An unsupported page falls back to 1252. Pages above 32767 arrive wrapped as shorts, so
		// 65001 is -535.
		converter.setCodePage(converter.isSupportedCodePage(codePage) ? codePage : (short) 1252);
		return converter;
	}

	/** The known Windows code pages the JDK has a charset for. */
	public short[] getInstalledCodePages()
	{
		short[] found = new short[s_knownCodePages.length];
		int n = 0;
		for (int i = 0; i < s_knownCodePages.length; i++)
			if (DefaultCodePageConverter.charsetFor(s_knownCodePages[i]) != null)
				found[n++] = s_knownCodePages[i];
		short[] result = new short[n];
		System.arraycopy(found, 0, result, 0, n);
		return result;
	}

	public StringComparator getStringComparator(LocaleContext context, int formatLocale, int uiLocale)
	{
		return (StringComparator) getLocaleObject(context, StringComparator.getObjType(), formatLocale, uiLocale);
	}

	public LocaleFormat getBasicLocaleInfo(LocaleContext context, int formatLocale, int uiLocale)
	{
		return (LocaleFormat) getLocaleObject(context, LocaleFormat.getObjType(), formatLocale, uiLocale);
	}

	public DateFormatInfo getExtendedLocaleInfo(LocaleContext context, int formatLocale, int uiLocale)
	{
		return (DateFormatInfo) getLocaleObject(context, DateFormatInfo.getObjType(), formatLocale, uiLocale);
	}

	/**
	 * Looks in the context, then in the shared cache, and builds the object on a miss; what is
	 * found or built is registered with the context. A locale ID of 0 is the default locale.
	 */
	private CachedLocaleObject getLocaleObject(LocaleContext context, int objType, int formatLocale, int uiLocale)
	{
		// Resolving 0 first lets a default request share cache entries with the explicit default
		// ID.
		if (formatLocale == 0)
			formatLocale = getDefault();
		if (uiLocale == 0)
			uiLocale = getDefault();
		CachedLocaleObject obj = context != null ? context.getLocaleObj(objType, formatLocale, uiLocale) : null;
		if (obj != null)
			return obj;
		// Lookup and build run under one lock, so each key is built once per factory, and other
		// threads wait on a slow build.
		synchronized (m_cache)
		{
			obj = m_cache.get(objType, formatLocale, uiLocale);
			if (obj == null)
			{
				obj = create(context, objType, formatLocale, uiLocale);
				m_cache.add(obj);
			}
		}
		// Whether found or built, the object is added to the context, so its next lookup stops
		// there.
		if (context != null)
			context.addLocaleObj(obj);
		return obj;
	}

	private CachedLocaleObject create(LocaleContext context, int objType, int formatLocale, int uiLocale)
	{
		Locale locale = toLocale(formatLocale);
		// A comparator needs only the JDK locale, so no weight table is fetched for it.
		if (objType == StringComparator.getObjType())
			return new StringComparator(formatLocale, uiLocale, locale);
		WeightTable wt = WeightTable.getWeightTable(context, uiLocale);
		if (objType == DateFormatInfo.getObjType())
		{
			// The LocaleFormat fields are filled before the date fields, and initDateFormatInfo
			// ends with initValueFormats.
			DateFormatInfo info = new DateFormatInfo(formatLocale, uiLocale);
			initLocaleFormat(info, wt, locale);
			initDateFormatInfo(info, wt, locale);
			return info;
		}
		LocaleFormat format = new LocaleFormat(formatLocale, uiLocale);
		initLocaleFormat(format, wt, locale);
		return format;
	}

	/** Fills separators, currency and sign placement, date order and AM/PM from the JDK. */
	static void initLocaleFormat(LocaleFormat lf, WeightTable wt, Locale locale)
	{
		DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(locale);
		char decimal = dfs.getDecimalSeparator();
		lf.m_ctDecimalSeparator = new CharToken(wt, decimal);
		lf.m_ctThousandsSeparator = new CharToken(wt, dfs.getGroupingSeparator());
		String symbol = dfs.getCurrencySymbol();
		lf.m_stCurrencySymbol = new WeightedString(wt, symbol);
		Currency currency = dfs.getCurrency();
		// Pseudo-currencies report -1 fraction digits; those, and a missing currency, default to
		// 2.
		lf.m_nCurrencyDecimalPlaces = currency != null && currency.getDefaultFractionDigits() >= 0 ? currency.getDefaultFractionDigits() : 2;

		// currency and sign placement, from the JDK's currency format
		lf.m_currencySymbolOnRight = new boolean[2];
		lf.m_currencySymbolSeparated = new boolean[2];
		NumberFormat nf = NumberFormat.getCurrencyInstance(locale);
		if (nf instanceof DecimalFormat)
		{
			DecimalFormat df = (DecimalFormat) nf;
			char minus = dfs.getMinusSign();
			placeCurrency(lf, 0, df.getPositivePrefix(), df.getPositiveSuffix(), symbol);
			String negPrefix = df.getNegativePrefix();
			String negSuffix = df.getNegativeSuffix();
			placeCurrency(lf, 1, negPrefix, negSuffix, symbol);
			lf.m_bNegativeParentheses = negPrefix.indexOf('(') >= 0;
			// The sign counts as on the right only when the minus is in the suffix and not the
			// prefix; parentheses rule this out.
			lf.m_bNegativeOnRight = !lf.m_bNegativeParentheses && negPrefix.indexOf(minus) < 0 && negSuffix.indexOf(minus) >= 0;
			// Asked only when sign and symbol share a side: prefix "$-" puts the symbol outside,
			// "-$" inside, and suffix "-€" outside.
			if (lf.m_bNegativeOnRight == lf.m_currencySymbolOnRight[1] && !lf.m_bNegativeParentheses && symbol.length() > 0)
			{
				// sign and symbol on the same side: is the symbol the farther from the number?
				lf.m_bCurrencySymbolOutsideNegative = lf.m_bNegativeOnRight
					? negSuffix.indexOf(symbol) > negSuffix.indexOf(minus)
					: negPrefix.indexOf(symbol) >= 0 && negPrefix.indexOf(symbol) < negPrefix.indexOf(minus);
			}
		}
		NumberFormat pf = NumberFormat.getPercentInstance(locale);
		if (pf instanceof DecimalFormat)
		{
			String pattern = ((DecimalFormat) pf).toPattern();
			int i = pattern.indexOf('%');
			// isSpaceChar also matches the no-break space many locales use, so "#,##0 %" counts as
			// separated.
			lf.m_bPercentSignSeparated = i > 0 && Character.isSpaceChar(pattern.charAt(i - 1))
				|| i >= 0 && i + 1 < pattern.length() && Character.isSpaceChar(pattern.charAt(i + 1));
		}

		// date and time
		String datePattern = datePattern(locale);
		char[] dateSeps = separators(datePattern);
		// With no separator found '/' is used; a second separator that differs from the first is
		// flagged as a mismatch.
		char dateSep = dateSeps.length > 0 ? dateSeps[0] : '/';
		lf.m_ctDateSeparator = new CharToken(wt, dateSep);
		lf.m_bDateSeparatorMismatch = dateSeps.length > 1 && dateSeps[1] != dateSep;
		int y = unquoted(datePattern).indexOf('y');
		int m = unquoted(datePattern).indexOf('M');
		int d = unquoted(datePattern).indexOf('d');
		// 2 for year first, 1 for day before month, else 0: "y-MM-dd" gives 2, "dd/MM/y" 1 and
		// "M/d/yy" 0. Quoted literals are ignored.
		lf.m_eDateOrder = (short) (y >= 0 && y < m && y < d ? 2 : d >= 0 && d < m ? 1 : 0);
		char[] timeSeps = separators(timePattern(locale));
		lf.m_ctTimeSeparator = new CharToken(wt, timeSeps.length > 0 ? timeSeps[0] : ':');
		String[] ampm = DateFormatSymbols.getInstance(locale).getAmPmStrings();
		lf.m_stAM = new WeightedString(wt, ampm[0]);
		lf.m_stPM = new WeightedString(wt, ampm[1]);
		lf.m_stAMPM = new WeightedString(wt, ampm[0] + "/" + ampm[1]);

		// escapes and separators of lists, arrays and fill lists
		lf.m_ctUserEscape = new CharToken(wt, '\\');
		// List and array column separators avoid the decimal separator, so where the decimal is a
		// comma "1,5;2" reads as two items.
		char listSep = decimal == ',' ? ';' : ',';
		lf.m_ctListSeparator = new CharToken(wt, listSep);
		// Only the first slot is written; the array itself comes with the LocaleFormat.
		lf.m_listSepAsArray[0] = listSep;
		lf.m_ctAutoFillSeparator = new CharToken(wt, listSep);
		lf.m_ctArrayColSeparator = new CharToken(wt, decimal == ',' ? '.' : ',');
		lf.m_ctArrayRowSeparator = new CharToken(wt, ';');

		// letter paper and inches only where they are the norm
		String country = locale.getCountry();
		// An empty country counts as metric with A4 paper.
		lf.m_bMetric = !("US".equals(country) || "LR".equals(country) || "MM".equals(country));
		lf.m_bA4Paper = !("US".equals(country) || "CA".equals(country) || "MX".equals(country) || "PH".equals(country)
			|| "CL".equals(country) || "CO".equals(country) || "VE".equals(country));
	}

	/** Sets where the currency symbol stands in one section, and whether a space parts it. */
	private static void placeCurrency(LocaleFormat lf, int section, String prefix, String suffix, String symbol)
	{
		// An empty symbol leaves both flags false for the section.
		if (symbol.length() == 0)
			return;
		// The suffix is searched first, so a symbol found in both counts as on the right.
		int i = suffix.indexOf(symbol);
		if (i >= 0)
		{
			lf.m_currencySymbolOnRight[section] = true;
			lf.m_currencySymbolSeparated[section] = i > 0 && Character.isSpaceChar(suffix.charAt(i - 1));
		}
		else
		{
			i = prefix.indexOf(symbol);
			int end = i + symbol.length();
			// Separated needs a space char right after the symbol in the prefix: "$ " is, "$" is
			// not, and a symbol not found never is.
			lf.m_currencySymbolSeparated[section] = i >= 0 && end < prefix.length() && Character.isSpaceChar(prefix.charAt(end));
		}
	}

	/** Fills month and day names, date field digits and the AM/PM placement from the JDK. */
	static void initDateFormatInfo(DateFormatInfo info, WeightTable wt, Locale locale)
	{
		DateFormatSymbols dfs = DateFormatSymbols.getInstance(locale);
		// getMonths has 13 entries; the last one, empty for the Gregorian calendar, is dropped.
		info.m_longMonthNames = names(wt, dfs.getMonths(), 0, 12);
		info.m_shortMonthNames = names(wt, dfs.getShortMonths(), 0, 12);
		// getWeekdays() starts at index 1 with Sunday, as day numbers do here
		info.m_longDayNames = names(wt, dfs.getWeekdays(), 1, 7);
		info.m_shortDayNames = names(wt, dfs.getShortWeekdays(), 1, 7);
		info.m_altLongDayNames = new WeightedString[7];
		info.m_altShortDayNames = new WeightedString[7];
		// Standalone forms can differ from the format forms above in inflected languages;
		// SUNDAY.plus wraps, so index 0 is Sunday through 6 Saturday.
		for (int i = 0; i < 7; i++)
		{
			DayOfWeek day = DayOfWeek.SUNDAY.plus(i);
			info.m_altLongDayNames[i] = new WeightedString(wt, day.getDisplayName(TextStyle.FULL_STANDALONE, locale));
			info.m_altShortDayNames[i] = new WeightedString(wt, day.getDisplayName(TextStyle.SHORT_STANDALONE, locale));
		}

		String date = unquoted(datePattern(locale));
		// Letter counts are capped at 2, so "MMM" counts as two month digits; a field missing from
		// the pattern gives 0.
		info.m_nMonthDigits = Math.min(count(date, 'M'), 2);
		info.m_nDayDigits = Math.min(count(date, 'd'), 2);
		// Only exactly two y letters mean two year digits; "y" and "yyyy" both give 4.
		info.m_nYearDigits = count(date, 'y') == 2 ? 2 : 4;
		String time = unquoted(timePattern(locale));
		// Counts every hour letter in the pattern, clamped to 1..2: "H:mm" gives 1, "HH:mm" 2, and
		// a pattern with no hour 1.
		int hours = Math.max(Math.max(count(time, 'h'), count(time, 'H')), Math.max(count(time, 'k'), count(time, 'K')));
		info.m_nHourDigits = Math.min(Math.max(hours, 1), 2);
		int a = time.indexOf('a');
		info.m_bWantAMPM = a >= 0;
		// AM/PM is on the left when 'a' comes before the first hour letter: "a h:mm" is left,
		// "h:mm a" is not.
		info.m_bLeftAMPM = a >= 0 && a < firstHour(time);
		info.initValueFormats();
	}

	private static WeightedString[] names(WeightTable wt, String[] names, int from, int count)
	{
		// names must hold from + count entries, or this throws.
		WeightedString[] result = new WeightedString[count];
		for (int i = 0; i < count; i++)
			result[i] = new WeightedString(wt, names[from + i]);
		return result;
	}

	private static String datePattern(Locale locale)
	{
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, locale);
		return df instanceof SimpleDateFormat ? ((SimpleDateFormat) df).toPattern() : "M/d/yy";
	}

	private static String timePattern(Locale locale)
	{
		DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
		return df instanceof SimpleDateFormat ? ((SimpleDateFormat) df).toPattern() : "h:mm a";
	}

	/** The pattern without its quoted literals. */
	private static String unquoted(String pattern)
	{
		StringBuilder sb = new StringBuilder();
		boolean quoted = false;
		// A quote toggles quoting, and a doubled quote toggles twice and is dropped: "d 'de' MMMM"
		// gives "d  MMMM".
		for (int i = 0; i < pattern.length(); i++)
		{
			char c = pattern.charAt(i);
			if (c == '\'')
				quoted = !quoted;
			else if (!quoted)
				sb.append(c);
		}
		return sb.toString();
	}

	/** The first char of each run of non-letters between two fields of a date or time pattern. */
	private static char[] separators(String pattern)
	{
		String p = unquoted(pattern);
		StringBuilder seps = new StringBuilder();
		boolean inField = false;
		boolean sepTaken = false;
		// Leading non-letters and whitespace are never taken, and only the first char of each run
		// counts: "dd/MM/yyyy" gives "//", "h:mm a" gives ":".
		for (int i = 0; i < p.length(); i++)
		{
			char c = p.charAt(i);
			if (Character.isLetter(c))
			{
				inField = true;
				sepTaken = false;
			}
			else if (inField && !sepTaken && !Character.isWhitespace(c) && hasFieldAfter(p, i))
			{
				seps.append(c);
				sepTaken = true;
			}
		}
		return seps.toString().toCharArray();
	}

	private static boolean hasFieldAfter(String p, int i)
	{
		// 'a' is not a field here, so the gap before an AM/PM marker is not a separator.
		for (int j = i + 1; j < p.length(); j++)
			if (Character.isLetter(p.charAt(j)) && p.charAt(j) != 'a')
				return true;
		return false;
	}

	private static int count(String p, char c)
	{
		int n = 0;
		for (int i = 0; i < p.length(); i++)
			if (p.charAt(i) == c)
				n++;
		return n;
	}

	private static int firstHour(String p)
	{
		for (int i = 0; i < p.length(); i++)
			if ("hHkK".indexOf(p.charAt(i)) >= 0)
				return i;
		// With no hour letter the length is returned, so any 'a' counts as on the left.
		return p.length();
	}

	/** The JDK's logical fonts need no per-locale scaling. */
	public double getFontScale(int uiLocale)
	{
		return 1.0;
	}

	public String getUIFont(int uiLocale)
	{
		return Font.DIALOG;
	}

	public String getDocFontSerif(int locale)
	{
		return Font.SERIF;
	}

	public String getDocFontSansSerif(int locale)
	{
		return Font.SANS_SERIF;
	}

	public String[] getUIFontList(int uiLocale)
	{
		return fontList(Font.DIALOG, uiLocale);
	}

	public String[] getDocFontListSerif(int locale)
	{
		return fontList(Font.SERIF, locale);
	}

	public String[] getDocFontListSansSerif(int locale)
	{
		return fontList(Font.SANS_SERIF, locale);
	}

	/** The logical font first, then the families installed, named for the locale. */
	private static String[] fontList(String logical, int locale)
	{
		ArrayList list = new ArrayList();
		// The logical font comes first and is skipped among the families, so it is listed only
		// once.
		list.add(logical);
		String[] families = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(toLocale(locale));
		for (int i = 0; i < families.length; i++)
			if (!families[i].equals(logical))
				list.add(families[i]);
		return (String[]) list.toArray(new String[list.size()]);
	}
}
