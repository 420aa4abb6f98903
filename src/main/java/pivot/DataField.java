/*
 * Represents a pivot-table value field built on one source PageField. It holds a subtotal code, a
 * "show data as" calculation code, an optional base field and base item, and a value format. The
 * constructors take their defaults from the source field. sharedNewInstance and then sharedCopy
 * clone the field through a CopyContext and remap every referenced object to its destination copy.
 * The int-based SeriesFormat overrides near the end wrap the protected accessors. Removal is
 * reported to registered Listener objects through one shared event object, and the displayed name
 * depends on the table layout through computeName.
 */
package pivot;

import app.codec.CopyContext;
import app.codec.Copyable;
import app.codec.CopyableArray;
import app.codec.CopySource;
import app.codec.ListenerRegistry;
import app.codec.LocaleContext;
import app.codec.LocaleFormat;
import app.codec.SeriesFormat;
import app.codec.ResourceFile;
import app.codec.TextBuffer;
import app.codec.NotSupportedException;
import app.codec.CellFormat3;

import com.mirafen.CellException;

import java.util.EventListener;
import java.util.EventObject;

public class DataField extends AxisField implements PivotItem, SeriesFormat {
    /**
     * Index handed to the font factory by updateValueFormat and, together with valueFormat, to
     * ItemRecord.knownFormat by getNumberFormat; setting it alone does not change valueFormat.
     */
    private int valueFormatIndex;
    private final ListenerList listeners  = new ListenerList();
    /**
     * Returned by getCopyType and getSubtotal; setSubtotalType rejects codes 2 and 7 or above
     * while the cache has calculated items.
     */
    private short              subtotal;
    /**
     * Codes 1, 2 and 3 make usesBaseItem true; a nonzero code marks the matching workbook value
     * format as used; clearIfRemoved resets it to 0.
     */
    private int                calculationType;
    /**
     * A negative value means no base item reference: setBaseItemIndex drops the reference, and
     * getBaseItem then returns this raw value.
     */
    private int                baseItemIndex;
    private final PageField    sourceField;
    private final DataFieldList dataFields;
    private PageField          baseField;
    private PivotItem2        baseItem;
    private CellFormat3        valueFormat;
    /**
     * One shared event instance; notifyRemoved sends it to every listener, each of which receives
     * this field through onSummaryRemoved.
     */
    private final Event        removedEvent  = new Event(this) {
      protected void notify(Listener listener) {
        listener.onSummaryRemoved(getSummary());
      }
    };
    /**
     * Transient and never copied by sharedCopy; getItemAPI creates it on first use.
     */
    private transient API      api;

    /**
     * A numeric source gets subtotal code 1 and any other source gets 0; the calculation code is
     * 0, there is no explicit name, and the field is flagged as new.
     */
    protected DataField(PageField sourceField) {
        this(sourceField, (short) (sourceField.isNumeric() ? 1 : 0), 0, null);
        setNew(true);
    }

    protected DataField(final PageField sourceField, final short subtotal, final int calculationType, final TextBuffer name) {
        super(sourceField.getPivotTable(), name);
        this.sourceField = sourceField;
        this.dataFields = sourceField.getPivotTable().getDataFields();
        this.subtotal = subtotal;
        this.calculationType = calculationType;
        // Uses the table's per-field format when the source field has one, otherwise the workbook
        // default, so valueFormat starts out non-null.
        this.valueFormat = sourceField.hasValueFormat() ? this.getPivotTable().getFieldValueFormat(sourceField) : this.getPivotTable().getBook().getDefaultValueFormat();
    }

    public Copyable sharedNewInstance(final CopyContext context) {
        // Binds the new instance to the destination copy of the source field; sharedCopy must run
        // afterwards to fill in the remaining state.
        return new DataField((PageField)this.sourceField.getDstCopy(context));
    }

    public void sharedCopy(final CopySource value, final CopyContext context) {
        final DataField source = (DataField)value;
        // Scalar state is copied before super.sharedCopy; the object references are remapped after
        // it, and a null reference stays null.
        this.listeners.copy(source.listeners, context);
        this.subtotal = source.subtotal;
        this.calculationType = source.calculationType;
        this.baseItemIndex = source.baseItemIndex;
        this.valueFormatIndex = source.valueFormatIndex;
        super.sharedCopy(value, context);
        this.baseField = ((source.baseField != null) ? ((PageField)source.baseField.getDstCopy(context)) : null);
        this.baseItem = ((source.baseItem != null) ? ((PivotItem2)source.baseItem.getDstCopy(context)) : null);
        // Overwrites the format chosen by the constructor that sharedNewInstance called.
        this.valueFormat = ((source.valueFormat != null) ? ((CellFormat3)source.valueFormat.getDstCopy(context)) : null);
    }

