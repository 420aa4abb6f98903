/*
 * Keeps a chart's main title, axis titles and field-button flag, and a snapshot of a pivot table's
 * laid-out cells taken as chart categories, series and series names. validateData reads the
 * table's sheet into categoryValues, seriesValues and axisValues; the series, point, category and
 * name getters read those arrays, so they show the state from the last validateData or copyFrom.
 * Title readers and writers run inside beginAccess/endAccess, and each Local variant wraps the
 * plain call in a second such pair. findAxisTitle resolves axis titles for getAxisTitle and
 * setAxisTitle and throws when no title applies, while getAxisTitleValue never throws. The
 * copyFrom path gives the copy its own title values and row arrays.
 */
package R;

import chart.Axis;

import app.codec.CellValue;
import app.codec.Copyable;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.NestedArray;
import app.codec.TextBuffer;

import app.geometry.TextBodyStyle;

import com.mirafen.CellException;

public class ChartTitles extends PivotTable
{
    /**
     * Cached CellValue class, filled on first use by the constructor or
     * getAxisScaleCategoryValues.
     */
    static Class cellValueClass;

    /**
     * Cached NestedArray class, used as the element type of the three row-of-rows arrays.
     */
    static Class nestedArrayClass;

    /**
     * Starts null; copyFrom takes the source's reference.
     */
    String label;
    
    /**
     * Per-index axis titles, one CellValue per slot; getAxisTitle(int) grows it on demand.
     */
    private NestedArray axisTitles;
	private CellValue title;

	private CellValue primaryAxisTitle;
	private CellValue secondaryAxisTitle;

	/**
	 * One row per category level, each row holding one CellValue per category; validateData writes
	 * at least one row.
	 */
	private NestedArray categoryValues;
	/**
	 * Holds a single row, the series names, at index 0; getSeriesNameValue reads it.
	 */
	private NestedArray axisValues;
	/**
	 * One row per series, each holding that series' point values in category order.
	 */
	private NestedArray seriesValues;
	
	/**
	 * Read through isHideFieldButtons; while true, fillFieldButtons leaves every button array
	 * empty.
	 */
	public boolean m_bHideFieldButtons;


	ChartTitles(ChartDrawing drawing)
	{
	    super(drawing);
        Class elementClass = cellValueClass;
        if(elementClass == null) {
            elementClass = (new CellValue[0]).getClass().getComponentType();
            cellValueClass = elementClass;
        }
        // axisTitles holds CellValue elements directly; the next three arrays hold rows that are
        // themselves NestedArrays.
        axisTitles = new NestedArray(elementClass); elementClass = nestedArrayClass;
        if(elementClass == null) {
            elementClass = (new NestedArray[0]).getClass().getComponentType();
            nestedArrayClass = elementClass;
        }
        categoryValues = new NestedArray(elementClass);
        elementClass = nestedArrayClass;
        if(elementClass == null) {
            elementClass = (new NestedArray[0]).getClass().getComponentType();
            nestedArrayClass = elementClass;
        }
        axisValues = new NestedArray(elementClass);
        elementClass = nestedArrayClass;
        if(elementClass == null) {
            elementClass = (new NestedArray[0]).getClass().getComponentType();
            nestedArrayClass = elementClass;
        }
        seriesValues = new NestedArray(elementClass);
        // The three fixed titles start as empty values, so the title getters never read null.
        title = new CellValue(); primaryAxisTitle = new CellValue(); secondaryAxisTitle = new CellValue();
        label = null;
	}

    /**
     * Sets none of this class's fields, which stay null or false until copyFrom assigns them from
     * a ChartTitles source.
     */
    protected ChartTitles(ChartTitles source, CopyContext context)
    {
        super(source, context);
    }

    private static CellValue copyValue(CellValue source)
    {
        CellValue copy = new CellValue();
        copy.copy(source);
        return copy;
    }

    private static NestedArray copyRows(NestedArray rows)
    {
        // Builds a new outer array and a new inner array per row; each element is added as read
        // from the source, without passing it through copyValue.
        NestedArray copy = new NestedArray(NestedArray.class);
        for(int row = 0; row < rows.getSize(); row++)
        {
            NestedArray sourceRow = (NestedArray)rows.getObject(row), copyRow = new NestedArray(CellValue.class);
            for(int column = 0; column < sourceRow.getSize(); column++)
                copyRow.add(sourceRow.getObject(column));
            copy.add(copyRow);
        }
        return copy;
    }

