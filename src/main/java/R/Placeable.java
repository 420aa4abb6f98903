/*
 * A shape placed by left, top, right and bottom coordinates as doubles, with one of three
 * placement styles. The styles are shared EPlacement instances created once in the interface, and
 * setPosition may throw CellStringException.
 */
package R;

import app.codec.CellStringException;
import app.codec.ShortCode;
import app.drawing.shapes.Shape;

public interface Placeable extends Shape  {
	final public static EPlacement eFreeFloating = new EPlacement();
	final public static EPlacement eMove = new EPlacement();
	final public static EPlacement eMoveAndSize = new EPlacement();
	
	final class EPlacement extends ShortCode {
	}
	
	double getLeft();
	EPlacement getPlacementStyle();
	double getRight();
	double getTop();
	double getBottom();
	void setPlacementStyle(EPlacement ePlacement);
	void setPosition(double left, double top, double right, double bottom) throws CellStringException;
}
