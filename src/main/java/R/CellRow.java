/*
 * Copies rows of cells between sheet copies and keeps enough of a row to undo such a copy.
 * copyFrom takes one of three paths: a plain copy that reuses compatible destination cells, a
 * rollback that puts back the cell objects saved by an earlier copy, or, inside an undo region, a
 * copy limited to the columns of that region's areas. When the context saves undo state, the
 * source row's cells are kept in undoCells of the copy, which a later rollback copy reads from its
 * source. The nested Array holds CellRow objects.
 */
package R;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.NestedArray;

/**
 * A row of cells kept in a NestedArray; m_cells is the typed view of the backing array and is
 * reassigned whenever setArray runs.
 */
public class CellRow extends NestedArray
{
    public Cell[] m_cells;
    private Object[] undoCells;
    private final Sheet _copyImpl;

    public CellRow(Sheet sheet)
    {
        super(Cell.class);
        _copyImpl = sheet;
    }

    @Override
    public Copyable newInstance(CopyContext copyContext) 
    {
        return new CellRow((Sheet)_copyImpl.getDstCopy(copyContext));
    }

    @Override
    protected boolean isCopyNeeded(CopyContext copyContext) 
    {
        // Returns false only for a CloneContext working in an undo region.
        return !(copyContext instanceof CloneContext) || !((CloneContext)copyContext).isUndoRegion();
    }

    @Override
    protected void copyFrom(CopySource source, CopyContext context, boolean copyCells) 
    {
        CellRow other = (CellRow)source;
        if (!copyCells) 
        {
        	super.copyFrom(source, context, copyCells);
        	return;
 
        }
        // Past this point the context must be a CloneContext; any other context fails the cast.
        CloneContext cloneContext = (CloneContext)context;
        int n = other.getSize();
        Cell[] m_Cells = other.m_cells;
        this.setSize(n, true);
        // Read after setSize so that the reference matches the row as resized.
        Cell[] m_Cells$ = m_cells;
        if (cloneContext.isUndoRegion()) 
        {
            if (cloneContext.isUndoRollback()) // undo
            {
                if (n > 0) 
                {
                    // Starts from the cell objects the source saved in undoCells, then copies the
                    // source's current cell state into them for the region's columns and clears
                    // those source slots, so the source no longer holds those cells.
                    System.arraycopy(other.undoCells, 0, m_Cells$, 0, this.getSize());
                    ValidationHook undoRegion = cloneContext.getUndoRegion();
                    for (int i = 0; i < undoRegion.getAreaCount(); ++i) 
                    {
                        CellRange2 area = undoRegion.getAreaConst(i);
                        // Columns past the row's size are skipped; an area of columns 2 to 9 on a
                        // row of size 5 visits only 2, 3 and 4.
                        for (int j = area.getCol1(); j <= area.getCol2() && j < n; ++j) {
                            Cell srcCell = m_Cells[j];
                            Cell dstCell = m_Cells$[j];
                            if (srcCell == null || dstCell == null) continue;
                            dstCell.copy(srcCell, context);
                            m_Cells[j] = null;
                        }
                    }
                }
            } 
            else
            {
                ValidationHook undoRegion = cloneContext.getUndoRegion();
                for (int i = 0; i < undoRegion.getAreaCount(); ++i) 
                {
                    CellRange2 area = undoRegion.getAreaConst(i);
                    for (int j = area.getCol1(); j <= area.getCol2() && j < n; ++j) 
                    {
                        Cell srcCell = m_Cells[j];
                        // Only empty destination slots are filled, so cells already present in
                        // this row are kept as they are.
                        if (srcCell == null || m_Cells$[j] != null) continue;
                        m_Cells$[j] = (Cell)srcCell.clone(context);
                    }
                }
            }
        } 
        else
        {
            int i = 0;
            while (i < n) 
            {
                Cell srcCell = m_Cells[i];
                Cell dstCell = m_Cells$[i];
                if (srcCell != null) 
                {
                    if (context.isUndoRollback()) // undo
                    {
                        // Puts back the cell object the source saved in undoCells, so the cell
                        // keeps its identity, and refreshes its content from the source; a null
                        // saved cell leaves the slot empty.
                        Cell savedCell = (Cell)other.undoCells[i];
                        m_Cells$[i] = savedCell;
                        if (savedCell != null) 
                        {
                            savedCell.copy(srcCell, context);
                        }
                    } 
                    else 
                    {
                        // A destination cell is reused only when both its formula and matrix flags
                        // match the source; a value cell replaced by a formula, for example, gets
                        // a fresh clone.
                        if (dstCell != null && srcCell.isFormula() == dstCell.isFormula() && srcCell.isMatrix() == dstCell.isMatrix()) 
                        {
                            dstCell.copy(srcCell, context);
                        } 
                        else 
                        {
                            m_Cells$[i] = (Cell)srcCell.clone(context);
                        }
                    }
                } 
                else 
                {
                    // A missing source cell clears the slot, so the row ends up matching the
                    // source.
                    m_Cells$[i] = null;
                }
                ++i;
            }
        }
        // keep the source cells so that a later rollback can restore them
        if (context.isUndoSave() && this.getSize() > 0) 
        {
        	// m_Cells is the source's array, so this row keeps the source's cell objects; a later
        	// rollback copy from this row reads them back.
        	undoCells = new Copyable[m_cells.length];
        	System.arraycopy(m_Cells, 0, undoCells, 0, this.getSize());
        }
    }

