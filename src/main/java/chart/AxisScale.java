/*
 * Holds an axis's scale settings (crossing point, cross-at-maximum and cross-at-minimum flags,
 * reverse order) and its label values. The label values are stored as levels, each a NestedArray
 * of CellValue items, with level 0 as the main category level. Layout and formatting queries reach
 * the chart, data source, axes collection and plot through the owning Axis, so owner must be set
 * before most methods run. Setters that change what is drawn notify the owner through updateChart
 * or updateLayout. Unit and logarithm operations throw here, and a subclass can override them.
 */
package chart;

import app.codec.CellFormat3;
import app.codec.CellValue;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.DoubleList;
import app.codec.LocaleContext;
import app.codec.ModelBase;
import app.codec.NestedArray;
import app.codec.TextResult;

import com.mirafen.CellException;

public abstract class AxisScale extends ModelBase {
    public boolean m_bAutoIntersection;
    public double m_dIntersection;
    public boolean m_bCrossMax;
    public boolean m_bCrossMin;
    public boolean m_bReverseOrder;
    /**
     * One entry per label level, each itself a NestedArray of CellValue items, sized by
     * ensureLevelCount and grown by resizeLevel.
     */
    private NestedArray labelLevels;
    Axis owner;

    /**
     * The label levels start empty instead of being taken from scale, and copy does not fill them
     * either.
     */
    protected AxisScale(AxisScale scale, CopyContext copyContext) {
        super(scale, copyContext);
        labelLevels = new NestedArray(NestedArray.class);
    }

    AxisScale(Axis axis2) {
        labelLevels = new NestedArray(NestedArray.class);
        owner = axis2;
    }

    /**
     * Throws in this abstract base, so copying through newInstance needs a subclass that overrides
     * it.
     */
    public Copyable newInstance(CopyContext context) {
        throw new UnsupportedOperationException();
    }

    /**
     * Copies the five crossing and ordering settings and then the base state. The source's owner
     * is then mapped through ChartLimits.getDstCopy, so the copy's owner is the one that
     * copyContext records for it.
     */
    public void copy(CopySource source, CopyContext copyContext) {
        AxisScale src = (AxisScale) source;
        m_bCrossMax = src.m_bCrossMax;
        m_bCrossMin = src.m_bCrossMin;
        m_bReverseOrder = src.m_bReverseOrder;
        m_dIntersection = src.m_dIntersection;
        m_bAutoIntersection = src.m_bAutoIntersection;
        super.copy(source, copyContext);
        owner = (Axis) ChartLimits.getDstCopy(src.owner, copyContext);
    }

    public abstract boolean doCrossBetween();

    public abstract boolean doOptimizeLabelFrequency();

    public abstract int getLabelCountForLayout();

    public abstract int getLabelIndexFromLayoutIndex(int i);

    public abstract int getMajorDivisionsForLayout();

    public abstract int getTickCountForLayout(boolean z);

    public abstract int getTickIndexFromLayoutIndex(int i, boolean z);

    public abstract short getType();

    public abstract boolean isScaledForLayout();

    abstract void updateData();

    public abstract void updateValues();

    public abstract void validate();

    public abstract TextResult valueToBufferForLayout(int i, int i2, TextResult textResult);

    public boolean do3Dimensional() {
        return owner.do3Dimensional();
    }

    public short getAxisType() {
        return owner.getType();
    }

    public int getExtendedValueCount() {
        return 0;
    }

    public double getIntersection() {
        return m_dIntersection;
    }

    public NestedArray getLabelLevelsArray() {
        return labelLevels;
    }

    public NestedArray getLevel(int level) {
        return (NestedArray) labelLevels.getObject(level);
    }

    /**
     * More than one level is reported only when the chart uses multiple-level axis labels;
     * otherwise the count is capped at 1. For example, 3 levels give 3 on such a chart and 1
     * elsewhere, while 0 levels stay 0.
     */
    public int getLevelCountForLayout() {
        int levelCount = getLevelCount();
        return (levelCount <= 1 || getOwnerChart().usesMultipleLevelAxisLabels()) ? levelCount : 1;
    }

    public NestedArray getMainLevel() {
        return getLevel(0);
    }

    /**
     * Returns null instead of failing when getLevel yields no array for level.
     */
    public CellValue getValue(int level, int index) {
        NestedArray array = getLevel(level);
        return array != null ? (CellValue) array.getObject(index) : null;
    }

    public int getValueCount() {
        return getCategoryCount();
    }

    public boolean isCrossMax() {
        return m_bCrossMax;
    }

    public boolean isMultipleLevels() {
        return getLevelCountForLayout() > 1;
    }

    public boolean isReverseOrder() {
        return m_bReverseOrder;
    }

    /**
     * isValidIntersection accepts every value in this class, so throwBadArgument is reached only
     * through a subclass override. The owner is told to update only when the value or the auto
     * flag actually changed.
     */
    public void setIntersection(double d, boolean bAutoIntersection) throws CellException {
        if (!isValidIntersection(d)) {
            throwBadArgument();
        }
        if (m_dIntersection != d || m_bAutoIntersection != bAutoIntersection) {
            m_dIntersection = d;
            m_bAutoIntersection = bAutoIntersection;
            updateOwnerAxis(false);
        }
    }