    /**
     * With b true or a classic layout, an explicit name wins, and when there is none the data
     * field list builds a default from the source field and subtotal code. Otherwise a missing
     * name yields the source field's name, and an explicit name that compares equal to the caption
     * made by formatting table label 0 with the source name also yields the source name, so such a
     * name follows later renames of the source.
     */
    protected TextBuffer computeName(final boolean b) {
        TextBuffer name = super.getName();
        if (b || this.getPivotTable().getLayout().isClassic()) {
            if (name == null) {
                name = this.getPivotTable().getDataFields().makeDefaultName(this.getSum(), this.getCopyType(), name);
            }
        } else {
            final TextBuffer sourceName = this.sourceField.getName();
            if (name == null) {
                return sourceName;
            }
            final TextBuffer defaultName = new TextBuffer(ResourceFile.formatString(this.getPivotTable().getLabel((short)0), sourceName.toString()));
            // a name equal to the default caption follows the source field's name
            if (name.compare(this.getGroup(), defaultName, true) == 0) {
                name = sourceName;
            }
        }
        return name;
    }

    public TextBuffer getName() {
        // Always uses the layout-dependent form; Array.indexOfName matches on computeName(true)
        // instead.
        return this.computeName(false);
    }

    protected short getCopyType() {
        return this.subtotal;
    }

    protected void setSubtotalType(final short subtotal) throws PlotValue {
        // For example, subtotal 8 while the cache holds one calculated item throws and leaves the
        // old code in place; with no calculated items any code is accepted.
        if (this.sourceField.getPivotTable().getCache().getCalcItemCount() > 0 && (subtotal == 2 || subtotal >= 7)) {
            throw new PlotValue(PlotValue.eNoComplexSummariesAndCalcItems);
        }
        this.subtotal = subtotal;
    }

    protected int getCalculationType() {
        return this.calculationType;
    }

    public void setCalculationType(final int calculationType) {
        this.calculationType = calculationType;
    }

    protected PageField getBaseFieldRef() {
        return this.baseField;
    }

    protected void setBaseFieldRef(final PageField baseField) {
        this.baseField = baseField;
    }

    protected int getBaseItemIndex() {
        return this.baseItemIndex;
    }

    protected void setBaseItemIndex(final int baseItemIndex) {
        // A non-negative index keeps the current reference; a negative one clears it so
        // getBaseItem cannot read a stale item.
        this.baseItem = (baseItemIndex >= 0) ? this.baseItem : null;
        this.baseItemIndex = baseItemIndex;
    }

    protected PivotItem2 getBaseItemRef() {
        return this.baseItem;
    }

    protected void setBaseItemRef(final PivotItem2 baseItem) {
        this.baseItem = baseItem;
        // A non-null reference forces the index to 0, which makes getBaseItem read the reference;
        // a null reference leaves the index unchanged.
        if (this.baseItem != null) {
            this.baseItemIndex = 0;
        }
    }

    /**
     * Reloads valueFormat from valueFormatIndex; call it after setValueFormatIndex, because the
     * setter does not update the format.
     */
    protected void refreshValueFormat() {
        this.updateValueFormat();
    }

    protected final void setValueFormatIndex(final int valueFormatIndex) {
        this.valueFormatIndex = valueFormatIndex;
    }

    private void updateValueFormat() {
        this.valueFormat = this.getFontFactory().getValueFormat(this.valueFormatIndex);
    }

    protected final CellFormat3 getValueFormat2() {
        return this.valueFormat;
    }

    protected final void setValueFormat(final CellFormat3 valueFormat) {
        this.valueFormat = valueFormat;
    }

    /**
     * The value format of the data field's cells with its numFmtId as its index, for the formats
     * every reader knows by id (as the styles part writes them); null for general or another.
     */
    public CellFormat3 getNumberFormat() {
        // Passes both the current format object and the stored index, so the two should agree when
        // this is called.
        return ItemRecord.knownFormat(getValueFormat2(), valueFormatIndex);
    }

    protected PageField getSum() {
        return this.sourceField;
    }

