package app.drawing.shapes;

import app.clipboard.model.ViewController;

/**
 * The drag of a shape that hosts a view (a chart or a form control) when the view hands the mouse
 * back to the shape tool: a press it does not take (Shape2.Adapter.userClick) selects the shape,
 * and a drag that it starts (userMove, at the point where it was pressed) moves the selected
 * shapes, as the primary tool does.
 */
class PivotDragSource extends PrimaryShapeTool
{
    /** The pane of a drag that the hosted view started. */
    int pane;
    /** The view of the shape whose hosted view started the drag. */
    ShapeView shapeView;
    /** Whether the hosted view started the drag (it had the press, at startPoint). */
    boolean userTriggered;

    PivotDragSource(ViewController port)
    {
        super(port);
    }

    /** A shape that hosts a view is under the pointer. */
    public boolean hit()
    {
        // Only shapes that host a form control or chart take part in this drag.
        return super.hit() && hitShapeView.isFormControl();
    }

    /** Takes up the drag that the hosted view started, then moves as the primary tool. */
    public boolean move()
    {
        // The handover happens once; later moves of the same drag go straight to the primary tool.
        if (userTriggered) {
            userTriggered = false;
            layerIndex = pane;
            hitShapeView = shapeView;
            ShapeSelection selection = getDrawingView().getSelection();
            // An existing selection that holds the shape is kept, so all selected shapes move
            // together.
            if (!selection.isSelected(shapeView.getShape()))
                selection.setSelection(shapeView.getShape(), (short)0);
            // Tracking starts at the press point with no offset, so the first move is measured
            // from where the hosted view was pressed.
            mousePoint.set(startPoint.x, startPoint.y);
            delta.set(0, 0);
            tracking = true;
            moved = false;
        }
        return super.move();
    }
}
