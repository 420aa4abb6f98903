package app.clipboard.model;

/**
 * A saved state with a name to show in the undo menu; an edit may carry a second edit that is
 * undone together with it.
 */
public interface UndoableEdit extends SavedState {
    /**
     * The name shown for this edit in the undo menu.
     */
    String getPresentationName();

    void setSecondaryUndo(UndoableEdit edit);

    /**
     * The edit undone together with this one, as set by setSecondaryUndo.
     */
    UndoableEdit getSecondaryUndo();
}
