package app.ui;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

/**
 * Filters for the pictures of the user interface.
 */
public final class ImageFilters {
  private ImageFilters() {
  }

  /**
   * The image with every pixel of the background colour made transparent, so the picture shows
   * on any background; null for a null image.
   */
  public static Image createFilteredImage(Image image, Color background) {
    if (image == null) {
      return null;
    }
    // Only the RGB bits are compared, so the alpha of the background and of the pixel doesn't
    // matter.
    final int key = background.getRGB() & 0xFFFFFF;
    RGBImageFilter filter = new RGBImageFilter() {
      {
        // Filtering a palette's colours is enough, since the result never depends on x or y.
        canFilterIndexColorModel = true;
      }

      public int filterRGB(int x, int y, int rgb) {
        // key has a zero top byte, i.e. alpha 0: background 0xC0C0C0 turns pixel 0xFFC0C0C0 into
        // the transparent 0x00C0C0C0.
        return (rgb & 0xFFFFFF) == key ? key : rgb;
      }
    };
    return Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(image.getSource(), filter));
  }
}
