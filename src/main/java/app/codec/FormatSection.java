package app.codec;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;

/**
 * One section of a number format code: its condition, its colour and the tokens that lay a value
 * out. A section is parsed from code text by the locale's format symbols, formats a value into a
 * TextResult and is written back as code text by unparse.
 * <p>
 * type: 0 general, 1 number, 2 currency, 3 date, 4 time, 5 percent, 6 fraction, 7 scientific,
 * 8 text, 9 empty (no placeholder read). conditionOp: 0 &lt;=, 1 &gt;=, 2 &lt;&gt;, 3 &lt;,
 * 4 =, 5 &gt; (the order of FormatSymbols.m_formatOps), 6 every number, 7 not yet decided.
 * colorCode: 0..7 the named colours of FormatSymbols.m_colors, 8 a palette colour colorValue.
 */
public class FormatSection
{
	// token kinds
	private static final int tLiteral = 0;
	private static final int tCurrency = 1;
	private static final int tLocaleCurrency = 2;
	private static final int tDigit = 3;
	private static final int tDecimal = 4;
	private static final int tGroup = 5;
	private static final int tScale = 6;
	private static final int tPercent = 7;
	private static final int tExponent = 8;
	private static final int tSlash = 9;
	private static final int tFraction = 10;
	private static final int tDenominator = 11;
	private static final int tText = 12;
	private static final int tGeneral = 13;
	private static final int tFill = 14;
	private static final int tSkip = 15;
	private static final int tYear = 16;
	private static final int tMonth = 17;
	private static final int tDay = 18;
	private static final int tHour = 19;
	private static final int tMinute = 20;
	private static final int tSecond = 21;
	private static final int tElapsed = 22;
	private static final int tSubSecond = 23;
	private static final int tAmPm = 24;
	private static final int tDayName = 25;
	private static final int tBuddhistYear = 26;
	private static final int tEraYear = 27;
	private static final int tDateSeparator = 28;
	private static final int tTimeSeparator = 29;

	// how a literal was written
	private static final int lRaw = 0;
	/**
	 * A literal keeps one of these in Token.ch, and unparse writes it back quoted, escaped or as
	 * it stands.
	 */
	private static final int lQuoted = 1;
	private static final int lEscaped = 2;

	// AM/PM variants
	private static final int aEnglish = 0;
	/**
	 * An AM/PM token keeps one of these in Token.ch; its text holds the marker as written.
	 */
	private static final int aShort = 1;
	private static final int aLocale = 2;

	/**
	 * One element of the layout. ch is the character the token stands for (the placeholder, the
	 * sign of an exponent, the unit of an elapsed time, the fill or skip character); count is the
	 * run length or the fixed denominator; text is literal or currency text.
	 */
	private static final class Token
	{
		int kind;
		char ch;
		int count;
		String text;

		Token( int kind, char ch, int count, String text )
		{
			this.kind = kind;
			this.ch = ch;
			this.count = count;
			this.text = text;
		}

		boolean isSame( Token other )
		{
			return kind == other.kind && ch == other.ch && count == other.count
				&& ( text == null ? other.text == null : text.equals( other.text ) );
		}

		boolean isDateTime()
		{
			// Relies on tYear through tEraYear being numbered as one block; tDateSeparator and
			// tTimeSeparator lie outside it, so a separator never counts as the nearest date or
			// time part.
			return kind >= tYear && kind <= tEraYear;
		}
	}

	public short type;
	public boolean hasDate;
	public boolean hasTime;
	public boolean hasColor;
	public int colorCode;
	public int colorValue;
	public boolean parens;
	public int conditionOp;
	public double conditionValue;
	/** Whether the condition was written in the code, so unparse writes it back. */
	private boolean m_bExplicitCondition;
	private ArrayList m_tokens = new ArrayList();

	public FormatSection()
	{
		clear();
	}

	/**
	 * Makes the section empty: type 9, no colour and an undecided condition.
	 */
	public void clear()
	{
		type = 9;
		hasDate = false;
		hasTime = false;
		hasColor = false;
		colorCode = 0;
		colorValue = 0;
		parens = false;
		// 7 matches no number until the caller or the code sets a condition.
		conditionOp = 7;
		conditionValue = 0.0;
		m_bExplicitCondition = false;
		m_tokens.clear();
	}

	public void copy( final FormatSection src )
	{
		type = src.type;
		hasDate = src.hasDate;
		hasTime = src.hasTime;
		hasColor = src.hasColor;
		colorCode = src.colorCode;
		colorValue = src.colorValue;
		parens = src.parens;
		conditionOp = src.conditionOp;
		conditionValue = src.conditionValue;
		m_bExplicitCondition = src.m_bExplicitCondition;
		m_tokens.clear();
		// Each token is copied, so the two sections share no Token object.
		for( int i = 0; i < src.m_tokens.size(); i++ )
		{
			final Token t = src.token( i );
			m_tokens.add( new Token( t.kind, t.ch, t.count, t.text ) );
		}
	}

	public boolean isSame( final FormatSection other )
	{
		// hasDate, hasTime and parens are left out; resolve derives them from the tokens, which
		// are compared below.
		if( type != other.type || hasColor != other.hasColor || colorCode != other.colorCode
			|| colorValue != other.colorValue || conditionOp != other.conditionOp
			|| conditionValue != other.conditionValue || m_bExplicitCondition != other.m_bExplicitCondition
			|| m_tokens.size() != other.m_tokens.size() )
		{
			return false;
		}
		for( int i = 0; i < m_tokens.size(); i++ )
		{
			if( !token( i ).isSame( other.token( i ) ) )
			{
				return false;
			}
		}
		return true;
	}

	private Token token( final int i )
	{
		return ( Token )m_tokens.get( i );
	}

	/**
	 * Whether a number falls under this section's condition. An undecided condition matches
	 * nothing; a value that is not a number never matches.
	 */
	public boolean matches( final CellValue value )
	{
		if( !value.isNumber() )
		{
			return false;
		}
		final double v = value.getNumber();
		// A NaN value fails every test but 2 (<>), which it passes.
		switch( conditionOp )
		{
			case 0:
				return v <= conditionValue;
			case 1:
				return v >= conditionValue;
			case 2:
				return v != conditionValue;
			case 3:
				return v < conditionValue;
			case 4:
				return v == conditionValue;
			case 5:
				return v > conditionValue;
			case 6:
				return true;
			default:
				return false;
		}
	}

	/**
	 * A section whose condition admits only negative numbers shows their magnitude; any other
	 * section writes a minus sign before a negative number.
	 */
	private boolean showsMinus()
	{
		// [<0] and [<=-1] show the magnitude alone; [<=0] and [<5] still write the minus sign.
		switch( conditionOp )
		{
			case 0:
			case 4:
				return conditionValue >= 0.0;
			case 3:
				return conditionValue > 0.0;
			default:
				return true;
		}
	}

	// ------------------------------------------------------------------ parse

