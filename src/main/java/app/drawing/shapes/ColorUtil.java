package app.drawing.shapes;

import app.codec.CopyContext;

/**
 * Helpers of the drawing layer.
 */
public final class ColorUtil
{
	private ColorUtil()
	{
	}

	/**
	 * A copy context for copying shapes from the drawing src into the drawing dst: dst is recorded
	 * as the copy of src, so a shape copied with it finds its new drawing as the dst copy of its
	 * own. The caller may record more pairs (the sheets) in it.
	 */
	public static CopyContext getCopyInfo(Drawing src, Drawing dst)
	{
		CopyContext context = new CopyContext();
		src.setDstCopy(dst, context);
		return context;
	}
}
