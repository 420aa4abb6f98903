package pivot;

import R.DataPointInfo;

import com.mirafen.CellException;

/**
 * A change of a pivot table made in the window, as one step of its book: start takes the book's
 * lock, apply recalculates the formulas of the book (those that read the table's cells), finish
 * lets the lock go.
 */
class PivotUpdate
{
    private final PivotTable m_table;
    private final DataPointInfo m_book;
    private boolean m_bLocked;

    private PivotUpdate(PivotTable table, DataPointInfo book)
    {
        m_table = table;
        m_book = book;
    }

    /**
     * The flag is set only after getLock returns. Pair every start with finish so that the lock is
     * let go even when apply throws.
     */
    static PivotUpdate start(PivotTable table, DataPointInfo book)
    {
        PivotUpdate update = new PivotUpdate(table, book);
        book.getLock();
        update.m_bLocked = true;
        return update;
    }

    /** The table's new cells are in: the formulas that read them are worked out again. */
    void apply() throws CellException
    {
        // The table is checked before recalculating, so a table that fails validate leaves the
        // formulas as they were.
        m_table.validate();
        m_book.checkRecalc(false);
    }

    /** Ends the step; a second call does nothing. */
    void finish()
    {
        // The flag makes sure the lock is released at most once for each start.
        if (m_bLocked) {
            m_bLocked = false;
            m_book.releaseLock();
        }
    }
}
