package app.clipboard.model;

import action.EditAction;

import app.codec.CopyContext;
import app.codec.SharedCopyable;
import app.ui.MouseEventAware;
import app.ui.UiComponent;

import java.util.Vector;

import ui.PanelControl;

/**
 * The controller of a view: a set of mouse tools, of which the one under the pointer (or the one
 * forced by an override, a drop or a drag) gets the mouse, and the undo support edits go to.
 * <p>
 * The adapter hands the mouse events to the current tool itself and then tells the controller
 * (mouseDown, mouseUp, ...); keys, focus, the wheel and text changes go to the controller only.
 * The controllers of the view's overlays, which are drawn on top of it, get the first chance at
 * the pointer and at each event; a controller for a particular view handles what they leave.
 */
public abstract class ViewController extends SharedCopyable {
    protected BaseView2 view;
    /** The set this one is nested in, or null. */
    protected final ViewController parent;

    /**
     * The tool that has the mouse now. Change it only through setMouser, so the old and new tools
     * get their focus calls.
     */
    private transient MouseTool mouser;
    /**
     * Set by overrideMouser or beginForcedMouser. While it is set, checkMouser picks no other
     * tool.
     */
    private transient MouseTool forcedMouser;
    /** The forced tool that a drop target tool replaced while it handles a drag event. */
    private transient MouseTool savedForcedMouser;
    /** The override of the press under way (overrideMouser), lifted when the button is up. */
    private transient MouseTool pressMouser;
    /**
     * Set by beginDrag and cleared by endDrag. It outranks every tool but a forced one.
     */
    private transient MouseTool dragMouser;
    private transient Object dragSource;
    /** The tool in effect where no other tool is hit: the default cursor and no actions. */
    private final transient MouseTool defaultMouser = new DefaultMouser(this);
    /**
     * Shared by reference with any copy made by the copy constructor, so edits from a copy go to
     * the same undo support.
     */
    private UndoableEditSupport undoAdapter;
    /** The controls that get the edit actions asked for with the mouse. */
    private transient Vector controls;

    public ViewController(BaseView2 view) {
        this(null, view);
    }

    public ViewController(ViewController parent, BaseView2 view) {
        this.parent = parent;
        this.view = view;
    }

    /**
     * The tools, the drag state and the controls are transient and are not carried over. The copy
     * starts with no tool picked, so its own default tool is in effect.
     */
    protected ViewController(ViewController o, CopyContext cx) {
        super(o, cx);
        parent = o.parent;
        view = o.view;
        undoAdapter = o.undoAdapter;
    }

    public BaseView2 getView() {
        return view;
    }

    public ViewAdapter getAdapter() {
        return view.getAdapter();
    }

    public boolean isControlDown() {
        return getAdapter().isControlDown();
    }

    public boolean isAltDown() {
        return getAdapter().isAltDown();
    }

    /** The tool that gets the mouse now; the default tool when no other one is picked. */
    public MouseTool getMouser() {
        // Callers never see null, even before the first checkMouser.
        return mouser != null ? mouser : defaultMouser;
    }

    /** True when no tool but the default one has the mouse, so nothing takes a drop. */
    public boolean isDefaultMouser() {
        // This is an identity test. hoverMouser is a separate DefaultMouser, so it does not count
        // as the default tool.
        return getMouser() == defaultMouser;
    }

    public UndoableEditSupport getUndoAdapter() {
        return undoAdapter;
    }

    public void setUndoAdapter(UndoableEditSupport undoAdapter) {
        this.undoAdapter = undoAdapter;
    }

    /** Whether an edit made with the mouse should be handed to the undo adapter. */
    public boolean wantsUndoableEdit() {
        // With no undo support, or none that wants edits, this is false, so a caller can skip
        // saving state it would throw away.
        return getUndoAdapter() != null && getUndoAdapter().wantsUndoableEdit();
    }

    public void fireUndoableEdit(SavedState edit) {
        // Without undo support the edit is dropped without a word.
        if (getUndoAdapter() != null) {
            getUndoAdapter().fireUndoableEdit(edit);
        }
    }

