package app.ui;

import app.geometry.Font2;

import java.awt.Font;

/**
 * The AWT fonts of an adapter's Swing controls (editors, lists): a logical font at the screen
 * resolution, taken from the font cache of the adapter's group.
 */
public class FontAdapter {
  private BaseComponentAdapter adapter;

  public FontAdapter(BaseComponentAdapter adapter) {
    this.adapter = adapter;
  }

  /** The AWT font for the logical font: its face, style and height in pixels on the screen. */
  public Font getFont(Font2 font) {
    int size = BaseComponentAdapter.round(font.m_nHeight * PlatformSupport.getScreenResolution(adapter.getContainer()), 1440);
    return FontCache.forContext(adapter.getGroup()).getCachedFont(font.getName(), Math.max(1, size), font.m_bBold,
        font.m_bItalic).font;
  }

  /** Lets go of the adapter; the fonts stay in the group's cache. */
  public void destroy() {
    adapter = null;
  }
}
