package app.ui;

import java.awt.Color;

/**
 * Tells whether pictures made for dark-on-light need filtering to show on a window colour.
 */
public final class ColorFilter {
  private ColorFilter() {
  }

  /**
   * True when the colour is dark (perceived brightness below half), so the window shows light on
   * dark and pictures drawn for a light background need filtering.
   */
  public static boolean needsFiltered(Color window) {
    // Luma weights 0.299, 0.587 and 0.114 scaled by 1000, with integer division and alpha ignored.
    int brightness = (window.getRed() * 299 + window.getGreen() * 587 + window.getBlue() * 114) / 1000;
    // Grey 127 counts as dark and grey 128 does not.
    return brightness < 128;
  }
}
