package app.ui;

/**
 * A scroll bar a view creates through its adapter and is told about when the user moves it.
 */
public interface Scrollbar extends UiComponent {
    int getValue();

    int getMinimum();

    int getMaximum();

    int getVisibleAmount();

    /**
     * Sets the position, the visible extent and the range in one call.
     */
    void setValues(int value, int extent, int minimum, int maximum);

    boolean isFocus();

    void destroy();
}
