package chart;

import app.codec.CellArray;
import app.codec.CellValue;
import app.codec.LocaleContext;
import app.codec.NestedArray;
import app.codec.TextBuffer;
import app.formula2.FixupContext;

import R.Cell;
import R.CellRefs;
import R.DataPointInfo;
import R.FormulaParseException;
import R.Sheet;

/**
 * The data source of a chart: each series' references are computed by the book's formula engine
 * (as if entered in the sheet's first cell) and the cells they give are read; a series without a
 * reference takes its literal values. The series' sources and the title texts are kept by the
 * model, so an undo snapshot of the model takes them too.
 */
public class ChartDataSource implements DataSource {
    private ChartModel chart;
    private Sheet sheet;
    /**
     * The book's change count at the last prepare, or -1 before any prepare.
     */
    private int readCount = -1;

    /** A source of literal values only (a chart on no sheet). */
    public ChartDataSource(ChartModel chart) {
        this(chart, null);
    }

    public ChartDataSource(ChartModel chart, Sheet sheet) {
        this.chart = chart;
        this.sheet = sheet;
    }

    ChartModel getChart() {
        return chart;
    }

    public Sheet getSheet() {
        return sheet;
    }

    public LocaleContext getFormatContext() {
        return chart.getGroup();
    }

    /** Computes the book's formulas that are out of date, so the cells read are current. */
    public void prepare() {
        if (sheet == null)
            return;
        // The book is kept in a variable of type DataPointInfo.
        DataPointInfo book = sheet.getBook();
        try {
            book.getCalcEngine().checkRecalc(book, false, false);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers still see it. readCount is still updated
            // below.
            Thread.currentThread().interrupt();
        }
        // The count is taken after the recalculation, so cells it changed do not mark the series
        // dirty.
        readCount = book.m_relatedBooks.getChangeCount();
    }

    /** A cell of the book changed since the series were read (literal values never change so). */
    public boolean isDirty() {
        return sheet != null && sheet.getBook().m_relatedBooks.getChangeCount() != readCount;
    }

    public int getSeriesCount() {
        return getChart().getPlot().getSeriesCount();
    }

    public SeriesSource getSeriesSource(int i) {
        return getChart().getPlot().getSeries(i).getSource();
    }

    public CellArray getValueArray(int series, int coordinate) {
        return getSeriesSource(series).getValueArray(coordinate);
    }

    /**
     * Reads the name and, per point, the value, category (or x value) and size of the series.
     * The number of points is the number of values.
     */
    public void readSeries(Series series) {
        SeriesSource source = series.getSource();
        SeriesData data = series.getSeriesData();
        // Every coordinate is read: values from a reference when there is one, else its literal
        // values.
        NestedArray[] values = new NestedArray[4];
        for (int c = 0; c < 4; c++)
            values[c] = getValues(source, c);
        int n = values[SeriesSource.eValues].getSize();
        // Emptied first, so the n points are set up afresh and not kept from the previous read.
        data.setDataPointCount(0);
        data.setDataPointCount(n);
        // Coordinates 1 to 3 go to data coordinates 0 to 2. Extra values past n are dropped, and a
        // short list leaves the last points unset: 5 values and 3 categories give points 3 and 4
        // no category.
        for (int c = 1; c < 4; c++)
            for (int i = 0; i < n && i < values[c].getSize(); i++)
                data.setDataPointValue(i, c - 1, (CellValue) values[c].getObject(i));
        CellValue name = null;
        // The name comes from the first value of its reference, then from the literal name, and is
        // null when there is neither.
        if (values[SeriesSource.eName].getSize() > 0)
            name = (CellValue) values[SeriesSource.eName].getObject(0);
        else if (source.getName() != null) {
            name = new CellValue();
            name.setText(source.getName());
        }
        data.setName(name);
    }

    /** Counts the categories before the first (or after the last) where a series has a value. */
    public double getMargin(boolean max) {
        return getMargin(getChart().getPlot(), max);
    }

    /** The same, for the series of the plot. */
    public static double getMargin(Plot plot, boolean max) {
        int n = plot.getValueCount(false);
        int margin = 0;
        // margin grows once per category with no value in any series. The break on a value leaves
        // it before the increment.
        for (int k = 0; k < n; k++, margin++) {
            int i = max ? n - 1 - k : k;
            boolean found = false;
            for (int s = 0; s < plot.getSeriesCount() && !found; s++) {
                // Series with fewer points count as having no value there.
                if (i >= plot.getSeries(s).getDataPointCount())
                    continue;
                CellValue v = plot.getSeries(s).getValue(i, 0);
                found = v != null && !v.isEmpty();
            }
            if (found)
                break;
        }
        // When no category has a value the margin is 0, not n. Example: 5 categories with the
        // first value at index 2 give a low margin of 2.
        return margin == n ? 0 : margin;
    }

