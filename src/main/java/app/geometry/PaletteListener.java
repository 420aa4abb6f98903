package app.geometry;

/**
 * Told when a palette colour changes.
 */
public interface PaletteListener {
    /**
     * Called after the change is stored, so the palette already returns the new colours.
     */
    void modified(PaletteEvent e);
}
