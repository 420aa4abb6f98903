package app.ui;

import java.util.EventObject;

/**
 * A user-interface action: its source and an action code. The adapter may replace the source
 * with the object its listeners know before it dispatches the event.
 */
public class UiEvent extends EventObject {
    private final int m_nAction;
    /** Where the event happened, in the coordinates of the view that fires it. */
    public int m_x, m_y;
    /** The selection's rectangle, in the same coordinates. */
    public app.geometry.ImageObserver m_rcSelection = new app.geometry.ImageObserver();
    /** How many nested views the event has passed on its way out. */
    public int m_nRecursion;

    public UiEvent(Object source, int action) {
        super(source);
        // The action code is fixed when the event is made and cannot change afterwards.
        m_nAction = action;
    }

    public int getAction() {
        return m_nAction;
    }

    public void setSource(Object source) {
        // Replaces the source EventObject keeps, so listeners see an object they know.
        this.source = source;
    }
}
