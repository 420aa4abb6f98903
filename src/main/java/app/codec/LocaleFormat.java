package app.codec;

import java.util.Arrays;

/**
 * Locale-dependent separators, date order, AM/PM strings, currency placement and paper settings.
 * Several currency builders index the two boolean arrays with 1, so both need at least two
 * entries: 0 for the positive section and 1 for the negative section.
 */
public
class LocaleFormat 
extends CachedLocaleObject {

	public				CharToken			m_ctDateSeparator;
	public				short				m_eDateOrder;
	public				short				m_eDateTimeType;
	public				boolean				m_bDateSeparatorMismatch;

	public				WeightedString		m_stAM;
	public				WeightedString		m_stPM;
	public				WeightedString		m_stAMPM;
	public				CharToken			m_ctTimeSeparator;

	public				WeightedString		m_stCurrencySymbol;
	public				CharToken			m_ctDecimalSeparator;
	public				CharToken			m_ctThousandsSeparator;
	public				int					m_nCurrencyDecimalPlaces;
	/**
	 * Indexed by section: 0 is positive and 1 is negative.
	 */
	public				boolean 			m_currencySymbolOnRight[];
	public				boolean 			m_currencySymbolSeparated[];
	public				boolean				m_bCurrencySymbolOutsideNegative;
	public				boolean				m_bNegativeOnRight;
	public				boolean				m_bNegativeParentheses;
	public				boolean				m_bPercentSignSeparated;
	/**
	 * A negative value quotes the symbol. Zero or more writes a [$symbol] token, and a positive
	 * value also appends "-style".
	 */
	protected			int					currencyStyle			= -1;

	public				CharToken     		m_ctUserEscape;
	public				CharToken			m_ctAutoFillSeparator;
	public				CharToken			m_ctListSeparator;
	/**
	 * Not part of hashCode, but equals compares it, so equal objects still hash alike.
	 */
	public				char []				m_listSepAsArray		= new char[1];
	public				CharToken			m_ctArrayColSeparator;
	public				CharToken			m_ctArrayRowSeparator;
	public				boolean				m_bA4Paper;
	public				boolean				m_bMetric;

////////////////////////////////////////////////
// LocaleFormat Constructor

    protected
    LocaleFormat(int objectType, int storageSize, int flags) {
		super (objectType, storageSize, flags);
    }

	public
	LocaleFormat(int storageSize, int flags) {
		super (objType, storageSize, flags);
	}

    /**
     * Arrays are compared by content. Any reference field that is null throws NullPointerException
     * here, because equals is called on it directly.
     */
    public
    boolean equals(Object obj) {

		// reference compare
		//
        if (this == obj)
          return true;

		// type compare
		//
        if (! (obj instanceof LocaleFormat))
          return false;

        LocaleFormat that = (LocaleFormat)obj;

    	return super 						   .equals(obj) &&
        		this.m_ctDateSeparator		   .equals(that.m_ctDateSeparator) &&
        		this.m_eDateOrder			       ==  that.m_eDateOrder &&
        	    this.m_eDateTimeType			   ==  that.m_eDateTimeType &&
        	    this.m_bDateSeparatorMismatch	   ==  that.m_bDateSeparatorMismatch &&
        	    this.m_stAM					   .equals(that.m_stAM) &&
        	    this.m_stPM					   .equals(that.m_stPM) &&
        	    this.m_stAMPM				   .equals(that.m_stAMPM) &&
        	    this.m_ctTimeSeparator		   .equals(that.m_ctTimeSeparator) &&
        	    this.m_stCurrencySymbol		   .equals(that.m_stCurrencySymbol) &&
        	    this.m_ctDecimalSeparator	   .equals(that.m_ctDecimalSeparator) &&
        	    this.m_ctThousandsSeparator	   .equals(that.m_ctThousandsSeparator) &&
        	    this.m_nCurrencyDecimalPlaces	   ==  that.m_nCurrencyDecimalPlaces &&
        	    Arrays.equals(this.m_currencySymbolOnRight, that.m_currencySymbolOnRight) &&
        	    Arrays.equals(this.m_currencySymbolSeparated,that.m_currencySymbolSeparated) &&
        	    this.m_bCurrencySymbolOutsideNegative ==  that.m_bCurrencySymbolOutsideNegative &&
        	    this.m_bNegativeOnRight		   ==  that.m_bNegativeOnRight &&
        	    this.m_bNegativeParentheses	   ==  that.m_bNegativeParentheses &&
        	    this.m_bPercentSignSeparated	   ==  that.m_bPercentSignSeparated &&
        	    this.currencyStyle			   ==  that.currencyStyle &&
        	    this.m_ctUserEscape			   .equals(that.m_ctUserEscape) &&
        	    this.m_ctAutoFillSeparator	   .equals(that.m_ctAutoFillSeparator) &&
        		this.m_ctListSeparator		   .equals(that.m_ctListSeparator) &&
        		Arrays.equals(this.m_listSepAsArray,   that.m_listSepAsArray) &&
        		this.m_ctArrayColSeparator	   .equals(that.m_ctArrayColSeparator) &&
        		this.m_ctArrayRowSeparator	   .equals(that.m_ctArrayRowSeparator) &&
        		this.m_bA4Paper				   ==  that.m_bA4Paper &&
        		this.m_bMetric				   ==  that.m_bMetric;
    }

    public
    int hashCode() {
		// Short and int fields go in raw. Each boolean goes to its own bit, so two flags that are
		// both set do not cancel in the XOR. The listed fields match equals, apart from
		// m_listSepAsArray.
		return super.hashCode() ^
		m_ctDateSeparator	.hashCode() ^
		m_eDateOrder           ^
	    m_eDateTimeType            ^
	    flagBit(m_bDateSeparatorMismatch, 0) ^
	    m_stAM				.hashCode() ^
	    m_stPM				.hashCode() ^
	    m_stAMPM			.hashCode() ^
	    m_ctTimeSeparator	.hashCode() ^
	    m_stCurrencySymbol	.hashCode() ^
	    m_ctDecimalSeparator.hashCode() ^
	    m_ctThousandsSeparator.hashCode() ^
	    m_nCurrencyDecimalPlaces ^
	    flagHash(m_currencySymbolOnRight, 1) ^
	    flagHash(m_currencySymbolSeparated, 2) ^
	    flagBit(m_bCurrencySymbolOutsideNegative, 3) ^
	    flagBit(m_bNegativeOnRight, 4) ^
	    flagBit(m_bNegativeParentheses, 5) ^
	    flagBit(m_bPercentSignSeparated, 6) ^
	    currencyStyle ^
	    m_ctUserEscape		.hashCode() ^
	    m_ctAutoFillSeparator.hashCode() ^
		m_ctListSeparator	.hashCode() ^
		m_ctArrayColSeparator.hashCode() ^
		m_ctArrayRowSeparator.hashCode() ^
		flagBit(m_bA4Paper, 7) ^
		flagBit(m_bMetric, 8);
    }

    private
    int flagBit(boolean b, int i) {
    	// For example, flagBit(true, 3) is 8 and flagBit(false, 3) is 0.
    	return b ? 1 << i : 0;
    }

    private
    int flagHash(boolean b[], int offset) {
    	// Starts from the length so arrays of different sizes tend to differ. Each true entry i
    	// sets bit (i+offset) mod 32. For example, {true, false} with offset 1 gives 2 ^ (1<<1) =
    	// 0.
    	int value = b.length;
    	for (int i = 0; i < b.length; i++)
    		if (b[i])
    			value ^= 1 << ((i+offset) % 32);
    	return value;
    }

    /**
     * Builds padding as wide as the given symbol, one "_x" per character.
     */
    protected
    final
    TextBuffer appendCurrencyPrefix(WeightedString pStr) {
		// Each character is prefixed with '_', so "kr" becomes "_k_r".
		TextBuffer pStrOut = new TextBuffer();
		for (int i = 0; i < pStr.m_chars.length; i++) {
			pStrOut.append('_');
			pStrOut.append(pStr.m_chars[i]);
		}
		return pStrOut;
    }

    /**
     * Appends the currency symbol, quoted, or as a [$symbol-style] token
     * when a currency style is set.
     */
    protected
    final
    void appendCurrencySuffix(TextBuffer pStrOut) {
		if (currencyStyle < 0)
			pStrOut.append('\"');
		else
			pStrOut.append("[$");

		pStrOut.append(m_stCurrencySymbol);

		if (currencyStyle < 0)
			pStrOut.append('\"');
		else {
			if (currencyStyle > 0) {
				pStrOut.append('-');
				pStrOut.append(currencyStyle);
			}
    		pStrOut.append(']');
		}
    }

	/**
	 * Alignment padding placed before the number in accounting formats.
	 *
	 * @return TextBuffer
	 */
	public
	final
	TextBuffer getAccountingAlignPrefix() {
		// Uses the same conditions as getNegPrefix, so positive and negative accounting sections
		// line up: "_(" pads for a left parenthesis, "_-" for a left minus, and "_ " otherwise.
		return new TextBuffer(!m_bNegativeParentheses || m_currencySymbolOnRight[1]
			? m_bCurrencySymbolOutsideNegative && m_bNegativeOnRight == m_currencySymbolOnRight[1] || m_bNegativeParentheses
				? "_ "
				: "_-"
			: "_(");
	}

	/**
	 * see getAccountingAlignPrefix()
	 * @return TextBuffer
	 */
	public
	final
	TextBuffer getAccountingAlignSuffix() {
		return new TextBuffer(!m_bNegativeParentheses || m_currencySymbolOnRight[1]
			? m_bCurrencySymbolOutsideNegative && m_bNegativeOnRight == m_currencySymbolOnRight[1] || m_bNegativeParentheses
				? "_ "
				: "_-"
			: "_)");
	}


///////////////////////////////////////////
// Currency and sign prefixes and suffixes
	/**
	 * Returns the currency symbol placed before the number, if any.
	 *
	 * @param signumIndex 0 for the positive section, 1 for the negative section
	 * @return TextBuffer
	 */
	public
	final
	TextBuffer getCurrencyPrefix(int signumIndex) {
		TextBuffer pStrOut = new TextBuffer();
		// The symbol goes here only when this section puts it on the left. The "\ " that follows
		// is an escaped literal space.
		if (! m_currencySymbolOnRight[signumIndex]) {
			appendCurrencySuffix(pStrOut);
			if (m_currencySymbolSeparated[signumIndex])
				pStrOut.append("\\ ");
		}
		return pStrOut;
	}

	/**
	 * Appends the plain currency symbol when it goes before the number.
	 *
	 * @param pStrBuff
	 * @param signumIndex
	 * @return pStrBuff
	 */
	public
	final
	TextBuffer appendCurrencyPrefix(TextBuffer pStrBuff, int signumIndex) {
		// Plain-text counterpart of getCurrencyPrefix, with no quoting or escapes.
		if (! m_currencySymbolOnRight[signumIndex]) {
			pStrBuff.append(m_stCurrencySymbol);
			if (m_currencySymbolSeparated[signumIndex])
				pStrBuff.append(' ');
		}
		return pStrBuff;
	}

	/**
	 * Returns the currency part placed after the number, if any.
	 *
	 * @param signumIndex 0 for the positive section, 1 for the negative section
	 * @param isAccounting also pad for a right-hand symbol of the other section
	 * @param getNumericPart true to append padding as wide as the symbol instead of the symbol
	 * @return TextBuffer
	 */
	public
	final
	TextBuffer getCurrencySuffix(int signumIndex, boolean isAccounting, boolean getNumericPart) {
			TextBuffer pStrOut = new TextBuffer();

			// A right-hand symbol is written in full, or padded to its width when getNumericPart
			// is true.
			if (m_currencySymbolOnRight[signumIndex]) {

				if (m_currencySymbolSeparated[signumIndex])
					pStrOut.append("\\ ");

				if (getNumericPart)
					pStrOut.append(appendCurrencyPrefix(m_stCurrencySymbol));
				else
					appendCurrencySuffix(pStrOut);
			}
			else if (isAccounting) {

				// index of the other section: 0 <-> 1
				int signumIndexOther = (signumIndex + 1) & 1;

				// In accounting layout this section reserves the width of the other section's
				// right-hand symbol so the columns align.
				if (m_currencySymbolOnRight[signumIndexOther]) {

					if (m_currencySymbolSeparated[signumIndexOther])
						pStrOut.append("_ ");
					pStrOut.append(appendCurrencyPrefix(m_stCurrencySymbol));
				}
			}

			return pStrOut;
	}

	/**
	 * Appends the plain currency symbol when it goes after the number.
	 *
	 * @param pStrBuff
	 * @param signumIndex
	 * @return pStrBuff
	 */
	public
	final
	TextBuffer appendCurrencySuffix(TextBuffer pStrBuff, int signumIndex) {
		if (m_currencySymbolOnRight[signumIndex]) {
			if (m_currencySymbolSeparated[signumIndex])
				pStrBuff.append(' ');
			pStrBuff.append(m_stCurrencySymbol);
		}
		return pStrBuff;
	}

	/**
	 * Builds the format text placed before the number in the negative section.
	 *
	 * @param isAccounting true for the accounting layout with a fill character
	 * @param withColor true to append the currency prefix
	 * @return TextBuffer
	 */
	public
	final
	TextBuffer getNegPrefix(boolean isAccounting, boolean withColor) {

		TextBuffer pStr = new TextBuffer();

		// whether the sign is written between the currency symbol and the number
		boolean outsideNegative =	m_bCurrencySymbolOutsideNegative && m_bNegativeOnRight == m_currencySymbolOnRight[1] ||
									isAccounting && m_bNegativeParentheses;

		// The sign is deferred below; in accounting layout only padding for the opening
		// parenthesis or a blank is written here.
		if (outsideNegative) {
			if (isAccounting)
				pStr.append(m_bNegativeParentheses && ! m_currencySymbolOnRight[1] ? "_(" : "_ ");
		}
		else if (m_bNegativeParentheses)
			pStr.append("\\(");
		else if (! m_bNegativeOnRight)
			pStr.append("\\-");
		else if (isAccounting)
			pStr.append("_-");

		// ------ currency
		if (withColor)
			pStr.append(getCurrencyPrefix(1));

		// ------ fill character
		if (isAccounting) {
			// "* " repeats a space to fill the cell width, which pushes the symbol and number
			// apart.
			pStr.append("* ");
		}

		if (outsideNegative) {
			if (m_bNegativeParentheses)
				pStr.append("\\(");
			else	if (! m_bNegativeOnRight)
				pStr.append("\\-");
		}

		return pStr;
	}

	/**
	 * Appends the plain sign and currency placed before a negative number.
	 *
	 * @param pStrBuff
	 * @param isAccounting true to include the currency symbol
	 * @return TextBuffer
	 */
	public
	final
	TextBuffer appendNegPrefix(TextBuffer pStrBuff, boolean isAccounting) {
		// Currency order follows m_bCurrencySymbolOutsideNegative: outside means symbol then sign,
		// otherwise sign then symbol.
		if (isAccounting && m_bCurrencySymbolOutsideNegative)
			appendCurrencyPrefix(pStrBuff, 1);

		if (m_bNegativeParentheses)
			pStrBuff.append('(');
		else	if (! m_bNegativeOnRight)
			pStrBuff.append('-');

		if (isAccounting && ! m_bCurrencySymbolOutsideNegative)
			appendCurrencyPrefix(pStrBuff, 1);

		return pStrBuff;
	}

	/**
	 * Builds the format text placed after the number in the negative section.
	 *
	 * @param isAccounting true for the accounting layout
	 * @param withNoCurrency true to append the currency symbol, false to append padding as wide as it
	 * @return TextBuffer
	 */
	public
	final
	TextBuffer getNegSuffix(boolean isAccounting, boolean withNoCurrency) {

		TextBuffer pStr = new TextBuffer();

		// Must match the condition in getNegPrefix, or the opening and closing marks of a section
		// disagree.
		boolean outsideNegative =	m_bCurrencySymbolOutsideNegative && m_bNegativeOnRight == m_currencySymbolOnRight[1] ||
									isAccounting && m_bNegativeParentheses;

		if (outsideNegative) {
			if (m_bNegativeParentheses)
				pStr.append("\\)");
			else if (m_bNegativeOnRight)
				pStr.append("\\-");
		}

		// Passes the negation because getCurrencySuffix takes true to mean width padding.
		pStr.append(getCurrencySuffix(1, isAccounting, ! withNoCurrency));

		// ------ negative sign
		// as before, see getNegPrefix()
		if (outsideNegative) {
			// Accounting layout with a left symbol in parentheses gets no trailing blank, because
			// getNegPrefix also wrote "_(" rather than "_ ".
			if (isAccounting)
				if (m_currencySymbolOnRight[1] || ! m_bNegativeParentheses)
					pStr.append("_ ");
		}
		else if (m_bNegativeParentheses)
			pStr.append("\\)");
		else if (m_bNegativeOnRight)
			pStr.append("\\-");
		else if (isAccounting)
			pStr.append("_-");

		return pStr;
	}

	/**
	 * Appends the plain sign and currency placed after a negative number.
	 *
	 * @param pStrBuff
	 * @param isAccounting true to include the currency symbol
	 * @return TextBuffer
	 */
	public
	final
	TextBuffer appendNegSuffix(TextBuffer pStrBuff, boolean isAccounting) {

		// Mirror of appendNegPrefix: an inside symbol comes before the closing sign and an outside
		// symbol comes after it.
		if (isAccounting && ! m_bCurrencySymbolOutsideNegative)
			appendCurrencySuffix(pStrBuff, 1);

		if (m_bNegativeParentheses)
			pStrBuff.append(')');
		else if (m_bNegativeOnRight)
			pStrBuff.append('-');

		if (isAccounting && m_bCurrencySymbolOutsideNegative)
			appendCurrencySuffix(pStrBuff, 1);

		return pStrBuff;
	}

	/**
	 * Builds the format text placed before the number in the positive section,
	 * padded to line up with the negative section.
	 *
	 * @param isAccounting true for the accounting layout with a fill character
	 * @param withCurrency true to append the currency prefix
	 *
	 * @return TextBuffer
	 */
	public
	final
	TextBuffer getPosPrefix(boolean isAccounting, boolean withCurrency) {

		TextBuffer pStrOut = new TextBuffer();
		boolean outsideNegative = m_bCurrencySymbolOutsideNegative && m_bNegativeOnRight == m_currencySymbolOnRight[1] ||
								  isAccounting && m_bNegativeParentheses;

		// Pads with the width of whatever opens the negative section, so positive numbers align
		// with negative ones.
		if (isAccounting)
			pStrOut.append(m_bNegativeParentheses
				? m_currencySymbolOnRight[1]
					? "_ "
					: "_("
				: outsideNegative
					? "_ "
					: "_-");

		// ------ currency
		if (withCurrency)
			pStrOut.append(getCurrencyPrefix(0));

		// ------ identical to getNegPrefix()
		if (isAccounting)
			pStrOut.append("* ");

		return pStrOut;
	}

	/**
	 * Builds the format text placed after the number in the positive section,
	 * padded to line up with the negative section.
	 *
	 * @param isAccounting
	 * @param withCurrency true to append the currency symbol, false to append padding as wide as it
	 * @return TextBuffer
	 */
	public
	final
	TextBuffer getPosSuffix(boolean isAccounting, boolean withCurrency) {
		TextBuffer pStrOut = new TextBuffer();
		boolean outsideNegative = m_bCurrencySymbolOutsideNegative && m_bNegativeOnRight == m_currencySymbolOnRight[1] || isAccounting && m_bNegativeParentheses;

		// Reserves space for the negative section's closing mark. "_)" and "_-" add width only and
		// draw nothing.
		if (outsideNegative) {
			if (m_bNegativeParentheses)
				pStrOut.append("_)");
			else	if (m_bNegativeOnRight)
				pStrOut.append("_-");
		}

		pStrOut.append(getCurrencySuffix(0 , isAccounting, ! withCurrency));

		if (outsideNegative) {
			// Same rule as the trailing padding in getNegSuffix.
			if (isAccounting && (m_currencySymbolOnRight[1] || ! m_bNegativeParentheses))
				pStrOut.append("_ ");
		}
		else if (m_bNegativeParentheses)
			pStrOut.append("_)");
		else if (m_bNegativeOnRight || isAccounting) {
			pStrOut.append("_-");
		}

		return pStrOut;
	}


/////////////////////////////////////////
// Object type

	public static int getObjType() {
		return objType;
	}
	/**
	 * Assigned once at class load. The public constructor passes it as the object type.
	 */
	private static int 	objType					=	allocateId();

}
