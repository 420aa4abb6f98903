package R;

import app.codec.CellSecurityException;
import app.codec.CellStringException;
import app.drawing.shapes.ControlApi;
import app.drawing.shapes.DrawingControlApi;

import com.mirafen.CellException;

/**
 * What a program does with the form controls of a sheet view: place a control or a chart over an
 * anchor, or let the user draw one with the mouse (placing mode).
 */
public interface FormControlApi extends DrawingControlApi
{
	/** A chart of the selected cells over the anchor. */
	ChartDrawing.API addChart(Placeable anchor) throws CellSecurityException;

	/** An anchor over the cells from xLeft, yTop to xRight, yBottom (columns and rows, fractions are parts of a cell). */
	Placeable createShapeAnchor(double xLeft, double yTop, double xRight, double yBottom) throws CellStringException;

	/** A control of the type (a {@link ChartControlTypes} value) over the anchor. */
	ControlApi addFormControl(TypedShortItem fc, Placeable shapeAnchor) throws CellSecurityException;

	/** Puts the view in placing mode: the next rectangle dragged in it gets a control of the type. */
	void drawFormControl(TypedShortItem fcType) throws CellSecurityException;

	/** The type of control the view is placing, or null when it places none. */
	TypedShortItem getDrawingModeFormControl() throws CellException;
}