    /**
     * Changing the order marks the plot's data dirty and updates the owner's layout at once.
     * Setting the same value again does nothing.
     */
    public void setReverseOrder(boolean bReverseOrder) {
        if (m_bReverseOrder != bReverseOrder) {
            m_bReverseOrder = bReverseOrder;
            getDataManager().markDirty();
            updateOwnerRange(true);
        }
    }

    public String toString() {
        return super.toString();
    }

    /**
     * The unit, logarithm, minimum and maximum accessors below all report an invalid object type
     * in this class. A scale that has such settings overrides them.
     */
    public double getMajorUnit() throws CellException {
        return throwInvalidObjectTypeInt();
    }

    public double getMinorUnit() throws CellException {
        return throwInvalidObjectTypeInt();
    }

    public boolean isAutoMajorUnit() throws CellException {
        return throwInvalidObjectTypeBool();
    }

    public boolean isAutoMinorUnit() throws CellException {
        return throwInvalidObjectTypeBool();
    }

    public boolean isLogarithmic() throws CellException {
        return throwInvalidObjectTypeBool();
    }

    public void setAutoMajorUnit(boolean b) throws CellException {
        throwInvalidObjectType();
    }

    public void setAutoMaximum(boolean b) throws CellException {
        throwInvalidObjectType();
    }

    public void setAutoMinimum(boolean b) throws CellException {
        throwInvalidObjectType();
    }

    public void setAutoMinorUnit(boolean b) throws CellException {
        throwInvalidObjectType();
    }

    public void setMajorUnitAndInterval(short iMajAuto, int unit) throws CellException {
        throwInvalidObjectType();
    }

    public void setMinorUnitAndInterval(short iMinAuto, int unit) throws CellException {
        throwInvalidObjectType();
    }

    public void setLogarithmic(boolean b) throws CellException {
        throwInvalidObjectType();
    }

    public void setMajorUnit(double d) throws CellException {
        throwInvalidObjectType();
    }

    public void setMinAndMax(double min, double max) throws CellException {
        throwInvalidObjectType();
    }

    public void setMinorUnit(double d) throws CellException {
        throwInvalidObjectType();
    }

    /**
     * Layout defaults: crossing position 0, no minor values, and percent 0 for any value. A
     * subclass with a numeric range can override these.
     */
    public double getIntersectionForLayout() {
        return 0.0;
    }

    public DoubleList getMinorValues() {
        return null;
    }

    public double getPercentOfValue(double d, boolean limit) {
        return 0.0;
    }

    /**
     * Grows level by one slot, which resizeLevel fills with a new CellValue, and writes d there.
     * For a level of size 3, the new value lands at index 3 and the size becomes 4.
     */
    void appendValue(NestedArray level, double d) {
        int size = level.getSize();
        resizeLevel(level, size + 1);
        ((CellValue) level.getObject(size)).setValue(d);
    }

    /**
     * Only the slots from the old size up to newSize that are still null get a new CellValue, so
     * items already present are kept. Shrinking, or an unchanged size, fills nothing.
     */
    void resizeLevel(NestedArray level, int newSize) {
        int size = level.getSize();
        if (size != newSize) {
            level.setSize(newSize, false);
            for (int i = size; i < newSize; ++i) {
                if (level.getObject(i) == null) {
                    level.setObject(i, new CellValue());
                }
            }
        }
    }

    TextResult valueToLabelBuffer(int level, int index, TextResult textResult) {
        return getOwnerChart().formatValue(getLevelValue(level, index), null, textResult);
    }

    boolean isValidIntersection(double d) {
        return true;
    }

    /**
     * Positions are 1-based: layout index 0 maps to 1.0 and index 4 to 5.0, because
     * getIndexForLayout returns the index unchanged here.
     */
    double getPositionOfIndex(int x) {
        return getIndexForLayout(x) + 1;
    }

    int getIndexForLayout(int index) {
        return index;
    }

    int getAxisIndex() {
        return owner.getIndex();
    }

    int getLevelCount() {
        return labelLevels.getSize();
    }

    CellValue getLevelValue(int level, int index) {
        return (CellValue) getLevel(level).getObject(index);
    }

    /**
     * No levels means no categories; otherwise the count is the size of level 0, whatever the
     * other levels hold.
     */
    int getCategoryCount() {
        return getLevelCount() <= 0 ? 0 : getMainLevel().getSize();
    }

    final ChartModel getOwnerChart() {
        return owner.getChart();
    }

    short getOwnerChartType() {
        return getOwnerChart().getChartType();
    }

    final DataSource getOwnerLayout() {
        return owner.getDataSource2();
    }

    /** The source of the chart's data (and of the category labels). */
    final DataSource getDataSource() {
        return getOwnerLayout();
    }

    /** 0 when the axis is one of the primary axes, 1 of the secondary ones. */
    short getAxisGroup() {
        return getOwnerData().getAxisGroup();
    }

