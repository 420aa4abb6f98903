package app.ui;

import java.awt.Cursor;
import java.awt.Point;

/**
 * Something that things can be dragged over and dropped on inside the program: it passes the
 * drag events to its listeners.
 */
public interface DragDropSource {
  /**
   * Listeners get the events that processDragDropEvent hands on.
   */
  void addDragDropListener(EventTarget listener);

  void removeDragDropListener(EventTarget listener);

  /** Hands the event to the listeners; returns the cursor to show, or null for no change. */
  Cursor processDragDropEvent(DragEvent event);

  /** Where the target's coordinates start on the screen. */
  Point getLocationOnScreen();
}
