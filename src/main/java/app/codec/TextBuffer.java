package app.codec;

/**
 * A growable character buffer. The characters in use are m_chars[0..m_nLength); callers read and
 * shorten the buffer through these two fields directly.
 */
public class TextBuffer extends ModelBase {
	public char[] m_chars;
	public int m_nLength;

	public TextBuffer() {
		m_chars = new char[16];
	}
	/**
	 * A null string gives an empty buffer.
	 */
	public TextBuffer(String s) {
		// The array is sized to the string exactly; an empty or null string gets the default 16.
		this(s != null ? s.length() : 0);
		append(s);
	}
	public TextBuffer(TextBuffer src) {
		this(src.m_nLength);
		append(src);
	}
	public TextBuffer(int minCapacity) {
		m_chars = new char[minCapacity > 0 ? minCapacity : 16];
	}
	public TextBuffer(char[] data, int start, int count) {
		this(count);
		append(data, start, count);
	}
	/**
	 * The copy constructor used by newInstance; the text itself is filled in by copy().
	 */
	protected TextBuffer(TextBuffer proto, CopyContext context) {
		super(proto, context);
		// Only capacity is set here; m_nLength stays 0 until copy fills in the text.
		m_chars = new char[proto != null && proto.m_nLength > 0 ? proto.m_nLength : 16];
	}

	public Copyable newInstance(CopyContext context) {
		return new TextBuffer(this, context);
	}
	public void copy(CopySource source, CopyContext context) {
		copy((TextBuffer)source);
	}
	/**
	 * Replaces the contents with those of src.
	 */
	public void copy(TextBuffer src) {
		// Copying itself would set the length to 0 first and then append nothing, losing the text.
		if(src == this)
			return;
		m_nLength = 0;
		append(src);
	}

	/**
	 * Makes room for at least minCapacity characters, keeping the current text.
	 */
	private void ensureCapacity(int minCapacity) {
		// m_chars is public and may have been set to null; it then gets at least 16 chars.
		if(m_chars == null) {
			m_chars = new char[minCapacity > 16 ? minCapacity : 16];
		}
		else if(minCapacity > m_chars.length) {
			// Doubling plus two keeps repeated appends cheap: 16 grows to 34, then 70. A larger
			// request is taken as is.
			int newCapacity = m_chars.length * 2 + 2;
			if(newCapacity < minCapacity)
				newCapacity = minCapacity;
			char[] chars = new char[newCapacity];
			// Only the m_nLength chars in use are carried over; the rest of the old array is not
			// text.
			System.arraycopy(m_chars, 0, chars, 0, m_nLength);
			m_chars = chars;
		}
	}
	/**
	 * Opens a gap of count characters at pos, moving the text after it to the right.
	 */
	private void openGap(int pos, int count) {
		// pos equal to m_nLength is allowed and opens the gap at the end.
		if(pos < 0 || pos > m_nLength)
			throw new StringIndexOutOfBoundsException(pos);
		ensureCapacity(m_nLength + count);
		// arraycopy acts as if through a temporary copy, so shifting right within one array does
		// not overwrite text not yet moved.
		System.arraycopy(m_chars, pos, m_chars, pos + count, m_nLength - pos);
		m_nLength += count;
	}

	public void clear() {
		// Keeps the array and its capacity; the old characters stay until overwritten.
		m_nLength = 0;
	}
	public int getLength() {
		return m_nLength;
	}
	public int length() {
		return m_nLength;
	}
	public boolean isEmpty() {
		return m_nLength == 0;
	}
	/**
	 * Returns the backing array; only the first getLength() characters are text.
	 */
	public char[] getChars() {
		// The array itself, not a copy: writes through it change this buffer, and a later growth
		// may replace it.
		return m_chars;
	}
	public char charAt(int index) {
		if(index < 0 || index >= m_nLength)
			throw new StringIndexOutOfBoundsException(index);
		return m_chars[index];
	}
	public char getChar(int index) {
		return charAt(index);
	}
	/**
	 * Returns the characters from start up to, not including, end.
	 */
	public String substring(int start, int end) {
		if(start < 0 || end > m_nLength || start > end)
			throw new StringIndexOutOfBoundsException("start " + start + ", end " + end + ", length " + m_nLength);
		return new String(m_chars, start, end - start);
	}

