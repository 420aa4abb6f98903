package app.drawing.shapes;

import app.drawing.image.ImageFormat;

import java.nio.ByteBuffer;

/**
 * The platform side of a drawing: it makes the drawable forms of pictures.
 */
public interface ShapeAdapterFactory
{
    /** The drawable image of the picture data, which is in the given format. */
    ImageSource createImageAdapter( ByteBuffer data, ImageFormat format );
}
