package app.codec;

/**
 * The value of a cell: empty, a number, text, a logical or an error.
 * m_eType holds the kind (the e* constants). m_nNumber holds the number, a logical as 1 or 0, or
 * the error code; m_text holds the text and is kept for reuse when the value changes kind.
 */
public class CellValue extends ModelBase {
	public static final short eEmpty = 0;
	public static final short eNumber = 1;
	public static final short eText = 2;
	public static final short eLogical = 3;
	public static final short eError = 4;

	/**
	 * Error codes, in the order of the error literals: 1 #NULL!, 2 #DIV/0!, 3 #VALUE!, 4 #REF!,
	 * 5 #NAME?, 6 #NUM!, 7 #N/A.
	 */
	public static final short eErrNA = 7;

	public short m_eType;
	public double m_nNumber;
	public TextBuffer m_text;
	/** The number format of the cell the value was read from, or null; a chart's linked labels use it. */
	public CellFormat3 m_valueFormat;

	public CellValue() {
	}
	protected CellValue(CellValue proto, CopyContext context) {
		super(proto, context);
	}

	public Copyable newInstance(CopyContext context) {
		return new CellValue(this, context);
	}
	public void copy(CopySource source, CopyContext context) {
		copy((CellValue)source);
	}
	/**
	 * Takes over the kind and contents of src. The text is copied into this value's own buffer,
	 * never shared.
	 */
	public void copy(CellValue src) {
		if(src == this)
			return;
		m_eType = src.m_eType;
		m_nNumber = src.m_nNumber;
		m_valueFormat = src.m_valueFormat;
		// Only text is copied; for other kinds m_text keeps its old contents for reuse, and
		// nothing reads it while the kind is not eText.
		if(m_eType == eText) {
			if(m_text == null)
				m_text = new TextBuffer(src.m_text);
			else
				m_text.copy(src.m_text);
		}
	}
	/**
	 * Makes the value empty.
	 */
	public void clear() {
		m_eType = eEmpty;
		m_nNumber = 0.0;
		if(m_text != null)
			m_text.clear();
	}

	public CellFormat3 getValueFormat() {
		return m_valueFormat;
	}
	public short getType() {
		return m_eType;
	}
	public boolean isEmpty() {
		return m_eType == eEmpty;
	}
	public boolean isNumber() {
		return m_eType == eNumber;
	}
	public boolean isText() {
		return m_eType == eText;
	}
	public boolean isLogical() {
		return m_eType == eLogical;
	}
	public boolean isError() {
		return m_eType == eError;
	}
	/**
	 * Whether the value is the #N/A error.
	 */
	public boolean isNA() {
		// The code is held as a double; the cast drops nothing, since error codes are whole
		// numbers.
		return m_eType == eError && (short)m_nNumber == eErrNA;
	}

	/**
	 * Returns the number; a logical gives 1 or 0.
	 */
	public double getNumber() {
		return m_nNumber;
	}
	/**
	 * Returns the truth of a logical or a number: anything but zero is true.
	 */
	public boolean getLogical() {
		return m_nNumber != 0.0;
	}
	/**
	 * Returns the error code of an error value.
	 */
	public short getError() {
		return (short)m_nNumber;
	}

	public void setValue(double number) {
		m_eType = eNumber;
		m_nNumber = number;
	}
	public void setValue(boolean logical) {
		m_eType = eLogical;
		m_nNumber = logical ? 1.0 : 0.0;
	}
	public void setError(short error) {
		m_eType = eError;
		m_nNumber = error;
	}
	public void setError(int error) {
		setError((short)error);
	}
	/**
	 * Makes the value text; a null string gives empty text.
	 */
	public void setText(String text) {
		makeEmptyText(text != null ? text.length() : 0).append(text);
	}
	/**
	 * Makes the value a copy of the text in buffer.
	 */
	public void setCharBuffer(TextBuffer buffer) {
		makeEmptyText(buffer.m_nLength).append(buffer);
	}
	/**
	 * Makes the value text and returns its emptied buffer for the caller to fill.
	 * @param capacity the number of characters the caller will append.
	 */
	public TextBuffer makeEmptyText(int capacity) {
		m_eType = eText;
		m_nNumber = 0.0;
		if(m_text == null)
			m_text = new TextBuffer(capacity);
		else
			m_text.clear();
		return m_text;
	}

