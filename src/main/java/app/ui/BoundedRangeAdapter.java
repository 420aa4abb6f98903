package app.ui;

import javax.swing.BoundedRangeModel;

/**
 * Connects a range model (for example a scroll position) to the platform control showing it.
 */
public interface BoundedRangeAdapter {
    /**
     * The Swing model the control reads; changed() reports changes made to it.
     */
    BoundedRangeModel getModel();

    /** Tells the control that the model changed. */
    void changed();
}
