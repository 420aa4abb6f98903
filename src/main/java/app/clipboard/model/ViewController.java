package app.clipboard.model;

import app.codec.CopyContext;
import app.codec.SharedCopyable;

/**
 * The controller of a view: a set of mouse tools, of which the one under the pointer (or the one
 * forced by an override or a drag) gets the mouse, and the undo support edits go to.
 */
public abstract class ViewController extends SharedCopyable {
    protected BaseView2 view;
    /** The set this one is nested in, or null. */
    protected final ViewController parent;

    private transient MouseTool mouser;
    private transient MouseTool forcedMouser;
    private transient MouseTool dragMouser;
    private transient Object dragSource;
    private UndoableEditSupport undoAdapter;

    public ViewController(BaseView2 view) {
        this(null, view);
    }

    public ViewController(ViewController parent, BaseView2 view) {
        this.parent = parent;
        this.view = view;
    }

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

    public MouseTool getMouser() {
        return mouser;
    }

    public UndoableEditSupport getUndoAdapter() {
        return undoAdapter;
    }

    public void setUndoAdapter(UndoableEditSupport undoAdapter) {
        this.undoAdapter = undoAdapter;
    }

    /**
     * Finds the tool under the pointer and puts it in match[0]; returns false when none is hit.
     * A plain controller has no tools of its own; tool sets override this.
     */
    protected boolean selectTool(MouseTool[] match) {
        return false;
    }

    /** Makes the tool take every mouse event until the override is lifted with null. */
    public void overrideMouser(MouseTool tool) {
        forcedMouser = tool;
        if (tool != null) {
            setMouser(tool);
        }
    }

    public void beginDrag(MouseTool tool) {
        dragMouser = tool;
        setMouser(tool);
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

    /**
     * Picks the tool for the pointer's position again, unless a drag, an override or a held
     * button keeps the current one, and shows its cursor.
     */
    public void checkMouser() {
        MouseTool next;
        if (forcedMouser != null) {
            next = forcedMouser;
        } else if (dragMouser != null) {
            next = dragMouser;
        } else if (mouser != null && getAdapter().isMouseDown()) {
            next = mouser;
        } else {
            MouseTool[] match = new MouseTool[1];
            next = selectTool(match) ? match[0] : null;
        }
        setMouser(next);
        if (next != null) {
            getAdapter().setCursor(next.getCursor());
        }
    }

    private void setMouser(MouseTool next) {
        MouseTool old = mouser;
        if (old != next) {
            mouser = next;
            if (old != null) {
                old.endFocus(next);
            }
            if (next != null) {
                next.beginFocus(old);
            }
        }
    }
}