    public Copyable createCopy(CopyContext context)
    {
        return new ChartTitles(this, context);
    }

    public void copyFrom(CopySource source, CopyContext context)
    {
        // The source must be a ChartTitles, or this cast throws ClassCastException.
        ChartTitles sourceTitles = (ChartTitles)source;
        super.copyFrom(source, context);
        title = copyValue(sourceTitles.title);
        primaryAxisTitle = copyValue(sourceTitles.primaryAxisTitle);
        secondaryAxisTitle = copyValue(sourceTitles.secondaryAxisTitle);
        // Each axis title passes through copyValue into a new CellValue, keeping the source's slot
        // count.
        axisTitles = new NestedArray(CellValue.class);
        for(int i = 0; i < sourceTitles.axisTitles.getSize(); i++)
            axisTitles.add(copyValue((CellValue)sourceTitles.axisTitles.getObject(i)));
        categoryValues = copyRows(sourceTitles.categoryValues);
        axisValues = copyRows(sourceTitles.axisValues);
        seriesValues = copyRows(sourceTitles.seriesValues);
        label = sourceTitles.label;
        m_bHideFieldButtons = sourceTitles.m_bHideFieldButtons;
    }

    public String getAxisTitle(short axisType, int axisIndex)
        throws CellErrorException
    {
        beginAccess();
        TextBuffer buffer = new TextBuffer();
        // findAxisTitle picks the holder (or throws), and the value renders its text into the
        // buffer with the table's text context.
        findAxisTitle(axisType, axisIndex).getText(buffer, getTextContext());
        String text = buffer.toString();
        endAccess();
        return text;
    }

    public String getAxisTitleLocal(short axisType, int axisIndex)
        throws CellErrorException
    {
        beginAccess();
        String text = getAxisTitle(axisType, axisIndex);
        endAccess();
        return text;
    }

    public String getTitle()
    {
        beginAccess();
        TextBuffer buffer = new TextBuffer();
        title.getText(buffer, getTextContext());
        String text = buffer.toString();
        endAccess();
        return text;
    }

    public String getTitleLocal()
    {
        beginAccess();
        String text = getTitle();
        endAccess();
        return text;
    }

    public short getType()
    {
        return 1;
    }

    public void setAxisTitle(short axisType, int axisIndex, String text)
        throws CellErrorException
    {
        beginAccess();
        CellValue axisTitle = findAxisTitle(axisType, axisIndex);
        // Runs before setText: on a vertical axis whose title is not visible, it fixes the title's
        // text orientation.
        applyAxisTitleOrientation(axisType, axisIndex);
        axisTitle.setText(text);
        markModified();
        endAccess();
    }

    public void setAxisTitleLocal(short axisType, int axisIndex, String text)
        throws CellErrorException
    {
        beginAccess();
        setAxisTitle(axisType, axisIndex, text);
        endAccess();
    }

    public void setDefaults()
        throws CellException
    {
        chart().chartWizard(393472);
    }

    public void setTitle(String text)
    {
        beginAccess();
        title.setText(text);
        markModified();
        endAccess();
    }

    public void setTitleLocal(String text)
    {
        beginAccess();
        setTitle(text);
        endAccess();
    }

    public void deleteAxisTitle(short axisType, int axisIndex)
    {
    }

    public void deleteSeries(int seriesIndex)
    {
    }

    public void deleteTitle()
    {
    }

    /**
     * Copies the category rows out: target is sized to one row per category level, then each
     * target row is resized to its source row and filled with the same element objects. With 2
     * levels of 3 categories each, target ends up as 2 rows of 3.
     */
    public void getAxisScaleCategoryValues(NestedArray target)
    {
        int count = categoryValues.getSize();
        Class elementClass = cellValueClass;
        if(elementClass == null) {
            elementClass = (new CellValue[0]).getClass().getComponentType();
            cellValueClass = elementClass;
        }
        setArrayOfArrays(target, elementClass, count);
        for(int row = 0; row < count; row++)
        {
            NestedArray targetRow = (NestedArray)target.getObject(row);
            NestedArray sourceRow = (NestedArray)categoryValues.getObject(row);
            int rowSize = sourceRow.getSize();
            targetRow.setSize(rowSize, true);
            for(int column = 0; column < rowSize; column++)
                targetRow.setObject(column, sourceRow.getObject(column));

        }
    }

