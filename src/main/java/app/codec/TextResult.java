package app.codec;

/**
 * The text that formatting a value gives, in a buffer that is reused from call to call.
 */
public class TextResult extends TextBuffer {
	/**
	 * The colour of the format section that wrote the text: -1 none, 0..7 the named colours of
	 * FormatSymbols.m_colors (black, blue, cyan, green, magenta, red, white, yellow), 8 the palette
	 * colour m_nColorValue.
	 */
	public int m_nColorCode = -1;
	/**
	 * Holds a colour only when m_nColorCode is 8.
	 */
	public int m_nColorValue;
	/**
	 * The position in the text where m_chFill repeats to fill the cell, or -1.
	 */
	public int m_nFillPos = -1;
	/**
	 * Used only when m_nFillPos is not -1.
	 */
	public char m_chFill;

	public TextResult() {
	}
	protected TextResult(TextResult proto, CopyContext context) {
		super(proto, context);
	}

	public Copyable newInstance(CopyContext context) {
		return new TextResult(this, context);
	}

	/**
	 * Drops the colour and fill position of an earlier format, before a value is formatted again.
	 */
	public void resetFormat() {
		// The text itself is left as it is; only the format details are reset.
		m_nColorCode = -1;
		m_nColorValue = 0;
		m_nFillPos = -1;
		m_chFill = 0;
	}
}
