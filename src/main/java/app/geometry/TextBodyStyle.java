package app.geometry;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.ModelBase;

/**
 * The text style of a chart label or a text body: its orientation type is 0 for horizontal text,
 * 1 for letters stacked top to bottom, 2 for text turned 90 degrees upward and 3 for text turned
 * 90 degrees downward.
 */
public class TextBodyStyle extends ModelBase implements DataPoint
{
	private int m_nOrientationType;
	private int m_nInterLineSpacing;

	public TextBodyStyle()
	{
	}

	public Copyable newInstance(CopyContext copyContext)
	{
		return new TextBodyStyle();
	}

	public void copy(CopySource source, CopyContext copyContext)
	{
		m_nOrientationType = ((TextBodyStyle)source).m_nOrientationType;
		m_nInterLineSpacing = ((TextBodyStyle)source).m_nInterLineSpacing;
	}

	public int getOrientationType()
	{
		return m_nOrientationType;
	}

	public void setOrientationType(int type)
	{
		m_nOrientationType = type;
	}

	/** The extra space between lines, in percent of the line height. */
	public int getInterLineSpacing()
	{
		return m_nInterLineSpacing;
	}

	public void setInterLineSpacing(int spacing)
	{
		m_nInterLineSpacing = spacing;
	}

	public boolean isOrientationRightAngle()
	{
		return m_nOrientationType == 2 || m_nOrientationType == 3;
	}
}
