/*
 * A singly linked node holding an index and a cell value.
 */
package R;

import app.codec.CellValue;

class ShapeState
{
	ShapeState next;
	int index;
	CellValue value = new CellValue();
}
