package app.clipboard.model;

/**
 * Tool set nested in a parent; tool overrides reach both, and drag handling is left to the parent.
 */
public class DelegatingTool extends ViewController {
    protected ViewController parentToolSet;

    public DelegatingTool(ViewController tsParent, BaseView bvView) {
        super(tsParent, bvView);

        this.parentToolSet = tsParent;
    }

    public void overrideMouser(MouseTool tool) {
        super.overrideMouser(tool);
        parentToolSet.overrideMouser(tool);
    }

    public void beginDrag(MouseTool mt) {
        parentToolSet.beginDrag(mt);
    }

    public void endDrag() {
        parentToolSet.endDrag();
    }

    public Object getDragSource() {
        return parentToolSet.getDragSource();
    }

    /** The edits made with the set's tools go where the parent's go, unless the set has its own. */
    public UndoableEditSupport getUndoAdapter() {
        UndoableEditSupport undo = super.getUndoAdapter();
        return undo != null ? undo : parentToolSet.getUndoAdapter();
    }
}
