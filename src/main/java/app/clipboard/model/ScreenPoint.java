package app.clipboard.model;

/**
 * A point on the view, in view coordinates; a mouse tool is one, at the pointer's position.
 */
public interface ScreenPoint {
    /**
     * For a mouse tool this is the adapter's pointer position, read on every call.
     */
    int getX();

    int getY();
}
