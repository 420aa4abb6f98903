package formcontrol;

import app.codec.CellValue;
import app.codec.IntField;
import app.codec.LocaleContext;
import app.codec.LocaleFormat;
import app.codec.TextBuffer;

import R.Cell;
import R.CellRange;
import R.Region;
import R.Sheet;

import com.mirafen.CellException;

/**
 * The criteria filter of a database range: finds the records (the rows below the label row of
 * the database area) that the criteria area selects and hands them to {@link #done}. The first
 * row of the criteria area holds field labels; each row below is one alternative, whose non-empty
 * cells must all hold for a record. A condition is a value (text matches the start of the field's
 * text, * and ? as wildcards), or text with a leading comparison operator (=, <>, <, <=, >, >=).
 */
public class Axis
{
    private final Region m_database = new Region();
    private final Region m_criteria = new Region();
    /** The reference texts the ranges were given by; empty when given as regions. */
    private String m_databaseText = "";
    private String m_criteriaText = "";
    /** The sheet column of the field the records are read at; -1 for none. */
    private int m_iFieldColumn = -1;
    /** The records the last filter run found: their count and sheet rows. */
    protected int m_nCount;
    protected int[] m_rows;

    public void setDatabaseText(String text)
    {
        m_databaseText = text;
    }

    public void setCriteriaText(String text)
    {
        m_criteriaText = text;
    }

    public Region getDatabaseRegion()
    {
        return m_database;
    }

    public Region getCriteriaRegion()
    {
        return m_criteria;
    }

    /** Sets the field column and returns it. */
    public int setFieldColumn(int col)
    {
        m_iFieldColumn = col;
        return col;
    }

    public int getFieldColumn()
    {
        return m_iFieldColumn;
    }

    /**
     * The sheet column whose cell in the first row of area holds label (compared without case),
     * or -1.
     */
    public static int match(TextBuffer label, Sheet sheet, CellRange area)
    {
        // The label and the cells are both trimmed and compared without case through the sheet's
        // group.
        String s = label.toString().trim();
        for (int c = area.getCol1(); c <= area.getCol2(); c++)
        {
            Cell cell = sheet.getCell(area.getRow1(), c);
            if (cell != null && cell.isText() && sheet.getGroup().equalsIgnoreCase(cell.m_text.toString().trim(), s))
                return c;
        }
        return -1;
    }

    /**
     * Finds the records of the first database area that the first criteria area selects and
     * passes them to done.
     */
    public void filter() throws CellException
    {
        // Only the first area of each region is used.
        CellRange db = m_database.getArea(0);
        CellRange crit = m_criteria.getArea(0);
        Sheet sheet = m_database.m_sheet;
        Sheet critSheet = m_criteria.m_sheet;
        // columns[i] is the database column named by criteria column i's label, or -1 when the
        // label is not text or names no field.
        int[] columns = new int[crit.getCol2() - crit.getCol1() + 1];
        for (int i = 0; i < columns.length; i++)
        {
            Cell label = critSheet.getCell(crit.getRow1(), crit.getCol1() + i);
            columns[i] = label != null && label.isText() ? match(label.m_text, sheet, db) : -1;
        }
        // Record rows past the sheet's last row are not read.
        int last = Math.min(db.getRow2(), sheet.getRow2());
        // There is room for every record. Only the first count entries are filled, and the rest
        // stay 0.
        int[] rows = new int[Math.max(0, last - db.getRow1())];
        int count = 0;
        for (int r = db.getRow1() + 1; r <= last; r++)
        {
            // Criteria rows are alternatives, and the first that holds selects the record. A
            // criteria area with only its label row selects nothing.
            for (int cr = crit.getRow1() + 1; cr <= crit.getRow2(); cr++)
            {
                if (matches(sheet, r, critSheet, cr, crit.getCol1(), columns))
                {
                    rows[count++] = r;
                    break;
                }
            }
        }
        done(count, rows);
    }

