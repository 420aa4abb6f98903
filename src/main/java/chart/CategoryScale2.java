/*
 * A category scale that adds a cross-between flag and a label offset to CategoryScale. Both fields
 * are copied in copy and init, and reset to true and 100. The cross-between flag decides whether
 * positions shift by half a category, and a polar axis never crosses between. The 1-based
 * intersection is clamped to one past the last division and converted to a 0-based position for
 * layout.
 */
package chart;

import com.mirafen.CellException;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;

public class CategoryScale2 extends CategoryScale {
    public boolean m_bCrossBetween;
    public short   m_sLabelOffset;

    CategoryScale2( Axis owner) {
        super( owner);
    }

    protected CategoryScale2( CategoryScale2 from, CopyContext context) {
        super( from, context);
    }

    public Copyable newInstance( CopyContext context) {
        return new CategoryScale2( this, context);
    }

    public void copy( CopySource src, CopyContext context) {
        CategoryScale2 from = (CategoryScale2) src;
        m_bCrossBetween = from.m_bCrossBetween;
        m_sLabelOffset = from.m_sLabelOffset;
        // The added fields are set before the base copy runs.
        super.copy( from, context);
    }

    /**
     * Crosses between when the axis is not polar and either the flag is set or the owning axis
     * does not use cross-between.
     */
    public boolean doCrossBetween() {
        return !isPolarAxes() && (m_bCrossBetween || !owner.usesCrossBetween());
    }

    public int getExtendedValueCount() {
        return ChartModel.countValues( getDataManager().getValueCount( true));
    }

    /**
     * Returns the axis intersection, avoiding the top or right.
     */
    public double getIntersectionForLayout() {
        double intersection = m_dIntersection;
        // For example, with 4 divisions the limit is 5: an intersection of 7, or any intersection
        // when crossing at maximum, gives 4.0, while 2 gives 1.0.
        int max = getMajorDivisionsForLayout() + 1;

        if (m_bCrossMax || m_dIntersection > max)
            intersection = max;
            
        return intersection - 1.0;
    }

    public short getType() {
        return 0;
    }

    public boolean isCrossBetween() throws CellException {
        return m_bCrossBetween;
    }

    /**
     * Set whether the value axis should cross between categories.
     */
    public void setCrossBetween( boolean set) throws CellException {
        if ( m_bCrossBetween != set) {
            m_bCrossBetween = set;
            // The owner's range is updated only on an actual change.
            updateOwnerRange( true);
        }
    }

    /**
     * Return true if the value is a valid category scale value.
     */
    boolean isCategoryValueValid( double value) {
        // The value is truncated toward zero before the check, so 2.9 is checked as 2.
        return ChartLimits.checkCategoryScaleValue( (int) value);
    }

    public int getDefaultIntersection() {
        return 1;
    }

    double getCrossBetweenOffset() {
        return doCrossBetween() ? 0.5 : 0;
    }

    void resetDefaults() {
        super.resetDefaults();
        m_bCrossBetween = true;
        m_sLabelOffset = 100;
    }

    public void init( CategoryScale2 from) {
        super.init( from);
        m_bCrossBetween = from.m_bCrossBetween;
        m_sLabelOffset = from.m_sLabelOffset;
    }

}
