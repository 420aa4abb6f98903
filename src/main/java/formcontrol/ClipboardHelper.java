package formcontrol;

import java.util.ArrayList;

import app.codec.CellFormat3;
import app.codec.CellValue;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.LocaleContext;
import app.codec.SharedCopyable;
import app.codec.TextBuffer;
import app.codec.TextResult;

import R.Cell;
import R.Sheet;
import R.VmlShape;

/**
 * The values of a field of an autofilter (a column of its records), as the field's drop-down
 * lists them between its fixed rows: each value once, in the order cells sort (numbers, texts,
 * logicals, errors), shown through the number format of the first cell holding it.
 */
public class ClipboardHelper extends SharedCopyable
{
    private Sheet sheet;
    private int col;
    private int row1;
    private int row2;
    private final ArrayList items = new ArrayList();
    /** Whether an empty cell is among the records: the list then offers blanks and non-blanks. */
    private boolean blanks;

    protected ClipboardHelper(ClipboardHelper src, CopyContext ctx)
    {
        super(src, ctx);
    }

    /** The values of the column from row1 to row2 of the sheet. */
    public ClipboardHelper(Sheet sheet, int col, int row1, int row2)
    {
        this.sheet = sheet;
        this.col = col;
        this.row1 = row1;
        this.row2 = row2;
        refresh();
    }

    public Copyable newSharedInstance(CopyContext ctx)
    {
        return new ClipboardHelper(this, ctx);
    }

    public void copyShared(CopySource value, CopyContext ctx)
    {
        ClipboardHelper src = (ClipboardHelper) value;
        sheet = src.sheet;
        col = src.col;
        row1 = src.row1;
        row2 = src.row2;
        items.clear();
        // The new list holds src's Item objects themselves.
        items.addAll(src.items);
        blanks = src.blanks;
        super.copyShared(value, ctx);
    }

    /** The drop-down list of the field for the model of its box. */
    public FormControlRecord createList(VmlShape.Model model)
    {
        FormControlRecord list = new FormControlRecord(model);
        list.setResources(this);
        return list;
    }

    /** Reads the values of the column again. */
    public void refresh()
    {
        items.clear();
        blanks = false;
        TextResult text = new TextResult();
        // Rows past the sheet's end are not read. When row1 is above last, the list stays empty.
        int last = Math.min(row2, sheet.getRow2());
        for (int r = row1; r <= last; r++)
        {
            Cell cell = sheet.getCell(r, col);
            // Blank cells only mark blanks and add no value.
            if (cell == null || cell.isEmpty() || cell.isText() && cell.m_text.getLength() == 0)
            {
                blanks = true;
                continue;
            }
            sheet.getFormattedText(r, col, false, text);
            String shown = text.toString();
            int at = 0;
            boolean found = false;
            // Items stay sorted: a new value goes before the first item it sorts under, or at the
            // end.
            for (; at < items.size(); at++)
            {
                Item item = (Item) items.get(at);
                // Values are told apart by their shown text, so 1.2 and 1.4 under a format with no
                // decimals give one item, the first met.
                if (item.shown.equals(shown))
                {
                    found = true;
                    break;
                }
                if (cell.compare(item.value) < 0)
                    break;
            }
            if (found)
                continue;
            CellFormat3 format = sheet.getBook().getValueFormat(sheet.getCellFormat(r, col).m_nValueFormat);
            // When the cell's value format index has no format, format 0 is used.
            if (format == null)
                format = sheet.getBook().getValueFormat(0);
            items.add(at, new Item(cell, format, shown));
        }
    }

    /** The number of values. */
    public int getMaxLines()
    {
        return items.size();
    }

    public Item getItem(int index)
    {
        return (Item) items.get(index);
    }

    /** Whether an empty cell is among the records (the list then ends with blanks and non-blanks). */
    public boolean isEmpty()
    {
        return blanks;
    }

    /** A value of the field. */
    public static class Item
    {
        private final CellValue value = new CellValue();
        private final CellFormat3 format;
        final String shown;

        Item(CellValue value, CellFormat3 format, String shown)
        {
            // The item holds its own CellValue, filled from value.
            this.value.copy(value);
            this.format = format;
            this.shown = shown;
        }

        /** Puts the value, as its number format shows it, into buffer in place of its text. */
        public void getFormattedText(TextBuffer buffer, LocaleContext group)
        {
            TextResult text = new TextResult();
            format.format(group, value, text);
            buffer.clear();
            buffer.append(text);
        }

        /** The criterion that selects the records holding the value (an autofilter's custom choice). */
        public String getCriterion(LocaleContext group)
        {
            TextBuffer text = new TextBuffer();
            value.getText(text, group);
            // The leading = makes the custom criterion need the whole text of a text value, not
            // just its start.
            return "=" + text;
        }
    }
}
