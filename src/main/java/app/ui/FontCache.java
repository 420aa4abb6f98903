package app.ui;

import app.codec.ContextLocal;
import app.codec.LocaleContext;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.geom.Point2D;

/**
 * Cache of fonts and their metrics for one context, most recently used first.
 */

public class FontCache implements Runnable {

  /**
   * Instances come only from forContext, one per LocaleContext.
   */
  private FontCache() {
    super();
  }

  /**
   * Ordered by recency, index 0 most recent; only the first cacheSize slots are filled, at most
   * 16.
   */
  FontCacheEntry fontCache[] = new FontCacheEntry[16];

  private int lastIndex = -1;

  private int cacheSize = 0;

  Point2D.Double point = new Point2D.Double();

  /**
   * Each LocaleContext gets its own cache, created on its first lookup.
   */
  private static ContextLocal contextLocal = new ContextLocal() {
    @Override
    protected java.lang.Object initialValue(LocaleContext inContext) {
      return new FontCache();
    }
  };

  static FontCache forContext(LocaleContext context) {
    return (FontCache) contextLocal.get(context);
  }

  /**
   * <pre>
   * !describe Get
   * !ret Cached font !link FontCacheEntry.
   * !arg name Name of the typeface
   * !arg size pixel size
   * !arg bold Bolding desired
   * !arg italic Italics desired
   * </pre>
   */
  public FontCacheEntry getCachedFont(String name, int size, boolean bold, boolean italic) {

    /**
     * search for a cached entry with the same face, size and style
     */
    int instanceNum = 0;
    for (int x = 0; x < cacheSize; x++) {
      FontCacheEntry cacheEntry = fontCache[x];
      // A hit needs all four fields equal; the name is compared with equals, so it must not be
      // null once the cache has entries.
      if (size == cacheEntry.size && bold == cacheEntry.bold && italic == cacheEntry.italic
          && name.equals(cacheEntry.name)) {

        /**
         * move up in list
         */
        int i = x;
        // Shifts slots 0..x-1 down one, overwriting slot x, which cacheEntry still holds. For a
        // hit at x = 3: 2→3, 1→2, 0→1, then the entry goes to 0.
        while (i-- > 0) {
          fontCache[i + 1] = fontCache[i];
        }

        instanceNum = 0;

        /**
         * the first instance in fontCache is ALWAYS the most recently used
         */
        fontCache[instanceNum] = cacheEntry;
        return cacheEntry;
      }
    }

    /**
     * no match: use a new entry while there is room, else reuse the least recently used one
     */
    FontCacheEntry fontEntry;

    if (cacheSize < fontCache.length) {
      fontEntry = new FontCacheEntry();
      instanceNum = cacheSize++;
    } else {
      // With 16 entries the least recently used entry object is reused in place, so a caller still
      // holding it sees the new font.
      instanceNum = cacheSize - 1;
      fontEntry = fontCache[instanceNum];
    }

    int i = instanceNum;
    // Same shift, freeing slot 0.
    while (i-- > 0) {
      fontCache[i + 1] = fontCache[i];
    }

    /**
     * the first instance in fontCache is ALWAYS the most recently used
     */

    instanceNum = 0;
    fontCache[instanceNum] = fontEntry;

    fontEntry.name = name;
    fontEntry.size = size;
    fontEntry.bold = bold;
    fontEntry.italic = italic;

    /**
     * attempt to get a font
     */
    int faceStyle = 0;

    /**
     * bold requested?
     */
    if (bold) {
      // With neither flag set the style stays 0, Font.PLAIN.
      faceStyle |= Font.BOLD;
    }

    /**
     * italic requested?
     */
    if (italic) {
      faceStyle |= Font.ITALIC;
    }

    Font javaFont = fontEntry.font = new Font(name, faceStyle, size);

    /**
     * get the font metrics
     */
    fontEntry.metrics = Toolkit.getDefaultToolkit().getFontMetrics(javaFont);

    return fontEntry;
  }

  /**
   * <pre>
   * !describe Run method (not used)
   * </pre>
   */
  @Override
  public void run() {

  }
}
