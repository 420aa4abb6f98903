package app.drawing.shapes;

import app.codec.CopyContext;
import app.geometry.Palette;

/**
 * Helpers of the drawing layer.
 */
public final class ColorUtil
{
	private ColorUtil()
	{
	}

	/** Flag of a shape colour that is an index into the palette. */
	private static final int PALETTE_INDEX = 0x01000000;
	/** Flag of a shape colour that is an index into the scheme, the palette of the client. */
	private static final int SCHEME_INDEX = 0x08000000;
	/** Flag of a shape colour that is a system colour, worked out when the shape is drawn. */
	private static final int SYSTEM_INDEX = 0x10000000;

	/** The shape colour (red in the low byte, then green and blue) of a 0xRRGGBB value. */
	public static int flipRGB(int rgb)
	{
		// The low byte of the 0xRRGGBB value is passed first, as red: 0x112233 gives 0x33, 0x22,
		// 0x11.
		return Palette.RGB(rgb & 0xFF, (rgb >> 8) & 0xFF, (rgb >> 16) & 0xFF);
	}

	/** The shape colour that refers to the palette index. */
	public static int getMsoColor(Palette palette, int index)
	{
		// Only the low byte of index is kept: 0x105 gives scheme index 5.
		return SCHEME_INDEX | (index & 0xFF);
	}

	/** Whether the shape colour refers to the palette rather than holding its RGB value. */
	public static boolean hasPaletteIndex(int color)
	{
		// The system colour flag wins over either index flag.
		return (color & (PALETTE_INDEX | SCHEME_INDEX)) != 0 && (color & SYSTEM_INDEX) == 0;
	}

	/**
	 * The 0xRRGGBB value of a shape colour: a palette index is looked up in the palette; a system
	 * colour or an index outside the palette gives defaultRGB.
	 */
	public static int getRGB(Palette palette, int color, int defaultRGB)
	{
		if ((color & SYSTEM_INDEX) != 0)
			return defaultRGB;
		if (hasPaletteIndex(color))
		{
			int index = paletteIndexOf(color);
			// The bound is the static colour count of Palette, the same for every palette passed.
			return index < Palette.getNumColors() ? palette.getRGB(index) : defaultRGB;
		}
		// An RGB colour's top byte, where the flags sit, is dropped.
		return flipRGB(color & 0xFFFFFF);
	}

	/**
	 * The palette index of a shape colour: its index, or the document colour nearest to its RGB
	 * value; a system colour or an index outside the palette gives defaultIndex.
	 */
	public static int getPaletteIndex(Palette palette, int color, int defaultIndex)
	{
		if ((color & SYSTEM_INDEX) != 0)
			return defaultIndex;
		if (hasPaletteIndex(color))
		{
			int index = paletteIndexOf(color);
			return index < Palette.getNumColors() ? index : defaultIndex;
		}
		// Made opaque before the nearest document colour is looked up.
		return palette.asPaletteIndex(0xFF000000 | flipRGB(color & 0xFFFFFF));
	}

	/** Whether the shape colour is the automatic colour: palette index 1, as FillFormat2.setAuto sets it. */
	public static boolean isAutomaticColor(Palette palette, int color)
	{
		return hasPaletteIndex(color) && paletteIndexOf(color) == 1;
	}

	private static int paletteIndexOf(int color)
	{
		// A scheme index keeps one byte, a palette index two.
		return (color & SCHEME_INDEX) != 0 ? color & 0xFF : color & 0xFFFF;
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

	/** The copy recorded for the item in the context (the item itself when it has none); null for null. */
	public static app.codec.DstCopyable getDstCopy(app.codec.DstCopyable item, CopyContext context)
	{
		return app.codec.CopyUtil.getDstCopy(item, context);
	}

	/**
	 * Fills the slots of dst with new instances of those of src (nulls stay null; in undo every
	 * slot gets one), before any of them is copied.
	 */
	public static void preallocateForCopy(app.codec.Copyable2[] src, app.codec.Copyable2[] dst, CopyContext context)
	{
		app.codec.Copyable2.s_arrayStrategy.deepNewInstance(src, dst, src.length, null, 0, context);
	}

	/** Copies the slots of src into those of dst, making the instances not made yet. */
	public static void copy(app.codec.Copyable2[] src, app.codec.Copyable2[] dst, CopyContext context)
	{
		app.codec.Copyable2.s_arrayStrategy.deepCopy(src, dst, src.length, null, 0, context);
	}
}
