package pivot;

import static org.junit.Assert.*;

import java.util.ArrayList;

import R.CellHitTesterTest;
import R.CellRange;
import R.DataPointInfo;
import R.ObjectController;
import R.ObjectControllerTest;
import R.Sheet;
import R.SheetView;
import app.clipboard.model.MouseTool;
import app.clipboard.model.SavedState;
import app.codec.LocaleContext;
import app.geometry.ImageObserver;

import org.junit.Test;

/**
 * A field of a pivot table dragged in its sheet view: pressed on its name and moved, the table's
 * drag tracker starts the drag; let go over another area, the field moves there and the table is
 * laid out again, as one undoable edit; let go off the table, the field leaves it. A double
 * click on a data cell hands the controls the pivot table's action.
 */
public class PivotFieldDragTest
{
    private final CellHitTesterTest.Adapter adapter = new CellHitTesterTest.Adapter(800, 400) {
        public int getMouseButton()
        {
            return 1;
        }
    };
    private final ArrayList edits = new ArrayList();
    private final ArrayList messages = new ArrayList();
    private Sheet m_out;
    private PivotTable m_table;
    private SheetView m_view;
    private ObjectController m_controller;

    private void makeTable() throws Exception
    {
        DataPointInfo book = new DataPointInfo(new LocaleContext());
        m_out = book.addSheet("Pivot");
        Sheet data = book.addSheet("Data");
        String[][] rows = { { "Region", "Product", "Sales" }, { "East", "Apples", "10" }, { "West", "Pears", "20" }, { "East", "Pears", "5" } };
        for (int r = 0; r < rows.length; r++)
            for (int c = 0; c < 3; c++)
                if (r > 0 && c == 2)
                    data.setNumber(r, c, Double.parseDouble(rows[r][c]));
                else
                    data.setText(r, c, rows[r][c]);
        m_table = new PivotTable(new PivotCache(data, new CellRange(0, 0, 3, 2)), m_out, 0, 0);
        m_table.setFieldArea(m_table.getField("Region"), PageField.eRow);
        m_table.setFieldArea(m_table.getField("Product"), PageField.eColumn);
        m_table.addDataField(m_table.getField("Sales"), 0);
        m_table.layout();
        m_view = new SheetView(book, adapter) {
            public void showError(Exception e)
            {
                messages.add(e);
            }
        };
        m_controller = ObjectControllerTest.controlWithUndo(m_view, edits);
        // the view, not active in a test, takes drops as an active one does
        m_view.getSheetViewInfo().setShowSelections(1);
    }

    /** Presses the cell's lower part, drags 10 pixels and lets go at the pixel of the other cell (near its top when top). */
    private void dragField(int row, int col, int toRow, int toCol, boolean top)
    {
        ImageObserver r = new ImageObserver();
        m_view.getCellRect(0, row, col, r);
        adapter.mouseX = r.left + 5;
        adapter.mouseY = r.bottom - 2;
        m_controller.checkMouser(false);
        MouseTool tracker = m_controller.getMouser();
        assertTrue(tracker instanceof PivotRangeDragTracker);
        tracker.down();
        adapter.mouseX += 10;
        tracker.move();
        // the adapter hands the drag to the tracker's default target while it is over the view
        m_controller.setDragSource(tracker);
        MouseTool target = tracker.getDefaultDropTarget();
        m_view.getCellRect(0, toRow, toCol, r);
        adapter.mouseX = r.left + 5;
        adapter.mouseY = top ? r.top + 1 : r.bottom - 2;
        target.move();
        target.up();
        m_controller.endDrag();
    }

    @Test
    public void dropOnColumnsMovesTheFieldUndoablyAndOffTheTableRemovesIt() throws Exception
    {
        makeTable();
        assertEquals("Region", m_out.getText(1, 0));
        // Region onto the column names, after Product
        dragField(1, 0, 0, 2, true);
        assertEquals(2, m_table.getColumnFields().size());
        assertSame(m_table.getField("Region"), m_table.getColumnFields().get(1));
        assertEquals(0, m_table.getRowFields().size());
        assertEquals("Region", m_out.getText(0, 2));
        assertEquals("East", m_out.getText(2, 1));
        assertEquals(10, m_out.getCell(3, 1).getNumber(), 0);
        assertEquals(1, edits.size());

        ((SavedState) edits.get(0)).undo();
        assertSame(m_table.getField("Region"), m_table.getRowFields().get(0));
        assertEquals("Region", m_out.getText(1, 0));
        assertEquals(10, m_out.getCell(2, 1).getNumber(), 0);

        // Product dropped far off the table leaves it
        dragField(0, 1, 20, 8, false);
        assertEquals(0, m_table.getColumnFields().size());
        assertEquals(PageField.eHidden, m_table.getField("Product").getArea());
        assertEquals(15, m_out.getCell(2, 1).getNumber(), 0);
    }

    @Test
    public void refusedDropOffTheTableIsToldAndTakenBack() throws Exception
    {
        makeTable();
        m_table.setFieldArea(m_table.getField("Region"), PageField.ePage);
        m_table.getField("Region").setPageItem("West");
        m_table.layout();
        int right = m_table.getRange().getCol2() + 1;
        m_out.setText(1, right, "keep");
        m_out.getBook().getPivotCacheManager().addDecisionListener(new DecisionListener() {
            public boolean onPageItemRename(String oldName, String newName) { return true; }
            public boolean onPivotRangeTooLarge() { return true; }
            public boolean onValueOverwrite() { return false; }
        });
        // Region dropped off the table would show East's column over "keep"
        dragField(0, 0, 20, 8, false);
        assertEquals(1, messages.size());
        assertEquals(PivotErrors.eNotOverwritingValues, ((PivotErrors) messages.get(0)).getType());
        assertEquals(PageField.ePage, m_table.getField("Region").getArea());
        assertEquals("Region", m_out.getText(0, 0));
        assertEquals("keep", m_out.getText(1, right));
        assertEquals(0, edits.size());
    }

    @Test
    public void doubleClickOnADataCellHandsThePivotActionOn() throws Exception
    {
        makeTable();
        final ArrayList actions = new ArrayList();
        m_controller.addControl(new ui.PanelControl(null) {
            public void actionPerformed(action.EditAction e)
            {
                actions.add(e);
            }
        });
        ImageObserver r = new ImageObserver();
        m_view.getCellRect(0, 2, 1, r);
        adapter.mouseX = r.left + 5;
        adapter.mouseY = r.top + 5;
        m_controller.checkMouser(false);
        assertTrue(m_controller.getMouser() instanceof PivotDblClickTool);
        assertTrue(m_controller.getMouser().dblClk());
        assertEquals(1, actions.size());
        assertSame(R.CellEditAction.eContextPivotRange, ((action.EditAction) actions.get(0)).getContext());
    }
}
