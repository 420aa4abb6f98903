package app.clipboard.model;

/**
 * Keeps the undoable edits of an editor, for example the undo list of a window.
 */
public interface UndoableEditListener {
    /** Takes an edit that has just been made. */
    void undoableEditHappened(SavedState edit);

    /** Drops every edit kept so far. */
    void clearUndoableEdits();

    /** Whether edits are kept now; when no listener wants them the editor need not save state. */
    boolean wantsUndoableEdit();
}
