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
			return m_nNumber == other.m_nNumber;
		}
	}
	public boolean equals(Object o) {
		return o instanceof CellValue && equals((CopySource)o);
	}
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