    public CellValue getAxisTitleValue(short axisType, int axisIndex)
    {
        // Type 0 ignores the index and returns primaryAxisTitle. Type 2 returns secondaryAxisTitle. Any
        // other type reads the per-index list, which grows on demand.
        switch(axisType)
        {
        case 0:
            return primaryAxisTitle;

        case 2:
            return secondaryAxisTitle;

        // Type 1 and any unlisted type take the same route as the default.
        case 1:
            return getAxisTitle(axisIndex);

        default:
            return getAxisTitle(axisIndex);
        }
    }

    public CellValue getDataPointValue(int seriesIndex, int pointIndex, int valueIndex)
    {
        // Reads the point from the series row that validateData built.
        return (CellValue)getSeries(seriesIndex).getObject(pointIndex);
    }

    public int getDataPointCount(int seriesIndex)
    {
        return getSeries(seriesIndex).getSize();
    }

    public int getSeriesCount()
    {
        return seriesValues.getSize();
    }

    public CellValue getSeriesNameValue(int seriesIndex)
    {
        // Names come from the single row in axisValues; an element found null is swapped for the
        // chart's default name for that index.
        CellValue name = (CellValue)getAxisValues(0).getObject(seriesIndex);
        if(name == null)
        {
            name = new CellValue();
            name.setCharBuffer(chart().getDefaultSeriesName(seriesIndex));
        }
        return name;
    }

    public CellValue getTitleValue()
    {
        return title;
    }

    public void validateData()
    {
        // The pivot table as its last layout left it in its cells: each item line of the row axis
        // is a category, with a level for each row field (level 0 the innermost; the item's cell,
        // empty where the line repeats the item above); each item line of the column axis is a
        // series, named by its items, whose points are the cells where it meets the categories.
        // An axis without item lines (no fields) gives its grand total line instead.
        beginAccess();
        pivot.PivotTable table = m_source;
        Sheet sheet = table.getSheet();
        // Both arrays hold axis line indices, which are offsets from the first data row and the
        // first data column.
        int[] rows = getDataLines(table.getRowAxis()), cols = getDataLines(table.getColumnAxis());
        int firstRow = table.getFirstDataRow(), firstCol = table.getFirstDataColumn();
        categoryValues.clear();
        // Runs at least once, so a table with no row fields still gets one level. With 2 row
        // fields and data starting at column 5, level 0 reads column 4 and level 1 reads column 3.
        for(int level = 0; level < Math.max(table.getRowFields().size(), 1); level++)
        {
            NestedArray labels = new NestedArray(CellValue.class);
            for(int i = 0; i < rows.length; i++)
                labels.add(getCellValue(sheet, firstRow + rows[i], firstCol - 1 - level));
            categoryValues.add(labels);
        }
        NestedArray names = new NestedArray(CellValue.class);
        seriesValues.clear();
        for(int j = 0; j < cols.length; j++)
        {
            pivot.PivotLevel line = table.getColumnAxis().getLineItem(cols[j]);
            StringBuilder text = new StringBuilder();
            for(int k = 0; k < line.getLevelCount(); k++)
                text.append(k > 0 ? " - " : "").append(line.getPivotItem(k));
            // Appends the data field's name when there are data fields and the line either has no
            // item levels or its axis holds data fields; "A - B" with field Sales becomes "A - B -
            // Sales".
            if(table.getDataFieldCount() > 0 && (line.getLevelCount() == 0 || table.getColumnAxis().hasDataFields()))
                text.append(text.length() > 0 ? " - " : "").append(table.getDataField(line.getDataFieldIndex()).getName());
            CellValue name = new CellValue();
            name.setText(text.toString());
            names.add(name);
            NestedArray points = new NestedArray(CellValue.class);
            for(int i = 0; i < rows.length; i++)
                points.add(getCellValue(sheet, firstRow + rows[i], firstCol + cols[j]));
            seriesValues.add(points);
        }
        axisValues.clear();
        // The names are stored only after all series are built, as the single row at index 0.
        axisValues.add(names);
        endAccess();
    }

    /** The item lines of the axis, or its grand total lines when it has none. */
    static int[] getDataLines(pivot.PivotAxis axis)
    {
        int[] lines = new int[axis.getLineItemCount()];
        int n = 0;
        for(int pass = 0; pass < 2 && n == 0; pass++)
            for(int i = 0; i < lines.length; i++)
                if(pass == 0 ? axis.getLineItem(i).getItemType() == pivot.PivotLevel.eData : axis.getLineItem(i).isGrandTotal())
                    lines[n++] = i;
        // Trims the array to the matches found.
        return java.util.Arrays.copyOf(lines, n);
    }