	/**
	 * Reads one section, up to the section separator or the end of the input, which is left
	 * unread. Returns false on text that is not a format code; buf.m_nNext is then past the
	 * offending character. The condition set by the caller stays unless the code writes one.
	 */
	public boolean parse( final LocaleContext context, final IntField buf, final LocaleFormat ctx )
	{
		final FormatSymbols sym = FormatSymbols.getFormatSymbols( context, ctx );
		final short plus = buf.m_wt.getParseWeight( '+' );
		final short minus = buf.m_wt.getParseWeight( '-' );
		final short dollar = buf.m_wt.getParseWeight( '$' );
		// The condition is left as the caller set it; only a bracketed condition in the code
		// replaces it.
		type = 9;
		hasDate = hasTime = hasColor = parens = false;
		colorCode = colorValue = 0;
		m_tokens.clear();
		// The section separator ends the loop unread, so the caller can step past it and parse the
		// next section.
		while( !buf.atEnd() && !at( buf, sym.m_ctSeparator ) )
		{
			final short w = buf.m_weights[ buf.m_nNext ];
			final char c = buf.m_chars[ buf.m_nNext ];
			// Characters are compared by parse weight, not by char value. The order of these tests
			// matters: General and the AM/PM markers are matched as whole strings before the
			// single-letter placeholders, so their letters are not read one by one as date parts,
			// and an exponent character needs a sign right after it, or it falls through to the
			// later tests.
			if( w == sym.m_ctLBracket.m_nWeight )
			{
				buf.advance();
				if( !parseBracket( buf, sym, ctx, dollar ) )
				{
					return false;
				}
			}
			else if( w == sym.m_ctString.m_nWeight )
			{
				buf.advance();
				final StringBuffer text = new StringBuffer();
				for( ; ; )
				{
					if( buf.atEnd() )
					{
						// An unterminated quoted string is no format.
						return false;
					}
					if( at( buf, sym.m_ctString ) )
					{
						buf.advance();
						break;
					}
					text.append( buf.getNextChar() );
				}
				add( tLiteral, ( char )lQuoted, 0, text.toString() );
			}
			else if( w == ctx.m_ctUserEscape.m_nWeight || w == sym.m_ctFill.m_nWeight || w == sym.m_ctSkip.m_nWeight )
			{
				buf.advance();
				// An escape, fill or skip character needs a character after it; at the end of the
				// input the code is rejected.
				if( buf.atEnd() )
				{
					return false;
				}
				final char next = buf.getNextChar();
				if( w == ctx.m_ctUserEscape.m_nWeight )
				{
					add( tLiteral, ( char )lEscaped, 0, String.valueOf( next ) );
				}
				else
				{
					add( w == sym.m_ctFill.m_nWeight ? tFill : tSkip, next, 0, null );
				}
			}
			else if( clipString( buf, sym.m_stGeneral ) )
			{
				add( tGeneral, 'G', 0, null );
			}
			else if( w == sym.m_ctText.m_nWeight )
			{
				buf.advance();
				add( tText, '@', 0, null );
			}
			else if( clipAmPm( buf, sym.m_stEnglishAMPM, aEnglish ) || clipAmPm( buf, ctx.m_stAMPM, aLocale )
				|| clipAmPm( buf, sym.m_stEnglishAP, aShort ) )
			{
				// the token is added by clipAmPm
			}
			else if( w == sym.m_ctDigit.m_nWeight || w == sym.m_ctDigitIfNeeded.m_nWeight || w == sym.m_ctDigitOrSpace.m_nWeight )
			{
				buf.advance();
				add( tDigit, w == sym.m_ctDigit.m_nWeight ? '0' : w == sym.m_ctDigitIfNeeded.m_nWeight ? '#' : '?', 0, null );
			}
			else if( w == ctx.m_ctDecimalSeparator.m_nWeight )
			{
				buf.advance();
				final Token last = lastDateTime();
				// Digits right after the decimal separator that follows seconds (ss or [s]) are
				// fractions of a second; run takes them all, so "ss.000" gives one tSubSecond
				// token with count 3.
				if( last != null && ( last.kind == tSecond || last.kind == tElapsed && last.ch == 's' ) && at( buf, sym.m_ctDigit ) )
				{
					add( tSubSecond, c, run( buf, sym.m_ctDigit.m_nWeight ), null );
				}
				else
				{
					add( tDecimal, c, 0, null );
				}
			}
			else if( w == ctx.m_ctThousandsSeparator.m_nWeight )
			{
				buf.advance();
				add( tGroup, c, 0, null );
			}
			else if( w == sym.m_ctPercent.m_nWeight )
			{
				buf.advance();
				add( tPercent, c, 0, null );
			}
			else if( w == sym.m_ctScientific.m_nWeight && buf.m_nNext + 1 < buf.m_nLength
				&& ( buf.m_weights[ buf.m_nNext + 1 ] == plus || buf.m_weights[ buf.m_nNext + 1 ] == minus ) )
			{
				buf.advance();
				// ch records the sign written: '+' shows the exponent's sign always, '-' only when
				// the exponent is negative.
				add( tExponent, buf.getNextWeight() == plus ? '+' : '-', 0, null );
			}
			else if( w == sym.m_ctFraction.m_nWeight )
			{
				buf.advance();
				add( tSlash, c, 0, null );
				// A fixed denominator must start with 1 to 9 and lie in 1..999999; otherwise only
				// the bar is added.
				if( buf.m_nNext < buf.m_nLength && buf.m_weights[ buf.m_nNext ] > '0' && buf.m_weights[ buf.m_nNext ] <= '9'
					&& buf.clipIntWithoutSign( 1, 999999 ) )
				{
					add( tDenominator, '1', buf.m_nInt, null );
				}
			}
			else if( w == ctx.m_ctDateSeparator.m_nWeight )
			{
				buf.advance();
				add( tDateSeparator, c, 0, null );
			}
			else if( w == ctx.m_ctTimeSeparator.m_nWeight )
			{
				buf.advance();
				add( tTimeSeparator, c, 0, null );
			}
			else if( w == sym.m_ctYear.m_nWeight )
			{
				add( tYear, 'y', run( buf, w ), null );
			}
			else if( w == sym.m_ctMonth.m_nWeight )
			{
				add( tMonth, 'm', run( buf, w ), null );
			}
			else if( w == sym.m_ctDay.m_nWeight )
			{
				add( tDay, 'd', run( buf, w ), null );
			}
			else if( w == sym.m_ctHour.m_nWeight )
			{
				add( tHour, 'h', run( buf, w ), null );
			}
			else if( w == sym.m_ctSecond.m_nWeight )
			{
				add( tSecond, 's', run( buf, w ), null );
			}
			else if( w == sym.m_ctEraYear.m_nWeight )
			{
				add( tEraYear, 'e', run( buf, w ), null );
			}
			else if( w == sym.m_ctBhuddistYear.m_nWeight )
			{
				add( tBuddhistYear, 'b', run( buf, w ), null );
			}
			else if( w == sym.m_ctFarEastDay.m_nWeight )
			{
				final int n = run( buf, w );
				// Fewer than three day-name characters are no format.
				if( n < 3 )
				{
					return false;
				}
				add( tDayName, 'a', n, null );
			}
			else if( ctx.m_stCurrencySymbol.m_chars.length > 0 && clipString( buf, ctx.m_stCurrencySymbol ) )
			{
				add( tCurrency, '$', 0, ctx.m_stCurrencySymbol.toString() );
			}
			else if( Character.isLetter( c ) )
			{
				// An unrecognised letter rejects the code, with m_nNext left past it.
				buf.advance();
				return false;
			}
			else
			{
				buf.advance();
				add( tLiteral, ( char )lRaw, 0, String.valueOf( c ) );
			}
		}
		return resolve( ctx );
	}

