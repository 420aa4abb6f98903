package ui;

import app.ui.DragEvent;
import app.ui.EventTarget;

import java.awt.Cursor;
import java.util.ArrayList;

/**
 * The drag-and-drop listeners of a component; each event goes to all of them in the order they
 * were added.
 */
public class DragDropDispatcher {
  private final ArrayList listeners = new ArrayList();

  public synchronized void add(EventTarget listener) {
    // Null and listeners already present are ignored, so no listener gets an event twice.
    if (listener != null && !listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public synchronized void remove(EventTarget listener) {
    listeners.remove(listener);
  }

  /** Hands the event to every listener; the cursor is the last one a listener gave, or null. */
  public Cursor fireEvent(DragEvent event) {
    Object[] targets;
    synchronized (this) {
      // A copy is taken under the lock. Listeners run without the lock, and adding or removing one
      // during an event does not change this round.
      targets = listeners.toArray();
    }
    Cursor cursor = null;
    for (int i = 0; i < targets.length; i++) {
      EventTarget t = (EventTarget) targets[i];
      Cursor c;
      switch (event.getID()) {
      case DragEvent.DROP:
        c = t.drop(event);
        break;
      case DragEvent.ENTER:
        c = t.dragEnter(event);
        break;
      case DragEvent.EXIT:
        c = t.dragExit(event);
        break;
      // Any other event ID is handled as a drag over.
      default:
        c = t.dragOver(event);
        break;
      }
      // A null keeps the earlier cursor, so the last listener to give a cursor wins.
      if (c != null) {
        cursor = c;
      }
    }
    return cursor;
  }
}
