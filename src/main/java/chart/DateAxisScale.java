/*
 * Builds a time-based category axis whose categories are evenly spaced serial date numbers, not
 * the raw data points. Each rebuild runs scale() to choose the minimum, maximum, base unit and
 * major unit, applies a matching automatic number format, and steps from the minimum by the base
 * unit to fill values. It then fills bounds by the major unit, or leaves bounds empty when major
 * and base coincide. The layout methods read bounds when it is non-empty and values otherwise.
 * Every helper shares one cursor and one DateTimeCalc as scratch, so no helper may be called while
 * another is mid-loop on them.
 */
package chart;

import app.codec.CellValue;
import app.codec.CopyContext;
import app.codec.Copyable;
import app.codec.CopySource;
import app.codec.DateTimeCalc;
import app.codec.CellFormat3;
import app.codec.LocaleContext;
import app.codec.NestedArray;
import app.codec.TextResult;
import app.math.Numbers;

import com.mirafen.CellException;

/**
 * Unit codes 0 to 7 add to seconds, minutes, hours, days, days times 7, months, months times 3 and
 * years, as shiftNumber shows. A higher code is always a coarser step.
 */
public class DateAxisScale extends CategoryScale2 {

    /**
     * Each auto flag, when true, lets scale() derive the matching value from the data and
     * overwrite any stored value.
     */
    public boolean m_bAutoMin;
    public boolean m_bAutoMax;
    public boolean m_bAutoBase;
    public boolean m_bAutoMajor;
    public boolean m_bAutoMinor;
    /**
     * Axis limits as serial date numbers; scale() rewrites both on every rebuild, truncated to the
     * base unit.
     */
    public double m_dMinimum;
    public double m_dMaximum;
    /**
     * Unit codes as described for the class; the base unit sets the spacing of values and the
     * major unit sets the spacing of bounds.
     */
    public short m_sBaseUnit;
    public short m_sMajorUnit;
    public short m_sMinorUnit;
    /**
     * Step counts paired with the units above; scale() and resetDefaults() set each one to at
     * least 1.
     */
    public int m_iBaseUnitInterval;
    public int m_iMajorUnitInterval;
    public int m_iMinorUnitInterval;
    /**
     * Weekend skipping needs this flag together with a day base unit (see isDateScale).
     */
    private boolean dateMode;
    /**
     * Scratch holder shared by loadNumber, prepareCursor and advanceCursor; its value is
     * overwritten by each of them.
     */
    private BorrowedRef cursor;
    /**
     * One CellValue per base-unit step from m_dMinimum to m_dMaximum inclusive, filled by
     * rebuildBounds.
     */
    private NestedArray values;
    /**
     * Major-unit steps used as layout labels; empty whenever the major unit and interval equal the
     * base ones.
     */
    private NestedArray bounds;
    /**
     * Reusable calendar converter; each use starts with a numberTo... call, so no state carries
     * between uses.
     */
    private DateTimeCalc dateTime;
    /**
     * The single format returned for every layout index, refreshed by updateCopyInfo whenever the
     * base unit may have changed.
     */
    private CellFormat3 layoutCache;

    /**
     * Each instance gets its own scratch objects, because the helpers mutate them freely.
     */
    DateAxisScale(Axis axis) {
        super(axis);
        cursor = new BorrowedRef();
        values = new NestedArray(CellValue.class);
        bounds = new NestedArray(CellValue.class);
        dateTime = new DateTimeCalc();
        layoutCache = new CellFormat3(0, false);
    }

    /**
     * The copy constructor also creates fresh scratch objects; copy() later fills in the scale
     * fields.
     */
    protected DateAxisScale(DateAxisScale dateaxisscale, CopyContext copycontext) {
        super(dateaxisscale, copycontext);
        cursor = new BorrowedRef();
        values = new NestedArray(CellValue.class);
        bounds = new NestedArray(CellValue.class);
        dateTime = new DateTimeCalc();
        layoutCache = new CellFormat3(0, false);
    }

    public Copyable newInstance(CopyContext copycontext) {
        return new DateAxisScale(this, copycontext);
    }

