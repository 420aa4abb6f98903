/*
 * Holds a data bar's display settings with their defaults: a shared default bar colour, the value
 * shown, percent bounds of 10 and 90, and two PieDelegate end points. The setters store values
 * without any range checks.
 */
package R;

import java.awt.Color;

public class DataBarProperties
{
	/**
	 * Red 255, green 99 and blue 142 with alpha 198, so the bar is partly transparent; every
	 * instance shares it until setBarColor replaces it.
	 */
	private static Color defaultBarColor = new Color(255, 99, 142, 198);
	private Color barColor = defaultBarColor;
	private boolean showValue = true;
	private int percentMax = 90;
	private int percentMin = 10;
	private PieDelegate maxPoint = new PieDelegate(2,"0");
	private PieDelegate minPoint = new PieDelegate(1,"0" );

	public void setBarColor(Color c)
	{
		barColor = c;
	}

	public Color getBarColor()
	{
		return barColor;
	}

	public void setMaxPoint(PieDelegate maxPoint)
	{
		this.maxPoint = maxPoint;
	}

	public PieDelegate getMaxPoint()
	{
		return maxPoint;
	}

	public void setMinPoint(PieDelegate minPoint)
	{
		this.minPoint = minPoint;
	}

	public PieDelegate getMinPoint()
	{
		return minPoint;
	}

	public void setPercentMax(int highValue)
	{
		this.percentMax = highValue;
	}

	public int getPercentMax()
	{
		return percentMax;
	}

	public void setPercentMin(int lowValue)
	{
		this.percentMin = lowValue;
	}

	public int getPercentMin()
	{
		return percentMin;
	}

	public void setShowValue(boolean show)
	{
		showValue = show;
	}

	public boolean getShowValue()
	{
		return showValue;
	}

}