    /** The values of a coordinate of a series: those of its reference, else its literal ones. */
    NestedArray getValues(SeriesSource source, int coordinate) {
        NestedArray values = new NestedArray(CellValue.class);
        String formula = source.getReference(coordinate).getFormula(true);
        // A reference is only read with a sheet. Without one the literal values are used even when
        // a formula is set.
        if (formula != null && sheet != null)
            readReference(formula, values);
        else if (source.getValueArray(coordinate) != null) {
            CellArray array = source.getValueArray(coordinate);
            for (int r = 0; r < array.getRowCount(); r++)
                for (int c = 0; c < array.getColCount(); c++)
                    values.add(array.getValue(r, c));
        }
        return values;
    }

    /**
     * Computes the formula and adds the values it gives: each cell of a reference or area (row by
     * row; an empty cell as an empty value), each element of an array, or the single value.
     */
    void readReference(String formula, NestedArray values) {
        FixupContext engine = sheet.getBook().getCalcEngine();
        app.formula2.CellValue v;
        try {
            // Evaluated as if in the sheet's first cell. A formula that does not parse gives no
            // values.
            v = engine.evaluate(formula, sheet, 0, 0, false, null);
        } catch (FormulaParseException e) {
            return;
        }
        if (v.isRef() || v.m_eType == app.formula2.CellValue.eArea || v.m_eType == app.formula2.CellValue.eArea3d) {
            // The reference's own sheet is used, else the first sheet it names by index.
            Sheet s = v.m_sheet != null ? v.m_sheet : sheet.getBook().getSheet(v.m_nSheet1);
            // Row by row: A1:B2 gives A1, B1, A2, B2.
            for (int r = v.getRow1(); r <= v.getRow2(); r++)
                for (int c = v.getCol1(); c <= v.getCol2(); c++) {
                    CellValue value = new CellValue();
                    Cell cell = s.getCell(r, c);
                    if (cell != null)
                        value.copy(cell);
                    // the cell's number format, as axis labels linked to their source show it
                    value.m_valueFormat = s.getBook().getValueFormat(s.getCellFormat(r, c).m_nValueFormat);
                    values.add(value);
                }
        } else if (v.isEitherArray()) {
            CellArray array = v.getEitherArray();
            for (int r = 0; r < array.getRowCount(); r++)
                for (int c = 0; c < array.getColCount(); c++) {
                    CellValue value = new CellValue();
                    value.copy(array.getValue(r, c));
                    values.add(value);
                }
        } else {
            CellValue value = new CellValue();
            value.copy(v);
            values.add(value);
        }
    }

    /** "text" when a value of the coordinate of the series is a text, else "numeric". */
    public String getValueType(int series, int coordinate) {
        // A series past the last one is reported as numeric.
        if (series >= getSeriesCount())
            return "numeric";
        NestedArray values = getValues(getSeriesSource(series), coordinate);
        // A single text value makes the whole coordinate text.
        for (int i = 0; i < values.getSize(); i++)
            if (((CellValue) values.getObject(i)).isText())
                return "text";
        return "numeric";
    }

    /** A reference of several rows and columns gives labels of several levels. */
    public boolean isMultiLevelFormula(int series, int coordinate) {
        String formula = getSeriesSource(series).getReference(coordinate).getFormula(true);
        if (formula == null || sheet == null)
            return false;
        try {
            app.formula2.CellValue v = sheet.getBook().getCalcEngine().evaluate(formula, sheet, 0, 0, false, null);
            // Needs more than one row and more than one column: A1:B3 gives true, A1:A3 false.
            return v.getRow2() > v.getRow1() && v.getCol2() > v.getCol1();
        } catch (FormulaParseException e) {
            return false;
        }
    }

    public void deleteSeries(int index) {
        getChart().getPlot().deleteSeries(index);
    }

    public void deleteTitle() {
        getChart().getTitle().delete();
    }

    public void deleteAxisTitle(short axisGroup, int axisType) {
        getChart().getPlot().getAxesImpl(axisGroup).deleteAxisTitle(axisType);
    }

    public CellValue getAxisTitleValue(short axisType, int axisGroup) {
        return getChart().getPlot().getAxesImpl(axisGroup).getAxisTitleValue(axisType);
    }