	/**
	 * Reads what stands between brackets, the opening bracket already read: a colour, a condition,
	 * a currency and locale tag [$sym-lcid] or an elapsed time unit.
	 */
	private boolean parseBracket( final IntField buf, final FormatSymbols sym, final LocaleFormat ctx, final short dollar )
	{
		// m_formatOps lists "<=", ">=" and "<>" before "<", "=" and ">", so a two-character
		// operator is not read as its one-character prefix; the index found is the conditionOp.
		for( int i = 0; i < sym.m_formatOps.length; i++ )
		{
			if( clipString( buf, sym.m_formatOps[ i ] ) )
			{
				if( !buf.clipDouble( null, ctx.m_ctDecimalSeparator ) )
				{
					return false;
				}
				conditionOp = i;
				conditionValue = buf.m_nDouble;
				m_bExplicitCondition = true;
				return buf.clipChar( sym.m_ctRBracket );
			}
		}
		if( buf.clipChar( dollar ) )
		{
			final StringBuffer text = new StringBuffer();
			while( !at( buf, sym.m_ctRBracket ) )
			{
				if( buf.atEnd() )
				{
					return false;
				}
				text.append( buf.getNextChar() );
			}
			buf.advance();
			final String tag = text.toString();
			final int dash = tag.indexOf( '-' );
			// The tag is kept whole; appendLiteral shows the part before the first dash, and
			// resolve counts it as currency unless it starts with a dash.
			add( tLocaleCurrency, '$', 0, tag );
			// Only a lone "-" is rejected; an empty tag passes.
			return dash != 0 || tag.length() > 1;
		}
		// A named colour needs the closing bracket right after its name.
		for( int i = 0; i < 8; i++ )
		{
			if( clipString( buf, sym.m_colors[ i ] ) && buf.clipChar( sym.m_ctRBracket ) )
			{
				hasColor = true;
				colorCode = i;
				return true;
			}
		}
		// The palette colour name is followed by an index in 1..56.
		if( clipString( buf, sym.m_colors[ 8 ] ) )
		{
			if( !buf.clipIntWithoutSign( 1, 56 ) )
			{
				return false;
			}
			hasColor = true;
			colorCode = 8;
			colorValue = buf.m_nInt;
			return buf.clipChar( sym.m_ctRBracket );
		}
		final short w = buf.getNextWeightWithoutAdvance();
		// Anything else in brackets must be an elapsed hour, minute or second run such as [hh] or
		// [mm].
		final char unit = w == sym.m_ctHour.m_nWeight ? 'h' : w == sym.m_ctMinute.m_nWeight ? 'm' : w == sym.m_ctSecond.m_nWeight ? 's' : '\0';
		if( unit == '\0' )
		{
			return false;
		}
		add( tElapsed, unit, run( buf, w ), null );
		return buf.clipChar( sym.m_ctRBracket );
	}

	/**
	 * Settles what the tokens mean once the whole section is read: minutes against months, the
	 * date or number role of separators, digit grouping against scaling, the fraction bar, and
	 * then the type. Returns false for a mix that is no format.
	 */
	private boolean resolve( final LocaleFormat ctx )
	{
		int fills = 0, digits = 0, generals = 0, texts = 0, exponents = 0;
		boolean ampm = false;
		for( int i = 0; i < m_tokens.size(); i++ )
		{
			final Token t = token( i );
			// A month run of one or two becomes minutes when the nearest date or time part before
			// it is an hour or the nearest after it is a second: "h:mm" and "mm:ss" give minutes,
			// "mmm" stays a month. This happens before the counting below, so a converted token
			// counts as time.
			if( t.kind == tMonth && t.count <= 2 && ( isHourBefore( i ) || isSecondAfter( i ) ) )
			{
				t.kind = tMinute;
			}
			switch( t.kind )
			{
				case tFill:
					fills++;
					break;
				case tDigit:
					digits++;
					break;
				case tGeneral:
					generals++;
					break;
				case tText:
					texts++;
					break;
				case tExponent:
					exponents++;
					break;
				case tAmPm:
					ampm = true;
					break;
				case tYear:
				case tMonth:
				case tDay:
				case tDayName:
				case tBuddhistYear:
				case tEraYear:
					hasDate = true;
					break;
				case tHour:
				case tMinute:
				case tSecond:
				case tElapsed:
				case tSubSecond:
					hasTime = true;
					break;
			}
		}
		// An AM/PM marker alone makes a time section.
		hasTime |= ampm;
		// Rejected: two fills, two Generals, General with digits or text, text with digits, date
		// or time, and two exponents.
		if( fills > 1 || generals > 1 || generals > 0 && ( digits > 0 || texts > 0 )
			|| texts > 0 && ( digits > 0 || hasDate || hasTime ) || exponents > 1 )
		{
			return false;
		}
		if( hasDate || hasTime )
		{
			if( digits > 0 || generals > 0 || exponents > 0 )
			{
				return false;
			}
			// Number symbols in a date or time code are literal characters.
			for( int i = 0; i < m_tokens.size(); i++ )
			{
				final Token t = token( i );
				if( t.kind == tDecimal || t.kind == tGroup || t.kind == tPercent || t.kind == tSlash )
				{
					// parse tests the decimal, group, percent and slash symbols before the date
					// separator, so a locale that shares one character between them had it read as
					// a number symbol; this gives it back its date role.
					if( t.ch == ctx.m_ctDateSeparator.m_ch )
					{
						t.kind = tDateSeparator;
					}
					else
					{
						t.kind = tLiteral;
						t.text = String.valueOf( t.ch );
						t.ch = ( char )lRaw;
					}
				}
				else if( t.kind == tDenominator )
				{
					t.kind = tLiteral;
					t.text = String.valueOf( t.count );
					t.ch = ( char )lRaw;
					t.count = 0;
				}
			}
			type = ( short )( hasDate ? 3 : 4 );
		}
		else
		{
			if( !resolveNumber( digits ) )
			{
				return false;
			}
			boolean currency = false, percent = false, fraction = false;
			for( int i = 0; i < m_tokens.size(); i++ )
			{
				final Token t = token( i );
				currency |= t.kind == tCurrency || t.kind == tLocaleCurrency && t.text.indexOf( '-' ) != 0
					|| t.kind == tLiteral && ctx.m_stCurrencySymbol.m_chars.length > 0 && t.text.indexOf( ctx.m_stCurrencySymbol.toString() ) >= 0;
				percent |= t.kind == tPercent;
				fraction |= t.kind == tFraction;
			}
			// Precedence: General, then text, then no digit placeholder at all (9, literals only),
			// then fraction, scientific, percent, currency and plain number.
			type = ( short )( generals > 0 ? 0 : texts > 0 ? 8 : digits == 0 ? 9 : fraction ? 6 : exponents > 0 ? 7
				: percent ? 5 : currency ? 2 : 1 );
		}
		// The section is in parentheses when a literal opens one before a closing one.
		int open = -1, close = -1;
		for( int i = 0; i < m_tokens.size(); i++ )
		{
			final Token t = token( i );
			if( t.kind == tLiteral )
			{
				if( open < 0 && t.text.indexOf( '(' ) >= 0 )
				{
					open = i;
				}
				if( t.text.indexOf( ')' ) >= 0 )
				{
					close = i;
				}
			}
		}
		// close is the last literal holding ')' and may be the same literal as the opening one, as
		// a quoted "(0)".
		parens = open >= 0 && close >= open;
		return true;
	}

