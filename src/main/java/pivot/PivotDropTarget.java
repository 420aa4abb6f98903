package pivot;

import app.clipboard.model.DropTargetMouser;
import app.clipboard.model.MouseTool;

/**
 * The drop target of a drag from a pivot table while it is over the view it started in (the
 * default target that the view's adapter puts in charge of the drag there). It hands the drag to
 * the target under the pointer that the view's tools find (SheetSelectionView.findAuxHandler: a
 * field area, the table itself), else to the view's selection model (PivotDropHandler: a field
 * dropped off the table leaves it). The target under the pointer keeps the drag's focus, and shows
 * its feedback, until the pointer leaves it or the drag ends on it.
 */
class PivotDropTarget extends DropTargetMouser
{
    private final SheetSelectionView m_view;
    /** The target under the pointer, or null. */
    private MouseTool m_target;

    PivotDropTarget(SheetSelectionView view)
    {
        super(view, (short) 0, true);
        m_view = view;
    }

    public boolean hit()
    {
        return pick() != null;
    }

    /** The target that takes the drag at the pointer, or null. */
    private MouseTool pick()
    {
        MouseTool[] match = new MouseTool[1];
        // The view's tools are asked first. The selection model takes the drag only when none
        // matches and it hits.
        if (m_view.findAuxHandler(match))
            return match[0];
        MouseTool model = m_view.getSelectionModel();
        return model != null && model.hit() ? model : null;
    }

    /** The target under the pointer gets the drag's focus, the one before loses it. */
    private void track()
    {
        MouseTool next = pick();
        // Focus moves only when the target changes. The old target loses it before the new one
        // gains it, and each is told of the other.
        if (next != m_target) {
            MouseTool old = m_target;
            m_target = next;
            if (old != null)
                old.endFocus(next);
            if (next != null)
                next.beginFocus(old);
        }
    }

    public short getCursor()
    {
        // With nothing under the pointer, this target's own cursor shows.
        return m_target != null ? m_target.getCursor() : cursor;
    }

    public boolean move()
    {
        track();
        return m_target != null && m_target.move();
    }

    /** The drag ends: the target under the pointer loses the focus (its feedback) and takes the drop. */
    public boolean up()
    {
        // Tracks first so a drop at a spot the pointer reached without a move still goes to the
        // right target.
        track();
        MouseTool target = m_target;
        // Cleared before the drop so a later drag starts with no target. endFocus gets null
        // because no target follows.
        m_target = null;
        if (target == null)
            return false;
        target.endFocus(null);
        return target.up();
    }
}
