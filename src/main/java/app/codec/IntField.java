package app.codec;

/**
 * A scanner over a piece of text that matches characters by their locale parse weight. m_nNext is
 * the position of the next character; the clip methods read a token there and move past it only
 * when it is found. Numbers read go to m_nInt and m_nDouble.
 */
public class IntField {
	public CollationBase m_wt;
	/**
	 * The arrays may be longer than m_nLength; only the first m_nLength entries belong to the
	 * current text.
	 */
	public char[] m_chars;
	public short[] m_weights;
	public int m_nLength;
	public int m_nNext;
	public int m_nInt;
	public double m_nDouble;

	/**
	 * Takes the weight table of the context's UI locale; a null context uses the default locale.
	 */
	public IntField(LocaleContext context) {
		m_wt = WeightTable.getWeightTable(context);
		m_chars = new char[0];
		m_weights = new short[0];
	}

	public void init(String text) {
		// A null string scans as empty.
		init(text != null ? text.toCharArray() : new char[0], text != null ? text.length() : 0);
	}
	public void init(TextBuffer text) {
		init(text.m_chars, text.m_nLength);
	}
	public void init(WeightedString text) {
		// Null characters scan as empty text.
		char[] chars = text.m_chars != null ? text.m_chars : new char[0];
		init(chars, chars.length);
	}
	/**
	 * Scans a copy of the first length characters, from the start.
	 */
	private void init(char[] chars, int length) {
		// The buffers only grow, so a pooled scanner reuses them; entries past m_nLength are never
		// read.
		if(m_chars.length < length) {
			m_chars = new char[length];
			m_weights = new short[length];
		}
		for(int i = 0; i < length; i++) {
			m_chars[i] = chars[i];
			// Weights are computed once here, and every clip method compares weights, so
			// characters of equal weight match the same token.
			m_weights[i] = m_wt.getParseWeight(chars[i]);
		}
		m_nLength = length;
		m_nNext = 0;
	}

	public boolean atEnd() {
		return m_nNext >= m_nLength;
	}
	/**
	 * Moves past the next character, if any.
	 */
	public void advance() {
		if(m_nNext < m_nLength)
			m_nNext++;
	}
	/**
	 * Returns the next character and moves past it; '\0' at the end.
	 */
	public char getNextChar() {
		return m_nNext < m_nLength ? m_chars[m_nNext++] : '\0';
	}
	public char getNextCharWithoutAdvance() {
		return m_nNext < m_nLength ? m_chars[m_nNext] : '\0';
	}
	/**
	 * Returns the weight of the next character and moves past it; 0 at the end.
	 */
	public short getNextWeight() {
		return m_nNext < m_nLength ? m_weights[m_nNext++] : 0;
	}
	public short getNextWeightWithoutAdvance() {
		return m_nNext < m_nLength ? m_weights[m_nNext] : 0;
	}

	/**
	 * Moves past the next character if it has the given weight.
	 */
	public boolean clipChar(short weight) {
		if(m_nNext < m_nLength && m_weights[m_nNext] == weight) {
			m_nNext++;
			return true;
		}
		return false;
	}
	public boolean clipChar(CharToken token) {
		return clipChar(token.m_nWeight);
	}