	/**
	 * Settles a number section: the fraction bar, grouping or scaling separators, a second
	 * decimal separator, and separators of date and time, which are literal here.
	 */
	private boolean resolveNumber( final int digits )
	{
		boolean decimal = false, exponent = false;
		for( int i = 0; i < m_tokens.size(); i++ )
		{
			final Token t = token( i );
			switch( t.kind )
			{
				case tDateSeparator:
				case tTimeSeparator:
					toLiteral( t );
					break;
				case tDecimal:
					// Only the first decimal separator counts; a second one, or one after the
					// exponent, is a literal.
					if( decimal || exponent )
					{
						toLiteral( t );
					}
					decimal = true;
					break;
				case tExponent:
					// An exponent in a section without digit placeholders is no format.
					if( digits == 0 )
					{
						return false;
					}
					exponent = true;
					break;
				case tSlash:
					// A slash is a fraction bar only between a digit placeholder and a digit or
					// fixed denominator, and never after an exponent. This guarantees
					// formatFraction a numerator placeholder before the bar and a token after it.
					if( i > 0 && token( i - 1 ).kind == tDigit && i + 1 < m_tokens.size()
						&& ( token( i + 1 ).kind == tDigit || token( i + 1 ).kind == tDenominator ) && !exponent )
					{
						t.kind = tFraction;
					}
					else
					{
						toLiteral( t );
					}
					break;
				case tDenominator:
					// A fixed denominator not right after a bar becomes literal digits.
					if( i == 0 || token( i - 1 ).kind != tFraction )
					{
						t.kind = tLiteral;
						t.text = String.valueOf( t.count );
						t.ch = ( char )lRaw;
						t.count = 0;
					}
					break;
				case tGroup:
					// A separator with a digit placeholder before it and another after it in the
					// integer part groups thousands ("#,##0"); one right after a digit or another
					// scaling separator, with no digit after it in the part, divides by 1000 each
					// ("0,," shows millions); any other is a literal.
					if( isDigitBefore( i ) && isDigitAfterInPart( i ) )
					{
						// grouping: the separator itself writes nothing
					}
					else if( i > 0 && ( token( i - 1 ).kind == tDigit || token( i - 1 ).kind == tScale ) )
					{
						t.kind = tScale;
					}
					else
					{
						toLiteral( t );
					}
					break;
			}
		}
		return true;
	}

	private static void toLiteral( final Token t )
	{
		t.text = String.valueOf( t.ch );
		t.kind = tLiteral;
		t.ch = ( char )lRaw;
	}

	private boolean isDigitBefore( final int i )
	{
		for( int j = i - 1; j >= 0; j-- )
		{
			if( token( j ).kind == tDigit )
			{
				return true;
			}
		}
		return false;
	}

	/** Whether a digit placeholder follows in the same part, before a decimal point or exponent. */
	private boolean isDigitAfterInPart( final int i )
	{
		for( int j = i + 1; j < m_tokens.size(); j++ )
		{
			final int kind = token( j ).kind;
			if( kind == tDigit )
			{
				return true;
			}
			if( kind == tDecimal || kind == tExponent || kind == tFraction )
			{
				return false;
			}
		}
		return false;
	}

	private boolean isHourBefore( final int i )
	{
		for( int j = i - 1; j >= 0; j-- )
		{
			final Token t = token( j );
			if( t.isDateTime() )
			{
				return t.kind == tHour || t.kind == tElapsed && t.ch == 'h';
			}
		}
		return false;
	}

	private boolean isSecondAfter( final int i )
	{
		for( int j = i + 1; j < m_tokens.size(); j++ )
		{
			final Token t = token( j );
			if( t.isDateTime() )
			{
				return t.kind == tSecond || t.kind == tElapsed && t.ch == 's';
			}
		}
		return false;
	}

	private Token lastDateTime()
	{
		for( int j = m_tokens.size() - 1; j >= 0; j-- )
		{
			if( token( j ).isDateTime() )
			{
				return token( j );
			}
		}
		return null;
	}

	private void add( final int kind, final char ch, final int count, final String text )
	{
		m_tokens.add( new Token( kind, ch, count, text ) );
	}

	private static boolean at( final IntField buf, final CharToken token )
	{
		return buf.m_nNext < buf.m_nLength && buf.m_weights[ buf.m_nNext ] == token.m_nWeight;
	}

	/** Counts the characters of that weight at the current position and moves past them. */
	private static int run( final IntField buf, final short weight )
	{
		int n = 0;
		while( buf.clipChar( weight ) )
		{
			n++;
		}
		return n;
	}

	/** Moves past the string if the next characters have its weights. */
	private static boolean clipString( final IntField buf, final WeightedString s )
	{
		final short[] weights = s.m_weights;
		if( weights == null || weights.length == 0 || buf.m_nNext + weights.length > buf.m_nLength )
		{
			return false;
		}
		for( int i = 0; i < weights.length; i++ )
		{
			if( buf.m_weights[ buf.m_nNext + i ] != weights[ i ] )
			{
				return false;
			}
		}
		buf.m_nNext += weights.length;
		return true;
	}

	/** Reads an AM/PM marker, keeping the text as written for its case and for unparse. */
	private boolean clipAmPm( final IntField buf, final WeightedString s, final int variant )
	{
		final int start = buf.m_nNext;
		if( s == null || !clipString( buf, s ) )
		{
			return false;
		}
		add( tAmPm, ( char )variant, 0, new String( buf.m_chars, start, buf.m_nNext - start ) );
		return true;
	}

	// ------------------------------------------------------------------ format

	/**
	 * Writes the value as this section lays it out, replacing the text of buf, and gives buf the
	 * section's colour and fill position. Numbers go through the number, fraction, scientific,
	 * date or general layout; text and other values fill the text placeholder.
	 */
	public boolean format( final LocaleContext context, final CellValue value, final CellFormat3 owner, final TextResult buf )
	{
		final LocaleFormat lf = context != null ? context.getBasicLocaleInfo() : ChartPainter.getDefaultBasicLocaleInfo();
		buf.clear();
		if( hasColor )
		{
			buf.m_nColorCode = colorCode;
			buf.m_nColorValue = colorValue;
		}
		if( !value.isNumber() || type == 8 )
		{
			final TextBuffer text = new TextBuffer();
			value.getText( text, context );
			// A value that is not a number, under a section that is not text, is written as its
			// own text; the section's literals are not used.
			if( type != 8 )
			{
				buf.append( text );
				return true;
			}
			for( int i = 0; i < m_tokens.size(); i++ )
			{
				final Token t = token( i );
				if( t.kind == tText )
				{
					buf.append( text );
				}
				else
				{
					appendLiteral( t, buf, lf );
				}
			}
			return true;
		}
		final double v = value.getNumber();
		switch( type )
		{
			case 3:
			case 4:
				formatDate( context, lf, v, buf );
				break;
			case 6:
				formatFraction( lf, v, buf );
				break;
			case 7:
				formatScientific( lf, v, buf );
				break;
			default:
				formatNumber( lf, v, buf );
				break;
		}
		return true;
	}

	/** Writes a token that does not depend on the value: literals, currency, separators, fill and skip. */
	private void appendLiteral( final Token t, final TextResult buf, final LocaleFormat lf )
	{
		// Kinds not listed, such as grouping and scaling separators or General, write nothing.
		switch( t.kind )
		{
			case tLiteral:
			case tCurrency:
				buf.append( t.text );
				break;
			case tLocaleCurrency:
				final int dash = t.text.indexOf( '-' );
				// Only the text before the first dash is shown; the whole tag when it has none.
				buf.append( dash < 0 ? t.text : t.text.substring( 0, dash ) );
				break;
			case tPercent:
				buf.append( t.ch );
				break;
			case tFill:
				// Only the first fill records its place, at the current text length; the fill
				// character itself is not written here.
				if( buf.m_nFillPos < 0 )
				{
					buf.m_nFillPos = buf.m_nLength;
					buf.m_chFill = t.ch;
				}
				break;
			case tSkip:
				// A skip writes one space whatever character it names.
				buf.append( ' ' );
				break;
			case tDateSeparator:
				buf.append( lf.m_ctDateSeparator );
				break;
			case tTimeSeparator:
				buf.append( lf.m_ctTimeSeparator );
				break;
			case tDecimal:
				buf.append( lf.m_ctDecimalSeparator );
				break;
		}
	}

