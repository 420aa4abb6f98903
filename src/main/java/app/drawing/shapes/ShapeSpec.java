package app.drawing.shapes;

import app.codec.ModelBase;

/**
 * The base of the shapes that a {@link Drawing} holds.
 */
public abstract class ShapeSpec extends ModelBase
{
	/** The drawing group whose picture table and textures the shape's properties refer to. */
	ShapeOwner owner;

	/** The kind of object: 1 for an auto shape, whose geometry m_eShape gives. */
	public short m_eType;

	/** The geometry of an auto shape: 0 and 3 rectangular, 1 ellipse, 2 line. */
	public short m_eShape;

	/** The shape's properties. */
	final PathData m_props = new PathData();

	/**
	 * The formulas of the shape (a form control's linked cell and input range), or null for a
	 * shape that keeps none; the sheet's formula walk (R.CellIterator) visits them.
	 */
	public R.ShapeFormulas m_cd;
}
