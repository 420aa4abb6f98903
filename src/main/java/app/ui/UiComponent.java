package app.ui;

import app.geometry.MutableBounds;

/**
 * A part of a view's user interface that can hold the focus and be placed: a view, a panel or an
 * editing control.
 */
public interface UiComponent {
    void requestFocus();

    boolean isFocus();

    void destroy();

    /**
     * Fills the given bounds with the component's place rather than returning a new rectangle.
     */
    void getBounds(MutableBounds bounds);

    /** Places the component at x,y,width,height, showing only the part inside the clip rectangle. */
    void setBoundsWithClip(int x, int y, int width, int height, int clipX, int clipY, int clipWidth,
            int clipHeight);

    /** Data the owning view attached to the component. */
    Object getViewData();

    void setViewData(Object data);
}
