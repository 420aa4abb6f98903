package app.clipboard.model;

/**
 * A mouse tool that takes what is dragged over its view and dropped there; while a drag event
 * over the view is handled, it gets the mouse instead of the tool under the pointer.
 */
public abstract class DropTargetMouser extends MouseTool {
    /**
     * The controller, cursor and auto-scroll flag go to MouseTool as for any other tool.
     */
    public DropTargetMouser(ViewController controller, short cursor, boolean autoScroll) {
        super(controller, cursor, autoScroll);
    }
}
