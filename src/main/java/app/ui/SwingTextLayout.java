package app.ui;

import app.geometry.TextLayout;

/**
 * The text layout of a Swing adapter: text is laid out with the fonts of the adapter's group at
 * the adapter's screen resolution.
 */
public class SwingTextLayout implements TextLayout {
  private final BaseComponentAdapter adapter;

  public SwingTextLayout(BaseComponentAdapter adapter) {
    // Kept to reach the fonts of the adapter's group and its screen resolution.
    this.adapter = adapter;
  }
}