    public boolean isSummary() {
        return true;
    }

    protected boolean isMoveAllowed() {
        return true;
    }

    protected boolean isCalculatedSummary() {
        return false;
    }

    protected boolean isFilterable() {
        return false;
    }

    protected boolean isGrandTotal() {
        return false;
    }

    protected boolean isSupportingSummary() {
        return true;
    }

    protected int compareItem(final PivotItem item) {
        return -1;
    }

    protected void applyValueFormat(final PivotTable table) {
        // Code 0 marks nothing; any other code marks the workbook's value format at that index as
        // used.
        if (this.calculationType != 0) {
            table.getBook().getValueFormat(this.calculationType).setUsed();
        }
    }

    /**
     * Compares by identity against every field of the table. When the base field is no longer
     * there, the base field, the base item and the calculation code are cleared, while
     * baseItemIndex keeps its value.
     */
    protected void clearIfRemoved() {
        if (this.baseField != null) {
            for (int i = 0; i < this.getPivotTable().getFieldCount(); ++i) {
                if (this.baseField == this.getPivotTable().getFieldAt(i)) {
                    return;
                }
            }
            this.baseField = null;
            this.baseItem = null;
            this.calculationType = 0;
        }
    }

    public boolean isNullItem() {
        return false;
    }

    public String getFormula(final LocaleFormat format) {
        // Formula, visibility and detail operations from PivotItem are not available on a data
        // field and always throw NotSupportedException.
        throw new NotSupportedException();
    }

    public void setFormula(final String s, final LocaleFormat format) {
        throw new NotSupportedException();
    }

    public boolean isCalculated() {
        throw new NotSupportedException();
    }

    public boolean isVisible() {
        throw new NotSupportedException();
    }

    public void setVisibility(final boolean b) {
        throw new NotSupportedException();
    }

    public boolean isShowingDetail() {
        throw new NotSupportedException();
    }

    public void setShowDetail(final boolean b) {
        throw new NotSupportedException();
    }

    void onInsert() {
    }

    void onRemove() {
    }

    boolean hasChildren() {
        return false;
    }

    protected DataRecord createRecord() {
        // Takes a snapshot of this field's current state into a new record through readFrom.
        final DataFieldRecord record = new DataFieldRecord(this.getGroup());
        record.readFrom(this);
        return record;
    }

    protected void addRecord(final DataRecord record) throws CellException {
        ((DataFieldRecord)record).applyTo(this);
        // The table is invalidated after the record is applied, so anything derived from the old
        // settings gets recomputed.
        this.getPivotTable().invalidate();
    }

    protected void checkFunction(final DataRecord record) throws PivotErrors {
        // A calculated source field may only be summarized with sum; any other function throws
        // before the record is used.
        if (this.sourceField.isCalculated() && record.getFunction() != SummaryFunction.EFunctionType.eSum) {
            throw new PivotErrors(PivotErrors.eCannotSummarizeCalcField);
        }
    }

    protected boolean isDuplicateAllowed() {
        return false;
    }

    public TextBuffer getSourceName() {
        return this.getSum().getCacheField().getName();
    }

    public ListenerRegistry getListenerList() {
        return this.listeners;
    }

    protected void notifyRemoved() throws CellException {
        this.listeners.notifyAll(this.removedEvent);
    }

    protected boolean canMoveTo(final ItemMove.EMoveType eMoveType) {
        if (!this.isMoveAllowed()) {
            return false;
        }
        // Positions are counted within the data field list. With 3 fields, position 0 cannot move
        // to the beginning or back but can move to the end or forward, and position 2 is the
        // reverse; any other move type returns false.
        final int count = this.dataFields.getCount();
        final int position = this.getPosition();
        if (eMoveType == ItemMove.EMoveType.eToBeginning || eMoveType == ItemMove.EMoveType.eToPrevious) {
            return position > 0;
        }
        if (eMoveType == ItemMove.EMoveType.eToEnd || eMoveType == ItemMove.EMoveType.eToNext) {
            return position < count - 1;
        }
        return false;
    }

    public PivotItemAPI getItemAPI() {
        if (this.api == null) {
            this.api = new API();
        }
        return this.api;
    }

    @Override
    public void setSubtotal(final int n) {
        try {
            // A PlotValue rejection is swallowed, so a refused code silently leaves the previous
            // subtotal in place.
            this.setSubtotalType((short)n);
        }
        catch (PlotValue e) {}
    }

