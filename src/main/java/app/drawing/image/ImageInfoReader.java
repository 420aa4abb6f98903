package app.drawing.image;

/**
 * The size of an image, read from the head of its data. Sizes are given in pixels and in EMUs
 * (914400 per inch); the resolutions are in EMUs per pixel.
 */
public interface ImageInfoReader
{
    ImageFormat getFormat();

    int getWidth();

    int getHeight();

    /**
     * EMUs per pixel, so getEmuWidth is the width times this; 9525 at 96 dpi.
     */
    int getHorizRes();

    int getVertRes();

    int getEmuWidth();

    int getEmuHeight();
}
