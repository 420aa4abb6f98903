package app.ui;

/**
 * A component that says whether the view's listeners should get its mouse events.
 */
public interface MouseEventAware {
    boolean wantsMouseEvents();
}
