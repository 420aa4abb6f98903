package R;

import java.awt.Color;

/**
 * One threshold of a conditional format's colour scale, data bar or icon set: how the point is
 * found among the values of the format's cells, the value that goes with that kind, and for a
 * colour scale the colour at that point. The kinds the rules use are 1 the lowest value, 2 the
 * highest value, 3 a percentage of the way from lowest to highest and 5 a percentile; the value
 * text (a number) is read for kinds 3 and 5.
 */
public class PieDelegate
{
	private final int m_nType;
	private final String m_value;
	private final Color m_color;

	/** A threshold without a colour (data bar and icon set points). */
	public PieDelegate(int type, String value)
	{
		this(type, value, null);
	}

	/** A colour-scale point: the cells at this threshold are filled with color. */
	public PieDelegate(int type, String value, Color color)
	{
		m_nType = type;
		m_value = value;
		m_color = color;
	}
}
