/*
 * Computes and holds the scale of a numeric value axis: its minimum, maximum, major unit and minor
 * unit. Each can be set by the user or chosen from the data extent, and the axis can be linear or
 * base-10 logarithmic. Setters convert user values into scale units and invalidate. validate then
 * runs scaleLinear or scaleLogarithmic once, and fills the major tick values (and minor ones when
 * they show) by walking one shared tick cursor. ensureScaleRange fetches the data extent from the
 * owning axis before auto bounds are recomputed, and the layout getters map scale units back to
 * values.
 */
package chart;

import app.codec.CellValue;
import app.codec.DataRange;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.DoubleList;
import app.codec.NestedArray;
import app.codec.TextResult;
import app.math.Numbers;

import com.mirafen.CellException;

public class NumericAxis extends AxisScale {
    /**
     * In logarithmic mode these four hold base-10 exponents rather than values, so a maximum of 3
     * means 1000; the public getters convert back through fromScaleValue.
     */
    public double m_dMinimum;
    public double m_dMaximum;
    public double m_dMajorUnit;
    public double m_dMinorUnit;
    public boolean m_bAutoMin;
    public boolean m_bAutoMax;
    public boolean m_bAutoMajor;
    public boolean m_bAutoMinor;
    public boolean m_bLogarithmic;
    /**
     * Raw data extent taken from the owner in ensureScaleRange; scaleLinear uses it as is, while
     * scaleLogarithmic first passes it through toScaleValue.
     */
    private double dataMinimum;
    private double dataMaximum;
    /**
     * True once validate has computed the scale and tick values; invalidate, copy, resetDefaults
     * and updateLogarithmic clear it so the next validate recomputes.
     */
    private boolean bounded;
    /**
     * Set once the data extent has been fetched, so ensureScaleRange does not fetch it again;
     * updateData and updateLogarithmic clear it to force a fresh fetch.
     */
    private boolean autoScaleNeeded;
    /**
     * Single cursor shared by every tick walk, so only one walk (major or minor) can be in
     * progress at a time.
     */
    private BorrowedRef tickCursor;
    private DoubleList minorValues;
    /**
     * Per-level axis values filled by the data source in updateData; when empty, getValueForLayout
     * falls back to the superclass.
     */
    private NestedArray levels;
    /**
     * Mantissas for an automatic major unit: scaleLinear compares the mantissa with scaleFactors
     * and takes one of these, so the unit it chooses there is 1, 2, 5 or 10 times a power of ten.
     */
    private static final double[] percentSteps = {
        1.0, 2.0, 5.0, 10.0
    };
    // Geometric means of neighbouring steps, used to pick the nearest step
    private static final double[] scaleFactors = {
        1.414214, 3.162278, 7.071068
    };
    /**
     * Set by setValueScaleDisplayUnit; displayUnitValue keeps the second short widened to double.
     */
    public short displayUnit;
    public double displayUnitValue;
    public byte isShowLabels;
    /**
     * Lazily cached class object of NestedArray, shared by all instances and used to build the
     * levels array.
     */
    static Class nestedArrayClass;

    NumericAxis(Axis axis) {
        super(axis);
        isShowLabels = 1;
        tickCursor = new BorrowedRef();
        minorValues = new DoubleList();
        Class c = nestedArrayClass;
        if (c == null) {
            // Taking the component type of an empty NestedArray array yields NestedArray's own
            // class object.
            c = new NestedArray[0].getClass().getComponentType();
            nestedArrayClass = c;
        }
        levels = new NestedArray(c);
    }

    /**
     * Copy constructor: allocates a fresh cursor, minor list and levels, which copy does not
     * transfer, so the copy refills them when it next validates.
     */
    protected NumericAxis(NumericAxis numericAxis, CopyContext copyContext) {
        super(numericAxis, copyContext);
        isShowLabels = 1;
        tickCursor = new BorrowedRef();
        minorValues = new DoubleList();
        Class c = nestedArrayClass;
        if (c == null) {
            c = new NestedArray[0].getClass().getComponentType();
            nestedArrayClass = c;
        }
        levels = new NestedArray(c);
    }

