package app.ui;

import java.awt.Cursor;

/**
 * Listens for the drag-and-drop events over a component; each answer is the cursor to show, or
 * null for no change.
 */
public interface EventTarget {
  Cursor dragEnter(DragEvent e);

  Cursor dragOver(DragEvent e);

  Cursor dragExit(DragEvent e);

  Cursor drop(DragEvent e);
}
