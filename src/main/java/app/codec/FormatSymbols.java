/*
 * Builds, for each pair of format and UI locale IDs, the tokens recognised in number and date
 * format strings: placeholder characters, date and time letters, colour names, comparison
 * operators and the section separator. When the UI locale passes
 * ChartPainter.isKnownRegionalLocale, each token is read from a ResourceSet; if that check fails
 * or anything in that path throws, built-in default characters and English names are used.
 * buildSpecialChars then gathers the tokens into two TextBuffers, one for general formats and one
 * that adds date and time characters. getFormatSymbols looks in the LocaleContext first and then
 * in a shared cache, building a new instance only when both miss.
 */
package app.codec;

import resources.ResourceSet;

public class FormatSymbols extends CachedLocaleObject
{
	/**
	 * Characters treated as special in any format section, filled by buildSpecialChars.
	 */
	public TextBuffer m_cbSpecialChars;
	/**
	 * The special characters extended with date, time and calendar tokens.
	 */
	public TextBuffer m_cbSpecialCharsDateTime;
	public CharToken m_ctDigit;
	public CharToken m_ctDigitIfNeeded;
	public CharToken m_ctDigitOrSpace;
	public CharToken m_ctScientific;
	public CharToken m_ctPercent;
	public CharToken m_ctFraction;
	public CharToken m_ctString;
	public CharToken m_ctText;
	public CharToken m_ctFill;
	public CharToken m_ctSkip;
	public CharToken m_ctLBracket;
	public CharToken m_ctRBracket;
	public CharToken m_ctYear;
	public CharToken m_ctMonth;
	public CharToken m_ctDay;
	public CharToken m_ctHour;
	public CharToken m_ctMinute;
	public CharToken m_ctSecond;
	public CharToken m_ctEraName;
	public CharToken m_ctEraYear;
	public CharToken m_ctFarEastDay;
	public CharToken m_ctThaiMonth;
	public CharToken m_ctThaiDay;
	public CharToken m_ctThaiYear;
	public CharToken m_ctThaiHour;
	public CharToken m_ctThaiMinute;
	public CharToken m_ctThaiSecond;
	public CharToken m_ctBhuddistYear;
	public CharToken m_ctThaiDigits;
	public WeightedString m_stGeneral;
	/**
	 * In the defaults, eight colour names followed by the generic "Color" entry.
	 */
	public WeightedString[] m_colors = new WeightedString[9];
	/**
	 * The two-character operators sit at indices 0 to 2, ahead of the single-character '<', '='
	 * and '>'.
	 */
	public WeightedString[] m_formatOps = new WeightedString[6];
	public CharToken m_ctSeparator;
	public WeightedString m_stEnglishAMPM;
	public WeightedString m_stEnglishAP;
	/**
	 * Key that identifies FormatSymbols among the objects a LocaleContext caches.
	 */
	private static int localeKey = allocateId();
	/**
	 * Cache shared across all contexts; every access below happens while synchronized on it.
	 */
	private static FormatList symbolCache = new FormatList(4);
	/**
	 * Reads fields set by the constructor, so every token field and m_stGeneral must be assigned
	 * before this runs. For multi-character strings such as m_stGeneral, the AM/PM strings and the
	 * currency symbol, only the first character is added.
	 */
	protected void buildSpecialChars( LocaleFormat _lf )
	{
		m_cbSpecialChars = new TextBuffer();
		m_cbSpecialChars.append( m_ctLBracket );
		m_cbSpecialChars.append( m_ctString );
		m_cbSpecialChars.append( m_ctFill );
		m_cbSpecialChars.append( m_ctSkip );
		m_cbSpecialChars.append( _lf.m_ctUserEscape );
		m_cbSpecialChars.append( m_stGeneral.m_chars[0] );
		m_cbSpecialChars.append( m_ctSeparator );
		// The date-time buffer is created from m_cbSpecialChars at this point, before the numeric
		// placeholders further down are appended to the general set.
		m_cbSpecialCharsDateTime = new TextBuffer( m_cbSpecialChars );
		m_cbSpecialCharsDateTime.append( _lf.m_ctDateSeparator );
		m_cbSpecialCharsDateTime.append( _lf.m_ctTimeSeparator );
		m_cbSpecialCharsDateTime.append( _lf.m_stAMPM.m_chars[0] );
		m_cbSpecialCharsDateTime.append( m_stEnglishAMPM.m_chars[0] );
		m_cbSpecialCharsDateTime.append( m_ctHour );
		m_cbSpecialCharsDateTime.append( m_ctMinute );
		m_cbSpecialCharsDateTime.append( m_ctSecond );
		m_cbSpecialCharsDateTime.append( m_ctYear );
		m_cbSpecialCharsDateTime.append( m_ctMonth );
		m_cbSpecialCharsDateTime.append( m_ctDay );
		
		if ( m_ctEraName.m_ch != '\uFFFD' )
			m_cbSpecialCharsDateTime.append( m_ctEraName );
		if ( m_ctEraYear.m_ch != '\uFFFD' )
			m_cbSpecialCharsDateTime.append( m_ctEraYear );
		if ( m_ctFarEastDay.m_ch != '\uFFFD' )
			m_cbSpecialCharsDateTime.append( m_ctFarEastDay );
		if ( m_ctThaiMonth.m_ch != '\uFFFD' )
			m_cbSpecialCharsDateTime.append( m_ctThaiMonth );
		if ( m_ctThaiDay.m_ch != '\uFFFD' )
			m_cbSpecialCharsDateTime.append( m_ctThaiDay );
		if ( m_ctThaiYear.m_ch != '\uFFFD' )
			m_cbSpecialCharsDateTime.append( m_ctThaiYear );
		if ( m_ctThaiHour.m_ch != '\uFFFD' )
			m_cbSpecialCharsDateTime.append( m_ctThaiHour );
		if ( m_ctThaiMinute.m_ch != '\uFFFD' )
			m_cbSpecialCharsDateTime.append( m_ctThaiMinute );
		if ( m_ctThaiSecond.m_ch != '\uFFFD' )
			m_cbSpecialCharsDateTime.append( m_ctThaiSecond );
		if ( m_ctBhuddistYear.m_ch != '\uFFFD' )
			m_cbSpecialCharsDateTime.append( m_ctBhuddistYear );
		// Numeric placeholders and the locale's decimal, thousands and currency characters are
		// added to the general set only.
		m_cbSpecialChars.append( m_ctDigit );
		m_cbSpecialChars.append( m_ctDigitIfNeeded );
		m_cbSpecialChars.append( m_ctDigitOrSpace );
		m_cbSpecialChars.append( m_ctPercent );
		m_cbSpecialChars.append( m_ctScientific );
		m_cbSpecialChars.append( m_ctFraction );
		m_cbSpecialChars.append( m_ctText );
		m_cbSpecialChars.append( _lf.m_ctDecimalSeparator );
		m_cbSpecialChars.append( _lf.m_ctThousandsSeparator );
		m_cbSpecialChars.append( _lf.m_stCurrencySymbol.m_chars[0] );
		if ( m_ctThaiDigits.m_ch != '\uFFFD' )
			m_cbSpecialCharsDateTime.append( m_ctThaiDigits );
	}
	protected FormatSymbols( LocaleContext lc, LocaleFormat _lf )
	{
		super( localeKey, _lf.m_lcidFormat, _lf.m_lcidUI );
		// The operators and English AM/PM strings are set before the resource branch for every
		// locale, so the fallback below never needs to reassign them.
		m_formatOps[0] = new WeightedString( lc, "<=" );
		m_formatOps[1] = new WeightedString( lc, ">=" );
		m_formatOps[2] = new WeightedString( lc, "<>" );
		m_formatOps[3] = new WeightedString( lc, "<" );
		m_formatOps[4] = new WeightedString( lc, "=" );
		m_formatOps[5] = new WeightedString( lc, ">" );

		m_stEnglishAMPM = new WeightedString( lc, "AM/PM" );
		m_stEnglishAP = new WeightedString( lc, "A/P" );
		// Resource lookup is tried only for locales this check accepts; all others go straight to
		// the defaults.
		if ( ChartPainter.isKnownRegionalLocale( _lf.m_lcidUI ) )
		{
			try
			{
				ResourceSet rsrc = ResourceSet.getResources( lc, _lf.m_lcidUI );
				m_ctDigit = rsrc.getCharToken( lc, 1073741827 );
				m_ctDigitIfNeeded = rsrc.getCharToken( lc, 1073741828 );
				m_ctDigitOrSpace = rsrc.getCharToken( lc, 1073741829 );
				m_ctScientific = rsrc.getCharToken(lc, 1073741830 );
				m_ctPercent = rsrc.getCharToken( lc, 1073741831 );
				m_ctFraction = rsrc.getCharToken( lc, 1073741832 );
				m_ctString = rsrc.getCharToken( lc, 1073741834 );
				m_ctText = rsrc.getCharToken( lc, 1073741835 );
				m_ctFill = rsrc.getCharToken( lc, 1073741836 );
				m_ctSkip = rsrc.getCharToken( lc, 1073741837 );
				m_ctLBracket = rsrc.getCharToken( lc, 1073741838 );
				m_ctRBracket = rsrc.getCharToken( lc, 1073741839 );
				m_ctYear = rsrc.getCharToken( lc, 1073741840 );
				m_ctMonth = rsrc.getCharToken( lc, 1073741841 );
				m_ctDay = rsrc.getCharToken( lc, 1073741842 );
				m_ctHour = rsrc.getCharToken( lc, 1073741843 );
				m_ctMinute = rsrc.getCharToken( lc, 1073741844 );
				m_ctSecond = rsrc.getCharToken( lc, 1073741845 );
				m_ctEraName = rsrc.getCharToken( lc, 1073741846 );
				m_ctEraYear = rsrc.getCharToken( lc, 1073741847 );
				m_ctFarEastDay = rsrc.getCharToken( lc, 1073741848 );
				m_ctThaiMonth = rsrc.getCharToken( lc, 1073741851 );
				m_ctThaiDay = rsrc.getCharToken( lc, 1073741852 );
				m_ctThaiYear = rsrc.getCharToken( lc, 1073741853 );
				m_ctThaiHour = rsrc.getCharToken( lc, 1073741854 );
				m_ctThaiMinute = rsrc.getCharToken( lc, 1073741855 );
				m_ctThaiSecond = rsrc.getCharToken( lc, 1073741856 );
				m_ctBhuddistYear = rsrc.getCharToken( lc, 1073741850 );
				m_ctThaiDigits = rsrc.getCharToken( lc, 1073741849 );
				m_stGeneral = rsrc.getStringToken( lc, 1073741859 );
				m_colors[0] = rsrc.getStringToken( lc, 1073741860 );
				m_colors[1] = rsrc.getStringToken( lc, 1073741861 );
				m_colors[2] = rsrc.getStringToken( lc, 1073741862 );
				m_colors[3] = rsrc.getStringToken( lc, 1073741863 );
				m_colors[4] = rsrc.getStringToken( lc, 1073741864 );
				m_colors[5] = rsrc.getStringToken( lc, 1073741865 );
				m_colors[6] = rsrc.getStringToken( lc, 1073741866 );
				m_colors[7] = rsrc.getStringToken( lc, 1073741867 );
				m_colors[8] = rsrc.getStringToken( lc, 1073741868 );
				m_ctSeparator = rsrc.getCharToken( lc, 1073741869 );
				buildSpecialChars( _lf );
				// On success the default assignments below are skipped entirely.
				return;
			}
			catch ( Throwable t )
			{
			}
		}
		// Reached when the locale check fails or anything in the resource branch throws, including
		// buildSpecialChars. The defaults reassign every field the resource branch sets and
		// rebuild both buffers.
		m_ctDigit = new CharToken( lc, '0' );
		m_ctDigitIfNeeded = new CharToken( lc, '#' );
		m_ctDigitOrSpace = new CharToken( lc, '?' );
		m_ctScientific = new CharToken( lc, 'E' );
		m_ctPercent = new CharToken( lc, '%' );
		m_ctFraction = new CharToken( lc, '/' );
		m_ctString = new CharToken( lc, '"' );
		m_ctText = new CharToken( lc, '@' );
		m_ctFill = new CharToken( lc, '*' );
		m_ctSkip = new CharToken( lc, '_' );
		m_ctLBracket = new CharToken( lc, '[' );
		m_ctRBracket = new CharToken( lc, ']' );
		m_ctYear = new CharToken( lc, 'y' );
		m_ctMonth = new CharToken( lc, 'm' );
		m_ctDay = new CharToken( lc, 'd' );
		m_ctHour = new CharToken( lc, 'h' );
		// Month and minute both use 'm' here, so the two default tokens hold the same character.
		m_ctMinute = new CharToken( lc, 'm' );
		m_ctSecond = new CharToken( lc, 's' );
		m_ctEraName = new CharToken( lc, 'g' );
		m_ctEraYear = new CharToken( lc, 'e' );
		m_ctFarEastDay = new CharToken( lc, 'a' );
		m_ctThaiMonth = new CharToken( lc, '\u0e14' );
		m_ctThaiDay = new CharToken( lc, '\u0e27' );
		m_ctThaiYear = new CharToken( lc, '\u0e1b' );
		m_ctThaiHour = new CharToken( lc, '\u0e0a' );
		m_ctThaiMinute = new CharToken( lc, '\u0e19' );
		m_ctThaiSecond = new CharToken( lc, '\u0e17' );
		m_ctBhuddistYear = new CharToken( lc, 'b' );
		m_ctThaiDigits = new CharToken( lc, 't' );

		m_stGeneral = new WeightedString( lc, "General" );
		m_colors[0] = new WeightedString( lc, "Black" );
		m_colors[1] = new WeightedString( lc, "Blue" );
		m_colors[2] = new WeightedString( lc, "Cyan" );
		m_colors[3] = new WeightedString( lc, "Green" );
		m_colors[4] = new WeightedString( lc, "Magenta" );
		m_colors[5] = new WeightedString( lc, "Red" );
		m_colors[6] = new WeightedString( lc, "White" );
		m_colors[7] = new WeightedString( lc, "Yellow" );
		m_colors[8] = new WeightedString( lc, "Color" );
		m_ctSeparator = new CharToken( lc, ';' );
		buildSpecialChars( _lf );
	}
	/**
	 * Returns the instance already held by lc if there is one; otherwise it takes one from the
	 * shared cache or builds a new one, then registers it with lc.
	 */
	public static FormatSymbols getFormatSymbols( LocaleContext lc, LocaleFormat localeFormat )
	{
		CachedLocaleObject ret = null;
		// With a null context only the shared cache is consulted, and nothing is added to a
		// context afterwards.
		if ( lc != null )
			ret = lc.getLocaleObj( localeKey, localeFormat.m_lcidFormat, localeFormat.m_lcidUI );
		FormatSymbols symbols;
		if ( ret == null )
		{
			// Holding the lock across both the lookup and construction means concurrent first
			// requests for the same locale pair end up sharing one instance.
			synchronized( symbolCache )
			{
				ret = symbolCache.get( localeFormat.m_lcidFormat, localeFormat.m_lcidUI );
				if ( ret == null )
				{
					// this enters it into the long-lived cache
					symbols  = new FormatSymbols( lc, localeFormat );
					symbolCache.add( symbols );
				}
				else
				{
					// it's in the cache, but not in this context
					symbols = (FormatSymbols)ret;
				}

			}
			// The context is updated outside the lock, whether the instance was just built or
			// found in the shared cache.
			if ( lc != null )
				lc.addLocaleObj( symbols );
		}
		else
		{
			symbols = (FormatSymbols)ret;
		}
		return symbols;
	}
}