	/** The value with percent signs and scaling separators applied. */
	private double scaled( double v )
	{
		// Each percent sign multiplies by 100 and each scaling separator divides by 1000: "0,,"
		// turns 2500000 into 2.5, "0%" turns 0.25 into 25.
		for( int i = 0; i < m_tokens.size(); i++ )
		{
			final int kind = token( i ).kind;
			if( kind == tPercent )
			{
				v *= 100.0;
			}
			else if( kind == tScale )
			{
				v /= 1000.0;
			}
		}
		return v;
	}

	private boolean isGrouped()
	{
		for( int i = 0; i < m_tokens.size(); i++ )
		{
			if( token( i ).kind == tGroup )
			{
				return true;
			}
		}
		return false;
	}

	private int indexOf( final int kind, final int from )
	{
		for( int i = from; i < m_tokens.size(); i++ )
		{
			if( token( i ).kind == kind )
			{
				return i;
			}
		}
		return -1;
	}

	/** The number of digit placeholders in tokens from..to-1. */
	private int countDigits( final int from, final int to )
	{
		int n = 0;
		for( int i = from; i < to; i++ )
		{
			if( token( i ).kind == tDigit )
			{
				n++;
			}
		}
		return n;
	}

	/**
	 * Fixed-point layout, also used by general, percent, currency and literal-only sections.
	 */
	private void formatNumber( final LocaleFormat lf, final double value, final TextResult buf )
	{
		// The sign is written separately below, so the digits come from the magnitude.
		final double v = scaled( Math.abs( value ) );
		final NumberFormatter nf = new NumberFormatter();
		final int end = m_tokens.size();
		// Without a decimal separator every placeholder is an integer place and the value is
		// rounded to a whole number.
		int point = indexOf( tDecimal, 0 );
		if( point < 0 )
		{
			point = end;
		}
		final int decimals = countDigits( point, end );
		nf.doubleToDigits( v, decimals, -1, false, 0 );
		final boolean zero = nf.mantissaDigits.m_nLength == 0 && isZeros( nf.fractionDigits );
		// A negative value that rounds to zero shows no minus ("-0.004" under "0.00" is "0.00"),
		// except under General.
		if( value < 0.0 && showsMinus() && !( zero && type != 0 ) )
		{
			buf.append( '-' );
		}
		final String intDigits = nf.mantissaDigits.toString();
		final String fracDigits = nf.fractionDigits.toString();
		final int intPlaces = countDigits( 0, point );
		int placeFromRight = intPlaces;
		int fracIndex = 0;
		final int lastFrac = lastNonZero( fracDigits );
		for( int i = 0; i < end; i++ )
		{
			final Token t = token( i );
			if( t.kind == tGeneral )
			{
				// General writes the full magnitude in its own form, ignoring any placeholders.
				nf.appendDoubleToBuf( Math.abs( value ), buf, lf.m_ctDecimalSeparator );
			}
			else if( t.kind == tDigit && i < point )
			{
				// placeFromRight counts down, so the first integer placeholder gets place
				// intPlaces - 1 and takes the digits beyond the placeholders.
				appendIntDigit( t.ch, --placeFromRight, intPlaces, intDigits, buf, lf );
			}
			else if( t.kind == tDigit )
			{
				appendFracDigit( t.ch, fracIndex, lastFrac, fracDigits, buf );
				fracIndex++;
			}
			else if( t.kind == tDecimal && i == point )
			{
				// With no integer placeholders (".00") the integer digits are still written,
				// before the point.
				if( intPlaces == 0 )
				{
					appendGrouped( intDigits, buf, lf );
				}
				buf.append( lf.m_ctDecimalSeparator );
			}
			else
			{
				appendLiteral( t, buf, lf );
			}
		}
	}

	private static boolean isZeros( final TextBuffer digits )
	{
		for( int i = 0; i < digits.m_nLength; i++ )
		{
			if( digits.m_chars[ i ] != '0' )
			{
				return false;
			}
		}
		return true;
	}

