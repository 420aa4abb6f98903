package app.drawing.shapes;

import app.clipboard.model.SavedState;

/**
 * The undoable edit of shapes put on or taken off a drawing view's sheet, taken before the change.
 */
public class InsertDeleteShapeEdit implements SavedState
{
	private final SavedState m_edit;

	/**
	 * Private: instances are made only through getInsDelShapeEdit.
	 */
	private InsertDeleteShapeEdit(SavedState edit)
	{
		m_edit = edit;
	}

	/** The edit of an insert or delete about to happen in the view, named by the shape resource. */
	public static InsertDeleteShapeEdit getInsDelShapeEdit(DrawingView view, int resourceID)
	{
		// Call this before the insert or delete, since the view takes its state as it is now.
		return new InsertDeleteShapeEdit(view.getPropertiesEdit(resourceID));
	}

	/**
	 * Undo, redo and die all go straight to the wrapped edit.
	 */
	public void undo()
	{
		m_edit.undo();
	}

	public void redo()
	{
		m_edit.redo();
	}

	public void die()
	{
		m_edit.die();
	}
}
