/*
 * Broadcasts value changes: changed stores the new value, then fires one event that is built once
 * and reused, and that event's notify passes itself and the stored value to the listener's
 * onChanged.
 */
package app.codec;

import com.mirafen.CellException;

import java.util.EventListener;
import java.util.EventObject;

public class ChangeNotifier extends ListenerCollection
{
    public void changed(Object new_val) throws CellException
    {
        // The value is stored before firing because the shared event reads this field when it
        // notifies, not when it was created.
        this.notify = new_val;
        this.notifyAll(this.event);
    }

    public void notifyListener(EventListener el, EventObject eo)
    {
        ((ChangeListener2.Event) eo).notify((ChangeListener2) el);
    }

    public ChangeNotifier(Object generator)
    {
        super();
        this.event = new ChangeListener2.Event(generator)
        {
            public void notify(ChangeListener2 listener)
            {
                listener.onChanged(this, ChangeNotifier.this.notify);
            }
        };
    }
    private Object notify;
    private final ChangeListener2.Event event;
}
