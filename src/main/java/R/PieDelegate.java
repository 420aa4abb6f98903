package R;

import java.awt.Color;

/**
 * One threshold of a conditional format's colour scale, data bar or icon set: how the point is
 * found among the values of the format's cells, the value that goes with that kind, and for a
 * colour scale the colour at that point. The kinds the rules use are 1 the lowest value, 2 the
 * highest value, 3 a percentage of the way from lowest to highest, 4 a number and 5 a percentile;
 * the value text (a number) is read for kinds 3, 4 and 5.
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

	public int getType()
	{
		return m_nType;
	}

	public String getValue()
	{
		return m_value;
	}

	/** The colour of a colour-scale point, null for other points. */
	public Color getColor()
	{
		return m_color;
	}

	/**
	 * The value at this point among the sorted numbers of the format's cells (none: NaN). A
	 * percentile lies between the two numbers around its rank.
	 */
	public double getThreshold(double[] sorted)
	{
		// No numbers among the format's cells gives NaN whatever the kind.
		int n = sorted.length;
		if (n == 0)
			return Double.NaN;
		double v;
		// A missing or unreadable value counts as 0. Only kinds 3, 4, 5 and the default use it.
		try {
			v = m_value == null ? 0 : Double.parseDouble(m_value);
		}
		catch (NumberFormatException e) {
			v = 0;
		}
		switch (m_nType) {
		case 1: return sorted[0];
		case 2: return sorted[n - 1];
		// Example: lowest 10, highest 30, value 25 gives 10 + 20 * 25 / 100 = 15.
		case 3: return sorted[0] + (sorted[n - 1] - sorted[0]) * v / 100;
		case 5:
			// The percentile is held to 0..100. Example: 5 numbers at 30 give rank 4 * 30 / 100 =
			// 1.2, so 0.2 of the way from sorted[1] to sorted[2].
			double rank = (n - 1) * Math.max(0, Math.min(100, v)) / 100;
			int i = (int)rank;
			// At 100 the rank is n - 1, which has no next number, so sorted[n - 1] itself is
			// returned.
			return i + 1 < n ? sorted[i] + (sorted[i + 1] - sorted[i]) * (rank - i) : sorted[i];
		// Kind 4 and any other kind give the number itself.
		default: return v;
		}
	}
}
