package app.codec;

/**
 * The least and the greatest of a run of values (a series' values, its categories, or the 0 to 1
 * of a percent scale); empty until a value is added.
 */
public class DataRange
{
	private double m_dMin;
	private double m_dMax;
	private int m_nCount;

	public DataRange()
	{
	}

	/**
	 * Added as two values, so the count is 2 and their order does not matter.
	 */
	public DataRange(double min, double max)
	{
		add(min);
		add(max);
	}

	/** Widens the range to take the value in. */
	public void add(double value)
	{
		// The first value sets both ends; a NaN after it only adds to the count.
		if (m_nCount == 0 || value < m_dMin)
			m_dMin = value;
		if (m_nCount == 0 || value > m_dMax)
			m_dMax = value;
		m_nCount++;
	}

	public boolean isEmpty()
	{
		return m_nCount == 0;
	}

	/** The number of values added. */
	public int getCount()
	{
		return m_nCount;
	}

	public double getMin()
	{
		return m_dMin;
	}

	public double getMax()
	{
		return m_dMax;
	}
}