	public void init(String s) {
		m_nLength = 0;
		append(s);
	}
	public void init(TextBuffer src) {
		copy(src);
	}
	public void init(char c) {
		m_nLength = 0;
		append(c);
	}

	public void append(char c) {
		ensureCapacity(m_nLength + 1);
		m_chars[m_nLength++] = c;
	}
	/**
	 * A null string appends nothing.
	 */
	public void append(String s) {
		if(s == null)
			return;
		int l = s.length();
		ensureCapacity(m_nLength + l);
		s.getChars(0, l, m_chars, m_nLength);
		m_nLength += l;
	}
	public void append(TextBuffer src) {
		if(src != null)
			append(src.m_chars, 0, src.m_nLength);
	}
	public void append(char[] chars) {
		if(chars != null)
			append(chars, 0, chars.length);
	}
	public void append(char[] chars, int start, int count) {
		ensureCapacity(m_nLength + count);
		System.arraycopy(chars, start, m_chars, m_nLength, count);
		m_nLength += count;
	}
	/**
	 * Appends the token's character.
	 */
	public void append(CharToken token) {
		append(token.m_ch);
	}
	/**
	 * Appends the string's characters; a string built from null appends nothing.
	 */
	public void append(WeightedString s) {
		append(s.m_chars);
	}
	/**
	 * Appends the decimal digits, with a leading '-' when negative.
	 */
	public void append(int n) {
		append(Integer.toString(n));
	}
	public void append(long n) {
		append(Long.toString(n));
	}
	/**
	 * Appends TRUE or FALSE, the logical literals of formulas.
	 */
	public void append(boolean b, LocaleContext group) {
		append(b ? CellValue.s_true : CellValue.s_false);
	}
	/**
	 * Appends the exact form of a double: its 64 bits as 13 base-32 digits (0-9, A-V), most
	 * significant first, so that the number reads back without rounding.
	 */
	public void appendBase32Encoded(double d) {
		long bits = Double.doubleToRawLongBits(d);
		ensureCapacity(m_nLength + 13);
		// Shifts 60, 55, ..., 0 give 13 digits; the first holds only the top 4 bits, so it is at
		// most F. 1.0 gives "3VS0000000000".
		for(int shift = 60; shift >= 0; shift -= 5) {
			int digit = (int)((bits >>> shift) & 0x1f);
			m_chars[m_nLength++] = (char)(digit < 10 ? '0' + digit : 'A' + digit - 10);
		}
	}
	/**
	 * Appends the low digits nibbles of value as upper-case hexadecimal, padded with zeros: 0xFF8000
	 * with 6 digits gives "FF8000", 10 with 2 digits gives "0A".
	 */
	public void appendHex(int value, int digits) {
		ensureCapacity(m_nLength + digits);
		// Fills from the right, lowest nibble last; nibbles beyond digits are dropped: 0x1FF with
		// 2 digits gives "FF".
		for(int i = digits; i-- > 0;) {
			// forDigit gives lower-case letters, hence the upper-casing.
			m_chars[m_nLength + i] = Character.toUpperCase(Character.forDigit(value & 0xF, 16));
			value >>>= 4;
		}
		m_nLength += digits;
	}
	/**
	 * Appends count copies of c.
	 */
	public void repeatChar(char c, int count) {
		repeatChar(c, m_nLength, count);
	}
	/**
	 * Inserts count copies of c at pos.
	 */
	public void repeatChar(char c, int pos, int count) {
		// Returns before openGap, so a zero or negative count never checks pos.
		if(count <= 0)
			return;
		openGap(pos, count);
		for(int i = 0; i < count; i++)
			m_chars[pos + i] = c;
	}

