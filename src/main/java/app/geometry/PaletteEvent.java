package app.geometry;

import java.util.EventObject;

/**
 * A palette change: the slot changed, or -1 when all of them may have changed.
 */
public class PaletteEvent extends EventObject {
    private final int m_nIndex;

    public PaletteEvent(Palette source, int index) {
        super(source);
        m_nIndex = index;
    }

    public Palette getPalette() {
        return (Palette) getSource();
    }

    public int getIndex() {
        return m_nIndex;
    }
}