    /** Registers a control for the edit actions asked for with the mouse over the view. */
    public void addControl(PanelControl control) {
        if (controls == null) {
            controls = new Vector();
        }
        controls.addElement(control);
    }

    /** Hands the action to each control, in the order they were added. */
    public void fireEditAction(EditAction action) {
        // A null list means no control was added, so nothing runs. The size is read on each pass.
        for (int i = 0; controls != null && i < controls.size(); i++) {
            ((PanelControl) controls.elementAt(i)).actionPerformed(action);
        }
    }

    /**
     * Finds the tool under the pointer and puts it in match[0]; returns false when none is hit.
     * The tools of the overlays are asked first, topmost first; tool sets add their own tools
     * after calling this.
     */
    protected boolean selectTool(MouseTool[] match) {
        // Overlays are visited in the order overlayIter gives, and the first that returns true
        // wins.
        for (int i = view.overlayIter(); i >= 0; i = view.overlayIter(i)) {
            ViewController c = overlayController(i);
            // The button state chooses the picker. A press asks each overlay's controller for
            // pickDownMouser, and a move with no button down asks for pickHoverMouser.
            if (pickFromController(getAdapter().isMouseDown() ? downPicker : hoverPicker, c, match)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the drop target tool under the pointer for the drag going on (the drag source) and
     * puts it in match[0]; false when none takes it. The overlays' controllers are asked first,
     * topmost first; tool sets with drop targets add their own after calling this.
     */
    protected boolean findAuxHandler(MouseTool[] match) {
        for (int i = view.overlayIter(); i >= 0; i = view.overlayIter(i)) {
            ViewController c = overlayController(i);
            if (c != null && c.findAuxHandler(match)) {
                return true;
            }
        }
        return false;
    }

    /** Asks a controller for its tool under the pointer: for a press, or for a hover. */
    public abstract static class DelegateMouserPicker {
        public abstract boolean pick(ViewController controller, MouseTool[] match);
    }

    /**
     * Each picker calls back into the overlay's controller, so a subclass that overrides
     * pickDownMouser or pickHoverMouser decides what that controller takes.
     */
    protected final transient DelegateMouserPicker downPicker = new DelegateMouserPicker() {
        public boolean pick(ViewController controller, MouseTool[] match) {
            return controller.pickDownMouser(match);
        }
    };

    protected final transient DelegateMouserPicker hoverPicker = new DelegateMouserPicker() {
        public boolean pick(ViewController controller, MouseTool[] match) {
            return controller.pickHoverMouser(match);
        }
    };

    /** The tool of a hover over something that only a press takes: it takes nothing itself. */
    protected final transient MouseTool hoverMouser = new DefaultMouser(this);

    /** The tool for a press at the pointer (selectTool's). */
    protected boolean pickDownMouser(MouseTool[] match) {
        return selectTool(match);
    }

    /** The tool for the pointer moved with no button down (selectTool's). */
    protected boolean pickHoverMouser(MouseTool[] match) {
        return selectTool(match);
    }

    /** The tool that the picker finds in the controller, if there is one. */
    protected boolean pickFromController(DelegateMouserPicker picker, ViewController controller, MouseTool[] match) {
        return controller != null && picker.pick(controller, match);
    }

    /** Makes the tool take every mouse event until the override is lifted with null or the button is released. */
    public void overrideMouser(MouseTool tool) {
        // forcedMouser and pressMouser are set to the same tool, and checkMouser relies on that to
        // lift the override on release. With null both are cleared, but the current tool stays
        // until the next checkMouser.
        forcedMouser = pressMouser = tool;
        if (tool != null) {
            setMouser(tool);
        }
    }

    /**
     * Makes the tool take the mouse while the adapter handles one drag-and-drop event over the
     * view; endForcedMouser gives the mouse back.
     */
    public void beginForcedMouser(MouseTool tool) {
        // Only one level is saved, so the forced tool from before is restored by endForcedMouser.
        savedForcedMouser = forcedMouser;
        forcedMouser = tool;
        // The tool takes the mouse at once, not on the next check.
        setMouser(tool);
    }

    /** Ends beginForcedMouser; the tool is picked again on the next check. */
    public void endForcedMouser() {
        // The tool picked by beginForcedMouser stays current until checkMouser picks again.
        forcedMouser = savedForcedMouser;
        savedForcedMouser = null;
    }

    public void beginDrag(MouseTool tool) {
        dragMouser = tool;
        setMouser(tool);
        // The controller takes the tool before the adapter starts the drag, so events from the
        // drag already reach this tool.
        getAdapter().beginDrag(tool);
    }

    public void endDrag() {
        dragMouser = null;
    }

    public Object getDragSource() {
        return dragSource;
    }

    public void setDragSource(Object source) {
        dragSource = source;
    }

    /** Picks the tool again with the adapter's button state; see checkMouser(boolean). */
    public void checkMouser() {
        checkMouser(getAdapter().isMouseDown());
    }

    /**
     * Picks the tool for the pointer's position again. An override, a drop target or a drag keeps
     * its tool, and so does the current tool while the button is down (down is the button state
     * before the event being handled). The adapter shows the cursor of the picked tool.
     */
    public void checkMouser(boolean down) {
        MouseTool next;
        // an override (a drag a hosted view handed back) lasts until the button is released
        if (!down && forcedMouser != null && forcedMouser == pressMouser) {
            forcedMouser = pressMouser = null;
        }
        // The order is: a forced tool, then a drag tool, then the current tool while the button is
        // down, then a hit test at the pointer. A press that leaves the tool's area keeps its tool
        // until the button is up.
        if (forcedMouser != null) {
            next = forcedMouser;
        } else if (dragMouser != null) {
            next = dragMouser;
        } else if (down && mouser != null) {
            next = mouser;
        } else {
            MouseTool[] match = new MouseTool[1];
            // When nothing is hit, the default tool takes the view, so next is never null here.
            next = selectTool(match) ? match[0] : defaultMouser;
        }
        setMouser(next);
    }

    private void setMouser(MouseTool next) {
        MouseTool old = mouser;
        // Setting the same tool again makes no focus calls.
        if (old != next) {
            // mouser is assigned before the callbacks, so getMouser inside endFocus and beginFocus
            // already returns the new tool.
            mouser = next;
            if (old != null) {
                // The old tool loses focus before the new one gains it. Each one is told which
                // tool it is handing over to, or taking over from.
                old.endFocus(next);
            }
            if (next != null) {
                next.beginFocus(old);
            }
        }
    }

    // ----- events the adapter reports after the tool had them

    /**
     * Whether the component may keep the focus it got: the view's own component may, and so may
     * the components an overlay's controller accepts. A controller that puts editing components
     * into the view accepts them too.
     */
    public boolean focusGained(UiComponent source) {
        // The view's own component and the adapter's panel are accepted without asking the
        // overlays.
        if (source == view || source == getAdapter().getPanel()) {
            return true;
        }
        for (int i = view.overlayIter(); i >= 0; i = view.overlayIter(i)) {
            ViewController c = overlayController(i);
            if (c != null && c.focusGained(source)) {
                return true;
            }
        }
        return false;
    }

    public void focusLost(UiComponent source) {
        for (int i = view.overlayIter(); i >= 0; i = view.overlayIter(i)) {
            ViewController c = overlayController(i);
            if (c != null) {
                c.focusLost(source);
            }
        }
    }

    /** A button went down at x,y; true when a controller took the click. */
    public boolean mouseDown(UiComponent source, int x, int y) {
        boolean b = false;
        for (int i = view.overlayIter(); i >= 0; i = view.overlayIter(i)) {
            // Every overlay's controller gets the event. The |= does not short-circuit, so a true
            // from one does not stop the rest.
            ViewController c = overlayController(i);
            if (c != null) {
                // The result is true if any overlay's controller took the click.
                b |= c.mouseDown(source, x, y);
            }
        }
        return b;
    }

    public boolean mouseUp(UiComponent source, int x, int y) {
        boolean b = false;
        for (int i = view.overlayIter(); i >= 0; i = view.overlayIter(i)) {
            ViewController c = overlayController(i);
            if (c != null) {
                b |= c.mouseUp(source, x, y);
            }
        }
        return b;
    }

    public boolean mouseDblClk(UiComponent source, int x, int y) {
        boolean b = false;
        for (int i = view.overlayIter(); i >= 0; i = view.overlayIter(i)) {
            ViewController c = overlayController(i);
            if (c != null) {
                b |= c.mouseDblClk(source, x, y);
            }
        }
        return b;
    }

    public boolean mouseMove(UiComponent source, int x, int y) {
        boolean b = false;
        for (int i = view.overlayIter(); i >= 0; i = view.overlayIter(i)) {
            ViewController c = overlayController(i);
            if (c != null) {
                b |= c.mouseMove(source, x, y);
            }
        }
        return b;
    }

    public boolean mouseEntered(UiComponent source, int x, int y) {
        boolean b = false;
        for (int i = view.overlayIter(); i >= 0; i = view.overlayIter(i)) {
            ViewController c = overlayController(i);
            if (c != null) {
                b |= c.mouseEntered(source, x, y);
            }
        }
        return b;
    }

    public boolean mouseExited(UiComponent source, int x, int y) {
        boolean b = false;
        for (int i = view.overlayIter(); i >= 0; i = view.overlayIter(i)) {
            ViewController c = overlayController(i);
            if (c != null) {
                b |= c.mouseExited(source, x, y);
            }
        }
        return b;
    }

    /**
     * A key went down in the component (keyCode as in java.awt.event.KeyEvent); true when it was
     * handled. The overlays' controllers get it first, topmost first, and the first that handles
     * it ends the search.
     */
    public boolean keyPressed(UiComponent source, int keyCode) {
        // Unlike the mouse events, keys stop at the first controller that handles them, so the
        // overlays below that one never see the key.
        for (int i = view.overlayIter(); i >= 0; i = view.overlayIter(i)) {
            ViewController c = overlayController(i);
            if (c != null && c.keyPressed(source, keyCode)) {
                return true;
            }
        }
        return false;
    }

    public boolean keyReleased(UiComponent source, int keyCode) {
        for (int i = view.overlayIter(); i >= 0; i = view.overlayIter(i)) {
            ViewController c = overlayController(i);
            if (c != null && c.keyReleased(source, keyCode)) {
                return true;
            }
        }
        return false;
    }

    /** A character was typed in the component; true when it was handled. */
    public boolean keyTyped(UiComponent source, char ch) {
        for (int i = view.overlayIter(); i >= 0; i = view.overlayIter(i)) {
            ViewController c = overlayController(i);
            if (c != null && c.keyTyped(source, ch)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The wheel turned by notches (negative toward the user); dx and dy are the lines one notch
     * scrolls across and down. True when it was handled.
     */
    public boolean scrollWheel(int notches, int dx, int dy) {
        for (int i = view.overlayIter(); i >= 0; i = view.overlayIter(i)) {
            ViewController c = overlayController(i);
            if (c != null && c.scrollWheel(notches, dx, dy)) {
                return true;
            }
        }
        return false;
    }

    /** The text of a text component in the view changed. */
    public void textValueChanged(MouseEventAware source) {
        for (int i = view.overlayIter(); i >= 0; i = view.overlayIter(i)) {
            ViewController c = overlayController(i);
            if (c != null) {
                c.textValueChanged(source);
            }
        }
    }

    /** The controller of overlay i, or null when it has none or it is this one. */
    private ViewController overlayController(int i) {
        // Returning null for this controller keeps a view that lists itself among its overlays
        // from recursing back into this same controller.
        ViewController c = view.getOverlay(i).getController();
        return c != this ? c : null;
    }

    /** The tool in effect where no other tool is hit. */
    private static final class DefaultMouser extends MouseTool {
        DefaultMouser(ViewController controller) {
            super(controller, (short) 0, false);
        }

        /** Takes the whole view. */
        public boolean hit() {
            // The default tool hits everywhere, so it can serve as the fallback when no other tool
            // is hit.
            return true;
        }
    }
}