	public void insert(char c, int pos) {
		openGap(pos, 1);
		m_chars[pos] = c;
	}
	public void insert(String s, int pos) {
		// A null string returns without checking pos.
		if(s == null)
			return;
		int l = s.length();
		openGap(pos, l);
		s.getChars(0, l, m_chars, pos);
	}
	/**
	 * Inserts count characters of chars, starting at srcStart, at position pos of this buffer.
	 */
	public void insert(char[] chars, int srcStart, int pos, int count) {
		openGap(pos, count);
		System.arraycopy(chars, srcStart, m_chars, pos, count);
	}
	/**
	 * Moves count characters of src, starting at srcStart, to position pos of this buffer. They are
	 * removed from src: cutting 2 from "12345" at 3 leaves "123" there.
	 */
	public void cut(TextBuffer src, int srcStart, int pos, int count) {
		// Inserting first keeps the moved chars readable; the delete then shifts src's later
		// characters over them.
		insert(src.m_chars, srcStart, pos, count);
		src.delete(srcStart, count);
	}
	/**
	 * Removes count characters starting at start.
	 */
	private void delete(int start, int count) {
		if(start < 0 || count < 0 || start + count > m_nLength)
			throw new StringIndexOutOfBoundsException("start " + start + ", count " + count + ", length " + m_nLength);
		System.arraycopy(m_chars, start + count, m_chars, start, m_nLength - start - count);
		m_nLength -= count;
	}
	/**
	 * Replaces count characters starting at start with the text of with.
	 */
	public void replace(int start, int count, TextBuffer with) {
		// Deleting first makes start the place where the new text goes.
		delete(start, count);
		insert(with.m_chars, 0, start, with.m_nLength);
	}

	/** Removes the carriage returns and line feeds, so that the text stands on one line. */
	public void removeCRLFs() {
		int n = 0;
		for(int i = 0; i < m_nLength; i++) {
			// In-place compaction: n never passes i, so no character is overwritten before it is
			// read.
			if(m_chars[i] != '\r' && m_chars[i] != '\n')
				m_chars[n++] = m_chars[i];
		}
		m_nLength = n;
	}

	/**
	 * Appends a sheet or item name of a 3-D reference. When quoted, every character with the parse
	 * weight of an apostrophe is doubled, so "Bob's" is written Bob''s; the caller writes the
	 * enclosing quotes.
	 */
	public void concat3dPart(WeightTable weightTable, TextBuffer name, boolean quoted) {
		concat3dPart(weightTable, name.m_chars, name.m_nLength, quoted);
	}
	public void concat3dPart(WeightTable weightTable, String name, boolean quoted) {
		concat3dPart(weightTable, name.toCharArray(), name.length(), quoted);
	}
	private void concat3dPart(WeightTable weightTable, char[] chars, int length, boolean quoted) {
		if(!quoted) {
			append(chars, 0, length);
			return;
		}
		// Every character whose parse weight equals the apostrophe's is doubled, not only the
		// plain apostrophe.
		short quoteWeight = weightTable.getParseWeight('\'');
		for(int i = 0; i < length; i++) {
			char c = chars[i];
			if(weightTable.getParseWeight(c) == quoteWeight)
				append(c);
			append(c);
		}
	}

	/**
	 * Makes room for bits 0..count-1, all cleared. The bits use the character array, 16 to a
	 * character, so the buffer holds no text while they are in use.
	 */
	public void allocBits(int count) {
		// Rounds up to whole chars: 17 bits need 2.
		int chars = (count + 15) >> 4;
		// With the length at 0, growth copies no old text; the loop below clears chars that a
		// reused array still holds.
		m_nLength = 0;
		ensureCapacity(chars);
		for(int i = 0; i < chars; i++)
			m_chars[i] = 0;
		m_nLength = chars;
	}
	public void setBit(int index, boolean value) {
		// index & 15 picks the bit within char index >> 4: bit 17 is bit 1 of char 1. Only the
		// array bounds limit index.
		char mask = (char)(1 << (index & 15));
		if(value)
			m_chars[index >> 4] |= mask;
		else
			m_chars[index >> 4] &= ~mask;
	}
	public boolean getBit(int index) {
		return (m_chars[index >> 4] & (1 << (index & 15))) != 0;
	}

