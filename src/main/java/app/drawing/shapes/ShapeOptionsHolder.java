package app.drawing.shapes;

/**
 * A format of shapes (fill, text margins) read from and written to their properties: put loads
 * it from one shape, add narrows it to what further shapes share, get writes what it defines.
 */
public interface ShapeOptionsHolder
{
	/**
	 * Writes only what the format defines; properties it leaves open are left as the shape has
	 * them.
	 */
	void get(ShapeSpec shape);

	/**
	 * Starts the format over from this one shape; add then narrows it with each further shape.
	 */
	void put(ShapeSpec shape);

	void add(ShapeSpec shape);
}
