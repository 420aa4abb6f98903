package app.clipboard.model;

import app.codec.SharedCopyable;

/**
 * Keeps a list of UndoableEditListeners and forwards undoable edit events
 * to them.
 */

public class UndoableEditSupport extends SharedCopyable {
    /**
     * Null listeners are never added; duplicates are allowed and are notified once per add.
     */
    private java.util.Vector listeners = new java.util.Vector();

    /**
     * Add a listener for undoable events from this editor.
     * @param uelLis UndoableEditListener
     * @see UndoableEditListener
     */
    public void addUndoableEditListener(UndoableEditListener uelLis) {
        if (uelLis != null) {
            listeners.addElement(uelLis);
        }
    }

    /**
     * Clears all the undoable edits.
     * @see UndoableEditListener#clearUndoableEdits
     */
    public void clearUndoableEdits() {
        int nEditors = listeners.size();

        // Listeners are walked from last added to first.
        while (--nEditors >= 0) {
            ((UndoableEditListener) listeners.elementAt(nEditors)).clearUndoableEdits();
        }
    }

    /**
     * Fire an undoable edit, notifying all members of the listener
     * list.
     * @param uneEdit the undoable edit
     */
    public void fireUndoableEdit(SavedState uneEdit) {
        int nEditors;

        // A null edit notifies no one.
        if (uneEdit != null) {
            nEditors = listeners.size();

            while (--nEditors >= 0) {
                ((UndoableEditListener) listeners.elementAt(nEditors)).undoableEditHappened(uneEdit);
            }
        }
    }

    /**
     * Should the undoable edit be performed
     * @return boolean
     */
    public boolean wantsUndoableEdit() {
        // True as soon as any one listener wants the edit; false with no listeners.
        int nEditors = listeners.size();

        while (--nEditors >= 0) {
            if (((UndoableEditListener) listeners.elementAt(nEditors)).wantsUndoableEdit()) {
                return true;
            }
        }

        return false;
    }
}
