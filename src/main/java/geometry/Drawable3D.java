package geometry;

/**
 * An element of a 3D scene that is drawn in depth order: elements are sorted by descending view
 * distance and drawn farthest first, and hit tests run nearest first.
 */
public interface Drawable3D
{
	/**
	 * @return The distance of the element from the viewer; larger is farther.
	 */
	float getViewDistance();

	/**
	 * Draws the element in the first pass.
	 */
	void drawPrimary(RenderContext d_);

	/**
	 * Draws the element in the second pass, which runs over all elements after the first.
	 */
	void drawSecondary(RenderContext d_);

	/**
	 * @return Whether the device point x, y falls on the element.
	 */
	boolean contains(int x, int y);
}
