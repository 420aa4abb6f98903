package R;

import app.clipboard.model.DropTargetMouser;
import app.clipboard.model.MouseTool;
import app.clipboard.model.ViewController;
import app.ui.BaseComponentAdapter;
import app.ui.DragEvent;

/**
 * A drop target over the cells of a sheet view. While a drag goes over the view the cell under
 * the pointer is m_cell; the target takes the pointer while its hit() holds, hears beginFocus and
 * endFocus with the drag event as the pointer comes and goes, move as it moves, and drop on the
 * release that ends the drag.
 */
public abstract class GridTarget extends DropTargetMouser
{
	protected final ObjectController owner;
	/** The cell under the pointer. */
	protected final CellHitTester m_cell;

	protected GridTarget(ViewController controller, ObjectController owner, short cursor)
	{
		super(controller, cursor, true);
		this.owner = owner;
		// The hit tester is built with this target and owner, so it follows the same view the
		// target does.
		m_cell = new CellHitTester(this, owner);
	}

	public SheetView getSSView()
	{
		return owner.getSSView();
	}

	public DataPointInfo getBook()
	{
		return getSSView().getBook();
	}

	/** The drag event the view's adapter is handling, or null. */
	protected DragEvent getDragEvent()
	{
		// The result is null when the adapter is not a BaseComponentAdapter; the target then sees
		// no drag event.
		return getAdapter() instanceof BaseComponentAdapter ? ((BaseComponentAdapter) getAdapter()).getDragEvent() : null;
	}

	public void beginFocus(MouseTool old)
	{
		// The MouseTool overloads hand on to the DragEvent ones, so a subclass overrides those to
		// show or clear feedback.
		beginFocus(getDragEvent());
	}

	public void endFocus(MouseTool next)
	{
		endFocus(getDragEvent());
	}

	/** The drag came over the target; a target that shows feedback shows it from here on. */
	public void beginFocus(DragEvent event)
	{
		m_event = event;
	}

	/** The drag left the target (or ended on it). */
	public void endFocus(DragEvent event)
	{
		m_event = null;
	}

	/** The drag event the target has had since beginFocus, or null. */
	private DragEvent m_event;

	/** The drag goes on over the target. */
	public boolean move()
	{
		// The target keeps the pointer while it remembers an event or the adapter still reports a
		// drag. Otherwise it returns false.
		return m_event != null || getDragEvent() != null;
	}

	/** The release that ends the drag drops on the target; the view shows the cells again. */
	public boolean up()
	{
		// drop runs before invalidate, so the repaint shows the cells as the drop left them.
		drop();
		getSSView().invalidate();
		return true;
	}

	/**
	 * What was dragged is dropped on the target. A target that only marks where a drop does
	 * nothing (its hit holds, so no other target takes the drop) leaves it at that.
	 */
	public void drop()
	{
	}
}
