package app.ui;

/**
 * The fonts of an adapter's Swing controls (editors, lists); the AWT fonts themselves come from the
 * font cache of the adapter's group.
 */
public class FontAdapter {
  /**
   * Not final: destroy sets it to null so this object no longer holds the adapter.
   */
  private BaseComponentAdapter adapter;

  public FontAdapter(BaseComponentAdapter adapter) {
    this.adapter = adapter;
  }

  /** Lets go of the adapter; the fonts stay in the group's cache. */
  public void destroy() {
    adapter = null;
  }
}
