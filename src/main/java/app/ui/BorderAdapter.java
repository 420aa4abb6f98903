package app.ui;

/**
 * The borders of an adapter's Swing controls.
 */
public class BorderAdapter {
  private BaseComponentAdapter adapter;

  public BorderAdapter(BaseComponentAdapter adapter) {
    this.adapter = adapter;
  }

  /** Lets go of the adapter. */
  public void destroy() {
    // After this the object no longer keeps the adapter reachable.
    adapter = null;
  }
}
