package app.ui;

import app.drawing.shapes.PathData;
import app.drawing.shapes.ShapeSpec;
import app.geometry.ImageObserver;

/**
 * What a shape adapter's outline depends on: the geometry kind (0 and 3 rectangular, 1 ellipse,
 * 2 line), the shape's geometry properties and the size of its rectangle. Equal styles give the
 * same outline, so a style is the key of the adapters the base component adapter caches; a style
 * also equals an ObjectShape with an equal style.
 */
public class ShapeStyle {
	/** The first id of the geometry property set. */
	private static final short GEOMETRY = 320;

	int kind;
	final PathData state;
	int width;
	int height;

	/** An empty key, filled by set for each lookup. */
	public ShapeStyle() {
		state = new PathData();
	}

	public ShapeStyle(int kind, PathData state, ImageObserver bounds) {
		this.kind = kind;
		// The state is held, not copied, so changing it later changes this key's equality and
		// hash.
		this.state = state;
		width = bounds.getWidth();
		height = bounds.getHeight();
	}

	/** The style of a shape that is not an auto shape: a rectangle. */
	public ShapeStyle(PathData state, ImageObserver bounds) {
		this(0, state, bounds);
	}

	/** Makes this key the style of an auto shape of that kind. */
	public void set(int kind, ShapeSpec shape, ImageObserver bounds) {
		this.kind = kind;
		// Only the geometry properties, from the set whose first id is GEOMETRY, go into the
		// reused state.
		state.copySet(shape, GEOMETRY);
		width = bounds.getWidth();
		height = bounds.getHeight();
	}

	/** Makes this key the style of a shape that is not an auto shape. */
	public void set(ShapeSpec shape, ImageObserver bounds) {
		set(0, shape, bounds);
	}

	/** Empties the key, so it holds nothing of the last shape looked up. */
	public void clear() {
		kind = 0;
		state.clear();
		width = height = 0;
	}

	public boolean equals(Object o) {
		// An ObjectShape compares by its style, so a bare key can find the cached adapter of a
		// shape.
		if (o instanceof ObjectShape) {
			o = ((ObjectShape) o).style;
		}
		if (!(o instanceof ShapeStyle)) {
			return false;
		}
		ShapeStyle s = (ShapeStyle) o;
		return kind == s.kind && width == s.width && height == s.height && state.equals(s.state);
	}

	public int hashCode() {
		// Mixes the same four fields that equals compares, so equal styles give equal hashes.
		return ((kind * 31 + width) * 31 + height) * 31 + state.hashCode();
	}
}
