/*
 * Abstract chart axis that owns its title, tick labels, scale, major and minor tick marks, major
 * and minor gridlines, and a list of axis line formats that grows on demand. The constructor
 * builds each part, and copyFrom clones each part through ChartLimits with the shared CopyContext.
 * Changes go through updateChart or updateLayout into invalidate, which passes change bits to the
 * chart model reached through axes, then the plot, then chartModel. Scale type codes 0 to 3 select
 * the category, value, time or series scale. The typed getters cast m_scale directly, so calling
 * one that does not match the current scale type throws ClassCastException.
 */
package chart;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.ListBase;
import app.codec.SortedObjectList;

import com.mirafen.CellException;

abstract public class Axis extends ChartElement
{
	// fields
	public AxisTitle m_title;
	public AxisLabelStyle m_labels;
	public AxisScale m_scale;
	public TickMark m_majorTick, m_minorTick;

	public ChartBoundElement m_majorGrid, m_minorGrid;

	private ListBase axisLineList;
	AxesCollection axes;
	boolean visible;

	Axis(AxesCollection axes)
	{
		this.axes = axes;

		// createDefaultScale is an abstract hook called from this constructor, so it runs before
		// the subclass's own field initializers have run.
		createDefaultScale();

		m_labels = new AxisLabels(getChart());
		m_title = new AxisTitle(this);
		m_majorTick = new TickMark(this);
		m_minorTick = new TickMark(this);
		m_majorGrid = new ChartBoundElement(this);
		m_minorGrid = new ChartBoundElement(this);

		// pointFormatClass is static, so it is set once, on the first construction, and then
		// shared by every axis. It is taken from the component type of an empty PointFormat array.
		if (pointFormatClass == null)
		{ PointFormat[] proto = new PointFormat[0];
		  pointFormatClass = proto.getClass().getComponentType(); }
		axisLineList = new ListBase(pointFormatClass);
	}

	/**
	 * Sets none of this class's fields; they keep their default values until copyFrom assigns
	 * them, and methods that go through axes need that to have happened.
	 */
	protected Axis(Axis src, CopyContext cc)
	{
		super(src, cc);
	}

	abstract public short getType();

	abstract public void createDefaultScale();

	public void copyFrom(CopySource source, CopyContext cc) {
		Axis src = (Axis) source;
		// Each part is cloned through ChartLimits with the same CopyContext, so the clones are
		// tied to the same copy operation as the rest of the chart.
		axisLineList = (ListBase) ChartLimits.clone(src.axisLineList, cc);

		m_majorTick = (TickMark) ChartLimits.clone(src.m_majorTick, cc);
		m_minorTick = (TickMark) ChartLimits.clone(src.m_minorTick, cc);
		m_majorGrid = (ChartBoundElement) ChartLimits.clone(src.m_majorGrid, cc);
		m_minorGrid = (ChartBoundElement) ChartLimits.clone(src.m_minorGrid, cc);
		m_title = (AxisTitle) ChartLimits.clone(src.m_title, cc);
		m_labels = (AxisLabels) ChartLimits.clone(src.m_labels, cc);
		m_scale = (AxisScale) ChartLimits.clone(src.m_scale, cc);
		visible = src.visible;

		// axes is remapped only after the base copy, to the destination copy of the source's
		// collection, so the cloned axis points at the copied plot and not the source plot.
		super.copyFrom(src, cc);
		axes = (AxesCollection) ChartLimits.getDstCopy(src.axes, cc);
	}

	public boolean do3Dimensional()
	{
		return getChartOwner().do3Dimensional();
	}

	public boolean doStockOptions()
	{
	    return axes.hasStockOptions();
	}

	abstract public boolean isVertical();

	public PointFormat getAxisLine(int nIndex)
	{
		return getAxisLineImpl(nIndex);
	}

	/**
	 * Reading past the end grows the list first. With a count of 1, index 3 calls
	 * setAxisLineCount(4), which creates entries 1 to 3, then returns entry 3.
	 */
	public PointFormat getAxisLineImpl(int nIndex)
	{
		if (nIndex >= getAxisLineCount())
			setAxisLineCount(nIndex+1);
		return (PointFormat)axisLineList.getObject(nIndex);
	}

	public int getAxisLineCount()
	{
		return axisLineList.getSize();
	}

