package app.ui;

import java.awt.Font;
import java.awt.FontMetrics;

/**
 * One font in a FontCache: the face, pixel size and style it was asked for, with the AWT font
 * made for them and its metrics.
 */
public class FontCacheEntry {
  String name;
  /**
   * In pixels, not points.
   */
  int size;
  boolean bold;
  boolean italic;
  public Font font;
  public FontMetrics metrics;
}
