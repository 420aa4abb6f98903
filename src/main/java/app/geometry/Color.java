package app.geometry;

/**
 * Colour values as format objects store them: a palette index has its top byte clear, a direct
 * RGB colour is tagged with 0xFF in the top byte (0x00FF00 is stored as 0xFF00FF00).
 */
public final class Color
{
	private Color()
	{
	}

	public static boolean isPaletteColor(int color)
	{
		// Any non-zero top byte makes a direct colour, not only 0xFF.
		return (color & 0xFF000000) == 0;
	}

	/** Returns the 0xRRGGBB value, looking a palette index up in palette. */
	public static int getRGB(Palette palette, int color)
	{
		// A direct colour keeps its low 24 bits only: 0xFF00FF00 gives 0x00FF00.
		return isPaletteColor(color) ? palette.getRGB(color) : color & 0xFFFFFF;
	}
}
