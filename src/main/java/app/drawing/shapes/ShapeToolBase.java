package app.drawing.shapes;

import app.clipboard.model.ViewController;
import app.geometry.DrawingContext;
import app.geometry.IntPoint;

/**
 * A tool of the shape tool that places something by a drag in one pane: the pane of the press,
 * the point the drag is at (which restrictMovement may change), the way it goes from the press,
 * and whether Shift is held. The frame of what is placed is drawn through a ShapeGraphics.
 */
abstract class ShapeToolBase extends ToolBase
{
    /** The pane of the press. */
    protected int activePane = -1;
    /** Where the drag is now, after restrictMovement. */
    protected final IntPoint currentPoint = new IntPoint();
    /** The way the drag goes from the press: -1, 0 or 1 across and down. */
    protected final IntPoint direction = new IntPoint();
    /** Whether Shift is held. */
    protected boolean shiftDown;

    ShapeToolBase(ViewController port, short dfltCursor, boolean leaveCapture)
    {
        super(port, dfltCursor, leaveCapture);
    }

    public boolean down()
    {
        // The pane is taken from the press point before ToolBase.down runs, and whatever that call
        // returns.
        activePane = ((DrawingView)getView()).getPane(getX(), getY());
        super.down();
        // The drag point starts at the press that ToolBase.down noted in startPoint.
        currentPoint.set(startPoint.x, startPoint.y);
        return true;
    }

    public boolean move()
    {
        if (!tracking)
            return false;
        shiftDown = isShiftDown();
        currentPoint.set(getX(), getY());
        // The way is taken from the raw pointer, before restrictMovement, so that restrictMovement
        // can read it. For example, a pointer left of and below the press gives (-1, 1).
        direction.set(Integer.signum(currentPoint.x - startPoint.x), Integer.signum(currentPoint.y - startPoint.y));
        // Unlike ToolBase.move, this override restricts currentPoint, not delta. delta and
        // mousePoint are then worked out from the restricted point.
        restrictMovement();
        delta.set(currentPoint.x - startPoint.x, currentPoint.y - startPoint.y);
        // Once set, moved stays true, even when the drag comes back to the press.
        moved |= delta.x != 0 || delta.y != 0;
        mousePoint.set(currentPoint.x, currentPoint.y);
        getView().invalidate();
        return true;
    }

    void paintFeedback(DrawingContext g)
    {
        if (tracking && moved) {
            // Feedback is drawn from startPoint to currentPoint, through a ScaledGraphics set on
            // the context.
            ScaledGraphics sg = new ScaledGraphics();
            sg.setDC(g);
            invert(sg, startPoint, currentPoint);
        }
    }

    /** Draws the frame of what is placed by the drag from begin to end. */
    protected void invert(ShapeGraphics g, IntPoint begin, IntPoint end)
    {
    }
}
