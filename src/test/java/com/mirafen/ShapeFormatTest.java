/*
 * Adds a shape anchored from cell (1,1) to (3,5) and wraps its format in a ShapeFormat. It then
 * checks the placement style read back after each set, and that the anchor rows stay 1 and 5 when
 * the drawing moves with its cells.
 */
package com.mirafen;

import static org.junit.Assert.assertEquals;

import R.DataPointInfo;
import R.Sheet;

import app.codec.LocaleContext;
import app.drawing.shapes.ShapeSpec;

import org.junit.Test;

/** The placement of a shape through the API format: a shape set to move keeps its size on row inserts. */
public class ShapeFormatTest
{
	@Test
	public void placementStyleReachesTheShapeAnchor() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Sheet sheet = book.addSheet("Sheet1");
		ShapeSpec shape = new ShapeSpec((short)0);
		shape.getClientAnchor().setPosition(1, 1, 3, 5);
		sheet.getDrawingImpl().addShape(shape);
		ShapeFormat format = new ShapeFormat(new GRObject(shape).getFormat(), (short)3);
		// A new shape starts as move-and-size.
		assertEquals(ShapeFormat.PlacementMoveAndSize, format.getPlacementStyle());
		format.setPlacementStyle(ShapeFormat.PlacementMove);
		assertEquals(ShapeFormat.PlacementMove, format.getPlacementStyle());
		sheet.getDrawingImpl().moveWithCells(false, 3, 2);
		// The anchor rows are the ones set at the start, unchanged by moveWithCells.
		assertEquals(1, shape.getClientAnchorReadOnly().getRow1());
		assertEquals(5, shape.getClientAnchorReadOnly().getRow2());
		format.setPlacementStyle(ShapeFormat.PlacementFreeFloating);
		assertEquals(ShapeFormat.PlacementFreeFloating, format.getPlacementStyle());
	}
}
