package app.ui;

import java.util.HashMap;

import javax.swing.border.Border;
import javax.swing.border.LineBorder;

/**
 * The borders of an adapter's Swing controls, one line border per colour of the adapter's
 * palette, made on first use.
 */
public class BorderAdapter {
  private BaseComponentAdapter adapter;
  private final HashMap borders = new HashMap();

  public BorderAdapter(BaseComponentAdapter adapter) {
    this.adapter = adapter;
  }

  /** A one-pixel line border in the colour (a palette index or a direct colour). */
  public Border getBorder(int color) {
    Integer key = Integer.valueOf(color);
    Border b = (Border) borders.get(key);
    if (b == null) {
      b = new LineBorder(adapter.getColor(color));
      borders.put(key, b);
    }
    return b;
  }

  /** Drops the borders, for example when the palette changes, and lets go of the adapter. */
  public void destroy() {
    borders.clear();
    adapter = null;
  }
}
