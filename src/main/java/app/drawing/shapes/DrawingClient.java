package app.drawing.shapes;

import app.geometry.Palette;

/**
 * What a drawing group is shown in (a book or a chart): it gives the palette that the colour
 * indexes of its shapes refer to.
 */
public interface DrawingClient
{
    /**
     * The palette that the colour indexes of the shapes are looked up in, as ColorUtil.getRGB does
     * with it.
     */
    Palette getPalette();

    /** Makes the drawing that the clipboard keeps shapes copied from the drawing in: the drawing's dst copy in the context. */
    void makeDrawingClipboardInstance(Drawing drawing, app.codec.CopyContext context);
}