	/**
	 * The error literals by error code, index 0 unused: the formula syntax of the error values.
	 */
	public static final String[] s_errorNames = {
		null, "#NULL!", "#DIV/0!", "#VALUE!", "#REF!", "#NAME?", "#NUM!", "#N/A"
	};
	/** The BIFF codes of the error values, by error code. */
	private static final byte[] s_excelErrors = { 0, 0x00, 0x07, 0x0F, 0x17, 0x1D, 0x24, 0x2A };

	/**
	 * The code of an error value in the binary file form: #NULL! 0x00, #DIV/0! 0x07, #VALUE! 0x0F,
	 * #REF! 0x17, #NAME? 0x1D, #NUM! 0x24, #N/A 0x2A; an unknown code gives that of #N/A.
	 */
	public static byte cvtToExcelError(short error) {
		// Code 0 and codes past the table fall back to 0x2A, so index 0 is never read.
		return error > 0 && error < s_excelErrors.length ? s_excelErrors[error] : 0x2A;
	}

	/** The error code of a code in the binary file form; an unknown code gives #N/A. */
	public static short cvtFromExcelError(short excelError) {
		// Starts at 1, so 0x00 maps to 1 (#NULL!) and not to the unused index 0.
		for (short i = 1; i < s_excelErrors.length; i++)
			if (s_excelErrors[i] == excelError)
				return i;
		return eErrNA;
	}

	/**
	 * The literal of an error value as formulas write it; the literals are the same in every
	 * locale.
	 */
	public static String getValueErrorToken(short error, LocaleContext group) {
		return getValueErrorToken(error, group, 0);
	}

	public static String getValueErrorToken(short error, LocaleContext group, int lcid) {
		return error > 0 && error < s_errorNames.length ? s_errorNames[error] : s_errorNames[eErrNA];
	}
	public static final String s_true = "TRUE";
	public static final String s_false = "FALSE";

	/**
	 * Makes the value a number: empty gives 0, a logical 1 or 0, text is read as a number with the
	 * separators of the context's format locale. Returns false, making the value #VALUE!, when the
	 * text is not a number; an error value stays and gives false.
	 */
	public boolean checkNumber(LocaleContext group) {
		switch(m_eType) {
		case eNumber:
			return true;
		case eEmpty:
		case eLogical:
			// Empty already holds 0 and a logical 1 or 0, so only the kind changes.
			m_eType = eNumber;
			return true;
		case eText:
			LocaleFormat bli = group.getBasicLocaleInfo();
			IntField parser = group.getStringParser(m_text);
			try {
				// atEnd makes the whole text count: a number followed by other text fails.
				if(parser.clipDouble(bli.m_ctThousandsSeparator, bli.m_ctDecimalSeparator) && parser.atEnd()) {
					setValue(parser.m_nDouble);
					return true;
				}
			}
			finally {
				// The parser goes back to the group even when parsing throws.
				group.release(parser);
			}
			// 3 is #VALUE!.
			setError(3);
			return false;
		default:
			return false;
		}
	}
	/**
	 * Makes the value a logical: numbers are true unless zero, empty is false, the texts TRUE and
	 * FALSE are read in any case. Other text gives #VALUE! and false; an error stays.
	 */
	public boolean checkLogical() {
		switch(m_eType) {
		case eLogical:
			return true;
		case eEmpty:
		case eNumber:
			setValue(m_nNumber != 0.0);
			return true;
		case eText:
			// Trimmed first, so " true " reads as TRUE.
			String s = m_text.toString().trim();
			if(s_true.equalsIgnoreCase(s)) {
				setValue(true);
				return true;
			}
			if(s_false.equalsIgnoreCase(s)) {
				setValue(false);
				return true;
			}
			setError(3);
			return false;
		default:
			return false;
		}
	}
	/**
	 * Makes the value text as it is shown in a formula result: numbers in general format with the
	 * locale's decimal separator, logicals as TRUE or FALSE, empty as empty text. An error stays
	 * and gives false.
	 */
	public boolean checkText(LocaleContext group) {
		switch(m_eType) {
		case eText:
			return true;
		case eError:
			return false;
		default:
			// Written to a separate buffer first: appendValue reads m_nNumber, which makeEmptyText
			// resets to 0.
			TextBuffer tb = new TextBuffer();
			appendValue(tb, group, group.getBasicLocaleInfo());
			setCharBuffer(tb);
			return true;
		}
	}
	/**
	 * Whether the value counts as true: a logical or a number that is not zero. Text counts as
	 * false, or, when textIsNumber, as the number it reads as.
	 */
	public boolean isTrue(LocaleContext group, boolean textIsNumber) {
		switch(m_eType) {
		case eNumber:
		case eLogical:
			return m_nNumber != 0.0;
		case eText:
			if(!textIsNumber)
				return false;
			// Works on a copy, so this value keeps its kind and text.
			CellValue v = new CellValue();
			v.copy(this);
			return v.checkNumber(group) && v.m_nNumber != 0.0;
		default:
			return false;
		}
	}
	/**
	 * Appends the value as formula text: a number in general format with the decimal separator of
	 * bli, text as it is, a logical as TRUE or FALSE, an error as its literal.
	 */
	public void appendValue(TextBuffer tb, LocaleContext group, LocaleFormat bli) {
		switch(m_eType) {
		case eNumber:
			group.append(m_nNumber, tb, bli.m_ctDecimalSeparator);
			break;
		case eText:
			tb.append(m_text);
			break;
		case eLogical:
			tb.append(m_nNumber != 0.0 ? s_true : s_false);
			break;
		case eError:
			short e = getError();
			// An error code outside the table appends nothing.
			if(e > 0 && e < s_errorNames.length)
				tb.append(s_errorNames[e]);
			break;
		default:
			break;
		}
	}
	/**
	 * Replaces the text of tb with the value's own text, as appendValue writes it with the
	 * separators of the group's format locale; empty gives empty text. A null group is the
	 * current thread's context.
	 */
	public void getText(TextBuffer tb, LocaleContext group) {
		if(group == null)
			group = LocaleContext.findAvailable(true);
		tb.clear();
		appendValue(tb, group, group.getBasicLocaleInfo());
	}

