/*
 * Models a derived pivot item linked to a PlotGroup.Field. The item starts out flagged as
 * calculated, read-only, sorted, collapsed and derived, and all of its item navigation is empty.
 * Copying goes through sharedNewInstance and then sharedCopy, and the linked field is remapped to
 * its destination copy.
 */
package pivot;

import app.codec.CopyContext;
import app.codec.CopyUtil;
import app.codec.Copyable;
import app.codec.ItemValue;

public class FieldBasedItem extends ItemRecord
{
    private PlotGroup.Field field;

    protected FieldBasedItem(final FieldBasedItem source, final CopyContext context) {
        super(source, context);
    }

    protected FieldBasedItem(final PivotCache cache) {
        super(cache);
        // These flags are set only by this constructor; the copy constructor leaves flag copying
        // to the super class.
        this.setCalculated(true);
        this.setReadOnly(true);
        this.setSorted(true);
        this.setExpanded(false);
        this.setDerived(true);
    }

    public Copyable sharedNewInstance(final CopyContext context) {
        return new FieldBasedItem(this, context);
    }

    @Override
    public void sharedCopy(final ItemValue value, final CopyContext context) {
        final FieldBasedItem source = (FieldBasedItem)value;
        super.sharedCopy(value, context);
        // A null field stays null; otherwise the field's copy in the same context is used.
        this.field = (PlotGroup.Field)CopyUtil.getDstCopy(source.field, context);
    }

    protected PlotGroup.Field getField() {
        return this.field;
    }

    protected void setField(final PlotGroup.Field field) {
        this.field = field;
    }

    @Override
    protected PivotItem2 getItemAt(final int n) {
        // Every lookup and count override reports no items: null for each lookup and 0 for each
        // count.
        return null;
    }

    @Override
    protected PivotItem2 getPreviousItem(final int n) {
        return null;
    }

    @Override
    protected int getItemCount() {
        return 0;
    }

    @Override
    protected PivotItem2 getChildItemAt(final int n) {
        return null;
    }

    @Override
    protected PivotItem2 getItemAfter(final int n) {
        return null;
    }

    @Override
    protected int getVisibleCount() {
        return 0;
    }
}