	/**
	 * Compares character codes in order; a prefix sorts before the longer text.
	 */
	public int compare(TextBuffer other) {
		int n = m_nLength < other.m_nLength ? m_nLength : other.m_nLength;
		for(int i = 0; i < n; i++) {
			// Char differences are computed as ints, so the result cannot overflow.
			int d = m_chars[i] - other.m_chars[i];
			if(d != 0)
				return d;
		}
		return m_nLength - other.m_nLength;
	}
	public int compare(CopySource item) {
		return compare((TextBuffer)item);
	}
	/** Compares in the group's collation order; ignoreCase treats texts equal but for case as equal. */
	public int compare(LocaleContext group, TextBuffer other, boolean ignoreCase) {
		return group.getStringComparator().compare(m_chars, m_nLength, other.m_chars, other.m_nLength, ignoreCase);
	}
	public boolean equals(TextBuffer other) {
		return other != null && other.m_nLength == m_nLength && compare(other) == 0;
	}
	public boolean equals(String s) {
		if(s == null || s.length() != m_nLength)
			return false;
		for(int i = 0; i < m_nLength; i++)
			if(m_chars[i] != s.charAt(i))
				return false;
		return true;
	}
	/**
	 * A String passed as Object is not a TextBuffer and gives false; only equals(String) compares
	 * against a String.
	 */
	public boolean equals(Object o) {
		return o instanceof TextBuffer && equals((TextBuffer)o);
	}
	/**
	 * Compares character by character as String.equalsIgnoreCase does.
	 */
	public boolean equalsIgnoreCase(TextBuffer other) {
		if(other == null || other.m_nLength != m_nLength)
			return false;
		for(int i = 0; i < m_nLength; i++) {
			char c1 = m_chars[i], c2 = other.m_chars[i];
			if(c1 == c2)
				continue;
			char u1 = Character.toUpperCase(c1), u2 = Character.toUpperCase(c2);
			if(u1 != u2 && Character.toLowerCase(u1) != Character.toLowerCase(u2))
				return false;
		}
		return true;
	}
	/**
	 * Finds the pattern (from patternStart) in the text from fromIndex on: * stands for any run of
	 * characters (as long as it can), ? for one character, ~ makes the next character plain.
	 * ignoreCase and ignoreWidth compare letters without case and full-width forms as the plain
	 * ones (through the weights of wt). Returns the start of the first match and puts its length
	 * into matchLength[0]; -1 when there is none.
	 */
	public int findWildcard(WeightTable wt, int fromIndex, TextBuffer pattern, int patternStart,
			boolean ignoreCase, boolean ignoreWidth, int[] matchLength) {
		// start runs up to m_nLength itself, so an empty pattern or a lone * matches at the end of
		// the text.
		for(int start = fromIndex; start <= m_nLength; start++) {
			int end = matchWildcard(wt, start, pattern, patternStart, ignoreCase, ignoreWidth);
			if(end >= 0) {
				matchLength[0] = end - start;
				return start;
			}
		}
		return -1;
	}
	/** The end of the longest match of pattern[p..] at text[t..]; -1 for none. */
	private int matchWildcard(WeightTable wt, int t, TextBuffer pattern, int p, boolean ignoreCase, boolean ignoreWidth) {
		if(p == pattern.m_nLength)
			return t;
		char pc = pattern.m_chars[p];
		if(pc == '*') {
			// Tries the longest tail first, so the match found is the longest one for this start.
			for(int end = m_nLength; end >= t; end--) {
				int e = matchWildcard(wt, end, pattern, p + 1, ignoreCase, ignoreWidth);
				if(e >= 0)
					return e;
			}
			return -1;
		}
		// A pattern char other than * cannot match past the end of the text.
		if(t == m_nLength)
			return -1;
		// ~* and ~? match a literal * or ?; a ~ at the end of the pattern matches a plain ~.
		if(pc == '~' && p + 1 < pattern.m_nLength)
			pc = pattern.m_chars[++p];
		else if(pc == '?')
			return matchWildcard(wt, t + 1, pattern, p + 1, ignoreCase, ignoreWidth);
		if(fold(wt, m_chars[t], ignoreCase, ignoreWidth) != fold(wt, pc, ignoreCase, ignoreWidth))
			return -1;
		return matchWildcard(wt, t + 1, pattern, p + 1, ignoreCase, ignoreWidth);
	}
	private static int fold(WeightTable wt, char c, boolean ignoreCase, boolean ignoreWidth) {
		if(ignoreCase && ignoreWidth)
			return wt.getParseWeight(c);
		if(ignoreWidth)
			c = java.text.Normalizer.normalize(String.valueOf(c), java.text.Normalizer.Form.NFKC).charAt(0);
		return ignoreCase ? Character.toUpperCase(c) : c;
	}
	/**
	 * The same hash as the equal String.
	 */
	public int hashCode() {
		// The same formula as String.hashCode, which also keeps it in agreement with
		// equals(TextBuffer).
		int h = 0;
		for(int i = 0; i < m_nLength; i++)
			h = 31 * h + m_chars[i];
		return h;
	}
	public String toString() {
		return new String(m_chars, 0, m_nLength);
	}
}
