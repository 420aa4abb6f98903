package app.scroll;

/**
 * The range a scroll bar shows, kept apart from the platform control: a value with an extent
 * (the size of the knob) between a minimum and a maximum.
 */
public interface ScrollModel {
    int getValue();

    int getExtent();

    int getMinimum();

    int getMaximum();

    void setValue(int value);

    void setExtent(int extent);

    void setMinimum(int minimum);

    void setMaximum(int maximum);

    /** Set while the user drags the knob; the value settles when it is cleared. */
    void setValueIsAdjusting(boolean adjusting);

    boolean getValueIsAdjusting();

    /**
     * Sets all four bounds and the adjusting flag in one call, not through the separate setters.
     */
    void setRangeProperties(int value, int extent, int minimum, int maximum, boolean adjusting);

    /** The platform side that shows this model and is told of its changes. */
    ScrollModelProvider getAdapter();
}
