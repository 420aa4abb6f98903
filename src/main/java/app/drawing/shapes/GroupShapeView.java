package app.drawing.shapes;

import app.geometry.ImageObserver;
import app.geometry.LongRect;

/**
 * The view of a group of shapes made to paint it: the views of its members, each placed in the
 * group's rectangle by its child anchor. The members' coordinates span the bounds of their child
 * anchors, which the group's rectangle shows.
 */
class GroupShapeView extends ShapeView
{
    /**
     * The head of the member views, linked by m_next in child order. It is null when no child has
     * a child anchor.
     */
    private ShapeView m_first;

    /** The group over rc; its members are painted by their own painter (a group) or by painter. */
    GroupShapeView(GroupShape group, ImageObserver rc, ShapeAdapterFactory adapter, ShapePainter painter)
    {
        super(group, rc, adapter);
        // The group gets its own group painter; the members keep the painter passed in.
        m_shapePainter = new ShapeGroupPainter(group);
        // First pass: the union of all child anchors. A child without a child anchor adds nothing
        // and gets no view.
        LongRect space = null;
        for (int i = 0; i < group.getChildCount(); i++) {
            LongRect a = group.getChild(i).getChildAnchorReadOnly();
            if (a == null)
                continue;
            if (space == null) {
                space = new LongRect();
                space.set(a.left, a.top, a.right, a.bottom);
            }
            else
                space.set(Math.min(space.left, a.left), Math.min(space.top, a.top),
                        Math.max(space.right, a.right), Math.max(space.bottom, a.bottom));
        }
        ShapeView last = null;
        // When space is still null, no child had an anchor, so no views are made.
        for (int i = 0; space != null && i < group.getChildCount(); i++) {
            ShapeSpec child = group.getChild(i);
            LongRect a = child.getChildAnchorReadOnly();
            if (a == null)
                continue;
            // The anchor is scaled from the children's space into rc, corner by corner.
            ImageObserver r = new ImageObserver(x(a.left, space, rc), y(a.top, space, rc),
                    x(a.right, space, rc), y(a.bottom, space, rc));
            ShapeView view;
            // A nested group passes the same painter down, so every leaf shares it.
            if (child instanceof GroupShape)
                view = new GroupShapeView((GroupShape)child, r, adapter, painter);
            else {
                view = new ShapeView(child, r, adapter);
                view.m_shapePainter = painter;
            }
            // Appending at the tail keeps the child order, which is also the paint order.
            if (last == null)
                m_first = view;
            else
                last.m_next = view;
            last = view;
        }
    }

    private static int x(long x, LongRect space, ImageObserver rc)
    {
        // The width is at least 1, so an empty span cannot divide by zero. Multiplying before
        // dividing keeps precision. Example: space 0..1000, rc.left 10, width 200; x 500 gives 10
        // + 500*200/1000 = 110.
        long w = Math.max(1, space.right - space.left);
        return rc.left + (int)((x - space.left) * rc.getWidth() / w);
    }

    private static int y(long y, LongRect space, ImageObserver rc)
    {
        long h = Math.max(1, space.bottom - space.top);
        return rc.top + (int)((y - space.top) * rc.getHeight() / h);
    }

    /** The view of the first member, painted first; the others follow by getNext. */
    ShapeView getFirstShapeView()
    {
        return m_first;
    }
}
