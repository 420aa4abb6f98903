package com.mirafen;

import R.ChartDrawing;
import R.Placeable;

import app.drawing.shapes.ShapeSpec;
import R.VmlShape;

//**************************************************************************
// Shape object
//**************************************************************************
/** This class is used to access and change the format properties of a shape.
*/
public class ShapeObj {
	protected GRObject grObject;
	/**
	 * Overwritten by the constructor. getNextShapeObj passes 3 for pictures and -1 for other plain
	 * shapes.
	 */
	int placement = 3;					// Shape placement
 
	/*no public access*/ ShapeObj(GRObject p, short placement) {
		this.grObject = p;
		this.placement = placement;
	}

	GRObject getGrObject() {
		return grObject;
	}

	/** Format object that exposes the placement properties of this shape */

	public ShapeFormat getFormat() throws Exception {
		// A new ShapeFormat is built on each call and carries this shape's placement value.
		return new ShapeFormat(grObject.getFormat(),
				(short) placement);

	}

	/** Sets the formatting of this drawing object */

	public void setFormat() {
		grObject.setFormat();
	}

	/** Returns the left position of the drawing.
	 * @see #setPosition
	 * @see ShapeFormat#setPlacementStyle
	 */

	public double getLeft() {

		// The anchor must implement Placeable, or the cast throws ClassCastException. The same
		// holds for the other position getters.
		return grObject.getShape().getShapeAnchor().getLeft();
	}

	/** Returns the right position of the drawing.
		@see #setPosition
		@see ShapeFormat#setPlacementStyle
	*/

	public double getRight() {

		return grObject.getShape().getShapeAnchor().getRight();
	}

	/** Returns the top position of the drawing.
	 * @see #setPosition
	 * @see ShapeFormat#setPlacementStyle
	 */
	public double getTop() {
		return grObject.getShape().getShapeAnchor().getTop();
	}

	/** Returns the bottom position of the drawing.
	 * @see #setPosition
	 * @see ShapeFormat#setPlacementStyle
	 */
	public double getBottom() {
		return grObject.getShape().getShapeAnchor().getBottom();
	}


	
	/** Sets the coordinates of this drawing.
	 * @see #getLeft
	 * @see #getRight
	 * @see #getTop
	 * @see #getBottom
	 * @see ShapeFormat#setPlacementStyle
	 */
	public void setPosition(double left, double top, double right, double bottom)
			throws Exception {
		Placeable place = grObject.getShape().getShapeAnchor();
		place.setPosition(left, top, right, bottom);
		// The modified anchor is set back on the shape so the new position takes effect.
		grObject.getShape().setShapeAnchor(place);
	}

	/** 
	 *  Returns the position of the shape.
	 */

	public ShapePos getPos() {

		GRObjectPos gpos = grObject.getPos();
		return new ShapePos(gpos);
	}

	/** Returns the next object on the sheet or null if it is last object.
	 * @return ShapeObj
	 */
	public ShapeObj getNextShapeObj() {

		GRObject newShape = grObject.getNextObject();
		// Null marks the last object on the sheet.
		if (newShape == null)
			return null;
		return getNextShapeObj(newShape);

	}

	/** Wraps a drawing object in the ShapeObj subclass that matches its shape
	 * @param grobject
	 * @return the wrapping ShapeObj
	 */
	protected static ShapeObj getNextShapeObj(GRObject grobject) {
		

		// The wrapper type follows the shape's implementation: image shapes become PictureShape,
		// charts become ChartShape, and anything else becomes a plain ShapeObj.
		ShapeSpec ensp = grobject.getShapeImpl();

		if (ensp instanceof app.drawing.shapes.PictureShape)
			return new PictureShape(grobject, (short) 3);
		else if (ensp instanceof ChartDrawing) {
			// For a chart shape, the object must be a GRChart, or the cast throws.
			ChartDrawing.API chart = ((GRChart )grobject).getFcChart();
			return new ChartShape(chart);
		} else if (ensp instanceof ChartDrawing) {
			ChartDrawing.API chart = ((GRChart )grobject).getFcChart();
			return new ChartShape(chart);
			
			
		} else if (ensp instanceof VmlShape)
			return new FormControlShape(grobject, (short) -1);
		else
			return new ShapeObj(grobject, (short) -1);

	}


	
	/** Returns the name of the drawing.
	 */
	public String getName() {
		return grObject.getName();
	}
}
