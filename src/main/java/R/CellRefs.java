/*
 * Static helpers that turn zero-based row and column numbers into A1-style text, with optional '$'
 * markers, ':' areas and an optional quoted sheet prefix. They also range-check rows, columns and
 * small codes, throwing CellErrorException with eBadRC on any value outside its range. Rows run 0
 * to 1048575 and columns 0 to 16383 throughout. The class also maps form-control codes to
 * ChartControlTypes entries and records the drawing copy context between two sheets.
 */
package R;

import app.codec.CellStringException;
import app.codec.CopyContext;
import app.codec.CopyUtil;
import app.codec.TextBuffer;
import app.codec.WeightTable;
import app.drawing.shapes.ColorUtil;

public class CellRefs extends CopyUtil implements Listener, Formattable{
    /**
     * Orders Sheet objects of one book by their sheet number.
     */
    private static java.util.Comparator sheetIndexComparator = new SheetIndexComparator();

    private static class SheetIndexComparator implements java.util.Comparator {
        public int compare(Object o1, Object o2) {
            // Two sheets from different books have no common numbering, so comparing them throws
            // AssertionError instead of returning an order.
            if(((Sheet)o1).m_book != ((Sheet)o2).m_book)
                throw new AssertionError();
            else
                return ((Sheet)o1).getSheetNumber() - ((Sheet)o2).getSheetNumber();
        }

        private SheetIndexComparator() {
        }
    }

    public CellRefs() {
    }
    /**
     * The copy context built for the two drawings is stored on fromSheet against toSheet before it
     * is returned.
     */
    public static CopyContext getCopyInfoForDrawing(Sheet fromSheet, Sheet toSheet) {
        CopyContext copyInfo = ColorUtil.getCopyInfo(fromSheet.getDrawingImpl(), toSheet.getDrawingImpl());
        fromSheet.setDstCopy(toSheet, copyInfo);
        return copyInfo;
    }

    /**
     * One flag drives both '$' markers: (0, 0, true) gives "$A$1" and (0, 0, false) gives "A1".
     */
    public static String formatRCNr(int rc, int column, boolean addQuote03Sign) {
        TextBuffer buffer = new TextBuffer();
        formatRCNr(rc, column, addQuote03Sign, addQuote03Sign, buffer);
        return buffer.toString();
    }

    /**
     * The '$' for the column goes before the letters and the row '$' before the number; rc 4,
     * column 27, isRelRow true, isRelColumn false gives "AB$5".
     */
    public static void formatRCNr(int rc, int column, boolean isRelRow, boolean isRelColumn, TextBuffer buffer) {
        if (isRelColumn) {
            buffer.append('$');
        }
        formatColNr(column, buffer);
        if (isRelRow) {
            buffer.append('$');
        }
        formatRowNr(rc, buffer);
    }

    /**
     * Writes one corner of an area, leaving out the column or row part whose skip flag is set.
     */
    private static void formatAreaPart(int rc, int column, boolean isRelRow, boolean isRelColumn, boolean skipRow, boolean skipColumn, TextBuffer buffer)
    {
        if(!skipColumn)
        {
            if(isRelColumn)
                buffer.append('$');
            formatColNr(column, buffer);
        }
        if(!skipRow)
        {
            if(isRelRow)
                buffer.append('$');
            formatRowNr(rc, buffer);
        }
    }

    public static void formatArea(int rc, int column, int rc2, int column2, boolean isRelRow, boolean isRelColumn, boolean isRelRow2, boolean isRelColumn2, boolean forcePeriod, TextBuffer buffer)
    {
        // an area spanning all rows or all columns leaves that part out
        boolean skipRow = rc == 0 && rc2 == 1048575;
        // Rows 0 to 1048575 or columns 0 to 16383 count as full spans. Such a span is left out,
        // so whole columns print as "A:B".
        boolean skipColumn = column == 0 && column2 == 16383;
        formatAreaPart(rc, column, isRelRow, isRelColumn, skipRow, skipColumn, buffer);
        // A single cell prints without ':' unless forcePeriod is set: rc 2, column 3 for both
        // corners gives "D3", or "D3:D3" with forcePeriod.
        if(rc != rc2 || column != column2 || forcePeriod)
        {
            buffer.append(':');
            formatAreaPart(rc2, column2, isRelRow2, isRelColumn2, skipRow, skipColumn, buffer);
        }
    }

