package app.geometry;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;

/**
 * Multi-font text: the characters with their font runs (StyledText), the wrapping of its lines,
 * its reading order (0 by context, 1 left to right, 2 right to left) and its text style.
 */
public class MFText extends StyledText
{
	private boolean m_bWordWrap;
	private boolean m_bCharacterWrap;
	private boolean m_bTopLineAdjustment;
	private int m_nReadingOrder;
	private TextBodyStyle m_style = new TextBodyStyle();

	public MFText()
	{
		m_textRuns = new TextRuns();
	}

	public Copyable newInstance(CopyContext info)
	{
		return new MFText();
	}

	public void copy(CopySource source, CopyContext info)
	{
		// The cast comes before super.copy, so a source of another class throws before any field
		// changes.
		MFText other = (MFText)source;
		super.copy(source, info);
		m_bWordWrap = other.m_bWordWrap;
		m_bCharacterWrap = other.m_bCharacterWrap;
		m_bTopLineAdjustment = other.m_bTopLineAdjustment;
		m_nReadingOrder = other.m_nReadingOrder;
		// The style is copied into this text's own TextBodyStyle, so the two texts never share one
		// style object.
		m_style.copy(other.m_style, info);
	}

	public String getText()
	{
		return toString();
	}

	/** Replaces the characters; the runs keep their fonts. */
	public void setText(String s)
	{
		init(s);
	}

	/** The characters with their font runs: the text itself. */
	public StyledText getCharBuffer()
	{
		return this;
	}

	/** Takes the characters and the font runs of chars. */
	public void setCharBuffer(StyledText chars)
	{
		if (chars != this) {
			init(chars.toString());
			// The runs object itself is taken, not copied, so later changes to it show in both
			// texts.
			m_textRuns = chars.m_textRuns;
		}
	}

	public void setRuns(TextRuns runs)
	{
		m_textRuns = runs;
	}

	/** The font runs of the text. */
	public TextRuns getRuns()
	{
		return m_textRuns;
	}

	/** Makes font the one font of the whole text. */
	public void setFont(Font2 font)
	{
		m_textRuns.setFont(font);
	}

	public boolean isWordWrap()
	{
		return m_bWordWrap;
	}

	public void setWordWrap(boolean wrap)
	{
		// Only this field changes; the word-wrap flag of getStyle() is kept apart and may differ.
		m_bWordWrap = wrap;
	}

	public boolean isCharacterWrap()
	{
		return m_bCharacterWrap;
	}

	public void setCharacterWrap(boolean wrap)
	{
		m_bCharacterWrap = wrap;
	}

	public void setTopLineAdjustment(boolean adjust)
	{
		m_bTopLineAdjustment = adjust;
	}

	public int getReadingOrder()
	{
		return m_nReadingOrder;
	}

	public void setReadingOrder(int order)
	{
		// As with wrapping, the reading order of getStyle() is not touched.
		m_nReadingOrder = order;
	}

	public TextBodyStyle getStyle()
	{
		return m_style;
	}

	/** The font of the i-th run. */
	public Font2 getFont(int i)
	{
		return m_textRuns.getFont(i);
	}

	/** The orientation type of the text style (0 horizontal, 1 stacked, 2 up, 3 down). */
	public int getOrientationType()
	{
		return m_style.getOrientationType();
	}

	/** The horizontal alignment of the text style: 1 left, 2 centre, 3 right. */
	public int getHorizontalAlignment()
	{
		return m_style.getHorizontalAlignment();
	}

	/** The vertical alignment of the text style: 0 top, 1 centre, 2 bottom. */
	public int getVerticalAlignment()
	{
		return m_style.getVerticalAlignment();
	}

	public void setVerticalAlignment(int alignment)
	{
		m_style.setVerticalAlignment(alignment);
	}
}
