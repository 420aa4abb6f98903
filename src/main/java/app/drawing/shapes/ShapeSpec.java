package app.drawing.shapes;

import app.codec.ModelBase;

/**
 * The base of the shapes that a {@link Drawing} holds.
 */
public abstract class ShapeSpec extends ModelBase
{
	/** The drawing group whose picture table and textures the shape's properties refer to. */
	ShapeOwner owner;
}
