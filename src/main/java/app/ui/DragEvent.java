package app.ui;

import java.awt.event.MouseEvent;

/**
 * A drag-and-drop event inside the program: what is dragged, the target it is over, the position
 * in the target's coordinates and the mouse event that caused it. A target can reject the drop.
 */
public class DragEvent {
  /**
   * DragSupport sends ENTER before the first event on a target, and EXIT before the next target's
   * ENTER.
   */
  public static final int DROP = 1;
  public static final int OVER = 2;
  public static final int ENTER = 3;
  public static final int EXIT = 4;

  private final int id;
  private final Object source;
  private final DragDropSource target;
  private final MouseEvent cause;
  private final int x;
  /**
   * x and y are relative to the target's getLocationOnScreen.
   */
  private final int y;
  /**
   * A new event is made for each send, so a reject affects only that one event.
   */
  private boolean rejected;

  public DragEvent(int id, Object source, DragDropSource target, MouseEvent cause, int x, int y) {
    this.id = id;
    this.source = source;
    this.target = target;
    this.cause = cause;
    this.x = x;
    this.y = y;
  }

  /** DROP, OVER, ENTER or EXIT. */
  public int getID() {
    return id;
  }

  /** What is dragged: the mouse tool that started the drag. */
  public Object getSource() {
    return source;
  }

  public DragDropSource getTarget() {
    return target;
  }

  public MouseEvent getCause() {
    return cause;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  /** Tells the drag that the target does not take it here. */
  public void reject() {
    rejected = true;
  }

  public boolean isRejected() {
    return rejected;
  }
}
