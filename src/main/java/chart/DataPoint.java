package chart;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.DoubleList;

/**
 * Wrapper for consolidating the plotting values associated with a single
 * point: index 0 holds the y value, 1 the x value and 2 the extra value.
 */
public class DataPoint extends DoubleList {
    DataPoint( int count) {
        // Slot indices are fixed, so the extra value needs a count of at least 3 and the x value
        // at least 2.
        setSize( count, true);
    }

    public Copyable newInstance( CopyContext context) {
        // Data points are not copyable; both copy paths always throw.
        throw new UnsupportedOperationException();
    }

    public void copy( CopySource src, CopyContext context) {
        throw new UnsupportedOperationException();
    }

    public double getExtraValue() {
        return getValue( 2);
    }

    public double getXValue() {
        return getValue( 1);
    }

    public double getYValue() {
        return getValue( 0);
    }

    void setExtraValue( double value) {
        setValue( 2, value);
    }

    void setXValue( double value) {
        setValue( 1, value);
    }

    void setYValue( double value) {
        setValue( 0, value);
    }
}
