/*
 * Holds one chart value as a cell value plus a numeric copy of it, recomputed on each setValue.
 * The copy is the cell's number for value types 1 and 3, and 0 for any other type or for a missing
 * value.
 */
package chart;

import app.codec.CellValue;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.ModelBase;

public class NumericDataPoint extends ModelBase {
    private double copy;
    private CellValue value;

    double getCopy() {
        return this.copy;
    }

    void setCopy(double newValue) {
        this.copy = newValue;
    }

    CellValue getValue() {
        return this.value;
    }

    /**
     * Returns true only when the new value is present, that is not null, empty or NA.
     */
    boolean setValue(CellValue newValue) {
        this.value = newValue;

        return this.updateCopy();
    }

    boolean isMissingValue() {
        return this.value == null || this.value.isEmpty() || this.value.isNA();
    }

    private boolean updateCopy() {
        boolean result = !this.isMissingValue();

        if (result) {
            // Present values of other types give 0, and the method still returns true for them.
            switch (this.value.getType()) {
            case 1:
            case 3:
                this.copy = this.value.m_nNumber;

                break;

            default:
                this.copy = 0;

                break;
            }
        } else {
            this.copy = 0;
        }

        return result;
    }

    protected NumericDataPoint(NumericDataPoint orig, CopyContext context) {
        super(orig,
              context);
        // The copy shares the same CellValue object as the original.
        this.value = orig.value;
        this.copy = orig.copy;
    }

    NumericDataPoint() {
    }

    public Copyable newInstance(CopyContext context) {
        return new NumericDataPoint(this, context);
    }

    public void copy(CopySource source, CopyContext context) {
        super.copy(source, context);
    }
}
