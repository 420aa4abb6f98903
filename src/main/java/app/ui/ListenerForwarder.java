/*
 * Registers itself on a component as key, focus, component, mouse, mouse-motion, mouse-wheel, text
 * and drag-drop listener, and hands the events it receives to a BaseComponentAdapter. addListeners
 * and removeListeners follow the same rules, so a remove undoes a matching add. A JScrollPane is
 * replaced by its viewport view. Mouse listeners are skipped for components that decline mouse
 * events. Text and drag-drop listeners are used only for components of those types. setAdapter
 * must be called before events arrive, because each handler calls the adapter directly.
 */
package app.ui;

import app.ui.MouseEventAware;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.TextComponent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.lang.reflect.Method;

import javax.swing.JScrollPane;

/**
 * Forwards system listener events to a BaseComponentAdapter.  It supports most
 * normal Component listener events.
 */
public class ListenerForwarder implements
	KeyListener, MouseListener, MouseMotionListener, MouseWheelListener, AdjustmentListener,
	FocusListener, TextListener, ComponentListener, EventTarget {
	
	BaseComponentAdapter adapter;

	public void setAdapter(BaseComponentAdapter baseComponentAdapter) {
		adapter = baseComponentAdapter;
	}

	/**
	 * Listeners go on the component shown inside a scroll pane rather than on the pane itself. Any
	 * other object is cast, so it must be a Component.
	 */
	private Component toComponent(Object obj) {
		if (obj instanceof JScrollPane)
			return ((JScrollPane) obj).getViewport().getView();
		return (Component) obj;
	}

	public void removeListeners(Component component) {
		Component c = toComponent(component);
		c.removeComponentListener(this);
		c.removeKeyListener(this);
		c.removeFocusListener(this);
		if (acceptsMouseEvents(c)) {
			c.removeMouseListener(this);
			c.removeMouseMotionListener(this);
		}
		if (c instanceof TextComponent)
			((TextComponent) c).removeTextListener(this);
		if (c instanceof DragDropSource)
			((DragDropSource) c).removeDragDropListener(this);
		if (acceptsMouseEvents(c))
			try {
				// The MouseWheelListener class is looked up once and cached. The method is then
				// found and called through reflection. Any exception is swallowed, so a failure
				// here leaves the listeners already removed as they are.
				Class paramType = mouseWheelListenerClass;
				if (paramType == null)
					mouseWheelListenerClass = paramType = (new MouseWheelListener[0]).getClass().getComponentType();
				Method m = c.getClass().getMethod("removeMouseWheelListener", new Class[] { paramType });
				m.invoke(c, new Object[] { this });
			} catch (Exception e) {
			}
	}

	/**
	 * Shared by all instances and filled on first use by either addListeners or removeListeners.
	 */
	static Class mouseWheelListenerClass;

	protected boolean acceptsMouseEvents(Object obj) {
		Component c = toComponent(obj);
		// Components that do not implement MouseEventAware always accept mouse events; the others
		// decide through wantsMouseEvents.
		return !(c instanceof MouseEventAware) || ((MouseEventAware) c).wantsMouseEvents();
	}

	/**
	 * Call this once per component: AWT keeps duplicate registrations, so a second call would
	 * deliver each event to the adapter twice.
	 */
	public void addListeners(Component component) {
		Component c = toComponent(component);
		c.addComponentListener(this);
		c.addKeyListener(this);
		c.addFocusListener(this);
		if (acceptsMouseEvents(c)) {
			c.addMouseListener(this);
			c.addMouseMotionListener(this);
		}
		if (c instanceof TextComponent)
			((TextComponent) c).addTextListener(this);
		if (c instanceof DragDropSource)
			((DragDropSource) c).addDragDropListener(this);
		if (acceptsMouseEvents(c))
			try {
				Class paramType = mouseWheelListenerClass;
				if (paramType == null)
					mouseWheelListenerClass = paramType = 
						(new MouseWheelListener[0]).getClass().getComponentType();
				Method m = c.getClass().getMethod("addMouseWheelListener", new Class[] { paramType });
				m.invoke(c, new Object[] { this });
			} catch (Exception ex) {
			}
	}

	public void mouseWheelMoved(MouseWheelEvent e) {
		// Block scrolls are dropped. The sign is flipped: three units toward the user gives
		// getUnitsToScroll of 3, and the adapter receives -3.
		if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL)
			adapter.mouseWheelMoved(-e.getUnitsToScroll());
	}

	public void keyPressed(KeyEvent e) {
		adapter.keyPressed(e);
	}

	public void keyReleased(KeyEvent e) {
		adapter.keyReleased(e);
	}

	public void keyTyped(KeyEvent e) {
		adapter.keyTyped(e);
	}

	public void mousePressed(MouseEvent e) {
		adapter.mousePressed(e);
	}

	public void mouseDragged(MouseEvent e) {
		adapter.mouseDragged(e);
	}

	public void mouseMoved(MouseEvent e) {
		adapter.mouseMoved(e);
	}

	public void mouseReleased(MouseEvent e) {
		adapter.mouseReleased(e);
	}

	public void mouseClicked(MouseEvent e) {
		adapter.mouseClicked(e);
	}

	public void mouseEntered(MouseEvent e) {
		adapter.mouseEntered(e);
	}

	public void mouseExited(MouseEvent e) {
		adapter.mouseExited(e);
	}

	public void adjustmentValueChanged(AdjustmentEvent e) {
		adapter.adjustmentValueChanged(e);
	}

	public void focusGained(FocusEvent e) {
		adapter.focusGained(e);
	}

	public void focusLost(FocusEvent e) {
		adapter.focusLost(e);
	}

	public void textValueChanged(TextEvent e) {
		adapter.textValueChanged(e);
	}

	/**
	 * The drag handlers return the cursor the adapter chooses, passing it back to the drag-drop
	 * source.
	 */
	public Cursor dragOver(DragEvent e) {
		return adapter.dragOver(e);
	}

	public Cursor drop(DragEvent e) {
		return adapter.drop(e);
	}

	public Cursor dragEnter(DragEvent e) {
		return adapter.dragEnter(e);
	}

	public Cursor dragExit(DragEvent e) {
		return adapter.dragExit(e);
	}

	public void componentResized(ComponentEvent e) {
		adapter.componentResized(e);
	}

	public void componentMoved(ComponentEvent e) {
		adapter.componentMoved(e);
	}

	public void componentShown(ComponentEvent e) {
		adapter.componentShown(e);
	}

	public void componentHidden(ComponentEvent e) {
		adapter.componentHidden(e);
	}
}
