package pivot;

import R.CellFormat2;
import R.DataPointInfo;
import R.Sheet;
import app.codec.CellFormat3;

/**
 * The formats of the cells a pivot table writes on its sheet: a cell keeps the format it has,
 * with the value format a field's item asks for (a date) put in.
 */
public class CellFormatter
{
    private final Sheet m_sheet;

    CellFormatter(Sheet sheet)
    {
        m_sheet = sheet;
    }

    /** The format of the field's cell at row, col: the cell's own. */
    public CellFormat2 formatFor(int row, int col, AxisField field)
    {
        return formatFor(row, col, field, null);
    }

    /** The format of the field's cell at row, col with the value format (null: the cell's own). */
    public CellFormat2 formatFor(int row, int col, AxisField field, CellFormat3 valueFormat)
    {
        CellFormat2 format = m_sheet.getCellFormat(row, col);
        // With no value format, or one the cell already has, the cell's own format is returned and
        // no new format is made.
        if (valueFormat == null || format.m_nValueFormat == valueFormat.m_nIndexCode)
            return format;
        DataPointInfo book = m_sheet.getBook();
        // The change is made on a clone, so the format the cell holds is left as it is.
        CellFormat2 copy = (CellFormat2) format.clone(book.getNullCopyInfo());
        // The value format index is stored in a short.
        copy.m_nValueFormat = (short) valueFormat.m_nIndexCode;
        return book.newFormat(copy);
    }
}