	public void setAxisLineCount(int nCount)
	{
		int oldCount = getAxisLineCount();
		// Shrinking only resizes the list. Growing fills each new slot with a freshly
		// reinitialized PointFormat, so no index below the count holds an empty entry.
		if (oldCount != nCount) {
			axisLineList.setSize(nCount, true);
			for (int i = oldCount; i < nCount; ++i)
				axisLineList.setObject(i, createAxisLine());
		}
	}

	private PointFormat createAxisLine()
	{
		PointFormat pf = new PointFormat(this);
		pf.reinitialize();
		return pf;
	}

	public abstract double getValueMax(boolean bVisible);

	public abstract double getValueMin(boolean bVisible);

	/**
	 * Whether the cross-between setting applies: columns and bars always stand between the
	 * category ticks, the points of the other types on them unless the setting says between.
	 */
	boolean usesCrossBetween()
	{
		// Returns false only for plot group types 0 and 4 of the plot group bound to this axis
		// collection.
		short type = getChartOwner().getAxisPlotGroup(axes).getType();
		return type != 0 && type != 4;
	}

	public AxisLabelStyle getLabels()
	{
		return m_labels;
	}

	public int getLengthRatioForLayout()
	{
		return 1;
	}

	public ChartElement getMajorGrid()
	{
		return m_majorGrid;
	}

	public ChartElement getMinorGrid()
	{
		return m_minorGrid;
	}

	public TickMark getMajorTick()
	{
		return m_majorTick;
	}

	public TickMark getMinorTick()
	{
		return m_minorTick;
	}

	public AxisScale getScale()
	{
		return m_scale;
	}

	public abstract boolean getDefaultScaleReverseOrder();

	public abstract int getIndex();

	public short getScaleType()
	{
		return m_scale.getType();
	}

	public CategoryScale2 getCategoryScaleImpl()
	{
		return (CategoryScale2)m_scale;
	}

	public CategoryScale getSeriesScaleImpl()
	{
		return (CategoryScale)m_scale;
	}

	public DateAxisScale getTimeScaleImpl()
	{
		return (DateAxisScale)m_scale;
	}

	public NumericAxis getValueScaleImpl()
	{
		return (NumericAxis)m_scale;
	}

	public Title getTitle()
	{
		return m_title;
	}

	public boolean isDefaultLineFormat()
	{
		return isVisible() && m_line.isAuto();
	}

	public boolean isShowAdjacentForLayout()
	{
		return true;
	}

	public boolean isCategoryScale()
	{
		// Scale type codes: 0 is category, 1 is value, 2 is time and 3 is series. These are the
		// same codes that updateScaleType switches on.
		return getScaleType() == 0;
	}

	public boolean isSeriesScale()
	{
		return getScaleType() == 3;
	}

	public boolean isTimeScale()
	{
		return getScaleType() == 2;
	}

	public boolean isValueScale()
	{
		return getScaleType() == 1;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean bDisplay)
	{
		// Only a real change triggers a redraw. An axis made visible with a null line gets an
		// automatic line format, so it has a line to draw.
		if (visible != bDisplay) {
			visible = bDisplay;
			if (visible && m_line.isNull())
				m_line.setAuto();
			updateChart(true);
		}
	}

	public void updateScaleType(short newType)
	{
		// Codes 0 to 2 replace the scale with a new object. Any other code, 3 included, keeps the
		// current scale object, but resetDefaults still runs on it.
		if (getScaleType() != newType) {
			switch (newType) {
			case 0:
				m_scale = new CategoryScale2(this);
				break;
			case 1:
				m_scale = new NumericAxis(this);
				break;
			case 2:
				m_scale = new DateAxisScale(this);
				break;
			default:
				break;
			}
			m_scale.resetDefaults();
		}
	}

	public int getLengthRatio() throws CellException
	{
		return throwInvalidObjectTypeInt();
	}

	public void setLengthRatio(int nRatio) throws CellException
	{
		throwInvalidObjectType();
	}

	public void setScaleType(short newType) throws CellException
	{
		if (newType != getScaleType())
			updateScaleType(newType);
	}

	void fillAxisLines(Legend legend)
	{
		// Each index is below the count, so getAxisLineImpl never grows the list here.
		int nCount = getAxisLineCount();
		for (int i = 0; i < nCount; i++)
			legend.addLineFormat(getAxisLineImpl(i).lineFormat);
	}

	void applyFont(SortedObjectList font)
	{
		m_labels.applyFont(font);
		m_title.applyFont(font);
	}