    public Copyable newInstance(CopyContext copyContext) {
        return new NumericAxis(this, copyContext);
    }

    public void copy(CopySource copySource, CopyContext copyContext) {
        NumericAxis numericAxis = (NumericAxis)copySource;
        m_dMajorUnit = numericAxis.m_dMajorUnit;
        m_dMinorUnit = numericAxis.m_dMinorUnit;
        m_dMinimum = numericAxis.m_dMinimum;
        m_dMaximum = numericAxis.m_dMaximum;
        dataMinimum = numericAxis.dataMinimum;
        dataMaximum = numericAxis.dataMaximum;
        m_bAutoMin = numericAxis.m_bAutoMin;
        m_bAutoMax = numericAxis.m_bAutoMax;
        m_bAutoMajor = numericAxis.m_bAutoMajor;
        m_bAutoMinor = numericAxis.m_bAutoMinor;
        m_bLogarithmic = numericAxis.m_bLogarithmic;
        // Both flags are reset rather than copied, so the copy refetches its data extent and
        // recomputes its scale instead of relying on the source's cached state.
        bounded = false;
        autoScaleNeeded = false;
        displayUnit = numericAxis.displayUnit;
        displayUnitValue = numericAxis.displayUnitValue;
        isShowLabels = numericAxis.isShowLabels;
        // Called last, after this class's own fields have been copied.
        super.copy(copySource, copyContext);
    }

    public boolean doCrossBetween() {
        return false;
    }

    public boolean doOptimizeLabelFrequency() {
        return false;
    }

    public boolean doPercent() {
        return getGroupFormat().doPercent();
    }

    public double getIntersection() {
        return getIntersectionForLayout();
    }

    /**
     * Picks the crossing point in scale units and converts it back: the minimum, the maximum (or
     * the minimum on a 3-D chart), the result of Numbers.bound over the minimum, 0.0 and the
     * maximum when automatic, else the stored intersection.
     */
    public double getIntersectionForLayout() {
        double m_dMinimum;
        if(m_bCrossMin) {
            m_dMinimum = this.m_dMinimum;
        } else
        if(m_bCrossMax) {
            m_dMinimum = do3Dimensional() ? this.m_dMinimum : m_dMaximum;
        } else
        if(m_bAutoIntersection) {
            m_dMinimum = Numbers.bound(this.m_dMinimum, 0.0, m_dMaximum);
        } else {
            m_dMinimum = m_dIntersection;
        }
        return fromScaleValue(m_dMinimum);
    }

    public int getLabelCountForLayout() {
        return getValueCount();
    }

    public int getLabelIndexFromLayoutIndex(int index) {
        return index;
    }

    public int getMajorDivisionsForLayout() {
        // Tick count minus one, e.g. 10 major ticks give 9 divisions.
        return tickCursor.majorCount - 1;
    }

    public double getMajorUnit()
        throws CellException
    {
        return fromScaleValue(m_dMajorUnit);
    }

    public double getMaximum()
        throws CellException
    {
        return fromScaleValue(m_dMaximum);
    }

    public double getMinimum()
        throws CellException
    {
        return fromScaleValue(m_dMinimum);
    }

    public double getMinorUnit()
        throws CellException
    {
        return fromScaleValue(m_dMinorUnit);
    }

    public DoubleList getMinorValues() {
        return minorValues;
    }

    public int getMinorValueCount() {
        return minorValues.getSize();
    }

    /**
     * Returns the value's position as a fraction of the axis span, measured in scale units; e.g.
     * min 0, max 10, value 2.5 gives 0.25, and on a log axis with exponents 0 to 4 the value 100
     * gives 2/4 = 0.5. A zero or negative span returns 0.
     */
    public double getPercentOfValue(double value, boolean clamp) {
        double range = m_dMaximum - m_dMinimum;
        double seriesCount = toScaleValue(value);
        if(clamp)
            seriesCount = Numbers.bound(m_dMinimum, seriesCount, m_dMaximum);
        return range > 0.0 ? (seriesCount - m_dMinimum) / range : 0.0;
    }

