package chart;

/**
 * A drag of a selected chart element by the SelectionTool: started at the mouse down point,
 * moved with the mouse, ended on mouse up.
 */
public interface SelectionDraggable {

    /**
     * Called once, at the mouse down point, before any call to drag.
     */
    void startDrag(int x, int y);

    void drag(int x, int y);

    void endDrag();

    /** The resource id of the undo name of the drag. */
    int getUndoID();
}
