package app.ui;

import app.decoding.DecodedImage;
import app.decoding.ImageDecoder;
import app.drawing.shapes.ImageSource;
import app.drawing.image.ImageFormat;
import app.drawing.image.ImageHolder;

import java.awt.Image;
import java.awt.Toolkit;
import java.nio.ByteBuffer;

/**
 * Builds an image from encoded image data. DIB data is decoded with the best
 * available decoder, any other data is handed to the toolkit.
 */
public class ImageLoader2 implements ImageSource, ImageHolder {

  private Image image;

  /**
   * Creates the image from the given data and format.
   */
  public ImageLoader2(ByteBuffer imageData, ImageFormat format) {
    loadImage(imageData, format);
  }

  public Image getImage() {
    return image;
  }

  boolean hasImage() {
    return image != null;
  }

  private Image decodeImage(short theFormat, byte[] theData) {
    final ImageDecoder decoder = ImageDecoder.getBestDecoder(theFormat);
    // No decoder for the format, or a failed decode, leaves the image null.
    if (decoder == null) {
      return null;
    }
    final DecodedImage decoded = decoder.decode(theData, 0);
    if (decoded != null) {
      final Image image = Toolkit.getDefaultToolkit().createImage(
          new ColorImageProducer(decoded));
      return image;
    }

    return null;
  }

  private void loadImage(ByteBuffer theImage, ImageFormat format) {
    image = null;
    try {
      if (theImage != null) {
        if (format == eFormatDIB) {
          // The decoder gets the whole backing array, read from index 0.
          image = decodeImage((short) 7, theImage.array());
        } else {
          // The toolkit reads limit bytes starting at the buffer's array offset.
          image = Toolkit.getDefaultToolkit().createImage(theImage.array(),
              theImage.arrayOffset(), theImage.limit());
        }
      }
    } catch (Throwable e) {
      // Any failure, Errors included, leaves the image null instead of propagating.
      image = null;
    }
    // Runs even when the image is null.
    image = new ImageFinisher().finishIt(image);
  }
}
