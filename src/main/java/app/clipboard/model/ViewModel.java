package app.clipboard.model;

import app.codec.DstCopyable;
import app.geometry.Palette;

/**
 * The side of a view that what is shown in it (overlays, shapes, controls) talks to.
 */
public interface ViewModel extends DstCopyable {
    /**
     * The adapter that hands this view its input events.
     */
    ViewAdapter getAdapter();

    Palette getPalette();

    /** Schedules a GUI update of the view. */
    void updateGUILater();
}
