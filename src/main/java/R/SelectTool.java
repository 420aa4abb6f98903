package R;

import app.clipboard.model.MouseTool;

/**
 * A mouse tool of a sheet view's controller that selects cells as the controller's own cell tool
 * does: a press selects, a drag stretches the selection, a double click edits. Subclasses such
 * as the hyperlink tool do more on top of it.
 */
public class SelectTool extends MouseTool
{
	private final MouseTool m_cells;
	/** The cell under the pointer. */
	protected final CellHitTester hitTracker;

	public SelectTool(ObjectController ctrl, short cursor, boolean autoScroll)
	{
		super(ctrl, cursor, autoScroll);
		m_cells = ctrl.m_selectTool;
		hitTracker = new CellHitTester(this, ctrl);
	}

	/** Hands the edit action of what the mouse did over the tool's part of the view to the controller's controls. */
	protected boolean doAction(action.EditAction.EAction action)
	{
		tool.fireEditAction(newTool(action));
		return true;
	}

	public boolean hit()
	{
		return m_cells.hit();
	}

	public boolean down()
	{
		return m_cells.down();
	}

	public boolean move()
	{
		return m_cells.move();
	}

	public boolean up()
	{
		return m_cells.up();
	}

	public boolean dblClk()
	{
		return m_cells.dblClk();
	}
}
