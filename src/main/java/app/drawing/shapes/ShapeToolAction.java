package app.drawing.shapes;

import action.EditAction;

import app.clipboard.model.MouseTool;

/**
 * An edit action asked for with the mouse over a shape, such as the right button pressed in a text
 * box: its context is the shape's.
 */
public class ShapeToolAction extends EditAction
{
	/**
	 * Kept at 1 so that serialized actions of this class stay readable while its fields do not
	 * change.
	 */
	public static final long serialVersionUID = 1L;

	/** The shapes of a drawing view. */
	public static final EditAction.EContext eContextShape = new EditAction.EContext();

	public ShapeToolAction(MouseTool source, EditAction.EAction action)
	{
		super(source, action);
	}
}
