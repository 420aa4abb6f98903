package app.drawing.shapes;

import app.drawing.image.ImageFormat;
import app.drawing.image.ImageHolder;

/**
 * Picture data as the drawing records store it: the image formats by the blip type number of the
 * records (0 error, 1 unknown, 2 EMF, 3 WMF, 4 PICT, 5 JPEG, 6 PNG, 7 DIB).
 */
public interface ExecContext
{
    /**
     * Indexed directly by the blip type number, so entries must keep this order.
     */
    ImageFormat[] s_imageFormats =
    {
        PictureData.eFormatError,
        PictureData.eFormatUnknown,
        PictureData.eFormatEMF,
        PictureData.eFormatWMF,
        PictureData.eFormatPICT,
        ImageHolder.eFormatJPEG,
        ImageHolder.eFormatPNG,
        ImageHolder.eFormatDIB
    };
}
