/*
 * Resolves one cell of a pivot table into the name of the data field it shows and the names and
 * item values of the row and column fields that locate it. For each cell, init must run first: it
 * clears the previous results, maps the cell to a row and a column line item, collects each
 * non-null valued item from both axes, then sorts all collected entries together by field index.
 * The getters read the resulting parallel lists by position. isBadRef reports cells on grand
 * totals, or on subtotals that have other than one subtotal or a custom one.
 */
package pivot;

import app.codec.CellValue;
import app.codec.ModelBase;
import app.codec.NestedArray;
import app.codec.TextBuffer;

/**
 * Collects the header fields and item values of a pivot table data cell.
 */
public class PivotHeaders extends ModelBase implements PivotSource {
    private PivotTable pivotTable;
    private TextBuffer summaryName;
    /**
     * fieldNames, pageFields, itemValues and the leading entries of dateTimeFlags are parallel:
     * position i in each describes the same field, and the sort in init swaps all four together.
     */
    private NestedArray fieldNames;
    private AxisField.Array pageFields;
    private NestedArray itemValues;
    private boolean[] dateTimeFlags;
    private boolean badRef;
    static Class cellValueClass;
    static Class pivotStyleClass;

    /**
     * Construct.
     */
    public PivotHeaders(PivotTable table) {
        pivotTable = table;
        Class class2 = pivotStyleClass;
        if (class2 == null) {
            // Cached on first use: the component type of an empty TextBuffer array is
            // TextBuffer.class itself.
            class2 = pivotStyleClass = (new TextBuffer[0]).getClass().getComponentType();
        }
        fieldNames = new NestedArray(class2);
        class2 = cellValueClass;
        if (class2 == null) {
            class2 = cellValueClass = (new CellValue[0]).getClass().getComponentType();
        }
        itemValues = new NestedArray(class2);
        pageFields = new AxisField.Array();
    }