	private static int lastNonZero( final String digits )
	{
		for( int i = digits.length() - 1; i >= 0; i-- )
		{
			if( digits.charAt( i ) != '0' )
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Fills the integer placeholder that stands place digits from the right. The leftmost
	 * placeholder also takes every digit that has no placeholder of its own. A placeholder without
	 * a digit writes '0', a space or nothing, as its character says.
	 */
	private void appendIntDigit( final char placeholder, final int place, final int places, final String digits, final TextResult buf, final LocaleFormat lf )
	{
		final int n = digits.length();
		// 1234567 under "#,##0": four places, seven digits; the leftmost placeholder writes "1234"
		// with separators after places 6 and 3, giving "1,234,", and the other three write "567".
		if( place == places - 1 && n > places )
		{
			for( int k = 0; k < n - places + 1; k++ )
			{
				appendDigit( digits.charAt( k ), n - 1 - k, buf, lf );
			}
		}
		else if( place < n )
		{
			appendDigit( digits.charAt( n - 1 - place ), place, buf, lf );
		}
		else if( placeholder == '0' )
		{
			appendDigit( '0', place, buf, lf );
		}
		else if( placeholder == '?' )
		{
			buf.append( ' ' );
		}
	}

	/** Writes a digit, and the thousands separator after it when grouping calls for one there. */
	private void appendDigit( final char digit, final int place, final TextResult buf, final LocaleFormat lf )
	{
		buf.append( digit );
		// A separator follows a digit whose place is a nonzero multiple of 3, so none follows the
		// units digit.
		if( place > 0 && place % 3 == 0 && isGrouped() )
		{
			buf.append( lf.m_ctThousandsSeparator );
		}
	}

	private void appendGrouped( final String digits, final TextResult buf, final LocaleFormat lf )
	{
		for( int k = 0; k < digits.length(); k++ )
		{
			appendDigit( digits.charAt( k ), digits.length() - 1 - k, buf, lf );
		}
	}

	private static void appendFracDigit( final char placeholder, final int index, final int lastNonZero, final String digits, final TextResult buf )
	{
		// Digits after the last nonzero fraction digit count as empty, so '#' drops trailing
		// zeros: 1.5 under "0.0#" is "1.5".
		if( index <= lastNonZero )
		{
			buf.append( digits.charAt( index ) );
		}
		else if( placeholder == '0' )
		{
			buf.append( '0' );
		}
		else if( placeholder == '?' )
		{
			buf.append( ' ' );
		}
	}

	/**
	 * Mantissa and exponent layout. With '#' among several integer placeholders the exponent is a
	 * multiple of their number (engineering notation); otherwise the mantissa fills them all.
	 */
	private void formatScientific( final LocaleFormat lf, final double value, final TextResult buf )
	{
		final double v = scaled( Math.abs( value ) );
		final int end = m_tokens.size();
		final int exp = indexOf( tExponent, 0 );
		int point = indexOf( tDecimal, 0 );
		// The point is ignored when absent or after the exponent; mantissa digits end at the
		// exponent.
		if( point < 0 || point > exp )
		{
			point = exp;
		}
		final int intPlaces = Math.max( countDigits( 0, point ), 1 );
		final int decimals = countDigits( point, exp );
		boolean engineering = false;
		for( int i = 0; i < point; i++ )
		{
			engineering |= token( i ).kind == tDigit && token( i ).ch == '#';
		}
		// Engineering needs a '#' among at least two integer placeholders; "0.00E+0" is plain.
		engineering &= intPlaces > 1;
		int e = 0;
		final NumberFormatter nf = new NumberFormatter();
		if( v > 0.0 )
		{
			final int lead = app.math.MathUtil.firstDigit( v ) - 1;
			// Math.floorDiv rounds down for negative leads too: with three places, lead 4 gives e
			// 3 and lead -1 gives e -3. Otherwise e leaves intPlaces digits before the point.
			e = engineering ? Math.floorDiv( lead, intPlaces ) * intPlaces : lead - ( intPlaces - 1 );
			nf.doubleToDigits( app.math.MathUtil.pow10( v, -e ), decimals, -1, false, 0 );
			// Rounding can carry into a new digit: 9.99 with one decimal is 10.0, so 1.0 one power up.
			if( nf.mantissaDigits.m_nLength > intPlaces )
			{
				e += engineering ? intPlaces : 1;
				nf.doubleToDigits( app.math.MathUtil.pow10( v, -e ), decimals, -1, false, 0 );
			}
		}
		else
		{
			// Zero keeps exponent 0.
			nf.doubleToDigits( 0.0, decimals, -1, false, 0 );
		}
		if( value < 0.0 && showsMinus() )
		{
			buf.append( '-' );
		}
		final String intDigits = nf.mantissaDigits.toString();
		final String fracDigits = nf.fractionDigits.toString();
		final int lastFrac = lastNonZero( fracDigits );
		final int realIntPlaces = countDigits( 0, point );
		int placeFromRight = realIntPlaces;
		int fracIndex = 0;
		// Exponent digits follow the integer rule without grouping: the first placeholder takes
		// extra digits and '0' pads, so e 5 under "E+00" is "E+05".
		final String expDigits = String.valueOf( Math.abs( e ) );
		final int expPlaces = countDigits( exp, end );
		int expPlace = expPlaces;
		for( int i = 0; i < end; i++ )
		{
			final Token t = token( i );
			if( t.kind == tDigit && i < point )
			{
				appendIntDigit( t.ch, --placeFromRight, realIntPlaces, intDigits, buf, lf );
			}
			else if( t.kind == tDigit && i < exp )
			{
				appendFracDigit( t.ch, fracIndex++, lastFrac, fracDigits, buf );
			}
			else if( t.kind == tDigit )
			{
				expPlace--;
				final int n = expDigits.length();
				if( expPlace == expPlaces - 1 && n > expPlaces )
				{
					buf.append( expDigits.substring( 0, n - expPlaces + 1 ) );
				}
				else if( expPlace < n )
				{
					buf.append( expDigits.charAt( n - 1 - expPlace ) );
				}
				else if( t.ch == '0' )
				{
					buf.append( '0' );
				}
				else if( t.ch == '?' )
				{
					buf.append( ' ' );
				}
			}
			else if( t.kind == tDecimal && i == point )
			{
				buf.append( lf.m_ctDecimalSeparator );
			}
			else if( t.kind == tExponent )
			{
				// The letter is always 'E'; '-' appears for a negative exponent, '+' only when the
				// code wrote E+.
				buf.append( 'E' );
				if( e < 0 )
				{
					buf.append( '-' );
				}
				else if( t.ch == '+' )
				{
					buf.append( '+' );
				}
			}
			else
			{
				appendLiteral( t, buf, lf );
			}
		}
	}

	/**
	 * Fraction layout: an optional whole part, the numerator placeholders right before the bar,
	 * and the denominator placeholders or a fixed denominator after it. With a whole part and no
	 * fraction left, the fraction is blanked to its width.
	 */
	private void formatFraction( final LocaleFormat lf, final double value, final TextResult buf )
	{
		final double v = scaled( Math.abs( value ) );
		final int end = m_tokens.size();
		final int bar = indexOf( tFraction, 0 );
		int numStart = bar;
		// Numerator placeholders are the run of digits right before the bar; digits earlier are
		// the whole part.
		while( numStart > 0 && token( numStart - 1 ).kind == tDigit )
		{
			numStart--;
		}
		final int wholePlaces = countDigits( 0, numStart );
		final int numPlaces = bar - numStart;
		final Token den = token( bar + 1 );
		final int denPlaces = countDigits( bar + 1, end );
		final NumberFormatter nf = new NumberFormatter();
		nf.splitFraction( v, wholePlaces > 0 ? 1 : 0, Math.max( denPlaces, 1 ), den.kind == tDenominator ? den.count : 0 );
		final long whole = ( long )nf.intPart;
		final long numerator = ( long )nf.mantissa;
		final long denominator = ( long )nf.scale;
		// With a whole part and nothing left over, numerator, bar and denominator turn into spaces
		// of their width: 3 under "# ?/?" is "3" followed by spaces as wide as " ?/?".
		final boolean blank = wholePlaces > 0 && numerator == 0;
		// The minus sign is dropped when the whole part and the numerator are both zero.
		if( value < 0.0 && showsMinus() && ( whole != 0 || numerator != 0 ) )
		{
			buf.append( '-' );
		}
		// A zero whole part is empty, so '#' writes nothing, unless the fraction is blanked, when
		// "0" is shown.
		final String wholeDigits = whole != 0 || blank ? String.valueOf( whole ) : "";
		final String numDigits = String.valueOf( numerator );
		final String denDigits = String.valueOf( denominator );
		int wholePlace = wholePlaces;
		int numPlace = numPlaces;
		int denIndex = 0;
		for( int i = 0; i < end; i++ )
		{
			final Token t = token( i );
			if( t.kind == tDigit && i < numStart )
			{
				appendIntDigit( t.ch, --wholePlace, wholePlaces, wholeDigits, buf, lf );
			}
			else if( t.kind == tDigit && i < bar )
			{
				numPlace--;
				if( blank )
				{
					buf.append( ' ' );
				}
				else
				{
					appendPlain( t.ch, numPlace, numPlaces, numDigits, buf );
				}
			}
			else if( t.kind == tFraction )
			{
				buf.append( blank ? ' ' : t.ch );
			}
			else if( t.kind == tDenominator )
			{
				if( blank )
				{
					// A blanked fixed denominator becomes as many spaces as it has digits.
					buf.repeatChar( ' ', String.valueOf( t.count ).length() );
				}
				else
				{
					buf.append( t.count );
				}
			}
			else if( t.kind == tDigit )
			{
				// The denominator is left-aligned: its digits first, then the empty placeholders.
				if( blank )
				{
					buf.append( ' ' );
				}
				else if( denIndex == 0 )
				{
					// The first placeholder writes all denominator digits; the next ones up to its
					// length write nothing and later ones pad: 16 under "???" is "16 ", 8 is "8
					// ".
					buf.append( denDigits );
				}
				else if( denIndex >= denDigits.length() )
				{
					if( t.ch == '0' )
					{
						buf.append( '0' );
					}
					else if( t.ch == '?' )
					{
						buf.append( ' ' );
					}
				}
				denIndex++;
			}
			else
			{
				appendLiteral( t, buf, lf );
			}
		}
	}

	/** Right-aligned digits without grouping, as in a numerator. */
	private static void appendPlain( final char placeholder, final int place, final int places, final String digits, final TextResult buf )
	{
		final int n = digits.length();
		if( place == places - 1 && n > places )
		{
			buf.append( digits.substring( 0, n - places + 1 ) );
		}
		else if( place < n )
		{
			buf.append( digits.charAt( n - 1 - place ) );
		}
		else if( placeholder == '0' )
		{
			buf.append( '0' );
		}
		else if( placeholder == '?' )
		{
			buf.append( ' ' );
		}
	}

	/**
	 * Date and time layout of a serial number in the 1900 date system: day 1 is 1 January 1900 and
	 * day 60 the 29 February 1900 that the system counts. The time is rounded to the smallest unit
	 * shown; a negative serial has no date and fills the cell with '#'.
	 */
	private void formatDate( final LocaleContext context, final LocaleFormat lf, final double v, final TextResult buf )
	{
		// Serials from 2958466 up are treated like negative ones; fill position 0 makes '#' fill
		// the cell.
		if( v < 0.0 || v >= 2958466.0 )
		{
			buf.append( '#' );
			buf.m_nFillPos = 0;
			buf.m_chFill = '#';
			return;
		}
		final DateFormatInfo names = context != null ? context.getExtendedLocaleInfo() : ChartPainter.getExtendedLocaleInfo( null, 0, 0 );
		int subDigits = 0;
		boolean ampm = false;
		for( int i = 0; i < m_tokens.size(); i++ )
		{
			final Token t = token( i );
			if( t.kind == tSubSecond )
			{
				// Sub-seconds are kept to at most three digits; the longest such run sets the
				// rounding unit.
				subDigits = Math.max( subDigits, Math.min( t.count, 3 ) );
			}
			ampm |= t.kind == tAmPm;
		}
		final long perSecond = ( long )app.math.MathUtil.pow10( subDigits );
		// Rounding to the smallest unit shown can carry into the next day: 0.999999999 without
		// sub-seconds rounds to 86400 seconds, which is day 1 at 00:00:00.
		final long ticks = Math.round( v * 86400.0 * perSecond );
		final long perDay = 86400L * perSecond;
		final long days = ticks / perDay;
		final long secondsOfDay = ticks % perDay / perSecond;
		final long fraction = ticks % perSecond;
		final int hour = ( int )( secondsOfDay / 3600 );
		final int minute = ( int )( secondsOfDay / 60 % 60 );
		final int second = ( int )( secondsOfDay % 60 );
		int year, month, day;
		// Serial 0 shows as day 0 of January 1900.
		if( days == 0 )
		{
			year = 1900;
			month = 1;
			day = 0;
		}
		else if( days == 60 )
		{
			year = 1900;
			month = 2;
			day = 29;
		}
		else
		{
			// Before day 60 the count starts from 31 December 1899, so day 1 is 1 January; after
			// it from 30 December, which steps over the counted 29 February: day 61 is 1 March
			// 1900.
			final LocalDate date = days < 60 ? LocalDate.of( 1899, 12, 31 ).plusDays( days ) : LocalDate.of( 1899, 12, 30 ).plusDays( days );
			year = date.getYear();
			month = date.getMonthValue();
			day = date.getDayOfMonth();
		}
		// 1 is Sunday; day 1 of the system is a Sunday.
		final int dow = ( int )( ( days + 6 ) % 7 ) + 1;
		boolean elapsedHour = false, elapsedMinute = false;
		for( int i = 0; i < m_tokens.size(); i++ )
		{
			final Token t = token( i );
			elapsedHour |= t.kind == tElapsed && t.ch == 'h';
			elapsedMinute |= t.kind == tElapsed && t.ch == 'm';
		}
		for( int i = 0; i < m_tokens.size(); i++ )
		{
			final Token t = token( i );
			switch( t.kind )
			{
				case tYear:
				case tEraYear:
					// yy and y give the last two digits padded to two; longer runs and every era
					// year give the whole year padded to four.
					appendNumber( t.count <= 2 && t.kind == tYear ? year % 100 : year, t.count <= 2 && t.kind == tYear ? 2 : 4, buf );
					break;
				case tBuddhistYear:
					// The Buddhist year is the year plus 543, with the same two- or four-digit
					// rule.
					appendNumber( t.count <= 2 ? ( year + 543 ) % 100 : year + 543, t.count <= 2 ? 2 : 4, buf );
					break;
				case tMonth:
					// One or two m are numeric, three the short name, four the long name, five or
					// more the long name's first letter.
					if( t.count <= 2 )
					{
						appendNumber( month, t.count, buf );
					}
					else if( t.count == 3 )
					{
						buf.append( names.getShortMonthName( month ) );
					}
					else if( t.count == 4 )
					{
						buf.append( names.getLongMonthName( month ) );
					}
					else
					{
						buf.append( names.getLongMonthName( month ).m_chars[ 0 ] );
					}
					break;
				case tDay:
					// ddd is the short day name, four or more the long one.
					if( t.count <= 2 )
					{
						appendNumber( day, t.count, buf );
					}
					else
					{
						buf.append( t.count == 3 ? names.getShortDayName( dow ) : names.getLongDayName( dow ) );
					}
					break;
				case tDayName:
					buf.append( t.count == 3 ? names.getShortDayName( dow ) : names.getLongDayName( dow ) );
					break;
				case tHour:
					// With an AM/PM marker, hours 0 and 12 show as 12 and 13 as 1.
					appendNumber( ampm ? ( hour % 12 == 0 ? 12 : hour % 12 ) : hour, t.count, buf );
					break;
				case tMinute:
					appendNumber( minute, t.count, buf );
					break;
				case tSecond:
					appendNumber( second, t.count, buf );
					break;
				case tElapsed:
				{
					final long totalSeconds = ticks / perSecond;
					// Elapsed units count from serial 0, days included, but a smaller unit wraps
					// when a larger elapsed unit is also present: 1.5 under [h] is 36, under [m]
					// alone 2160.
					final long n = t.ch == 'h' ? totalSeconds / 3600 : t.ch == 'm' ? ( elapsedHour ? totalSeconds / 60 % 60 : totalSeconds / 60 )
						: ( elapsedHour || elapsedMinute ? totalSeconds % 60 : totalSeconds );
					appendNumber( n, t.count, buf );
					break;
				}
				case tSubSecond:
				{
					final int shown = Math.min( t.count, 3 );
					buf.append( lf.m_ctDecimalSeparator );
					// fraction is counted in the unit of the longest run, so a shorter run drops
					// its trailing digits; runs beyond three digits are padded with '0'.
					appendNumber( fraction / ( long )app.math.MathUtil.pow10( subDigits - shown ), shown, buf );
					buf.repeatChar( '0', t.count - shown );
					break;
				}
				case tAmPm:
				{
					final boolean pm = hour >= 12;
					if( t.ch == aLocale )
					{
						buf.append( pm ? lf.m_stPM : lf.m_stAM );
					}
					else
					{
						// The case of the marker follows the case of its first letter in the code.
						final int slash = t.text.indexOf( '/' );
						// The PM case follows the letter after '/', the AM case the first letter:
						// "am/pm" writes "pm", "A/P" writes "P".
						final char first = pm ? t.text.charAt( slash + 1 ) : t.text.charAt( 0 );
						final String marker = t.ch == aShort ? String.valueOf( pm ? 'P' : 'A' ) : pm ? "PM" : "AM";
						buf.append( Character.isLowerCase( first ) ? marker.toLowerCase() : marker );
					}
					break;
				}
				default:
					appendLiteral( t, buf, lf );
					break;
			}
		}
	}

	/** Writes n with at least digits digits, padded with leading zeros. */
	private static void appendNumber( final long n, final int digits, final TextBuffer buf )
	{
		final String s = String.valueOf( n );
		buf.repeatChar( '0', digits - s.length() );
		buf.append( s );
	}

	/**
	 * The number of digit placeholders after the decimal separator, up to an exponent.
	 */
	public int getDecimalPlaces()
	{
		final int point = indexOf( tDecimal, 0 );
		if( point < 0 )
		{
			return 0;
		}
		final int exp = indexOf( tExponent, point );
		return countDigits( point, exp < 0 ? m_tokens.size() : exp );
	}

	/**
	 * The fixed denominator of a fraction layout, or minus the number of its denominator
	 * placeholders; 0 when the section is no fraction.
	 */
	public int getFractionDenominator()
	{
		final int bar = indexOf( tFraction, 0 );
		if( bar < 0 )
		{
			return 0;
		}
		final Token den = token( bar + 1 );
		return den.kind == tDenominator ? den.count : -countDigits( bar + 1, m_tokens.size() );
	}

	// ------------------------------------------------------------------ precision and unparse

	/**
	 * Rounds a number to what this section shows of it: the decimals of a fixed, percent or
	 * currency layout, the significant digits of a scientific one, the fraction of a fraction
	 * layout. General, date, time and text sections keep the value.
	 */
	public void setPrecisionAsDisplayed( final LocaleContext context, final CellValue value )
	{
		if( !value.isNumber() )
		{
			return;
		}
		final double v = value.getNumber();
		// Zero needs no rounding, and NaN and infinity have no BigDecimal form.
		if( v == 0.0 || Double.isNaN( v ) || Double.isInfinite( v ) )
		{
			return;
		}
		final int end = m_tokens.size();
		switch( type )
		{
			case 1:
			case 2:
			case 5:
			{
				int point = indexOf( tDecimal, 0 );
				int decimals = point < 0 ? 0 : countDigits( point, end );
				for( int i = 0; i < end; i++ )
				{
					// Each percent adds two decimals and each scaling separator removes three:
					// "0.0%" keeps 3 (0.12345 becomes 0.123), "0," keeps -3 (12345.6 becomes
					// 12000).
					decimals += token( i ).kind == tPercent ? 2 : token( i ).kind == tScale ? -3 : 0;
				}
				// Going through Double.toString rounds the shortest decimal form of the double, so
				// 2.675 with two decimals becomes 2.68.
				value.setValue( new BigDecimal( Double.toString( v ) ).setScale( decimals, RoundingMode.HALF_UP ).doubleValue() );
				break;
			}
			case 7:
			{
				final int exp = indexOf( tExponent, 0 );
				// Significant digits are all digit placeholders before the exponent, integer and
				// fraction: "0.00E+0" keeps three, so 12345 becomes 12300.
				final int digits = countDigits( 0, exp );
				final BigDecimal d = new BigDecimal( Double.toString( v ) );
				value.setValue( d.round( new java.math.MathContext( Math.max( digits, 1 ), RoundingMode.HALF_UP ) ).doubleValue() );
				break;
			}
			case 6:
			{
				final int bar = indexOf( tFraction, 0 );
				int numStart = bar;
				while( numStart > 0 && token( numStart - 1 ).kind == tDigit )
				{
					numStart--;
				}
				final Token den = token( bar + 1 );
				final NumberFormatter nf = new NumberFormatter();
				// The value kept is the whole part plus the fraction shown; the sign is put back
				// after.
				nf.splitFraction( Math.abs( v ), 1, Math.max( countDigits( bar + 1, end ), 1 ), den.kind == tDenominator ? den.count : 0 );
				final double shown = nf.intPart + nf.mantissa / nf.scale;
				value.setValue( v < 0.0 ? -shown : shown );
				break;
			}
		}
	}

	/**
	 * Writes the section as code text in the symbols of lctx's locale: colour and condition first,
	 * then the tokens.
	 */
	public void unparse( final LocaleContext context, final TextBuffer strFormat, final LocaleFormat lctx )
	{
		final FormatSymbols sym = FormatSymbols.getFormatSymbols( context, lctx );
		// The colour is written before the condition, whatever their order in the code.
		if( hasColor )
		{
			strFormat.append( sym.m_ctLBracket );
			strFormat.append( sym.m_colors[ colorCode ] );
			if( colorCode == 8 )
			{
				strFormat.append( colorValue );
			}
			strFormat.append( sym.m_ctRBracket );
		}
		// A condition set only by the caller is not written; one read from the code is.
		if( m_bExplicitCondition )
		{
			strFormat.append( sym.m_ctLBracket );
			strFormat.append( sym.m_formatOps[ conditionOp ] );
			new NumberFormatter().appendDoubleToBuf( conditionValue, strFormat, lctx.m_ctDecimalSeparator );
			strFormat.append( sym.m_ctRBracket );
		}
		for( int i = 0; i < m_tokens.size(); i++ )
		{
			final Token t = token( i );
			switch( t.kind )
			{
				case tLiteral:
					if( t.ch == lQuoted )
					{
						strFormat.append( sym.m_ctString );
						strFormat.append( t.text );
						strFormat.append( sym.m_ctString );
					}
					else
					{
						if( t.ch == lEscaped )
						{
							strFormat.append( lctx.m_ctUserEscape );
						}
						strFormat.append( t.text );
					}
					break;
				case tCurrency:
					strFormat.append( t.text );
					break;
				case tLocaleCurrency:
					strFormat.append( sym.m_ctLBracket );
					strFormat.append( '$' );
					strFormat.append( t.text );
					strFormat.append( sym.m_ctRBracket );
					break;
				case tDigit:
					strFormat.append( t.ch == '0' ? sym.m_ctDigit : t.ch == '#' ? sym.m_ctDigitIfNeeded : sym.m_ctDigitOrSpace );
					break;
				case tDecimal:
					strFormat.append( lctx.m_ctDecimalSeparator );
					break;
				case tGroup:
				// Grouping and scaling separators are written alike; resolve tells them apart
				// again on the next parse.
				case tScale:
					strFormat.append( lctx.m_ctThousandsSeparator );
					break;
				case tPercent:
					strFormat.append( sym.m_ctPercent );
					break;
				case tExponent:
					strFormat.append( sym.m_ctScientific );
					strFormat.append( t.ch );
					break;
				case tFraction:
					strFormat.append( sym.m_ctFraction );
					break;
				case tDenominator:
					strFormat.append( t.count );
					break;
				case tText:
					strFormat.append( sym.m_ctText );
					break;
				case tGeneral:
					strFormat.append( sym.m_stGeneral );
					break;
				case tFill:
				case tSkip:
					strFormat.append( t.kind == tFill ? sym.m_ctFill : sym.m_ctSkip );
					strFormat.append( t.ch );
					break;
				case tYear:
					repeat( strFormat, sym.m_ctYear, t.count );
					break;
				case tMonth:
					repeat( strFormat, sym.m_ctMonth, t.count );
					break;
				case tDay:
					repeat( strFormat, sym.m_ctDay, t.count );
					break;
				case tHour:
					repeat( strFormat, sym.m_ctHour, t.count );
					break;
				case tMinute:
					repeat( strFormat, sym.m_ctMinute, t.count );
					break;
				case tSecond:
					repeat( strFormat, sym.m_ctSecond, t.count );
					break;
				case tEraYear:
					repeat( strFormat, sym.m_ctEraYear, t.count );
					break;
				case tBuddhistYear:
					repeat( strFormat, sym.m_ctBhuddistYear, t.count );
					break;
				case tDayName:
					repeat( strFormat, sym.m_ctFarEastDay, t.count );
					break;
				case tElapsed:
					strFormat.append( sym.m_ctLBracket );
					repeat( strFormat, t.ch == 'h' ? sym.m_ctHour : t.ch == 'm' ? sym.m_ctMinute : sym.m_ctSecond, t.count );
					strFormat.append( sym.m_ctRBracket );
					break;
				case tSubSecond:
					strFormat.append( lctx.m_ctDecimalSeparator );
					repeat( strFormat, sym.m_ctDigit, t.count );
					break;
				case tAmPm:
					// The locale marker is written in lctx's form; the English ones as they were
					// typed.
					if( t.ch == aLocale )
					{
						strFormat.append( lctx.m_stAMPM );
					}
					else
					{
						strFormat.append( t.text );
					}
					break;
				case tDateSeparator:
					strFormat.append( lctx.m_ctDateSeparator );
					break;
				case tTimeSeparator:
					strFormat.append( lctx.m_ctTimeSeparator );
					break;
			}
		}
	}

	private static void repeat( final TextBuffer buf, final CharToken token, final int count )
	{
		buf.repeatChar( token.m_ch, count );
	}
}