    public final Cell getCell(int n) {
        // Indexes at or past the size give null instead of throwing.
        return n >= this.getSize() ? null : this.m_cells[n];
    }

    public final int getCell1() {
        return this.getFirst();
    }

    public final int getCell2() {
        // Index of the last slot, or -1 for an empty row.
        return this.getSize() - 1;
    }

    public final int getColCount() {
        return this.getSize();
    }

    public void growCells(int n, boolean notify) {
        // Grows so that index n exists, e.g. n=5 on a row of size 3 gives size 6; the row never
        // shrinks here.
        if (n >= this.getSize()) {
            this.setSize(n + 1, notify);
        }
    }

    public void growCells(int n) {
        if (n >= this.getSize()) {
            this.setSize(n + 1, false);
        }
    }
    protected void setArray(Object[] objectArray) {
        super.setArray(objectArray);
        m_cells = (Cell[])objectArray;
        if (_copyImpl != null) {
            // Passes the new array length, or 0 for null, to the sheet as a size hint.
            _copyImpl.setSizeHint(objectArray != null ? objectArray.length : 0);
        }
    }

    void ensureSize(int n) {
        if (n >= this.getSize()) {
            this.setSize(n + 1, false);
        }
    }

    void setCell(int n, Cell cell) {
        // Does not grow the row; call ensureSize or growCells first so that n is within the array.
        this.m_cells[n] = cell;
    }

    boolean isInRange(int n, int n2) {
        // Only the first argument is tested against the size; the second is ignored.
        return n < this.getSize();
    }

    int lastValueIndex() {
        int n = this.getSize();
        // Scans from the end and returns the last slot holding a value cell, or -1 when none does.
        while (--n >= 0) 
        {
            Cell cell = this.m_cells[n];
            if (cell == null || !cell.isValue()) continue;
            return n;
        }
        return -1;
    }

    int firstValueIndex() {
        int n = -1;
        // Same test as lastValueIndex, scanning from the start.
        while (++n < this.getSize()) 
        {
            Cell cell = this.m_cells[n];
            if (cell == null || !cell.isValue()) continue;
            return n;
        }
        return -1;
    }

    /**
     * Keeps a typed view, rows, of the backing array in step through setArray.
     */
    public static class Array extends NestedArray {
        private CellRow[] rows;

        @Override
        public Copyable newInstance(CopyContext copyContext) {
            return new Array();
        }

        @Override
        protected boolean isCopyNeeded(CopyContext copyContext) {
            // Same rule as for a single row: no copy in undo-region mode.
            return !(copyContext instanceof CloneContext) || !((CloneContext)copyContext).isUndoRegion();
        }

        protected void setArray(Object[] objectArray) {
            super.setArray(objectArray);
            this.rows = (CellRow[])objectArray;
        }

        public CellRow get(int n) {
            return this.rows[n];
        }

        public Array() {
            super(CellRow.class);
        }
    }
}
