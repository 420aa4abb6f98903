package app.scroll;

/**
 * The platform side of a scroll model: the control's model that reads through to it.
 */
public interface ScrollModelProvider {
    /**
     * The model whose changes changed() reports.
     */
    ScrollModel getModel();

    /** Tells the control that the scroll model changed. */
    void changed();
}
