/*
 * Implements a grouping item that covers a range between an initial and a final value, each stored
 * as a packed long. The double setters pack the value through DateTimeValue using the source's
 * date system, and the getters turn the bits back into a serial number. The six-int setters write
 * the parts straight into the bits. resetEntries ungroups the item once its record is no longer
 * groupable.
 */
package pivot;

import app.codec.CopyContext;
import app.codec.Copyable;
import app.codec.CopySource;
import app.codec.CellFormat3;

import R.DataPointInfo;

public class RangeItem extends GroupingItem
{
    /**
     * Packed bits written by setInitialValue; getInitialValueAsLong exposes them unchanged.
     */
    private long initialValueBits;
    private long finalValueBits;

    public RangeItem(final ItemRecord record, final int numDerivedItems, final int fieldIndex) {
        super(record, null, numDerivedItems, fieldIndex);
    }

    public Copyable createCopy(final CopyContext context) {
        // The copy is built from the destination copy of the record and the source field's index;
        // copyFrom then fills in the two bit fields.
        return new RangeItem((ItemRecord)this.getRecord().getDstCopy(context), this.getNumDerivedItems(), this.getRecord().getSource().getFieldIndex());
    }

    @Override
    public void copyFrom(final CopySource value, final CopyContext context) {
        final RangeItem source = (RangeItem)value;
        this.initialValueBits = source.initialValueBits;
        this.finalValueBits = source.finalValueBits;
        super.copyFrom(value, context);
    }

    @Override
    public final double getInitialValue() {
        return DateTimeValue.toSerialNumber(this.initialValueBits);
    }

    public final long getInitialValueAsLong() {
        return this.initialValueBits;
    }

    @Override
    public final void setInitialValue(final double n) {
        this.initialValueBits = DateTimeValue.packDateTime(this.getRecord().getSource().getDateSystem(), n);
    }

    // packs the six date and time parts into one long
    @Override
    public final void setInitialValue(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        // n6 fills bits 0 to 7, n5 bits 8 to 15, n4 bits 16 to 23 and n3 the bits from 24 up, and
        // n2 + (n << 16) fills the upper 32 bits. For example, parts (1, 2, 3, 4, 5, 6) give an
        // upper half of 65538 and a lower half of 50595078.
        this.initialValueBits = n6 + (n5 << 8) + (n4 << 16) + (n3 << 24) + ((long)(n2 + (n << 16)) << 32);
    }

    @Override
    public final double getFinalValue() {
        return DateTimeValue.toSerialNumber(this.finalValueBits);
    }

    public final long getFinalValueAsLong() {
        return this.finalValueBits;
    }

    @Override
    public final void setFinalValue(final double n) {
        this.finalValueBits = DateTimeValue.packDateTime(this.getRecord().getSource().getDateSystem(), n);
    }

    @Override
    public final void setFinalValue(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        // Uses the same bit layout as the six-part setInitialValue.
        this.finalValueBits = n6 + (n5 << 8) + (n4 << 16) + (n3 << 24) + ((long)(n2 + (n << 16)) << 32);
    }

    @Override
    protected void resetEntries(final boolean b) throws PivotErrors {
        // While the record stays groupable the entries are rebuilt by the super class; otherwise
        // the grouping is removed.
        if (this.getRecord().isGroupable()) {
            super.resetEntries(b);
        }
        else {
            this.ungroup();
        }
    }

    protected CellFormat3 getItemValueFormat(final DataPointInfo factory) {
        // Always requests value format 14 from the factory, whatever the range holds.
        return factory.getValueFormat(14);
    }
}
