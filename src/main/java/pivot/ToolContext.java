package pivot;

import app.clipboard.model.BaseView;
import app.geometry.Palette;

import R.ObjectController;
import R.SheetView;

/**
 * The pivot layer of a sheet view: an overlay, under the shapes, that holds the selection of
 * pivot table parts (PivotSelection) and whose controller (SheetSelectionView) has the mouse
 * tools on the pivot tables of the sheet shown: selecting their parts, dragging their fields and
 * double clicks on them.
 */
public class ToolContext extends BaseView
{
    private final SheetView m_sheetView;
    private final PivotSelection m_selection;

    public ToolContext(SheetView sheetView, ObjectController parent)
    {
        // The layer is built on the sheet view's model and edit model.
        super(sheetView.getModel(), sheetView.getEditModel());
        m_sheetView = sheetView;
        m_selection = new PivotSelection(sheetView);
        // Set last, so the controller gets this layer with its view and selection already in
        // place.
        setController(new SheetSelectionView(parent, this));
    }

    public SheetView getSheetView()
    {
        return m_sheetView;
    }

    public PivotSelection getSelection()
    {
        return m_selection;
    }

    public Palette getPalette()
    {
        // The palette and invalidation belong to the sheet view; the layer only forwards both.
        return m_sheetView.getPalette();
    }

    public void invalidate()
    {
        m_sheetView.invalidate();
    }
}
