package app.clipboard.model;

/**
 * An undoable edit: the state saved before a change, which can be put back and taken forward
 * again.
 */
public interface SavedState {
    /** Puts back the state from before the change. */
    void undo();

    /** Makes the change again after an undo. */
    void redo();

    /** Lets go of the saved state; the edit can be neither undone nor redone after it. */
    void die();
}