    static CellValue getCellValue(Sheet sheet, int row, int col)
    {
        CellValue value = new CellValue();
        Cell cell = sheet.getCell(row, col);
        // A missing cell gives an empty value instead of null.
        if(cell != null)
            value.copy(cell);
        return value;
    }

    /**
     * Puts the table's field buttons in the chart's field cache by the place the chart shows them
     * at: 0 the row fields (under the category axis), 1 the data fields (above the plot), 2 the
     * page fields (at the top), 3 the column fields (by the legend). A field with items to choose
     * (all but the data fields) has a drop arrow. None while the buttons are hidden.
     */
    public void fillFieldButtons(chart.LabelFieldCache cache)
    {
        pivot.PivotTable table = m_source;
        java.util.List rows = table.getRowFields(), cols = table.getColumnFields();
        for(int type = 0; type < 4; type++)
        {
            NestedArray buttons = cache.getFieldArray(type);
            // Clears every array on each call, so repeated fills do not pile up buttons.
            buttons.clear();
            int n = isHideFieldButtons() ? 0 : type == 0 ? rows.size() : type == 1 ? table.getDataFieldCount() : type == 2 ? table.getRowPageCount() : cols.size();
            for(int i = 0; i < n; i++)
            {
                // Data fields get their name from the data field list; the other types cast the
                // row, page or column field to AxisField for its name.
                TextBuffer name = type == 1 ? table.getDataField(i).getName() : ((pivot.AxisField)(type == 0 ? rows.get(i) : type == 2 ? table.getPageField(i) : cols.get(i))).getName();
                buttons.add(new ChartFieldButton(m_drawing.m_sheet, m_drawing.chartModel.getDrawing(), name.toString(), type != 1));
            }
        }
    }

    public boolean isHideFieldButtons()
    {
        return m_bHideFieldButtons;
    }

    void recalc()
    {
    }

    // Resolves the title holder for the given axis type and index; throws when none applies.
    CellValue findAxisTitle(short axisType, int axisIndex)
        throws CellErrorException
    {
        switch(axisType)
        {
        case 0:
            if(axisIndex == 0)
                return primaryAxisTitle;
            // fall through

        case 2:
            if(axisIndex == 0)
                return secondaryAxisTitle;
            // fall through

        case 1:
            // Reached directly for type 1, or by fall-through for types 0 and 2 with a nonzero
            // index. Type 0 index 0 gives the primary title, type 2 index 0 gives the secondary
            // one, and type 0 index 1 with two Y axes gives axisTitles slot 1. A negative index,
            // an index not below the Y-axis count, or any other type throws.
            if(axisIndex >= 0 && axisIndex < plot().getYAxisCount())
                return getAxisTitle(axisIndex);
            // fall through

        default:
            throw new CellErrorException(CellErrorException.eGeneric);
        }
    }

    void applyAxisTitleOrientation(short axisType, int axisIndex)
    {
        Axis axis = plot().getAxisImpl(axisType, axisIndex);
        // Acts only on a vertical axis whose title is hidden: it turns automatic orientation off
        // and sets a fixed orientation type.
        if(axis.isVertical() && !axis.m_title.isVisible())
        {
            TextBodyStyle textStyle = axis.m_title.m_textStyle;
            textStyle.setOrientationAuto(false);
            textStyle.setOrientationType(2);
        }
    }

    NestedArray getSeries(int seriesIndex)
    {
        return (NestedArray)seriesValues.getObject(seriesIndex);
    }

    NestedArray getAxisValues(int axisIndex)
    {
        return (NestedArray)axisValues.getObject(axisIndex);
    }

    CellValue getAxisTitle(int axisIndex)
    {
        // Grows the list to index + 1; with 1 slot and index 3, slots 1 to 3 are added.
        if(axisIndex >= axisTitles.getSize())
            ensureAxisTitles(axisIndex + 1);
        return (CellValue)axisTitles.getObject(axisIndex);
    }

    void ensureAxisTitles(int count)
    {
        int oldSize = axisTitles.getSize();
        // New slots get fresh CellValues, so getAxisTitle(int) never returns a null placeholder
        // from the new range.
        if(oldSize != count)
        {
            axisTitles.setSize(count, true);
            for(int index = oldSize; index < count; index++)
                axisTitles.setObject(index, new CellValue());

        }
    }
}
