package app.clipboard.model;

import action.EditAction;

import app.geometry.DrawingContext;
import app.ui.ContextSource;

/**
 * One way of handling the mouse in a view, such as dragging a splitter or a tab. The controller
 * asks each tool whether the pointer hits it and hands the mouse events to the tool it picked.
 * The event handlers return true when they handled the event.
 */
public abstract class MouseTool implements ScreenPoint {
    /** The controller (tool set) the tool belongs to. */
    protected final ViewController tool;
    /** The cursor shown while the tool is under the pointer. */
    protected short cursor;
    /** Whether the view scrolls while this tool drags past its edge. */
    protected final boolean autoScroll;
    /**
     * The part of the view whose context menu the tool offers (set by the tool before it passes a
     * popup press on to down or dblClk here), or null for none.
     */
    protected ContextSource.EContext editContext;

    /**
     * With this constructor editContext stays null, so down never handles a press itself.
     */
    public MouseTool(ViewController tool, short cursor, boolean autoScroll) {
        this.tool = tool;
        this.cursor = cursor;
        this.autoScroll = autoScroll;
    }

    /** A tool that offers the context menu of the part of the view it handles. */
    public MouseTool(ViewController tool, short cursor, boolean autoScroll, ContextSource.EContext editContext) {
        this(tool, cursor, autoScroll);
        // A null context here leaves the tool without a context menu, the same as the shorter
        // constructor.
        this.editContext = editContext;
    }

    public ViewController getController() {
        return tool;
    }

    public BaseView2 getView() {
        // Nothing is cached: each call asks the controller for its view, and getAdapter and getDC
        // go through it too.
        return tool.getView();
    }

    public ViewAdapter getAdapter() {
        return tool.getView().getAdapter();
    }

    public DrawingContext getDC() {
        return getView().getDC();
    }

    public short getCursor() {
        return cursor;
    }

    /**
     * Changes the cursor of the tool; the adapter shows it once the event being handled is done.
     * (The adapter's own setCursor sets a cursor that overrides the tools' cursors.)
     */
    public void setCursor(short cursor) {
        this.cursor = cursor;
    }

    public int getX() {
        // The tool keeps no position or button state of its own; these getters read the adapter on
        // every call.
        return getAdapter().getMouseX();
    }

    public int getY() {
        return getAdapter().getMouseY();
    }

    public int getButton() {
        return getAdapter().getMouseButton();
    }

    public boolean isClick() {
        return getAdapter().isMouseClick();
    }

    public boolean isControlDown() {
        return getAdapter().isControlDown();
    }

    public boolean isShiftDown() {
        return getAdapter().isShiftDown();
    }

    public boolean isAltDown() {
        return getAdapter().isAltDown();
    }

    public boolean isPopupTrigger() {
        return getAdapter().isPopupTrigger();
    }

    /** True when the pointer is over the part of the view this tool handles. */
    public abstract boolean hit();

    /**
     * A press. Here a popup press over a tool that offers a context menu (editContext set) asks
     * for the edit action of the right button: the controller hands it to its controls.
     */
    public boolean down() {
        // A tool with no context menu, or a press that is not the popup trigger, leaves the press
        // unhandled (false).
        if (editContext == null || !isPopupTrigger()) {
            return false;
        }
        // The action carries this tool, so whoever receives it can read getEditContext from it.
        tool.fireEditAction(newTool(EditAction.eActionRBtnDown));
        return true;
    }

    /** The edit action that the tool fires for what the mouse did. */
    protected EditAction newTool(EditAction.EAction action) {
        // Subclasses can override this to fire their own kind of EditAction for the same mouse
        // action.
        return new EditAction(this, action);
    }

    /** The part of the view whose context menu the tool offers, or null. */
    public ContextSource.EContext getEditContext() {
        return editContext;
    }

    public boolean up() {
        return false;
    }

    public boolean move() {
        return false;
    }

    public boolean dblClk() {
        return false;
    }

    /** Whether a double click goes to dblClk rather than to down. */
    public boolean wantDblClk() {
        // A tool that returns false gets the second press of a double click through down instead.
        return true;
    }

    /** Whether the tool gets moves while no button is down; by default it gets them only while down. */
    public boolean wantMovesWithMouseUp() {
        return false;
    }

    /** Whether the view scrolls while the tool drags past its edge: the flag it was made with. */
    public boolean wantViewAutoScrolling() {
        // Unlike the cursor, this flag is fixed when the tool is made.
        return autoScroll;
    }

    /**
     * The tool that takes the drop when a drag this tool started is over its own view; null when
     * the drag only goes to other targets.
     */
    public DropTargetMouser getDefaultDropTarget() {
        // The default null means a drag begun by this tool has no drop target in its own view.
        return null;
    }

    /** Called when the tool becomes the one under the pointer; old is the previous one or null. */
    public void beginFocus(MouseTool old) {
    }

    /** Called when the tool stops being the one under the pointer. */
    public void endFocus(MouseTool next) {
    }

    /** The tooltip for the pointer's position, or null for none. */
    public String getToolTipText() {
        return null;
    }
}