    @Override
    public void setShowDataAs(final int calculationType) {
        this.setCalculationType(calculationType);
    }

    @Override
    public void setBaseField(final int n) {
        this.setBaseFieldRef(this.getPivotTable().getFieldAt(n));
    }

    @Override
    public void setBaseItem(final int n) {
        // A negative n is stored as the index. A non-negative n takes effect only for calculation
        // codes 1 to 3 and is looked up in the base field, which must already be set; for any
        // other code the call does nothing.
        if (n < 0) {
            this.setBaseItemIndex(n);
        }
        else if (this.usesBaseItem()) {
            this.setBaseItemIndex(0);
            this.setBaseItemRef(this.getBaseFieldRef().getFieldItem(n));
        }
    }

    boolean usesBaseItem() {
        final int calculationType = this.getCalculationType();
        return calculationType == 1 || calculationType == 2 || calculationType == 3;
    }

    @Override
    public int getSubtotal() {
        return this.getCopyType();
    }

    @Override
    public int getShowDataAs() {
        return this.getCalculationType();
    }

    @Override
    public int getBaseField() {
        final PageField baseFieldRef = this.getBaseFieldRef();
        // Returns 0 when no base field is set.
        return (baseFieldRef != null) ? baseFieldRef.getLegacyNewIndex() : 0;
    }

    @Override
    public int getBaseItem() {
        final int baseItemIndex = this.getBaseItemIndex();
        // For a non-negative index with codes 1 to 3, a reference must exist; the result is the
        // reference's index, and in every other case the raw stored index is returned.
        if (baseItemIndex >= 0 && this.usesBaseItem() && this.getBaseItemRef() == null) {
            throw new AssertionError();
        }
        return (baseItemIndex >= 0 && this.usesBaseItem()) ? this.getBaseItemRef().getLegacyNewIndex() : baseItemIndex;
    }

    @Override
    public int getIndex() {
        return this.getSum().getLegacyNewIndex();
    }

    @Override
    public String getName000() {
        return this.getName().toString();
    }

    /**
     * Its source is always the DataField it was created for; each subclass picks which listener
     * callback to invoke.
     */
    private abstract static class Event extends EventObject
    {
        public DataField getSummary() {
            return (DataField)this.getSource();
        }

        protected abstract void notify(final Listener p0);

        Event(final DataField summary) {
            super(summary);
        }
    }

    private static class ListenerList extends ListenerRegistry
    {
        /**
         * Hands dispatch to the event itself, so each Event subclass decides which listener method
         * runs.
         */
        protected void notifyListener(final EventListener eventListener, final EventObject eventObject) {
            ((Event)eventObject).notify((Listener)eventListener);
        }

        ListenerList() {
            super(Listener.class);
        }
    }

    public static interface Listener extends EventListener
    {
        void onSummaryRemoved(final DataField summary);
    }

    public static class Array extends CopyableArray
    {
        /**
         * Typed view of the backing array, updated by setArray.
         */
        private DataField[] items;

        protected Copyable createCopyInstance(final CopyContext context) {
            return new Array();
        }

        protected void setArray(final Object[] array) {
            super.setArray(array);
            this.items = (DataField[])array;
        }

        protected DataField getItem2(final int index) {
            return this.items[index];
        }

        protected int indexOfName(final TextBuffer name) {
            LocaleContext locale = null;
            int n = this.getSize();
            // Scans from the last entry down, so when names repeat the highest index wins; an
            // empty array or no match returns -1.
            while (--n >= 0) {
                final DataField field = this.getItem2(n);
                if (locale == null) {
                    // The locale comes from the first field visited and is reused for every
                    // comparison that follows.
                    locale = field.getSum().getPivotTable().getLocaleContext();
                }
                if (field.computeName(true).compare(locale, name, true) == 0) {
                    return n;
                }
            }
            return -1;
        }

        public Array() {
            super(DataField.class);
        }
    }

    /**
     * Adapter that gives PivotItem.API access to this field's locale group, the field itself and
     * its table.
     */
    protected class API extends PivotItem.API
    {
        private DataField owner() {
            return DataField.this;
        }

        @Override
        protected LocaleContext getGroup() {
            return this.owner().getGroup();
        }

        @Override
        protected PivotItem getItem() {
            return this.owner();
        }

        @Override
        protected PivotTable getPivotRange() {
            return this.owner().getPivotTable();
        }
    }
}
