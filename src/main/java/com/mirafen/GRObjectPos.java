package com.mirafen;

/** The rectangle of a drawing object in pixels from the top left corner of its sheet. */
class GRObjectPos
{
	/**
	 * Edges, not a size: ShapePos takes right minus left and bottom minus top.
	 */
	final long left;
	final long top;
	final long right;
	final long bottom;

	GRObjectPos(long left, long top, long right, long bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