    /** Whether every condition of criteria row cr holds for record row r. */
    private static boolean matches(Sheet sheet, int r, Sheet critSheet, int cr, int critCol1, int[] columns)
    {
        for (int i = 0; i < columns.length; i++)
        {
            Cell cond = critSheet.getCell(cr, critCol1 + i);
            // An empty condition cell sets no condition, so a criteria row with all cells empty
            // selects every record.
            if (cond == null || cond.isEmpty() || cond.isText() && cond.m_text.getLength() == 0)
                continue;
            // A condition under a label that names no field selects nothing.
            if (columns[i] < 0 || !test(sheet.getCell(r, columns[i]), cond, sheet.getGroup()))
                return false;
        }
        return true;
    }

    /**
     * Two-character operators come before their one-character prefixes, else "<=5" would read as
     * "<" with operand "=5".
     */
    private static final String[] s_ops = { "<=", ">=", "<>", "<", ">", "=" };

    /** Whether the record's cell (null: empty) meets the condition. */
    public static boolean test(CellValue cell, CellValue cond, LocaleContext group)
    {
        // A non-text condition needs a cell of the same kind with an equal value.
        if (!cond.isText())
            return cell != null && compare(cell, cond, group) == 0;
        String text = cond.m_text.toString();
        String op = "";
        for (int i = 0; i < s_ops.length; i++)
        {
            if (text.startsWith(s_ops[i]))
            {
                op = s_ops[i];
                break;
            }
        }
        String operand = text.substring(op.length());
        boolean empty = cell == null || cell.isEmpty();
        // For an operator with nothing after it, <> selects non-empty cells and every other
        // operator selects empty ones.
        if (operand.length() == 0)
            return op.equals("<>") ? !empty : empty;
        CellValue value = new CellValue();
        LocaleFormat lf = group.getBasicLocaleInfo();
        // The operand is trimmed only for the number parse; as text it keeps its spaces. The
        // parser goes back to the group even when parsing throws.
        IntField parser = group.getStringParser(operand.trim());
        try
        {
            // The operand is a number only if the whole of it parses with the locale's separators,
            // so "12abc" stays text.
            if (parser.clipDouble(lf.m_ctThousandsSeparator, lf.m_ctDecimalSeparator) && parser.atEnd())
                value.setValue(parser.m_nDouble);
            else
                value.setText(operand);
        }
        finally
        {
            group.release(parser);
        }
        // Without an operator a trailing * is added, making a prefix match; "=" needs the whole
        // text. Both ignore case: "ab" matches "Abc", and "=ab" does not.
        if (value.isText() && (op.length() == 0 || op.equals("=") || op.equals("<>")))
        {
            // Text without an operator matches the start of the field's text.
            boolean hit = !empty && cell.isText()
                && new app.codec.WildcardMatcher().isStringMatching(cell.m_text.toString().toUpperCase(),
                    operand.toUpperCase() + (op.length() == 0 ? "*" : ""));
            return op.equals("<>") ? !hit : hit;
        }
        // An empty cell counts as a different kind, so only <> selects it here.
        int d = empty ? Integer.MIN_VALUE : compare(cell, value, group);
        if (op.length() == 0 || op.equals("="))
            return d == 0;
        if (op.equals("<>"))
            return d != 0;
        // Values of different kinds are not ordered against each other.
        if (d == Integer.MIN_VALUE)
            return false;
        return op.equals("<") ? d < 0 : op.equals("<=") ? d <= 0 : op.equals(">") ? d > 0 : d >= 0;
    }

    /**
     * Orders a against b when they are of one kind (numbers, texts without case, logicals,
     * errors); Integer.MIN_VALUE when they are not.
     */
    private static int compare(CellValue a, CellValue b, LocaleContext group)
    {
        // Integer.MIN_VALUE marks "not comparable" to test, so a real order must never produce it.
        if (a.getType() != b.getType())
            return Integer.MIN_VALUE;
        if (a.isText())
            return a.m_text.toString().compareToIgnoreCase(b.m_text.toString());
        if (a.isError())
            return a.getError() - b.getError();
        // Both values are here of one type, so either both are logicals (as 1 or 0) or both are
        // numbers.
        return Double.compare(a.isLogical() ? (a.getLogical() ? 1 : 0) : a.m_nNumber,
            b.isLogical() ? (b.getLogical() ? 1 : 0) : b.m_nNumber);
    }

    /** Takes the records a filter run found: count rows, from rows[0]. */
    public void done(int count, int[] rows) throws CellException
    {
        m_nCount = count;
        // The array is kept as passed, not copied.
        m_rows = rows;
    }
}
