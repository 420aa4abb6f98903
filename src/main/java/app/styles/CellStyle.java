package app.styles;

import app.drawing.shapes.FillFormat2;
import app.drawing.shapes.FillInfo;
import app.drawing.shapes.ShapeSpec;

/**
 * The format of a drawing object as the format dialogs read and change it: its fill, read from
 * the shape's properties, and written back to them by apply.
 */
public class CellStyle
{
	private final ShapeSpec m_shape;
	private final FillFormat2 m_fill;

	/** The format of the shape, with its fill read into fill. */
	public CellStyle(ShapeSpec shape, FillFormat2 fill)
	{
		m_shape = shape;
		m_fill = fill;
		// The fill is read once, here; later changes made straight to the shape are not seen by
		// fill().
		fill.put(shape);
	}

	/** The fill; its changes reach the shape with apply. */
	public FillInfo fill()
	{
		return m_fill;
	}

	/** The placement of the shape on its sheet: its anchor, which moves and sizes with the cells or not. */
	public R.Placeable properties()
	{
		return m_shape.getShapeAnchor();
	}

	/** Writes the changed properties of the format to the shape. */
	public void apply()
	{
		// Only the fill is written back; this class holds no other changed property.
		m_fill.get(m_shape);
	}
}
