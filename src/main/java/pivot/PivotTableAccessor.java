package pivot;

import R.CellRange;
import R.Sheet;
import R.SheetView;
import app.codec.LocaleContext;

/**
 * Works on the pivot table of a sheet view: the table that holds the view's active cell.
 * Instances are kept for reuse; init gives one its view, release lets it go.
 */
abstract class PivotTableAccessor
{
    private final LocaleContext m_context;
    private SheetView m_view;

    PivotTableAccessor(LocaleContext cc)
    {
        m_context = cc;
    }

    /**
     * getPivotTable reads this view without a null check, so init must come first. release drops
     * the view so that a kept instance holds none.
     */
    void init(SheetView view)
    {
        m_view = view;
    }

    void release()
    {
        m_view = null;
    }

    LocaleContext getContext()
    {
        return m_context;
    }

    SheetView getView()
    {
        return m_view;
    }

    /** The table on the view's sheet that holds its active cell, or null. */
    PivotTable getPivotTable()
    {
        Sheet sheet = m_view.getSheet();
        // A view with no sheet, or a sheet with no pivot ranges, gives null. When several tables
        // hold the active cell, the first one wins.
        for (int i = 0; sheet != null && i < sheet.getPivotRangeCount(); i++) {
            CellRange bounds = sheet.getPivotRangeImpl(i).getRange();
            // A table whose range is not yet set is skipped.
            if (bounds != null && bounds.contains(m_view.getActiveRow(), m_view.getActiveCol()))
                return sheet.getPivotRangeImpl(i);
        }
        return null;
    }
}
