package app.codec;

import app.geometry.Palette;

/**
 * The owner of a format object (a book, a chart, a drawing): it gives the palette that colour
 * indexes refer to and the locale group.
 */
public interface SheetSource
{
	/**
	 * Colour indexes in format objects owned by this source refer to this palette.
	 */
	public Palette getPalette();

	public LocaleContext getGroup();
}