    /**
     * The category axis (type 0) is labelled with the categories of the first series of the axis
     * group, or 1, 2, 3... when it has none; the series axis (type 2) with the series' names; a
     * value axis gets no labels from here.
     */
    public void getAxisScaleValues(short axisType, short axisGroup, NestedArray levels) {
        Plot plot = getChart().getPlot();
        NestedArray level = new NestedArray(CellValue.class);
        // levels is emptied first, so a value axis gets no levels at all.
        levels.setSize(0, false);
        // a value axis (and a scatter chart's x axis) is labelled with its own scale's values
        if (axisType == 1 || axisType == 0 && getChart().isXValueScale())
            return;
        levels.add(level);
        if (axisType == 2) {
            for (int i = 0; i < plot.getSeriesCount(); i++) {
                CellValue v = new CellValue();
                v.setText(plot.getSeries(i).getName());
                level.add(v);
            }
            return;
        }
        Series first = null;
        // The first series whose plot group uses this axis group gives the categories.
        for (int i = 0; i < plot.getSeriesCount() && first == null; i++)
            if (plot.getSeries(i).getPlotGroup().getAxes() == plot.getAxesImpl(axisGroup))
                first = plot.getSeries(i);
        int n = plot.getValueCount(false);
        for (int i = 0; i < n; i++) {
            CellValue v = first != null && i < first.getDataPointCount() ? first.getValue(i, 1) : null;
            CellValue label = new CellValue();
            if (v != null && !v.isEmpty())
                label.copy(v);
            else
                label.setValue(i + 1);
            level.add(label);
        }
    }

    public void markDirty() {
        getChart().invalidateData();
    }

    /**
     * Makes the chart's series from a range of the sheet: series by column when the range has
     * at least as many rows as columns, else by row. The first row (column) holds the series'
     * names and the first column (row) their categories when the range's top left cell is empty,
     * or when they hold a text where the values are numbers.
     */
    public void setRange(int row1, int col1, int row2, int col2) {
        // A square range goes by column. Example: A1:C10 has 9 ≥ 2, so its series run down the
        // columns.
        boolean byCol = row2 - row1 >= col2 - col1;
        boolean corner = isEmpty(row1, col1);
        boolean names = false, categories = false;
        for (int c = col1 + 1; c <= col2 && !names; c++)
            names = row2 > row1 && isText(row1, c);
        for (int r = row1 + 1; r <= row2 && !categories; r++)
            categories = col2 > col1 && isText(r, col1);
        // An empty corner makes both the header row and the header column headers, but only in a
        // range of at least 2 by 2.
        if (corner && row2 > row1 && col2 > col1)
            names = categories = true;
        // The headers were found by row and column, so they are swapped into series terms for a
        // range by row.
        if (!byCol) {
            boolean b = names;
            names = categories;
            categories = b;
        }
        // In series terms: "names" is the header line across the series, "categories" the one along them.
        int first = byCol ? col1 : row1, last = byCol ? col2 : row2;
        int start = byCol ? row1 : col1, end = byCol ? row2 : col2;
        // The header lines are skipped.
        if (categories)
            first++;
        if (names)
            start++;
        // A single line that is all header still gives one series and one point.
        if (first > last)
            first = last;
        if (start > end)
            start = end;
        Plot plot = getChart().getPlot();
        // One series per line across. Example: A1:C10 by column with both headers gives 2 series
        // (B and C), each valued over rows 2 to 10.
        plot.setSeriesCount(last - first + 1);
        for (int s = first; s <= last; s++) {
            SeriesSource source = plot.getSeries(s - first).getSource();
            // The literal name is cleared so the name reference is used.
            source.setName(null);
            source.setFormula(SeriesSource.eName, names ? area(byCol, start - 1, s, start - 1, s) : null);
            source.setFormula(SeriesSource.eValues, area(byCol, start, s, end, s));
            source.setFormula(SeriesSource.eCategories, categories ? area(byCol, start, first - 1, end, first - 1) : null);
            source.setFormula(SeriesSource.eSizes, null);
        }
        // categories that are all dates (numbers in a date format) go on a date axis
        boolean dates = categories && getChart().usesScaleType();
        // Every category cell must be a number in a date or time format. An empty cell ends the
        // check as false.
        for (int i = start; i <= end && dates; i++) {
            int r = byCol ? i : first - 1, c = byCol ? first - 1 : i;
            Cell cell = sheet.getCell(r, c);
            dates = cell != null && cell.isNumber() && sheet.getBook().getValueFormat(sheet.getCellFormat(r, c).m_nValueFormat).isDateOrTime();
        }
        if (dates)
            plot.getXAxis(0).updateScaleType((short) 2);
        getChart().invalidateData();
    }

    /** The absolute reference text of an area given along and across the series. */
    private String area(boolean byCol, int along1, int across1, int along2, int across2) {
        TextBuffer text = new TextBuffer();
        if (byCol)
            CellRefs.formatArea(sheet, along1, across1, along2, across2, true, true, true, true, false, text);
        else
            CellRefs.formatArea(sheet, across1, along1, across2, along2, true, true, true, true, false, text);
        return text.toString();
    }

    private boolean isEmpty(int row, int col) {
        Cell cell = sheet.getCell(row, col);
        return cell == null || cell.isEmpty();
    }

    private boolean isText(int row, int col) {
        Cell cell = sheet.getCell(row, col);
        return cell != null && cell.isText();
    }
}
