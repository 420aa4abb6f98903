package app.drawing.shapes;

import app.clipboard.model.MouseTool;
import app.clipboard.model.ViewController;
import app.geometry.DrawingContext;
import app.geometry.IntPoint;
import app.ui.ContextSource;

/**
 * A mouse tool of the drawing layer that tracks a drag: a press takes the start point, each move
 * the point the drag is at (which restrictMovement may change), and the release places what was
 * dragged with finishPlacement. While the drag goes on, the view paints the tool's feedback frame
 * through invert.
 */
abstract class ToolBase extends MouseTool
{
    /** The pane under the pointer when the tool was last hit, or -1. */
    protected int layerIndex = -1;
    /** Where the press was. */
    protected final IntPoint startPoint = new IntPoint();
    /** Where the drag is now, after restrictMovement. */
    protected final IntPoint mousePoint = new IntPoint();
    /** Where the drag ended. */
    protected final IntPoint endPoint = new IntPoint();
    /** mousePoint less startPoint. */
    protected final IntPoint delta = new IntPoint();
    /** Whether the drag is on: a press was taken and no release yet. */
    protected boolean tracking;
    /** Whether the pointer moved since the press. */
    protected boolean moved;

    ToolBase(ViewController port, short dfltCursor, boolean leaveCapture)
    {
        super(port, dfltCursor, leaveCapture);
    }

    ToolBase(ViewController port, short dfltCursor, boolean leaveCapture, ContextSource.EContext menuLocation)
    {
        super(port, dfltCursor, leaveCapture, menuLocation);
    }

    /** Notes the pane under the pointer; the tools that extend this one test what they hit in it. */
    public boolean hit()
    {
        // Always returns true, so the press goes on to down.
        layerIndex = ((DrawingView)getView()).getPane(getX(), getY());
        return true;
    }

    public boolean down()
    {
        // When MouseTool.down returns true, the press is taken there: no drag starts, and
        // startPoint and tracking keep their old values.
        if (super.down())
            return true;
        startPoint.set(getX(), getY());
        mousePoint.set(startPoint.x, startPoint.y);
        delta.set(0, 0);
        tracking = true;
        moved = false;
        return true;
    }

    public boolean move()
    {
        if (!tracking)
            return false;
        delta.set(getX() - startPoint.x, getY() - startPoint.y);
        // moved is set from the raw pointer, before restrictMovement, so a drag that
        // restrictMovement holds still still counts as moved.
        moved |= delta.x != 0 || delta.y != 0;
        restrictMovement();
        // mousePoint is built from delta after restrictMovement, so a subclass restricts delta
        // here.
        mousePoint.set(startPoint.x + delta.x, startPoint.y + delta.y);
        getView().invalidate();
        return true;
    }

    public boolean up()
    {
        if (!tracking)
            return false;
        // The release runs a last move, so the release point goes through restrictMovement like
        // any other point.
        move();
        // tracking is cleared before placing, so the feedback stops and a second release does
        // nothing.
        tracking = false;
        endPoint.set(mousePoint.x, mousePoint.y);
        try {
            // A press and release without movement places nothing.
            if (moved)
                finishPlacement();
        }
        catch (Exception e) {
            // An exception from finishPlacement is shown, not thrown. The view is still
            // invalidated afterwards, which clears the feedback frame.
            getView().showError(e);
        }
        getView().invalidate();
        return true;
    }

    /** Paints the tool's feedback for a drag from begin to end while the drag goes on. */
    void paintFeedback(DrawingContext g)
    {
        if (tracking && moved)
            invert(g, startPoint, mousePoint);
    }

    /** Changes delta to where the drag may go; returns whether it changed it. */
    protected boolean restrictMovement()
    {
        return false;
    }

    /** Draws the frame of what is dragged, from begin to end. */
    protected void invert(DrawingContext g, IntPoint begin, IntPoint end)
    {
    }

    /** Places what was dragged from startPoint to endPoint. */
    public abstract void finishPlacement() throws Exception;
}