    public int getTickCountForLayout(boolean major) {
        return major ? getValueCount() : getMinorValueCount();
    }

    public int getTickIndexFromLayoutIndex(int index, boolean major) {
        return index;
    }

    public short getType() {
        return 1;
    }

    public boolean isAutoMajorUnit()
        throws CellException
    {
        return m_bAutoMajor;
    }

    public boolean isAutoMaximum()
        throws CellException
    {
        return m_bAutoMax;
    }

    public boolean isAutoMinimum()
        throws CellException
    {
        return m_bAutoMin;
    }

    public boolean isAutoMinorUnit()
        throws CellException
    {
        return m_bAutoMinor;
    }

    public boolean isLogarithmic()
        throws CellException
    {
        return m_bLogarithmic;
    }

    /**
     * Only a linear axis with an automatic major unit reports true.
     */
    public boolean isScaledForLayout() {
        return m_bAutoMajor && !m_bLogarithmic;
    }

    /**
     * Only switching a flag on triggers work: applyAutoBounds refetches the extent and
     * invalidates. Switching it off keeps the last computed value as the new manual one. The other
     * three setAuto methods follow the same rule.
     */
    public void setAutoMajorUnit(boolean m_bAutoMajor)
        throws CellException
    {
        if(this.m_bAutoMajor != m_bAutoMajor) {
            this.m_bAutoMajor = m_bAutoMajor;
            if(m_bAutoMajor)
                applyAutoBounds();
        }
    }

    public void setAutoMaximum(boolean m_bAutoMax)
        throws CellException
    {
        if(this.m_bAutoMax != m_bAutoMax) {
            this.m_bAutoMax = m_bAutoMax;
            if(m_bAutoMax)
                applyAutoBounds();
        }
    }

    public void setAutoMinimum(boolean m_bAutoMin)
        throws CellException
    {
        if(this.m_bAutoMin != m_bAutoMin) {
            this.m_bAutoMin = m_bAutoMin;
            if(m_bAutoMin)
                applyAutoBounds();
        }
    }

    public void setAutoMinorUnit(boolean m_bAutoMinor)
        throws CellException
    {
        if(this.m_bAutoMinor != m_bAutoMinor) {
            this.m_bAutoMinor = m_bAutoMinor;
            if(m_bAutoMinor)
                applyAutoBounds();
        }
    }

    /**
     * A manual value is converted with rounding down (floor on a log axis); changing either the
     * value or the auto flag invalidates the scale once. In auto mode the stored intersection is
     * left as it was.
     */
    public void setIntersection(double value, boolean m_bAutoIntersection)
        throws CellException
    {
        int changed = 0;
        if(!m_bAutoIntersection)
        {
            double axisValue = computeAxisValue(value, false, true);
            if(m_dIntersection != axisValue)
            {
                m_dIntersection = axisValue;
                changed = 1;
            }
        }
        if(this.m_bAutoIntersection != m_bAutoIntersection)
        {
            this.m_bAutoIntersection = m_bAutoIntersection;
            changed = 1;
        }
        if(changed != 0)
            invalidate(false);
    }

    /**
     * Changing the mode reinterprets every stored bound as exponents or values, so
     * updateLogarithmic forces a fresh extent fetch and rescale.
     */
    public void setLogarithmic(boolean m_bLogarithmic)
        throws CellException
    {
        if(this.m_bLogarithmic != m_bLogarithmic)
        {
            this.m_bLogarithmic = m_bLogarithmic;
            updateLogarithmic();
        }
    }

    /**
     * Ignored while the major unit is automatic; a log axis rejects units below 10 via
     * computeAxisValue, e.g. 100 becomes exponent 2.
     */
    public void setMajorUnit(double value)
        throws CellException
    {
        if(!m_bAutoMajor)
        {
            double axisValue = computeAxisValue(value, true, true);
            if(m_dMajorUnit != axisValue)
            {
                m_dMajorUnit = axisValue;
                invalidate(false);
            }
        }
    }

