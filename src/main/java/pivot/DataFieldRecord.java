/*
 * Snapshots a data field's settings with readFrom and writes them back with applyTo, so a change
 * can be undone. getFunction turns the stored summary code into its function type.
 */
package pivot;

import app.codec.LocaleContext;
import app.codec.TextBuffer;

/**
 * The settings of a data field: name, summary function, show-data-as with its base field and item.
 */
public class DataFieldRecord extends DataRecord
{
    private final LocaleContext group;
    private TextBuffer name;
    private int subtotal, showDataAs, baseField, baseItem;

    public DataFieldRecord(LocaleContext group)
    {
        this.group = group;
    }

    void readFrom(DataField field)
    {
        // The name is copied so that later edits to the field's buffer leave the snapshot as it
        // was; null stays null.
        name = field.getName() != null ? new TextBuffer(field.getName()) : null;
        subtotal = field.getSubtotal();
        showDataAs = field.getShowDataAs();
        baseField = field.getBaseField();
        baseItem = field.getBaseItem();
    }

    void applyTo(DataField field)
    {
        field.setName(name);
        field.setSubtotal(subtotal);
        field.setShowDataAs(showDataAs);
        field.setBaseField(baseField);
        field.setBaseItem(baseItem);
    }

    public SummaryFunction.EFunctionType getFunction()
    {
        return SummaryFunction.EFunctionType.forCode(subtotal);
    }
}