    /**
     * Copies every scale setting before delegating to the parent. The values, bounds and format
     * are not copied; they are rebuilt from these settings.
     */
    public void copy(CopySource copysource, CopyContext copycontext) {
        DateAxisScale dateaxisscale = (DateAxisScale) copysource;
        m_dMinimum = dateaxisscale.m_dMinimum;
        m_dMaximum = dateaxisscale.m_dMaximum;
        m_sBaseUnit = dateaxisscale.m_sBaseUnit;
        m_sMajorUnit = dateaxisscale.m_sMajorUnit;
        m_sMinorUnit = dateaxisscale.m_sMinorUnit;
        m_iBaseUnitInterval = dateaxisscale.m_iBaseUnitInterval;
        m_iMajorUnitInterval = dateaxisscale.m_iMajorUnitInterval;
        m_iMinorUnitInterval = dateaxisscale.m_iMinorUnitInterval;
        m_bAutoBase = dateaxisscale.m_bAutoBase;
        m_bAutoMin = dateaxisscale.m_bAutoMin;
        m_bAutoMax = dateaxisscale.m_bAutoMax;
        m_bAutoMajor = dateaxisscale.m_bAutoMajor;
        m_bAutoMinor = dateaxisscale.m_bAutoMinor;
        dateMode = dateaxisscale.dateMode;
        super.copy(copysource, copycontext);
    }

    /**
     * Returning false keeps the parent from thinning labels, since bounds already spaces them by
     * the major unit.
     */
    public boolean doOptimizeLabelFrequency() {
        return false;
    }

    public int getExtendedValueCount() {
        return 0;
    }

    /**
     * Crossing at the maximum wins over auto. Auto crossing uses the minimum, and otherwise the
     * stored intersection applies.
     */
    public double getIntersection() {
        return m_bCrossMax ? m_dMaximum : m_bAutoIntersection ? m_dMinimum : m_dIntersection;
    }

    /**
     * Returns a layout position, not a date. The maximum maps to the major-division count, auto
     * maps to index 0, and an explicit date maps through indexOfValue.
     */
    public double getIntersectionForLayout() {
        if (m_bCrossMax)
            return getMajorDivisionsForLayout();
        if (m_bAutoIntersection)
            return 0.0D;
        else
            return indexOfValue(m_dIntersection);
    }

    public int getLabelCountForLayout() {
        return hasBounds() ? boundCount() : getValueCount();
    }

    /**
     * With bounds present, a layout index names a bound, which is mapped back to its position
     * among values. A null bound yields the value count, one past the last value index.
     */
    public int getLabelIndexFromLayoutIndex(int i) {
        if (hasBounds()) {
            CellValue cellvalue = boundAt(i);
            return cellvalue == null ? getValueCount() : indexOfValue(cellvalue.getNumber());
        } else {
            return i;
        }
    }

    public int getLevelCountForLayout() {
        return 1;
    }

    public int getMajorUnitInterval()
            throws CellException {
        return m_iMajorUnitInterval;
    }

    public short getMajorUnitType()
            throws CellException {
        return m_sMajorUnit;
    }

    public double getMaximum()
            throws CellException {
        return m_dMaximum;
    }

    public double getMinimum()
            throws CellException {
        return m_dMinimum;
    }

    /**
     * With cross-between layout, ticks sit on both edges of each label slot, so n labels need n +
     * 1 ticks.
     */
    public int getTickCountForLayout(boolean enabled) {
        if (enabled) {
            int i = getLabelCountForLayout();
            return doCrossBetween() ? i + 1 : i;
        } else {
            return 0;
        }
    }

    public int getTickIndexFromLayoutIndex(int i, boolean enabled) {
        return enabled ? getLabelIndexFromLayoutIndex(i) : 0;
    }

    public short getType() {
        return 2;
    }

    /**
     * Only one level exists, so the first index is ignored.
     */
    public CellValue getValue(int i, int j) {
        return (CellValue) values.getObject(j);
    }

    public int getValueCount() {
        return values.getSize();
    }

    public boolean isAutoMajorUnit()
            throws CellException {
        return m_bAutoMajor;
    }

    public boolean isAutoMaximum()
            throws CellException {
        return m_bAutoMax;
    }

    public boolean isAutoMinimum()
            throws CellException {
        return m_bAutoMin;
    }

    public boolean isAutoMinorUnit()
            throws CellException {
        return m_bAutoMinor;
    }

    public boolean isScaledForLayout() {
        return m_bAutoMajor;
    }