    /**
     * Converts with rounding up, so on a log axis 500 becomes exponent 3 (1000); it does not
     * invalidate, which is left to the caller, as in setMinAndMax.
     */
    public boolean setMaximum(double value)
        throws CellException
    {
        double axisValue = computeAxisValue(value, false, false);
        if(m_dMaximum != axisValue)
        {
            m_dMaximum = axisValue;
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Converts with rounding down, e.g. 500 on a log axis becomes exponent 2 (100); it does not
     * invalidate on its own.
     */
    public boolean setMinimum(double value)
        throws CellException
    {
        double axisValue = computeAxisValue(value, false, true);
        if(m_dMinimum != axisValue)
        {
            m_dMinimum = axisValue;
            return true;
        } else
        {
            return false;
        }
    }

    public void setMinAndMax(double min, double max)
        throws CellException
    {
        // The min < max check applies only when both bounds are manual; an automatic bound is
        // neither checked nor overwritten.
        if(!m_bAutoMin && !m_bAutoMax && min >= max)
            throwBadArgument();
        int changed = 0;
        if(!m_bAutoMin && setMinimum(min))
            changed = 1;
        if(!m_bAutoMax && setMaximum(max))
            changed = 1;
        if(changed != 0)
            invalidate(false);
    }

    public void setMinorUnit(double value)
        throws CellException
    {
        if(!m_bAutoMinor)
        {
            double axisValue = computeAxisValue(value, true, true);
            if(m_dMinorUnit != axisValue)
            {
                m_dMinorUnit = axisValue;
                invalidate(false);
            }
        }
    }

    /**
     * Rebuilds the value lists from the current scale: every major tick value goes into level 0,
     * and minor values are gathered only when the owner's minor grid or minor ticks are visible.
     */
    public void updateValues() {
        ensureLevelCount(1);
        NestedArray mainLevel = getMainLevel();
        resizeLevel(mainLevel, 0);
        for(BorrowedRef tick = beginTicks(true); tick != null; tick = nextTick())
            appendValue(mainLevel, tick.value);
        if(owner.m_minorGrid.isVisible() || owner.m_minorTick.isVisible()) {
            minorValues.setSize(0, false);
            for(BorrowedRef tick = beginTicks(false); tick != null; tick = nextTick())
                minorValues.add(tick.value);
        } else {
            minorValues.clear();
        }
    }

    /**
     * Does nothing while bounded is true; the 10 passed to scaleLinear is the largest number of
     * major divisions it will accept.
     */
    public void validate() {
        if(!bounded) {
            if(m_bLogarithmic)
                scaleLogarithmic();
            else
                scaleLinear(10);
            updateValues();
            bounded = true;
        }
    }

    public TextResult valueToBufferForLayout(int i, int j, TextResult buffer)
    {
        return formatValueAt(i, j, buffer);
    }

    // Converts a user value to scale units; units on a logarithmic axis must be at least 10
    double computeAxisValue(double value, boolean isUnit, boolean roundDown) throws CellException {
        double result;
        if(m_bLogarithmic)
        {
            if(isUnit)
            {
                if(value < 10.0)
                    throwBadArgument();
            } else
            if(value <= 0.0)
                throwBadArgument();
            double seriesCount = toScaleValue(value);
            result = roundDown ? Numbers.floor(seriesCount) :
				Numbers.ceil(seriesCount);
        } else
        {
            if(isUnit && value <= 0.0)
                throwBadArgument();
            result = toScaleValue(value);
        }
        return result;
    }

    /**
     * A percent chart uses its percent range; otherwise the first series supplies its value range
     * or, for axis type 0, its category range. It returns null when there is no series or the
     * first series has no points.
     */
    DataRange findDataSource(int i) {
        PlotGroup chartGroup = getGroupFormat();
        if(doPercent())
            return getOwnerChart().getPercentRange();
        if(chartGroup.getSeriesCount() > 0) {
            Series series = chartGroup.getFirstSeries();
            if(series.getDataPointCount() > 0) {
                SeriesData seriesData = series.getSeriesData();
                return getAxisType() != 0 ? seriesData.getValueRange() : seriesData.getCategoryRange();
            }
        }
        return null;
    }

    /**
     * Defaults to a 0 to 1 linear axis with major unit 1 and minor unit 0.2, all four settings
     * automatic.
     */
    void resetDefaults() {
        super.resetDefaults();
        dataMinimum = 0.0;
        m_dMinimum = 0.0;
        dataMaximum = 1.0;
        m_dMaximum = 1.0;
        m_dMajorUnit = 1.0;
        m_dMinorUnit = 0.20000000000000001;
        autoScaleNeeded = false;
        bounded = false;
        m_bLogarithmic = false;
        m_bAutoMinor = true;
        m_bAutoMajor = true;
        m_bAutoMax = true;
        m_bAutoMin = true;
    }

    /**
     * Marks the scale for recomputation and the chart as modified before the superclass
     * invalidates.
     */
    void invalidate(boolean recurse) {
        bounded = false;
        owner.getChartOwner().setModified(true);
        super.invalidate(recurse);
    }

    void resetSource(boolean recurse) {
        owner.getChartOwner().setModified(true);
        super.resetSource(recurse);
    }

    /**
     * Clears autoScaleNeeded so ensureScaleRange fetches the extent again in the new mode, since
     * the owner's getValueMin and getValueMax take the mode as an argument.
     */
    private void updateLogarithmic() {
        bounded = false;
        owner.getChartOwner().setModified(true);
        autoScaleNeeded = false;
        ensureScaleRange();
        super.invalidate(false);
    }

    private void applyAutoBounds() {
        ensureScaleRange();
        invalidate(false);
    }

    boolean hasAutoBounds() {
        return m_bAutoMin || m_bAutoMax || m_bAutoMajor || m_bAutoMinor;
    }

    /**
     * Without levels the superclass value is used, divided by 100 on a percent chart (50 becomes
     * 0.5); otherwise level i, entry j is returned.
     */
    CellValue getValueForLayout(int i, int j) {
        if(levels.isEmpty()) {
            CellValue cellValue = super.getValueForLayout(i, j);
            if(doPercent())
                return getOwnerChart().createNumber(cellValue.getNumber() / 100D);
            else
                return cellValue;
        } else {
            return (CellValue)((NestedArray)levels.getObject(i)).getObject(j);
        }
    }

    /**
     * Resetting autoScaleNeeded first makes ensureScaleRange refetch the extent before the levels
     * are refilled from the data source.
     */
    void updateData()
    {
        autoScaleNeeded = false;
        ensureScaleRange();
        getDataSource().getAxisScaleValues(getAxisType(), getAxisGroup(), levels);
    }

    /**
     * Runs only when the minimum or maximum is automatic and no extent is cached; clearing bounded
     * first makes the validate call actually rescale.
     */
    private void ensureScaleRange() {
        if(!autoScaleNeeded && (m_bAutoMin || m_bAutoMax)) {
            dataMinimum = owner.getValueMin(m_bLogarithmic);
            dataMaximum = owner.getValueMax(m_bLogarithmic);
            autoScaleNeeded = true;
            bounded = false;
            validate();
        }
    }

    /**
     * Returns null when the chosen tick count is zero or less; the first tick is returned without
     * the skip check that nextTick applies.
     */
    private BorrowedRef beginTicks(boolean major) {
        tickCursor.start(major);
        return tickCursor.getCount() <= 0 ? null : computeTick();
    }

    /**
     * Advances the shared cursor and recurses past ticks the cursor marks as skipped; it returns
     * null after the last index.
     */
    private BorrowedRef nextTick() {
        if(++tickCursor.index < tickCursor.getCount()) {
            tickCursor = computeTick();
            return tickCursor.isSkipped() ? nextTick() : tickCursor;
        } else {
            return null;
        }
    }

    /**
     * computeTick returns the same cursor object, so the reassignment keeps tickCursor unchanged.
     */
    private BorrowedRef computeTick() {
        if(m_bLogarithmic && !tickCursor.major) {
            // On a log axis, each group of 10 minor indices covers one decade: index/10 is integer
            // division, so with minor unit 1, indices 10 to 19 give 2*10^(min+1)... The value is
            // (step+1)^minorUnit times the decade start, e.g. index 12 with minimum exponent 0
            // gives 3 * 10 = 30.
            int i = (int)(tickCursor.index / 10 * m_dMinorUnit);
            int stepInDecade = tickCursor.index % 10;
            if(stepInDecade == 0)
                tickCursor.decadeStart = fromScaleValue(m_dMinimum + i);
            double pow = Math.pow(stepInDecade + 1, m_dMinorUnit);
            tickCursor.setValue(pow * tickCursor.decadeStart);
        } else {
            // On a linear axis, or for major ticks, the value is minimum plus index times the
            // unit, e.g. min 0, unit 2, index 3 gives 6.
            double d = tickCursor.major ? m_dMajorUnit : m_dMinorUnit;
            tickCursor.setValue(fromScaleValue(m_dMinimum + d * tickCursor.index));
        }
        return tickCursor;
    }

    /**
     * With any automatic setting, widens the data extent, then picks a round major unit and bounds
     * within at most i divisions, and finally derives tick counts. For example, data 100 to 110 on
     * a plain 2-D chart becomes 93.33 to 110.5, then unit 2 with bounds 94 to 112 (9 divisions),
     * minor unit 0.4, 10 major and 46 minor ticks.
     */
    public void scaleLinear(int i)
    {
        double m_dMinimum;
        if(hasAutoBounds())
        {
            m_dMinimum = this.m_dMinimum;
            double m_dMaximum = this.m_dMaximum;
            double m_dMajorUnit = this.m_dMajorUnit;
            double m_dMinorUnit = this.m_dMinorUnit;
            double d = dataMinimum;
            double add = dataMaximum;
            boolean autoRange = isAutoRange();
            // On a percent chart both flags are false, so the extent is neither padded nor scaled
            // by 1.05 below.
            boolean fixedMin = !doPercent();
            boolean fixedMax = fixedMin && useValueMax();
            boolean flag2 = false;
            boolean flag3 = false;
            if((fixedMax || fixedMin) && autoRange && d != add)
                if(d > 0.0 && add > 0.0)
                {
                    // A positive extent whose minimum is within 1.2 times of the maximum keeps a
                    // non-zero origin: the top grows by 5% of the span and the bottom drops by two
                    // thirds of it. The negative branch mirrors this.
                    if(d * 1.2 >= add)
                    {
                        double span = add - d;
                        if(fixedMax)
                        {
                            add += span * 0.049999999999997;
                            flag3 = true;
                        }
                        if(fixedMin)
                        {
                            d -= span * 0.666666666666667;
                            flag2 = true;
                        }
                    }
                } else
                if(d < 0.0 && add < 0.0 && Numbers.fabs(add) * 1.2 >= Numbers.fabs(d))
                {
                    double span = add - d;
                    if(fixedMax)
                    {
                        d -= span * 0.049999999999997;
                        flag2 = true;
                    }
                    if(fixedMin)
                    {
                        add += span * 0.666666666666667;
                        flag3 = true;
                    }
                }
            // Otherwise an all-positive extent starts at 0, and a negative minimum is pushed 5%
            // further out when fixedMax holds; the maximum is treated the same way.
            if(!flag2)
                if(d > 0.0)
                    d = 0.0;
                else
                if(fixedMax)
                    d *= 1.049999999999997;
			if(!flag3)
                if(add < 0.0)
                    add = 0.0;
                else
                if(fixedMax)
                    add *= 1.049999999999997;
            // A zero span is widened to 1 so the unit computation below has a non-zero range.
            if(d == add)
                add += 1.0;
            int divisions;
            // Try fewer divisions until the range fits within the requested count
            for(divisions = i; divisions > 0; divisions--)
            {
                if(m_bAutoMajor)
                {
                    // Spreads the span over the current division count and splits it into mantissa
                    // and power of ten; e.g. 0 to 8.4 over 10 gives 0.84, exponent -1, mantissa
                    // 8.4, which passes all three scaleFactors and yields 10 * 0.1 = 1.
                    double unitPerDivision = Numbers.fabs((m_bAutoMax ? add : this.m_dMaximum) -
						(m_bAutoMin ? d : this.m_dMinimum)) / divisions;
                    int exponent = (int)Numbers.log10(unitPerDivision);
                    if(unitPerDivision < 1.0)
						exponent--;
                    double pow10 = Numbers.pow10(exponent);
                    double mantissa = unitPerDivision / pow10;
                    int factorIndex;
                    for(factorIndex = 0; factorIndex < 3 && mantissa >= scaleFactors[factorIndex]; factorIndex++);
                    m_dMajorUnit = percentSteps[factorIndex] * pow10;
                    if(!m_bAutoMinor)
						m_dMajorUnit = Math.max(m_dMajorUnit, m_dMinorUnit);
                }
                if(m_bAutoMin){
					// With the maximum fixed, the minimum is moved down to a whole number of units
					// below it, e.g. max 50, computed min 3, unit 10 gives 50 - 10*ceil(4.7) = 0;
					// the maximum branch mirrors this from a fixed minimum.
					m_dMinimum = roundToUnit(d, m_dMajorUnit, fixedMax);
                    if(!m_bAutoMax)
						m_dMinimum = m_dMaximum -
							unitsBetween(m_dMaximum, m_dMinimum, m_dMajorUnit);
					}
                if(m_bAutoMax){
					m_dMaximum = roundToUnit(add, m_dMajorUnit, fixedMax);
                    if(!m_bAutoMin)
						m_dMaximum = m_dMinimum +
							unitsBetween(m_dMaximum, m_dMinimum, m_dMajorUnit);
                }
                if(m_dMinimum >= m_dMaximum)
					m_dMinimum = m_dMaximum - m_dMajorUnit;
                // Stops at the first unit that fits in i divisions, or after one pass when the
                // major unit is manual.
                if(!m_bAutoMajor || (m_dMaximum - m_dMinimum) / m_dMajorUnit <= (double)i)
                    break;
            }

            // If no division count fit, or only one did, a single major step spans the whole axis.
            if(divisions <= 1)
				m_dMajorUnit = m_dMaximum - m_dMinimum;
            double minorUnit;
            if(m_bAutoMinor)
				minorUnit = m_dMajorUnit / 5D;
            else
				minorUnit = Math.min(m_dMajorUnit, m_dMinorUnit);
            m_dMajorUnit = limitUnit(m_dMajorUnit, m_dMinimum, m_dMaximum);
            double limitedMinorUnit = limitUnit(minorUnit, m_dMinimum, m_dMaximum);
            this.m_dMinimum = m_dMinimum;
            this.m_dMaximum = m_dMaximum;
            this.m_dMajorUnit = m_dMajorUnit;
            this.m_dMinorUnit = limitedMinorUnit;
        }
        // The 2E-05 tolerance absorbs floating error, e.g. 0.3 / 0.1 = 2.9999999999999996 still
        // counts as 3 divisions, giving 4 ticks.
        tickCursor.majorCount = (int)((m_dMaximum - this.m_dMinimum) / m_dMajorUnit + 2E-05D) + 1;
        tickCursor.minorCount = (int)((m_dMaximum - this.m_dMinimum) / m_dMinorUnit + 2E-05D) + 1;
    }

    private double unitsBetween(double v1, double v2, double delta) {
        // Rounds the distance up to whole units, e.g. 7 and 2 with delta 2 give 2 * ceil(2.5) = 6.
        return delta * (int)Numbers.ceil(Numbers.fabs(v1 - v2) / delta);
    }

    /**
     * Moves a non-zero value away from zero to the next multiple of the unit, e.g. 93.33 with unit
     * 2 gives 94. When flag is false, an exact multiple keeps its value, e.g. 10 with unit 2 stays
     * 10 instead of 12. Zero stays 0.
     */
    private double roundToUnit(double value1, double value2, boolean flag) {
        double rounded = 0.0D;
        if(value1 != 0.0D) {
            double units = Numbers.fabs(value1) / value2;
            int index = (int)(units + 1.0D);
            if(!flag && (units + 1.0D) - index < 2E-05D)
                index--;
            rounded = value2 * index;
            if(value1 < 0.0D)
                rounded = -rounded;
        }
        return rounded;
    }

    // Keeps the number of divisions at or below 500
    private double limitUnit(double value1, double value2, double v3) {
        double range = v3 - value2;
        if(range / value1 > 500D)
            value1 = range / 500D;
        return value1;
    }

    private boolean isAutoRange()
    {
        return m_bAutoMin && m_bAutoMax;
    }

    /**
     * Works in exponents with a major unit of 1 when automatic; the range is stretched to include
     * exponent 0. E.g. data 5 to 2000 gives exponents 0 to 4, major ticks 1 to 10000 (5 ticks) and
     * 40 minor ticks.
     */
    private void scaleLogarithmic()
    {
        if(hasAutoBounds())
        {
            double m_dMinimum = this.m_dMinimum;
            double m_dMaximum = this.m_dMaximum;
            double m_dMajorUnit = this.m_dMajorUnit;
            double m_dMinorUnit = this.m_dMinorUnit;
            double d = toScaleValue(dataMinimum);
            double d1 = toScaleValue(dataMaximum);
            if(d > d1)
            {
                double d2 = d1;
                d1 = d;
                d = d2;
            }
            if(d > 0.0)
                d = 0.0;
            if(d1 < 0.0)
                d1 = 0.0;
            if(d == d1)
                d1 += 1.0;
            if(m_bAutoMajor)
                m_dMajorUnit = 1.0;
            if(m_bAutoMin)
            {
                m_dMinimum = Numbers.floor(d);
                if(!m_bAutoMax)
                    m_dMinimum = m_dMaximum - m_dMajorUnit * Numbers.ceil((m_dMaximum - m_dMinimum) / m_dMajorUnit);
            }
            if(m_bAutoMax)
            {
                m_dMaximum = Numbers.ceil(d1);
                if(!m_bAutoMin)
					m_dMaximum = m_dMinimum + m_dMajorUnit * Numbers.ceil((m_dMaximum - m_dMinimum) / m_dMajorUnit);
            }
            if(isAutoRange())
				m_dMaximum = m_dMinimum + m_dMajorUnit * Numbers.ceil((m_dMaximum - m_dMinimum) / m_dMajorUnit);
            if(m_bAutoMinor)
				m_dMinorUnit = m_dMajorUnit;
            this.m_dMinimum = m_dMinimum;
            this.m_dMaximum = m_dMaximum;
            this.m_dMajorUnit = m_dMajorUnit;
            this.m_dMinorUnit = m_dMinorUnit;
        }
        tickCursor.majorCount = (int)((m_dMaximum - this.m_dMinimum) / m_dMajorUnit + 2E-05D) + 1;
        tickCursor.minorCount = (int)((m_dMaximum - this.m_dMinimum) / m_dMinorUnit) * 10;
    }

    private double toScaleValue(double d) {
        // Non-positive values map to exponent 0, the same as the value 1.
        if(m_bLogarithmic) d = d <= 0.0D ? 0.0D : Numbers.log10(d);
        return d;
    }

    private double fromScaleValue(double d) {
        // The exponent is truncated to an integer before raising 10, so 2.7 maps back to 100.
        return m_bLogarithmic ? Numbers.pow10((int)d) : d;
    }

    /**
     * False on 3-D and polar charts, which turns off fixedMax padding and outward rounding in
     * scaleLinear.
     */
    private boolean useValueMax() {
        return !do3Dimensional() && !getOwnerChart().usesAxesPolar();
    }

    public void setValueScaleDisplayUnit(short s, short s1) {
        displayUnit = s;
        displayUnitValue = s1;
    }
}
