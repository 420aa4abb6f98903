/*
 * Mouse tool of a sheet's object controller that tests whether the pointer lies inside the cells
 * drawn by a pane, and owns a CellHitTester built for it.
 */
package R;

import app.clipboard.model.MouseTool;
import app.clipboard.model.ViewController;
import app.ui.ContextSource;

public class ShapeHitTest extends MouseTool
{
	protected ObjectController owner;
	protected CellHitTester hitTracker;

	protected ShapeHitTest(ObjectController objectController, short n, boolean flag)
	{
		// The object controller also serves as the view controller.
		this(objectController, objectController, n, flag);
	}

	protected ShapeHitTest(ViewController controller, ObjectController objectController, short n, boolean flag, ContextSource.EContext eContext)
	{
		super(controller, n, flag, eContext);
		this.owner = objectController;
		// Built last so the tracker gets the owner already set.
		this.createHitTracker();
	}

	protected ShapeHitTest(ViewController controller, ObjectController objectController, short n, boolean flag)
	{
		super(controller, n, flag);
		this.owner = objectController;
		this.createHitTracker();
	}

	protected void createHitTracker()
	{
		this.hitTracker = new CellHitTester(this, this.owner);
	}

	/** Starts a drag of what this tool provides (the controller's drag source while it lasts). */
	protected void beginDrag()
	{
		tool.beginDrag(this);
	}

	/** The book of the sheet view. */
	public DataPointInfo getBook()
	{
		return getSSView().getBook();
	}

	public SheetView getSSView()
	{
		return (SheetView)this.owner.getView();
	}

	@Override
	public boolean hit()
	{
		SheetView sheetView = this.getSSView();
		int x = this.getX();
		int y = this.getY();
		boolean hit = false;
		// A negative pane means the point is over no pane, which counts as a miss.
		int pane = sheetView.getPane(x, y);
		if (pane >= 0)
		{
			Painter painter = sheetView.getPainter(pane, 127);
			// Inclusive bounds: the point must lie between the painter's first and last column and
			// row coordinates.
			hit = x >= painter.m_colList.first && x <= painter.m_colList.last && y >= painter.m_rowList.first && y <= painter.m_rowList.last;
		}
		return hit;
	}
}
