/*
 * An Axis placeholder that reports fixed answers: type 2, index 0, a value range of 0 to 0, not
 * visible, not vertical and no default reverse order. Copying goes through the copy constructor
 * and the parent's copyShared.
 */
package chart;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;

public class NullSeries extends Axis {

    NullSeries(AxesCollection axes) {
        super(axes);
    }

    protected NullSeries(NullSeries nullseries, CopyContext copycontext) {
        super(nullseries, copycontext);
    }

    public Copyable newSharedInstance(CopyContext copycontext) {
        return new NullSeries(this, copycontext);
    }

    public void copyShared(CopySource copysource, CopyContext copycontext) {
        super.copyShared(copysource, copycontext);
    }

    public short getType() {
        return 2;
    }

    public int getIndex() {
        return 0;
    }

    public double getValueMin(boolean flag) {
        return 0.0D;
    }

    public double getValueMax(boolean flag) {
        return 0.0D;
    }

    public boolean isVisible() {
        return false;
    }

    public boolean isVertical() {
        return false;
    }

    /**
     * Keeps an existing series scale; otherwise a new CategoryScale replaces whatever scale is
     * present.
     */
    public void createDefaultScale() {
        if (m_scale == null || !isSeriesScale())
            m_scale = new CategoryScale(this);
    }

    public boolean getDefaultScaleReverseOrder() {
        return false;
    }
}