    /**
     * A value of 1 resets the major step to the base step. Any other value moves the major step
     * one rung up a fixed ladder per unit: seconds or minutes go 1..5, 10, 15, 30, then the next
     * unit at 1. Hours go 1, 2, 6, 12, then days; days go 1, 2, 7, 14, then months. Weeks go 1, 2,
     * then months; months go 1..4, 6, then years; quarters go 1, 2, then years, and years grow
     * without limit. For example, minutes at 30 become hours at 1.
     */
    public void scaleLinear(int i) {
        if (i == 1) {
            alignMajorToBase();
        } else {
            switch (m_sMajorUnit) {
                case 0: // '\0'
                case 1: // '\001'
                    if (m_iMajorUnitInterval < 5)
                        m_iMajorUnitInterval++;
                    else if (m_iMajorUnitInterval < 10)
                        m_iMajorUnitInterval = 10;
                    else if (m_iMajorUnitInterval < 15)
                        m_iMajorUnitInterval = 15;
                    else if (m_iMajorUnitInterval < 30)
                        m_iMajorUnitInterval = 30;
                    else {
                        // Code 0 becomes 1 and code 1 becomes 2, so seconds roll into minutes and
                        // minutes roll into hours.
                        m_sMajorUnit++;
                        m_iMajorUnitInterval = 1;
                    }
                    break;

                case 2: // '\002'
                    if (m_iMajorUnitInterval < 2)
                        m_iMajorUnitInterval++;
                    else if (m_iMajorUnitInterval < 6)
                        m_iMajorUnitInterval = 6;
                    else if (m_iMajorUnitInterval < 12)
                        m_iMajorUnitInterval = 12;
                    else {
                        m_sMajorUnit = 3;
                        m_iMajorUnitInterval = 1;
                    }
                    break;

                case 3: // '\003'
                    if (m_iMajorUnitInterval < 2)
                        m_iMajorUnitInterval++;
                    else if (m_iMajorUnitInterval < 7)
                        m_iMajorUnitInterval = 7;
                    else if (m_iMajorUnitInterval < 14)
                        m_iMajorUnitInterval = 14;
                    else {
                        m_sMajorUnit = 5;
                        m_iMajorUnitInterval = 1;
                    }
                    break;

                case 4: // '\004'
                    if (m_iMajorUnitInterval < 2)
                        m_iMajorUnitInterval++;
                    else {
                        m_sMajorUnit = 5;
                        m_iMajorUnitInterval = 1;
                    }
                    break;

                case 5: // '\005'
                    if (m_iMajorUnitInterval < 4)
                        m_iMajorUnitInterval++;
                    else if (m_iMajorUnitInterval < 6)
                        m_iMajorUnitInterval = 6;
                    else {
                        m_sMajorUnit = 7;
                        m_iMajorUnitInterval = 1;
                    }
                    break;

                case 6: // '\006'
                    if (m_iMajorUnitInterval < 2)
                        m_iMajorUnitInterval++;
                    else {
                        m_sMajorUnit = 7;
                        m_iMajorUnitInterval = 1;
                    }
                    break;

                case 7: // '\007'
                    m_iMajorUnitInterval++;
                    break;
            }
        }
    }

    /**
     * Setters act only on a real change. Switching auto on rebuilds at once, while switching it
     * off keeps the values already derived.
     */
    public void setAutoMajorUnit(boolean auto)
            throws CellException {
        if (m_bAutoMajor != auto) {
            m_bAutoMajor = auto;
            if (auto)
                markChanged();
        }
    }

    public void setAutoMaximum(boolean auto)
            throws CellException {
        if (m_bAutoMax != auto) {
            m_bAutoMax = auto;
            if (auto)
                markChanged();
        }
    }

    public void setAutoMinimum(boolean auto)
            throws CellException {
        if (m_bAutoMin != auto) {
            m_bAutoMin = auto;
            if (auto)
                markChanged();
        }
    }

    public void setAutoMinorUnit(boolean auto)
            throws CellException {
        if (m_bAutoMinor != auto) {
            m_bAutoMinor = auto;
            if (auto)
                markChanged();
        }
    }

    /**
     * A request is dropped silently while the major unit is automatic. With a fixed base, unit and
     * interval are each compared separately against the base and may not be smaller. A rebuild
     * follows only if something changed.
     */
    public void setMajorUnitAndInterval(short unit, int interval)
            throws CellException {
        if (!ChartLimits.checkTimeUnitAndInterval(unit, interval))
            throwBadArgument();
        if (!m_bAutoMajor) {
            if (!m_bAutoBase && (unit < m_sBaseUnit || interval < m_iBaseUnitInterval))
                throwBadArgument();
            if (m_sMajorUnit != unit || m_iMajorUnitInterval != interval) {
                m_sMajorUnit = unit;
                m_iMajorUnitInterval = interval;
                markChanged();
            }
        }
    }

