/*
 * An edit action on sheet cells, built either from a mouse tool or from an explicit source,
 * context, row, column and view. The mouse-tool constructors also keep the view's book and a
 * validation hook for its sheet, and one of them loads a region into that hook. The static
 * contexts are separate instances that label the kind of target an edit acts on.
 */
package R;

import action.EditAction;

import app.clipboard.model.MouseTool;
import app.geometry.ImageObserver;

public class CellEditAction
    extends EditAction
{

    /**
     * sad must be a ShapeHitTest or the cast throws ClassCastException.
     */
    private CellEditAction(MouseTool sad, EditAction.EAction ea)
    {
        super(sad, ea);
        ShapeHitTest s = (ShapeHitTest)sad;
        book = s.getSSView().getBook();
        copy = new ValidationHook(s.getSSView().getSheet());
    }

    public CellEditAction(MouseTool sad, EditAction.EAction ea, Region validation)
    {
        this(sad, ea);
        // Relies on the chained constructor having already set book and copy.
        copy.copy(validation, book.getNullCopyInfo());
    }

    public CellEditAction(Object source, EditAction.EAction action, EditAction.EContext context, int row, int col, ImageObserver view)
    {
        // book and copy stay null on this path.
        super(source, action, context, row, col, view);
    }

    public static final EditAction.EContext eContextCells = new EditAction.EContext();
    public static final EditAction.EContext eContextRows = new EditAction.EContext();
    public static final EditAction.EContext eContextCols = new EditAction.EContext();
    public static final EditAction.EContext eContextDragCells = new EditAction.EContext();
    public static final EditAction.EContext eContextFillCells = new EditAction.EContext();
    public static final EditAction.EContext eContextSheetTabs = new EditAction.EContext();
    public static final EditAction.EContext eContextAutoFilterTopTen = new EditAction.EContext();
    public static final EditAction.EContext eContextAutoFilterCustom = new EditAction.EContext();
    public static final EditAction.EContext eContextPivotRange = new EditAction.EContext();
    public static final EditAction.EContext eContextPivotRangeFilter = new EditAction.EContext();
    protected DataPointInfo book;
    protected ValidationHook copy;


}
