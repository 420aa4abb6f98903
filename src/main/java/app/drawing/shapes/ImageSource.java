package app.drawing.shapes;

/**
 * An image made ready for drawing from the image data of a picture; a shape graphics draws it
 * into a rectangle.
 */
public interface ImageSource
{
    /** The decoded image, or null when the data held none. */
    java.awt.Image getImage();
}