    /**
     * Initialize.
     *
     * @param row        row index
     * @param column     column index
     */
    public void init(int row, int column) {
        // Resets every result, so a cell that fails any check below leaves empty lists, a null
        // summary name and badRef false.
        fieldNames.clear();
        itemValues.clear();
        pageFields.clear();
        dateTimeFlags = new boolean[50];
        summaryName = null;
        badRef = false;

        DataFieldList dataFieldSet = pivotTable.getDataFieldSet();
        PivotAxis rowAxis = pivotTable.getRowAxis();
        PivotAxis columnAxis = pivotTable.getColumnAxis();
        // Only a cell at or past the first data row and column, inside the data field set's area,
        // with at least one data field, is resolved.
        if (row >= pivotTable.getFirstDataRow() && column >= pivotTable.getFirstDataColumn() && dataFieldSet.containsCell(row, column) && dataFieldSet.getCount() > 0) {
            // Converts to offsets within the data area, which index the axis line items; for
            // example, first data row 5 and row 7 give line item 2.
            row -= pivotTable.getFirstDataRow();
            column -= pivotTable.getFirstDataColumn();
            PivotLevel rowItem = rowAxis.getLineItem(row);
            PivotLevel columnItem = columnAxis.getLineItem(column);
            if (rowItem.isBlank()) {
                return;
            }
            // The axis that carries the data fields decides which data field names the cell; with
            // neither, data field 0 is used.
            if (rowAxis.hasDataFields()) {
                summaryName = dataFieldSet.getDataField(rowItem.getDataFieldIndex()).getName();
            } else if (columnAxis.hasDataFields()) {
                summaryName = dataFieldSet.getDataField(columnItem.getDataFieldIndex()).getName();
            } else {
                summaryName = dataFieldSet.getDataField(0).getName();
            }
            // A grand total on either axis, or a subtotal whose innermost field has a subtotal
            // count other than one or a custom type, stops here with the summary name set but no
            // fields; a single non-custom subtotal goes on and is resolved.
            if (rowItem.isGrandTotal() || rowItem.isSubtotal() && (((PageField) rowAxis.getField(rowItem.getLevelCount() - 1)).getSubtotalCount() != 1 || ((PageField) rowAxis.getField(rowItem.getLevelCount() - 1)).getSubtotalType() == PivotField.ESubtotalType.eCustom) || columnItem.isGrandTotal() || columnItem.isSubtotal() && (((PageField) columnAxis.getField(columnItem.getLevelCount() - 1)).getSubtotalCount() != 1 || ((PageField) columnAxis.getField(columnItem.getLevelCount() - 1)).getSubtotalType() == PivotField.ESubtotalType.eCustom)) {
                badRef = true;
                return;
            }
            PivotLevel axisItem = rowItem;
            PivotAxis pivotAxis = rowAxis;
            // The first pass walks the row line item on the row axis, the second the column line
            // item on the column axis.
            for (int i = 0; i < 2; i++) {
                if (!pivotAxis.isSkipped(axisItem)) {
                    for (int j = 0; j < axisItem.getLevelCount(); j++) {
                        PivotItem pivotItem = axisItem.getPivotItem(j);
                        if ((pivotItem instanceof ValueSetter) && !pivotItem.isNullItem()) {
                            ValueSetter valueSetter = (ValueSetter) pivotItem;
                            PageField pageField = (PageField) pivotAxis.getField(j);
                            pageFields.add(pageField);
                            fieldNames.add(pageField.getName());
                            CellValue cellValue = new CellValue();
                            valueSetter.copyValueTo(cellValue);
                            if (valueSetter.getValueType() != null && (valueSetter.getValueType() instanceof DateTimeValue)) {
                                // The index is the size before the add below, so the flag lands
                                // where the value is about to go.
                                dateTimeFlags[itemValues.getSize()] = true;
                            }
                            itemValues.add(cellValue);
                        }
                    }
                }
                axisItem = columnItem;
                pivotAxis = columnAxis;
            }
            // Refreshes field indexes before the sort, which orders by getLegacyNewIndex.
            pivotTable.updateFieldIndexes();

            // bubble sort of the collected fields by their index, keeping names, values and flags in step
            int k = pageFields.getSize();
            // Passes repeat until one makes no swap, and strict less-than keeps equal indexes in
            // their collected order. For example, indexes 3,1,2 become 1,3,2 and then 1,2,3 in the
            // first pass, and a second pass with no swap ends the loop.
            while (true) {
                boolean flag = false;
                for (int l = 1; l < k; l++) {
                    if (pageFields.getField(l).getLegacyNewIndex() < pageFields.getField(l - 1).getLegacyNewIndex()) {
                        Object pageField = pageFields.getObject(l);
                        pageFields.setObject(l, pageFields.getObject(l - 1));
                        pageFields.setObject(l - 1, pageField);
                        pageField = fieldNames.getObject(l);
                        fieldNames.setObject(l, fieldNames.getObject(l - 1));
                        fieldNames.setObject(l - 1, pageField);
                        pageField = itemValues.getObject(l);
                        itemValues.setObject(l, itemValues.getObject(l - 1));
                        itemValues.setObject(l - 1, pageField);
                        boolean flag1 = dateTimeFlags[l];
                        dateTimeFlags[l] = dateTimeFlags[l - 1];
                        dateTimeFlags[l - 1] = flag1;
                        flag = true;
                    }
                }

                if (flag) {
                    continue;
                }
                break;
            }
        }
    }

    /**
     * Returns summary field name.
     */
    public TextBuffer getSummaryName() {
        // Null before any init, outside the data area, or on a blank row line item.
        return summaryName;
    }

    /**
     * Returns field name count.
     */
    public int getNameCount() {
        return fieldNames.getSize();
    }

    /**
     * Returns field name.
     *
     * @param index        index
     */
    public TextBuffer getFieldName(int index) {
        return (TextBuffer) fieldNames.getObject(index);
    }

    /**
     * Returns item value.
     *
     * @param index        index
     */
    public CellValue getItemValue(int index) {
        return (CellValue) itemValues.getObject(index);
    }

    /**
     * Returns whether this is a date time value.
     *
     * @param index        index
     */
    public boolean isDateTime(int index) {
        // dateTimeFlags is null until init creates it, so calling this before init throws
        // NullPointerException.
        return index >= 0 && index < 50 ? dateTimeFlags[index] : false;
    }

    /**
     * Returns whether the cell lies on a total or subtotal whose headers cannot be resolved.
     */
    public boolean isBadRef() {
        return badRef;
    }
}
