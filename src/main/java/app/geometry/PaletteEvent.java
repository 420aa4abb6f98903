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

    /** The first slot that changed: 0 when all of them may have changed. */
    public int getStartIndex() {
        return m_nIndex < 0 ? 0 : m_nIndex;
    }

    /** The last slot that changed: the last slot of the palette when all of them may have changed. */
    public int getEndIndex() {
        // For -1 this gives 85, so a loop from getStartIndex to getEndIndex inclusive covers all
        // 86 slots.
        return m_nIndex < 0 ? Palette.getNumColors() - 1 : m_nIndex;
    }
}