	void resetLabelsAndTitle()
	{
		m_labels.reset();
		m_title.reset();
	}

	final ChartModel getChart()
	{
		return getChartOwner().chartModel;
	}

	final DataSource getDataSource2()
	{
		return getChart().getDataSource();
	}

	final Plot getChartOwner()
	{
		return axes.getPlot();
	}

	/**
	 * Restores default state: the axis is visible, the line format is reset, labels, gridlines,
	 * ticks and title are initialized, and the axis line list is emptied. Then a new default scale
	 * is created and its defaults are reset, in that order.
	 */
	void reinitialize()
	{
		visible = true;
		m_line.reset(false);
		m_labels.init(true, true);
		m_labels.m_textStyle.setOrientationAuto(true);
		m_majorGrid.reinitialize();
		m_minorGrid.reinitialize();
		m_majorTick.initTick();
		m_minorTick.initTick();
		axisLineList.setSize(0, true);
		m_title.init(true, true);
		createDefaultScale();
		m_scale.resetDefaults();
	}

	void refresh()
	{
		updateChart(false);
	}

	void updateChart(boolean checkParent)
	{
		invalidate(3, checkParent);
	}

	void updateLayout(boolean checkParent)
	{
		invalidate(1536, checkParent);
	}

	void invalidate(int vChangeBits, boolean checkParent)
	{
		// checkParent adds the 0x800 bit to the change bits. For example, updateLayout(true) sends
		// 1536 | 0x800, which is 3584.
		if (checkParent)
			vChangeBits |= 0x800;
		getChart().invalidate(vChangeBits);
	}

	void clearCache()
	{
		m_labels.clearCache();
		m_title.clearCache();
	}

	void resetCache()
	{
		m_labels.resetCache();
		m_title.resetCache();
	}

	void applyFormat(SeriesFormat format)
	{
		// Labels apply their format first. Then the fill is marked unused, and the number format
		// sample and source are taken from the scale's first value format before the base class
		// applies the rest.
		m_labels.applyLabelFormat(format);

		format.fillFormat.setAllUsed(false);

		format.setValueFormatSampleValue(m_scale.getSampleValue());
		format.setSource(m_scale.getValueFormatAt(0));

        super.applyFormat(format);
	}

	void writeFormat(SeriesFormat format)
	{
		m_labels.writeLabelFormat(format);
		super.writeFormat(format);
	}

	void updateTicks(boolean setDefaultStyles)
	{
		// Only the major tick is reset. Value scales check needsStyleReset, and every other scale
		// type checks needsCategoryStyleReset.
		if (setDefaultStyles) {
			if (isValueScale()) {
				if (m_majorTick.needsStyleReset())
					m_majorTick.resetStyle();
			}
			else if (m_majorTick.needsCategoryStyleReset())
				m_majorTick.resetStyle();
		}
	}

	void updateTickStyle(short styleType, short newStyle, boolean setDefaultStyles)
	{
		// Only styles 11 and 12 have any effect: they reset the major tick's style if needed and
		// each tick's label position if needed.
		switch (newStyle) {
		case 11:
		case 12:
			if (m_majorTick.needsStyleReset())
				m_majorTick.resetStyle();
			if (m_majorTick.needsLabelPositionReset())
				m_majorTick.resetLabelPosition();
			if (m_minorTick.needsLabelPositionReset())
				m_minorTick.resetLabelPosition();
			break;
		default:
		}
	}

	public AxesCollection getAxes()
	{
		return axes;
	}

	public void setMajorTickStyle(short nTickStyle)
	{
		// These setters write the tick fields directly and do not invalidate the chart.
		m_majorTick.m_sStyle = nTickStyle;
	}

	public void setMinorTickStyle(short nTickStyle)
	{
		m_minorTick.m_sStyle = nTickStyle;
	}

	public void setTickLabelPosition(short nTickLabelPosition)
	{
		m_majorTick.m_sLabelPosition = nTickLabelPosition;
	}

	public CategoryScale2 getCategoryScale()
	{
		return getCategoryScaleImpl();
	}

	public CategoryScale getSeriesScale()
	{
		return getSeriesScaleImpl();
	}

	public DateAxisScale getTimeScale()
	{
		return getTimeScaleImpl();
	}

	public NumericAxis getValueScale()
	{
		return getValueScaleImpl();
	}

	///////////////////////////////////////////////////////////////////////////
	// Global Static Fields

	static private Class pointFormatClass;	// PointFormatClass
}