    /**
     * Truncates the argument to a unit code and turns auto off. It does not call markChanged, so
     * nothing is rebuilt here.
     */
    public void setMajorUnit(double d) {
        m_bAutoMajor = false;
        m_sMajorUnit = (short) (int) d;
    }

    /**
     * Unlike the major setter, this does not compare against the base unit.
     */
    public void setMinorUnitAndInterval(short unit, int interval)
            throws CellException {
        if (!ChartLimits.checkTimeUnitAndInterval(unit, interval))
            throwBadArgument();
        if (!m_bAutoMinor && (m_sMinorUnit != unit || m_iMinorUnitInterval != interval)) {
            m_sMinorUnit = unit;
            m_iMinorUnitInterval = interval;
            markChanged();
        }
    }

    public void setMinorUnit(double d)
            throws CellException {
        m_bAutoMinor = false;
        m_sMinorUnit = (short) (int) d;
    }

    /**
     * The boolean tells setMinAndMax whether to trigger a rebuild; this method never rebuilds
     * itself.
     */
    public boolean setMaximum(double d) {
        if (m_dMaximum != d) {
            m_dMaximum = d;
            return true;
        } else {
            return false;
        }
    }

    public boolean setMinimum(double d) {
        if (m_dMinimum != d) {
            m_dMinimum = d;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Arguments for automatic sides are ignored. The order check applies only when both sides are
     * fixed, and each fixed side must be a valid date. A rebuild happens only if a stored limit
     * actually changed.
     */
    public void setMinAndMax(double d, double d1)
            throws CellException {
        if (!m_bAutoMin && !m_bAutoMax && d > d1)
            throwBadArgument();
        if (!m_bAutoMin && !DateTimeCalc.isValidDate(d))
            throwBadArgument();
        if (!m_bAutoMax && !DateTimeCalc.isValidDate(d1))
            throwBadArgument();
        boolean changed = false;
        if (!m_bAutoMin && setMinimum(d))
            changed = true;
        if (!m_bAutoMax && setMaximum(d1))
            changed = true;
        if (changed)
            markChanged();
    }

    /**
     * Refills bounds from the current scale. A coarser major unit steps the cursor from the
     * minimum by the major unit; otherwise the code takes every m_iMajorUnitInterval-th entry of
     * values. When unit and interval both match the base, bounds stays empty and layout falls back
     * to values.
     */
    public void updateValues() {
        // Resets bounds first so repeated calls do not accumulate entries.
        resizeLevel(bounds, 0);
        boolean unitDiffers = m_sMajorUnit != m_sBaseUnit;
        boolean intervalDiffers = m_iMajorUnitInterval != m_iBaseUnitInterval;
        if (unitDiffers) {
            // The loop stops at the first step past m_dMaximum, because advanceCursor returns null
            // there.
            for (BorrowedRef ref = prepareCursor(); ref != null; ref = advanceCursor(m_sMajorUnit, m_iMajorUnitInterval))
                appendValue(bounds, ref.value);

        } else
        if (intervalDiffers) {
            int i = getValueCount();
            for (int j = 0; j < i; j += m_iMajorUnitInterval)
                appendValue(bounds, valueAsNumber(j));

        }
    }

    public void validate() {
    }

    public TextResult valueToBufferForLayout(int i, int j, TextResult buffer) {
        return formatValueAt(i, j, buffer);
    }

    boolean isValidDateValue(double d) {
        return DateTimeCalc.isValidDate(d);
    }

    /**
     * Snaps category i's date to the axis value whose step contains it.
     */
    double getNumberAt(int i) {
        return valueAsNumber(getIndexForLayout(i));
    }

    /**
     * Reads category i into the shared cursor, then locates the base step containing that number.
     */
    int getIndexForLayout(int i) {
        loadNumber(i);
        return indexOfValue(cursor.value);
    }

    CellValue getValueForLayout(int i, int j) {
        return hasBounds() ? boundAt(j) : getValue(i, j);
    }

    CellFormat3 getValueFormatAt(int i) {
        return layoutCache;
    }

    /**
     * Returns a layout-space lower offset: 0.5 with cross-between, else 0, unchanged when the
     * minimum is automatic. For a fixed minimum it measures how much of the data margin lies
     * before m_dMinimum. With a margin span of 2, earliest truncated date 100 and minimum 99,
     * marginStart is 98, giving 2 - 1 + 0 = 1.
     */
    double computeMinimum() {
        double d = doCrossBetween() ? 0.5D : 0.0D;
        if (m_bAutoMin)
            return d;
        double marginSpan = ChartModel.toSteps(getDataSource().getMargin(false)) * unitSpan();
        double marginStart = truncateToUnit(extremeDate(true)) - marginSpan;
        return Math.max(d, marginSpan - (m_dMinimum - marginStart) + d);
    }

    /**
     * The automatic case returns Double.MAX_VALUE. Otherwise it mirrors computeMinimum: with a
     * margin span of 2, latest truncated date 200 and maximum 201, marginEnd is 202, giving 2 - 1
     * + 0 = 1.
     */
    double computeMaximum() {
        if (m_bAutoMax)
            return 1.7976931348623157E+308D;
        double d = ChartModel.toSteps(getDataSource().getMargin(true)) * unitSpan();
        double marginEnd = truncateToUnit(extremeDate(false)) + d;
        double offset = doCrossBetween() ? 0.5D : 0.0D;
        return Math.max(offset, d - (marginEnd - m_dMaximum) + offset);
    }

    /**
     * Defaults are one-day steps at every level, all settings automatic and both limits at 1. The
     * format is refreshed so it matches the day base unit.
     */
    void resetDefaults() {
        super.resetDefaults();
        m_dMinimum = m_dMaximum = 1.0D;
        m_sBaseUnit = m_sMajorUnit = m_sMinorUnit = 3;
        m_iBaseUnitInterval = m_iMajorUnitInterval = m_iMinorUnitInterval = 1;
        m_bAutoBase = m_bAutoMin = m_bAutoMax = m_bAutoMajor = m_bAutoMinor = true;
        dateMode = false;
        updateCopyInfo();
    }

    /**
     * A category counts as in range only if it is numeric and its truncated date is not a skipped
     * weekend. That date must also lie between the first and last axis values.
     */
    boolean isValueInRange(int i) {
        if (loadNumber(i)) {
            double d = truncateToUnit(cursor.value);
            return adjustForWeekend(d, true) == d && d >= valueAsNumber(0) && d <= valueAsNumber((getValueCount() - 1));
        } else {
            return false;
        }
    }

    /**
     * Any data change forces a full rescale and rebuild of values and bounds.
     */
    void updateData() {
        super.updateData();
        rebuildBounds();
    }

    /**
     * On success the number is left in cursor.value for the caller. A null or non-numeric cell
     * returns false and leaves the cursor untouched.
     */
    private boolean loadNumber(int i) {
        CellValue cellvalue = super.getValue(0, i);
        if (cellvalue != null && cellvalue.isNumber()) {
            cursor.value = cellvalue.getNumber();
            return true;
        } else {
            return false;
        }
    }

    // 2958465 is the serial number of 9999-12-31
    private double clampToDateRange(double d) {
        return Numbers.bound(0.0D, d, 2958465D);
    }

    /**
     * Length of one base step, measured as the serial change from adding one step to 0.
     */
    private double unitSpan() {
        return shiftNumber(0.0D, m_sBaseUnit, m_iBaseUnitInterval);
    }

    private double valueAsNumber(int i) {
        return getValue(0, i).getNumber();
    }

    /**
     * Starts stepping at the current minimum; advanceCursor then moves the same holder forward.
     */
    private BorrowedRef prepareCursor() {
        cursor.setValid(true);
        cursor.value = m_dMinimum;
        return cursor;
    }

    /**
     * Scans every category and ignores the non-numeric ones. NaN marks that nothing has been found
     * yet. When no category is numeric the result is 0, and every result is clamped to the date
     * range.
     */
    private double extremeDate(boolean minimum) {
        double d = 0.0D / 0.0D;
        int i = getCategoryCount();
        for (int j = 0; j < i; j++) {
            if (!loadNumber(j))
                continue;
            double date = cursor.value;
            if (Double.isNaN(d))
                d = date;
            else
                d = minimum ? Math.min(date, d) : Math.max(date, d);
        }

        return clampToDateRange(Double.isNaN(d) ? 0.0D : d);
    }

    private CellValue boundAt(int i) {
        return (CellValue) bounds.getObject(i);
    }

    private int boundCount() {
        return bounds.getSize();
    }

    /**
     * Finds the smallest non-zero gap between neighbouring numeric categories in category order,
     * not sorted order. Non-numeric cells are skipped, so the gap spans across them. Returns 0
     * when fewer than two distinct dates exist.
     */
    private double minimumStep() {
        double d = 0.0D / 0.0D;
        double minGap = 0.0D / 0.0D;
        int i = getCategoryCount();
        for (int j = 0; j < i; j++) {
            if (!loadNumber(j))
                continue;
            double date = cursor.value;
            if (!Double.isNaN(d)) {
                double gap = Math.abs(date - d);
                // Equal dates give no gap and are skipped.
                if (gap != 0.0D)
                    minGap = Double.isNaN(minGap) ? gap : Math.min(minGap, gap);
            }
            d = date;
        }

        return Double.isNaN(minGap) ? 0.0D : minGap;
    }

    /**
     * Converts the serial number to calendar fields, adds the interval to the field for the unit,
     * then converts back. Units 0 to 2 keep the time of day; the others work on the date alone.
     */
    private double shiftNumber(double d, short unit, int i) {
        if (isDateUnit(unit)) {
            dateTime.numberToDateTime(d, 0);
            switch (unit) {
                case 0: // '\0'
                    dateTime.m_nSecond += i;
                    break;

                case 1: // '\001'
                    dateTime.m_nMinute += i;
                    break;

                case 2: // '\002'
                    dateTime.m_nHour += i;
                    break;
            }
            dateTime.dateTimeToNumber();
        } else {
            dateTime.numberToDate(d, 0);
            switch (unit) {
                case 3: // '\003'
                    dateTime.m_nDay += i;
                    // In date-scale mode, a day step that lands on a weekend is moved forward to
                    // the next weekday.
                    adjustWeekend(dateTime, true);
                    break;

                case 4: // '\004'
                    dateTime.m_nDay += i * 7;
                    break;

                case 5: // '\005'
                    dateTime.m_nMonth += i;
                    break;

                case 6: // '\006'
                    dateTime.m_nMonth += i * 3;
                    break;

                case 7: // '\007'
                    dateTime.m_nYear += i;
                    break;
            }
            dateTime.dateToNumber();
        }
        return dateTime.m_nNumber;
    }

    /**
     * Returns null once the new value passes the maximum, which ends the stepping loops; a value
     * equal to the maximum is kept.
     */
    private BorrowedRef advanceCursor(short unit, int i) {
        cursor.value = shiftNumber(cursor.value, unit, i);
        return cursor.value > m_dMaximum ? null : cursor;
    }

    /**
     * Any settings change rescales, rebuilds values and bounds, flags the data source dirty, and
     * invalidates layout, in that order.
     */
    private void markChanged() {
        rebuildBounds();
        getDataSource().markDirty();
        super.invalidate(true);
    }

    private boolean hasBounds() {
        return boundCount() > 0;
    }

    private boolean isDateUnit(short unit) {
        return unit == 0 || unit == 1 || unit == 2;
    }

    /**
     * Works out the limits and units from the data. Automatic limits take the data extremes,
     * clamped so they never cross a fixed opposite limit. The base unit comes from the span and
     * the smallest gap between dates. Major and minor units then follow the base, limits are
     * truncated and shifted off weekends, and margins widen the automatic sides.
     */
    private void scale() {
        double d = m_dMinimum;
        double d1 = m_dMaximum;
        if (m_bAutoMax) {
            d1 = extremeDate(false);
            if (!m_bAutoMin && d > d1)
                d1 = d;
        }
        if (m_bAutoMin) {
            d = extremeDate(true);
            if (!m_bAutoMax && d1 < d)
                d = d1;
        }
        int i;
        double span = d1 - d;
        // A zero span or no usable gap defaults to days.
        if (span == 0.0D) {
            i = 3;
        } else {
            double minStep = minimumStep();
            if (minStep == 0.0D) {
                i = 3;
            } else
            if (span < 1.0D) {
                dateTime.numberToDateTime(minStep, 0);
                if (dateTime.getTotalMinutes() < 1)
                    i = 0;
                else
                if (dateTime.getTotalHours() < 1)
                    i = 1;
                else
                    i = 2;
            } else
            if (minStep < 28D)
                i = 3;
            else
            if (minStep < 365D)
                i = 5;
            else
                i = 7;
        }
        // An automatic base is never coarser than a fixed major or minor unit, or larger than
        // their intervals.
        if (m_bAutoBase) {
            m_sBaseUnit = (short) i;
            m_iBaseUnitInterval = 1;
            if (!m_bAutoMajor) {
                if (m_sMajorUnit < m_sBaseUnit)
                    m_sBaseUnit = m_sMajorUnit;
                if (m_iMajorUnitInterval < m_iBaseUnitInterval)
                    m_iBaseUnitInterval = m_iMajorUnitInterval;
            }
            if (!m_bAutoMinor) {
                if (m_sMinorUnit < m_sBaseUnit)
                    m_sBaseUnit = m_sMinorUnit;
                if (m_iMinorUnitInterval < m_iBaseUnitInterval)
                    m_iBaseUnitInterval = m_iMinorUnitInterval;
            }
        }
        if (m_bAutoMajor)
            alignMajorToBase();
        if (m_bAutoMinor) {
            m_sMinorUnit = m_sMajorUnit;
            m_iMinorUnitInterval = m_iMajorUnitInterval;
        }
        // Both limits are truncated even when fixed. The minimum is then moved forward off a
        // weekend and the maximum backward, and the maximum is raised if the two crossed.
        m_dMinimum = truncateToUnit(d);
        m_dMaximum = truncateToUnit(d1);
        m_dMinimum = adjustForWeekend(m_dMinimum, true);
        m_dMaximum = adjustForWeekend(m_dMaximum, false);
        if (m_dMaximum < m_dMinimum)
            m_dMaximum = m_dMinimum;
        // Margins apply only to automatic sides, as whole base steps, and are clamped back into
        // the date range.
        if (m_bAutoMin) {
            double minMargin = getDataSource().getMargin(false);
            if (minMargin != 0.0D) {
                m_dMinimum -= ChartModel.toSteps(minMargin) * unitSpan();
                m_dMinimum = clampToDateRange(m_dMinimum);
            }
        }
        if (m_bAutoMax) {
            double maxMargin = getDataSource().getMargin(true);
            if (maxMargin != 0.0D) {
                m_dMaximum += ChartModel.toSteps(maxMargin) * unitSpan();
                m_dMaximum = clampToDateRange(m_dMaximum);
            }
        }
    }

    /**
     * The major step copies the base step but is raised to a fixed minor unit or interval when
     * that is coarser.
     */
    private void alignMajorToBase() {
        m_sMajorUnit = m_sBaseUnit;
        m_iMajorUnitInterval = m_iBaseUnitInterval;
        if (!m_bAutoMinor) {
            if (m_sMinorUnit > m_sMajorUnit)
                m_sMajorUnit = m_sMinorUnit;
            if (m_iMinorUnitInterval > m_iMajorUnitInterval)
                m_iMajorUnitInterval = m_iMinorUnitInterval;
        }
    }

    /**
     * Snaps a serial number down to the start of its base-unit period. Weeks go back to the day
     * with weekday 1, months to day 1, quarters to the first month of the quarter, and years to
     * January 1. The day unit leaves the converted date unchanged.
     */
    private double truncateToUnit(double d) {
        if (isDateUnit(m_sBaseUnit)) {
            dateTime.numberToDateTime(d, 0);
            switch (m_sBaseUnit) {
                default:
                    break;

                case 0: // '\0'
                    dateTime.m_nMilliSecond = 0;
                    break;

                case 1: // '\001'
                    dateTime.m_nMilliSecond = dateTime.m_nSecond = 0;
                    break;

                case 2: // '\002'
                    dateTime.m_nMilliSecond = dateTime.m_nSecond = dateTime.m_nMinute = 0;
                    break;
            }
            dateTime.dateTimeToNumber();
        } else {
            dateTime.numberToDate(d, 0);
            switch (m_sBaseUnit) {
                default:
                    break;

                case 4: // '\004'
                    dateTime.m_nDay -= dateTime.m_nWeekday - 1;
                    break;

                case 5: // '\005'
                    dateTime.m_nDay = 1;
                    break;

                case 6: // '\006'
                    dateTime.m_nMonth = dateTime.getFirstMonthOfQuarter();
                    dateTime.m_nDay = 1;
                    break;

                case 7: // '\007'
                    dateTime.m_nMonth = dateTime.m_nDay = 1;
                    break;
            }
            dateTime.dateToNumber();
        }
        return dateTime.m_nNumber;
    }

    /**
     * The order matters: the limits and units must be set, and the format refreshed, before values
     * are stepped. Bounds are rebuilt last, from those values.
     */
    private void rebuildBounds() {
        scale();
        updateCopyInfo();
        resizeLevel(values, 0);
        for (BorrowedRef ref = prepareCursor(); ref != null; ref = advanceCursor(m_sBaseUnit, m_iBaseUnitInterval)) {
            appendValue(values, ref.value);
        }
        updateValues();
    }

    /**
     * Finer base units pick higher automatic-format indexes: seconds get 5 and years get 0. A base
     * code outside 0 to 7 passes -1.
     */
    private void updateCopyInfo() {
        byte formatIndex = -1;
        switch (m_sBaseUnit) {
            default:
                break;

            case 0: // '\0'
                formatIndex = 5;
                break;

            case 1: // '\001'
                formatIndex = 4;
                break;

            case 2: // '\002'
                formatIndex = 3;
                break;

            case 3: // '\003'
            case 4: // '\004'
                formatIndex = 2;
                break;

            case 5: // '\005'
            case 6: // '\006'
                formatIndex = 1;
                break;

            case 7: // '\007'
                formatIndex = 0;
                break;
        }
        LocaleContext localecontext = getChartGroup();
        ChartModel.applyFormat(layoutCache, localecontext, localecontext.getExtendedLocaleInfo().getAutomaticFormat(formatIndex));
    }

    /**
     * Estimates a starting index from the value's proportion of the range, then scans forward for
     * the step whose half-open interval contains it. With min 0, max 10, eleven daily values and d
     * = 5, the start is 5/10*11-1 = 4.5, truncated to 4. Step 4 fails because 5 is not below 5,
     * and step 5 matches. Values past the end return the last index, and values below the minimum
     * return 0.
     */
    private int indexOfValue(double d) {
        if (d < m_dMinimum)
            return 0;
        int i = getValueCount();
        if (i > 1) {
            int j = (int) Math.max(((d - m_dMinimum) / (m_dMaximum - m_dMinimum)) * (double) i - 1.0D, 0.0D);
            int k = i - 1;
            for (int l = j; l < k; l++)
                if (d >= valueAsNumber(l) && d < valueAsNumber(l + 1))
                    return l;

            return k;
        } else {
            return 0;
        }
    }

    /**
     * Changes the value only in date-scale mode when the date is a weekend; forward picks the next
     * Monday, backward the previous Friday.
     */
    private double adjustForWeekend(double d, boolean forward) {
        if (isDateScale()) {
            dateTime.numberToDate(d, 0);
            if (dateTime.isWeekend()) {
                shiftWeekday(dateTime, forward);
                dateTime.dateToNumber();
                d = dateTime.m_nNumber;
            }
        }
        return d;
    }

    /**
     * Normalizes the edited fields through a round trip so the weekday matches the new day before
     * shifting. The caller converts the result back afterwards.
     */
    private void adjustWeekend(DateTimeCalc datetimecalc, boolean forward) {
        if (isDateScale()) {
            datetimecalc.dateToNumber();
            datetimecalc.numberToDate(0);
            shiftWeekday(datetimecalc, forward);
        }
    }

    private boolean isDateScale() {
        return dateMode && m_sBaseUnit == 3;
    }

    // Moves a Sunday (1) or Saturday (7) to the next Monday or the previous Friday
    private void shiftWeekday(DateTimeCalc datetimecalc, boolean forward) {
        switch (datetimecalc.m_nWeekday) {
            case 1: // '\001'
                datetimecalc.m_nDay += forward ? 1 : -2;
                break;

            case 7: // '\007'
                datetimecalc.m_nDay += forward ? 2 : -1;
                break;
        }
    }

    /**
     * Like the other setters at the end, this only stores the value and disables auto, without
     * triggering a rebuild.
     */
    public void setBaseUnit(short unit) {
        m_bAutoBase = false;
        m_sBaseUnit = unit;
    }

    public void setMajorUnit(short unit) {
        m_bAutoMajor = false;
        m_sMajorUnit = unit;
    }

    public void setMajorUnitInterval(int i) {
        m_bAutoMajor = false;
        m_iMajorUnitInterval = i;
    }

    public void setMinorUnitInterval(int i) {
        m_bAutoMinor = false;
        m_iMinorUnitInterval = i;
    }

}
