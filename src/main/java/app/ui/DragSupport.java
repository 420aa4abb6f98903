package app.ui;

import app.clipboard.model.MouseTool;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Drag and drop inside the program. While the button that started a drag stays down, the
 * component under the pointer that is a DragDropSource is sent enter, over and exit events; the
 * release drops on it and ends the drag. Over the view the drag started from, the default target
 * (when there is one) takes the events instead of the view's own component.
 */
public final class DragSupport implements AWTEventListener {
  /**
   * At most one drag runs at a time; it is read and replaced under the class lock.
   */
  private static DragSupport s_current;

  private final MouseTool provider;
  private final Cursor cursor;
  private final DragDropSource defaultTarget;
  /** The component the drag started in, or null when its adapter has none. */
  private final Component sourceComponent;
  private DragDropSource target;
  /** The component whose cursor the drag changed, and its cursor before. */
  private Component cursorComponent;
  private Cursor savedCursor;

  private DragSupport(MouseTool provider, Cursor cursor, DragDropSource defaultTarget) {
    this.provider = provider;
    this.cursor = cursor;
    this.defaultTarget = defaultTarget;
    // With no component, the default target is never used, since the parent walk never meets null.
    this.sourceComponent = provider.getAdapter() instanceof BaseComponentAdapter
        ? ((BaseComponentAdapter) provider.getAdapter()).getContainer() : null;
  }

  /**
   * Starts a drag of what the tool provides, showing cursor until a target gives another; cause
   * is the mouse event the drag started with (it may be null). A drag still running is ended
   * first, without a drop.
   */
  public static void beginDrag(MouseTool provider, Cursor cursor, DragDropSource defaultTarget, MouseEvent cause) {
    synchronized (DragSupport.class) {
      // finish takes the same lock again, which Java allows. It sends no EXIT or DROP to the old
      // target.
      if (s_current != null) {
        s_current.finish();
      }
      s_current = new DragSupport(provider, cursor, defaultTarget);
    }
    Toolkit.getDefaultToolkit().addAWTEventListener(s_current,
        AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    if (cause != null) {
      // The first OVER is sent at once, so the target and cursor are set before the pointer moves.
      s_current.track(cause, DragEvent.OVER);
    }
  }

  public void eventDispatched(AWTEvent event) {
    // Pressed, clicked, entered and exited events also arrive through the mask and are ignored.
    if (!(event instanceof MouseEvent)) {
      return;
    }
    MouseEvent me = (MouseEvent) event;
    switch (me.getID()) {
    case MouseEvent.MOUSE_DRAGGED:
    case MouseEvent.MOUSE_MOVED:
      track(me, DragEvent.OVER);
      break;
    case MouseEvent.MOUSE_RELEASED:
      // DROP goes to the target under the release point before finish puts the cursor back. No
      // EXIT follows a drop.
      track(me, DragEvent.DROP);
      finish();
      break;
    default:
      break;
    }
  }

  /** Sends the event of kind id (OVER or DROP) to the target under the pointer. */
  private void track(MouseEvent me, int id) {
    Point screen = new Point(me.getXOnScreen(), me.getYOnScreen());
    Component under = componentAt(screen);
    DragDropSource next = targetOf(under);
    // Targets are compared by identity. EXIT to the old target always comes before ENTER to the
    // new one.
    if (next != target) {
      if (target != null) {
        send(target, DragEvent.EXIT, me, screen);
      }
      target = next;
      if (target != null) {
        send(target, DragEvent.ENTER, me, screen);
      }
    }
    // Without a target, or when the target returns null, the drag's own cursor is shown.
    Cursor shown = target != null ? send(target, id, me, screen) : null;
    showCursor(under, shown != null ? shown : cursor);
  }

  private Cursor send(DragDropSource to, int id, MouseEvent me, Point screen) {
    Point origin = to.getLocationOnScreen();
    // Pointer at 500,300 on screen over a target at 100,50 gives 400,250.
    DragEvent e = new DragEvent(id, provider, to, me, screen.x - origin.x, screen.y - origin.y);
    return to.processDragDropEvent(e);
  }

  /** The drop target for the component: its nearest DragDropSource, or the default target over the source view. */
  private DragDropSource targetOf(Component c) {
    // The source view is checked before the DragDropSource test at each level, but a
    // DragDropSource nested inside it is met first and still wins.
    for (; c != null; c = c.getParent()) {
      if (c == sourceComponent && defaultTarget != null) {
        return defaultTarget;
      }
      if (c instanceof DragDropSource) {
        return (DragDropSource) c;
      }
    }
    return null;
  }

  /** The deepest showing component at the screen point, or null. */
  private static Component componentAt(Point screen) {
    Window[] windows = Window.getWindows();
    // The first showing window whose bounds hold the point is taken, scanning from the end of the
    // list.
    for (int i = windows.length; i-- > 0;) {
      Window w = windows[i];
      if (w.isShowing() && w.getBounds().contains(screen)) {
        Point p = w.getLocationOnScreen();
        // getDeepestComponentAt expects coordinates relative to the window.
        return SwingUtilities.getDeepestComponentAt(w, screen.x - p.x, screen.y - p.y);
      }
    }
    return null;
  }

  private void showCursor(Component c, Cursor shown) {
    if (c != cursorComponent) {
      // The previous component gets its own cursor back before another one is changed.
      restoreCursor();
      if (c != null) {
        cursorComponent = c;
        // A cursor that was only inherited is saved as null; setting null later makes the
        // component inherit again.
        savedCursor = c.isCursorSet() ? c.getCursor() : null;
      }
    }
    // When the pointer is over no component, the cursor is only restored.
    if (cursorComponent != null && shown != null) {
      cursorComponent.setCursor(shown);
    }
  }

  private void restoreCursor() {
    if (cursorComponent != null) {
      cursorComponent.setCursor(savedCursor);
      cursorComponent = null;
      savedCursor = null;
    }
  }

  /** Ends the drag: stops listening, puts the cursor back and tells the tool's controller. */
  private void finish() {
    // The listener goes first, so no more events reach this drag while it ends.
    Toolkit.getDefaultToolkit().removeAWTEventListener(this);
    restoreCursor();
    synchronized (DragSupport.class) {
      // Clears only its own registration, so a drag that has already replaced this one stays
      // current.
      if (s_current == this) {
        s_current = null;
      }
    }
    // Called however the drag ends, including when a new drag replaces it.
    provider.getController().endDrag();
  }
}