    /**
     * The sheet name comes first, followed by '!'; it is wrapped in single quotes only when the
     * book group's WeightTable says it needs them.
     */
    public static void formatArea(Sheet sheet, int rc, int column, int rc2, int column2, boolean isRelRow, boolean isRelColumn, boolean isRelRow2, boolean isRelColumn2, boolean forcePeriod, TextBuffer buffer)
    {
       String sheetName = sheet.getName();
       WeightTable weightTable = WeightTable.getWeightTable(sheet.getBook().getGroup());
       boolean needsQuotes = weightTable.needsQuotes(sheetName);
       if(needsQuotes)
       buffer.append('\'');
       // The name itself is written by concat3dPart with the weight table and the quote flag
       // rather than appended directly.
       buffer.concat3dPart(weightTable, sheet.getName(), needsQuotes);
       if(needsQuotes)
       buffer.append('\'');
       buffer.append('!');
       formatArea(rc, column, rc2, column2, isRelRow, isRelColumn, isRelRow2, isRelColumn2, forcePeriod, buffer);
    }

    public static void formatRowNr(int rc, TextBuffer buffer) {
        // Rows are stored zero-based and printed one-based, so 0 prints as "1".
        buffer.append(rc + 1);
    }

    /**
     * Column letters work as bijective base 26, written lowest letter first, with each higher
     * letter inserted at the length recorded on entry so earlier buffer text stays in place. For
     * example, 701 gives 'Z', then 701/26-1 = 25 inserts another 'Z' to make "ZZ", and 16383 gives
     * "XFD".
     */
    public static void formatColNr(int column, TextBuffer buffer) {
        int length = buffer.m_nLength;
        buffer.append((char) (65 + column % 26));
        while((column = column / 26 - 1) >= 0)
            buffer.insert((char) (65 + column % 26), length);
    }

    public static void checkCol(int column)throws CellErrorException {
        if (column >= 0 && column <= 16383) {
            return;
        }
        throw new CellErrorException(CellErrorException.eBadRC);
    }

    public static void checkCols(int column, int column2)throws CellErrorException {
        // The lower bound is checked only on column and the upper bound only on column2, because
        // column <= column2 carries both into range.
        if (column >= 0 && column2 <= 16383 && column <= column2) {
            return;
        }
        throw new CellErrorException(CellErrorException.eBadRC);
    }

    public static void checkOffOnAuto(short offOnAuto)throws CellErrorException {
        // Only the codes 0, 1 and 2 pass.
        if (offOnAuto >= 0 && offOnAuto <= 2) {
            return;
        }
        throw new CellErrorException(CellErrorException.eBadRC);
    }

    public static void checkOutlineLevel(int outlineLevel, boolean isColumn) throws CellErrorException {
        // Rows accept levels 0 to 7; columns also accept negative levels down to -7.
        if (outlineLevel <= 7 && outlineLevel >= (isColumn ? -7 : 0)) {
            return;
        }
        throw new CellErrorException(CellErrorException.eBadRC);
    }

    public static void checkRowAndCol(int rc, int column)throws CellErrorException {
        if (rc >= 0 && rc <= 1048575 && column >= 0 && column <= 16383) {
            return;
        }
        throw new CellErrorException(CellErrorException.eBadRC);
    }

    public static void checkRow(int rc)throws CellErrorException {
        if (rc >= 0 && rc <= 1048575) {
            return;
        }
        throw new CellErrorException(CellErrorException.eBadRC);
    }

    public static void checkRowsAndCols(int rc, int column, int rc2, int column2) throws CellErrorException{
        if (rc >= 0 && rc2 <= 1048575 && column >= 0 && column2 <= 16383 && rc <= rc2 && column <= column2) {
            return;
        } else {
            throw new CellErrorException(CellErrorException.eBadRC);
        }
    }

    public static void checkRows(int rc, int rc2) throws CellErrorException{
        if (rc >= 0 && rc2 <= 1048575 && rc <= rc2) {
            return;
        } else {
            throw new CellErrorException(CellErrorException.eBadRC);
        }
    }

    public static void checkShiftType(short shiftType) throws CellErrorException {
        // Only shift types 1 to 4 pass.
        if (shiftType >= 1 && shiftType <= 4) {
            return;
        } else {
            throw new CellErrorException(CellErrorException.eBadRC);
        }
    }

    /**
     * Codes 5, 18 and 20 map to the chart, list box and combo box control types, and -1 yields
     * null. Any other code throws CellStringException.
     */
    public static TypedShortItem getEFormControl(short formControlType)
    throws CellStringException
    {
        switch(formControlType)
        {
            case 5: // '\005'
                return ChartControlTypes.eControlChart;

            case 18:
                return ChartControlTypes.eControlListBox;

            case 20: // '\024'
                return ChartControlTypes.eControlComboBox;

            case -1:
                return null;

        }
        throw new CellStringException();
    }

}
