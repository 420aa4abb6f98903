package com.mirafen;

/** The position of a shape in pixels, from the top left corner of its sheet as the view shows it. */
public class ShapePos {
	private final GRObjectPos pos;

	/*no public access*/ ShapePos(GRObjectPos pos) {
		this.pos = pos;
	}

	/** The left edge. */
	public long getX() {
		return pos.left;
	}

	/** The top edge. */
	public long getY() {
		return pos.top;
	}

	public long getWidth() {
		// For example, a left edge of 40 and a right edge of 130 give a width of 90 pixels.
		return pos.right - pos.left;
	}

	public long getHeight() {
		return pos.bottom - pos.top;
	}
}
