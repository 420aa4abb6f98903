package app.ui;

import java.util.EventObject;

/**
 * A user-interface action: its source and an action code. The adapter may replace the source
 * with the object its listeners know before it dispatches the event.
 */
public class UiEvent extends EventObject {
    private final int m_nAction;

    public UiEvent(Object source, int action) {
        super(source);
        m_nAction = action;
    }

    public int getAction() {
        return m_nAction;
    }

    public void setSource(Object source) {
        this.source = source;
    }
}