	/**
	 * The digit value 0..9 of a weight, or -1. Digits of other widths weigh as their ASCII forms.
	 */
	private static int digit(short weight) {
		return weight >= '0' && weight <= '9' ? weight - '0' : -1;
	}
	/**
	 * Reads decimal digits into m_nInt. Fails, without moving, when there is no digit or the value
	 * is outside min..max.
	 */
	public boolean clipIntWithoutSign(int min, int max) {
		int start = m_nNext, pos = m_nNext;
		long value = 0;
		int d;
		while(pos < m_nLength && (d = digit(m_weights[pos])) >= 0) {
			value = value * 10 + d;
			// Past max the value cannot come back into range; stop it from overflowing.
			if(value > max)
				value = (long)max + 1;
			pos++;
		}
		// Leading zeros are accepted: "007" reads as 7.
		if(pos == start || value < min || value > max)
			return false;
		m_nNext = pos;
		m_nInt = (int)value;
		return true;
	}
	/**
	 * Reads an int with an optional leading '+' or '-' into m_nInt. Fails, without moving, when no
	 * digit follows or the value does not fit an int.
	 */
	public boolean clipInt() {
		int start = m_nNext;
		boolean negative = clipChar(m_wt.getParseWeight('-'));
		if(!negative)
			clipChar(m_wt.getParseWeight('+'));
		// The magnitude of Integer.MIN_VALUE is one more than MAX_VALUE, so it is read apart.
		if(!clipIntWithoutSign(0, Integer.MAX_VALUE)) {
			// "-2147483648" fails the unsigned read, because 2147483648 is above MAX_VALUE, and is
			// read here instead.
			if(negative && clipMinValue())
				return true;
			// Also puts back a sign already clipped, so "-" alone or "+x" leaves the position
			// unchanged.
			m_nNext = start;
			return false;
		}
		if(negative)
			m_nInt = -m_nInt;
		return true;
	}
	/**
	 * Reads the digits of -2147483648 after its sign.
	 */
	private boolean clipMinValue() {
		String digits = "2147483648";
		int pos = m_nNext;
		for(int i = 0; i < digits.length(); i++, pos++)
			if(pos >= m_nLength || digit(m_weights[pos]) != digits.charAt(i) - '0')
				return false;
		// A further digit, as in -21474836480, puts the value out of range.
		if(pos < m_nLength && digit(m_weights[pos]) >= 0)
			return false;
		m_nNext = pos;
		m_nInt = Integer.MIN_VALUE;
		return true;
	}
	/**
	 * Reads a number with an optional sign, thousands separators between the integer digits, a
	 * decimal separator and an exponent such as E+05 into m_nDouble. Fails, without moving, when
	 * there is no digit.
	 */
	public boolean clipDouble(CharToken thousandsSeparator, CharToken decimalSeparator) {
		int start = m_nNext;
		StringBuffer number = new StringBuffer();
		if(clipChar(m_wt.getParseWeight('-')))
			number.append('-');
		else
			clipChar(m_wt.getParseWeight('+'));
		int digits = appendDigits(number, thousandsSeparator);
		// Only one decimal separator is taken, and the fraction allows no thousands separators.
		if(clipChar(decimalSeparator)) {
			number.append('.');
			digits += appendDigits(number, null);
		}
		// A lone sign or separator such as "-" or "." is not a number; ".5" and "5." are.
		if(digits == 0) {
			m_nNext = start;
			return false;
		}
		int mantissaEnd = m_nNext;
		// An E without exponent digits, as in "2E", is left unread and the number ends before it;
		// "1.5E+3" gives 1500.
		if(clipChar(m_wt.getParseWeight('E'))) {
			StringBuffer exponent = new StringBuffer("E");
			if(clipChar(m_wt.getParseWeight('-')))
				exponent.append('-');
			else
				clipChar(m_wt.getParseWeight('+'));
			if(appendDigits(exponent, null) > 0)
				number.append(exponent);
			else
				m_nNext = mantissaEnd;
		}
		// The text built holds only ASCII digits, '-', '.' and 'E', so parseDouble reads it
		// whatever the locale: with ',' as thousands separator, "1,234.5" becomes "1234.5".
		m_nDouble = Double.parseDouble(number.toString());
		return true;
	}
	/**
	 * Appends the digits at the current position and returns their count. A thousands separator is
	 * skipped only between two digits.
	 */
	private int appendDigits(StringBuffer number, CharToken thousandsSeparator) {
		int count = 0;
		for(;;) {
			int d = m_nNext < m_nLength ? digit(m_weights[m_nNext]) : -1;
			if(d >= 0) {
				number.append((char)('0' + d));
				m_nNext++;
				count++;
			}
			else if(count > 0 && thousandsSeparator != null && m_nNext + 1 < m_nLength
					&& m_weights[m_nNext] == thousandsSeparator.m_nWeight && digit(m_weights[m_nNext + 1]) >= 0)
				m_nNext++;
			else
				return count;
		}
	}
}
