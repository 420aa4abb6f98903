package app.drawing.shapes;

import app.codec.ShortCode;

/**
 * The geometry of a shape as the drawing records name it (1 rectangle, 3 ellipse, 20 line,
 * 75 picture frame, 202 text box...).
 */
public class ShapeType extends ShortCode
{
	public ShapeType(short type)
	{
		super(type);
	}

	/** The geometry as a shape keeps it (ShapeSpec.m_eShape): 0 rectangle, 1 ellipse, 2 line, else the type. */
	public short getGeometry()
	{
		short type = getValue();
		// For example, 3 (ellipse) gives 1, while 75 (picture frame) is returned unchanged.
		return type == 1 ? 0 : type == 3 ? 1 : type == 20 ? 2 : type;
	}
}
