package com.mirafen;

import app.styles.CellStyle;
import R.Placeable;

//**************************************************************************
// Shape format
//**************************************************************************
/** Exposes the placement properties of a shape.  */
public class ShapeFormat {

	int defaultPlacementStyle = 3;

	/** The shape is free of another object or cells in a worksheet */
	public final static int PlacementFreeFloating = 0;

	/** The shape is moved with regard to another object or cells in a worksheet */
	public final static int PlacementMove = 1;

	/** The shape is moved and sized with regard to another object or cells in a worksheet */
	public final static int PlacementMoveAndSize = 2;

	private CellStyle shapeProperties;
	
	/*no public access*/ ShapeFormat(CellStyle prop, short defaultPlacementStyle) {
		shapeProperties = prop;
		this.defaultPlacementStyle = defaultPlacementStyle;
	}


	/** Returns the placement style: one of ShapeFormat.PlacementFreeFloating,
	 * ShapeFormat.PlacementMove and ShapeFormat.PlacementMoveAndSize, or -1 if none of them applies.
	 * 
	 * @see ShapeObj#getLeft
	 * @see ShapeObj#getRight
	 * @see ShapeObj#getTop
	 * @see ShapeObj#getBottom
	 */
	public int getPlacementStyle() {

		// Reads the shape's live properties on each call, so the result reflects changes made
		// elsewhere.
		Placeable.EPlacement place = shapeProperties.properties().getPlacementStyle();
		if (place == Placeable.eFreeFloating)
			return PlacementFreeFloating;
		if (place == Placeable.eMove)
			return PlacementMove;
		if (place == Placeable.eMoveAndSize)
			return PlacementMoveAndSize;
		
		// Any other placement maps to -1.
		return -1;

	}
	
	public void setPlacementStyle(int place) {

		// Values other than the three constants are ignored and leave the placement unchanged.
		if (place == PlacementFreeFloating)
			shapeProperties.properties().setPlacementStyle(Placeable.eFreeFloating);
		else if (place == PlacementMove)
			shapeProperties.properties().setPlacementStyle(Placeable.eMove);
		
		if (place == PlacementMoveAndSize) shapeProperties.properties().setPlacementStyle(Placeable.eMoveAndSize);
	}
}
