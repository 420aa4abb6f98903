package app.clipboard.model;

import app.geometry.DrawingContext;

/**
 * One way of handling the mouse in a view, such as dragging a splitter or a tab. The controller
 * asks each tool whether the pointer hits it and hands the mouse events to the tool it picked.
 * The event handlers return true when they handled the event.
 */
public abstract class MouseTool {
    /** The controller (tool set) the tool belongs to. */
    protected final ViewController tool;
    /** The cursor shown while the tool is under the pointer. */
    protected short cursor;
    /** Whether the view scrolls while this tool drags past its edge. */
    protected final boolean autoScroll;

    public MouseTool(ViewController tool, short cursor, boolean autoScroll) {
        this.tool = tool;
        this.cursor = cursor;
        this.autoScroll = autoScroll;
    }

    public ViewController getController() {
        return tool;
    }

    public BaseView2 getView() {
        return tool.getView();
    }

    public ViewAdapter getAdapter() {
        return tool.getView().getAdapter();
    }

    public DrawingContext getDC() {
        return getView().getDC();
    }

    public boolean isAutoScroll() {
        return autoScroll;
    }

    public short getCursor() {
        return cursor;
    }

    /** Changes the cursor of the tool and shows it on the view. */
    public void setCursor(short cursor) {
        this.cursor = cursor;
        getAdapter().setCursor(cursor);
    }

    public int getX() {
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

    public boolean down() {
        return false;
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
        return true;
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