	/**
	 * Orders this value against other as cell comparisons do: numbers before text, text before
	 * logicals, logicals before errors; text compares without case, numbers and logicals by value,
	 * errors by code. An empty value counts as 0, empty text or FALSE, whichever the other side
	 * is. Returns a negative number, 0 or a positive number.
	 */
	public int compare(CellValue other) {
		short type = m_eType, otherType = other.m_eType;
		// Empty against "abc" compares "" with "abc"; empty against FALSE gives 0; two empties
		// compare as the numbers 0 and 0.
		if(type == eEmpty)
			type = otherType == eEmpty ? eNumber : otherType;
		if(otherType == eEmpty)
			otherType = type;
		if(type != otherType)
			return compareRank(type) - compareRank(otherType);
		if(type == eText) {
			String a = m_eType == eEmpty ? "" : m_text.toString();
			String b = other.m_eType == eEmpty ? "" : other.m_text.toString();
			return a.compareToIgnoreCase(b);
		}
		// an empty value holds 0, which is also FALSE and no error code
		return Double.compare(m_eType == eEmpty ? 0.0 : m_nNumber, other.m_eType == eEmpty ? 0.0 : other.m_nNumber);
	}
	/**
	 * Errors, and any other kind, rank last.
	 */
	private static int compareRank(short type) {
		switch(type) {
		case eNumber: return 0;
		case eText: return 1;
		case eLogical: return 2;
		default: return 3;
		}
	}
	/**
	 * Values are equal when they have the same kind and contents; text compares character by
	 * character.
	 */
	public boolean equals(CopySource item) {
		if(!(item instanceof CellValue))
			return false;
		CellValue other = (CellValue)item;
		if(m_eType != other.m_eType)
			return false;
		switch(m_eType) {
		case eEmpty:
			return true;
		case eText:
			return m_text.equals(other.m_text);
		default:
			// The kinds already match, so numbers, logicals and errors all compare by m_nNumber.
			return m_nNumber == other.m_nNumber;
		}
	}
	public boolean equals(Object o) {
		return o instanceof CellValue && equals((CopySource)o);
	}
	/**
	 * Matches equals: the same kind and contents give the same hash.
	 */
	public int hashCode() {
		switch(m_eType) {
		case eEmpty:
			return 0;
		case eText:
			return m_text.hashCode() ^ eText;
		default:
			long bits = Double.doubleToLongBits(m_nNumber);
			return (int)(bits ^ (bits >>> 32)) ^ m_eType;
		}
	}
}