    /** The first plot group drawn on the axis' axis group. */
    PlotGroup getGroupFormat() {
        return getDataManager().getAxisPlotGroup(getOwnerData());
    }

    LocaleContext getChartGroup() {
        return getOwnerChart().getGroup();
    }

    /** The value a format is shown with as its sample: the scale's first. */
    CellValue getSampleValue() {
        return getValue(0, 0);
    }

    /**
     * Both methods look in level 0. This one goes through getValue, which returns null for a
     * missing level, while getLevelValueFormat reads the level directly.
     */
    CellFormat3 getValueFormatAt(int i) {
        CellValue cellValue = getValue(0, i);
        return (cellValue == null) ? null : cellValue.getValueFormat();
    }

    CellFormat3 getLevelValueFormat(int i) {
        CellValue cellValue = getLevelValue(0, i);
        return (cellValue == null) ? null : cellValue.getValueFormat();
    }

    /**
     * The limits span the whole double range, from -Double.MAX_VALUE to Double.MAX_VALUE, so the
     * base scale places no bound.
     */
    double getMinimumLimit() {
        return -Double.MAX_VALUE;
    }

    double getMaximumLimit() {
        return 1.7976931348623157E308;
    }

    final AxesCollection getOwnerData() {
        return owner.axes;
    }

    final Plot getDataManager() {
        return getOwnerData().getPlot();
    }

    CellValue getValueForLayout(int level, int index) {
        return getValue(level, index);
    }

    CellValue getLastValue() {
        return getValueForLayout(0, getCategoryCount() - 1);
    }

    /**
     * Restores the five crossing and ordering settings from the default getters. Reverse order
     * comes from the owner axis, so owner must already be set.
     */
    void resetDefaults() {
        m_bCrossMax = getDefaultCrossMax();
        m_bCrossMin = getDefaultCrossMin();
        m_bReverseOrder = getDefaultScaleReverseOrder();
        m_dIntersection = getDefaultIntersection();
        m_bAutoIntersection = getDefaultAutoIntersection();
    }

    /**
     * The owner and the label levels are left as they are.
     */
    public void init(AxisScale axisScale) {
        m_bCrossMax = axisScale.m_bCrossMax;
        m_bCrossMin = axisScale.m_bCrossMin;
        m_bReverseOrder = axisScale.m_bReverseOrder;
        m_dIntersection = axisScale.m_dIntersection;
        m_bAutoIntersection = axisScale.m_bAutoIntersection;
    }

    public int getDefaultIntersection() {
        return 0;
    }

    boolean getDefaultAutoIntersection() {
        return true;
    }

    boolean getDefaultCrossMax() {
        return false;
    }

    boolean getDefaultCrossMin() {
        return false;
    }

    boolean getDefaultScaleReverseOrder() {
        return owner.getDefaultScaleReverseOrder();
    }

    /** The scale changed: the chart is laid out again (recurse: from its plot's first layout on). */
    void invalidate(boolean recurse) {
        updateOwnerAxis(recurse);
    }

    /** The values the scale is taken from changed. */
    void resetSource(boolean recurse) {
        invalidate(recurse);
    }

    /**
     * updateOwnerAxis leads to the owner's updateChart, while updateOwnerRange leads to its
     * updateLayout. setIntersection uses the first and setReverseOrder the second.
     */
    void updateOwnerAxis(boolean invalidateNow) {
        owner.updateChart(invalidateNow);
    }

    void updateOwnerRange(boolean invalidateNow) {
        owner.updateLayout(invalidateNow);
    }

    boolean isValidLevel(int i) {
        return true;
    }

    void ensureLevelCount(int requiredCount) {
        NestedArray byHandle = labelLevels;
        setArrayOfArrays(byHandle, CellValue.class, requiredCount);
    }

    boolean isPolarAxes() {
        return getOwnerChart().usesAxesPolar();
    }

    /**
     * With a linked value format, the format comes from level 0 at index i, even when level is
     * higher; otherwise the label style's own m_valueFormat is used. A null value is passed on
     * with a null format.
     */
    TextResult formatValueAt(int level, int i, TextResult textResult) {
        CellValue cellValue = getValueForLayout(level, i);
        CellFormat3 valueFormat = null;
        if (cellValue != null) {
            AxisLabelStyle labels = owner.m_labels;
            int valueCount = getValueCount();
            valueFormat = labels.m_bValueFormatLinked ? getValueFormatAt(i) : labels.m_valueFormat;
        }
        return getOwnerChart().formatValue(cellValue, valueFormat, textResult);
    }

    /**
     * Unlike setIntersection, this sets a fixed crossing value without validation and without
     * notifying the owner axis.
     */
    public void setCrossesAt(double value) {
        m_bAutoIntersection = false;
        m_dIntersection = value;
    }

    public abstract void scaleLinear(int i);

    /** A scale turned off shows no axis; turned on again, the axis shows. */
    public void setEnabled(boolean enabled) {
        owner.setVisible(enabled);
    }
}
