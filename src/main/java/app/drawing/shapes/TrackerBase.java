package app.drawing.shapes;

import app.clipboard.model.ViewController;

/**
 * A drag tool on the handles of a shape: the pane of the shape and the sizer that was hit.
 */
abstract class TrackerBase extends ToolBase
{
    /** The pane of the shape whose handle was hit. */
    protected int pane = -1;
    /** The sizer hit, numbered as in {@link ShapeView}. */
    protected short sizer;

    /**
     * pane starts at -1 and sizer at 0, which no sizer from 1 to 8 uses.
     */
    TrackerBase(ViewController owner, short dfltCursor, boolean leaveCapture)
    {
        super(owner, dfltCursor, leaveCapture);
    }
}
