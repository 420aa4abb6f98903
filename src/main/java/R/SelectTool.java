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

	public SelectTool(ObjectController ctrl, short cursor, boolean autoScroll)
	{
		super(ctrl, cursor, autoScroll);
		m_cells = ctrl.m_selectTool;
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
