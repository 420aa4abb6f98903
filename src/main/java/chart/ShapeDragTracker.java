/*
 * Moves and resizes one ChartItem with the pointer, keeping it inside the painter's area minus the
 * margins m_iX72 and m_iY72. Each move or size call applies the pointer delta from m_iCurX and
 * m_iCurY and clamps the result. It then shifts the stored pointer by any overshoot, so the shape
 * resumes moving only when the pointer comes back. lastRect holds the bounds saved by copyCurrent,
 * used both to detect change and to invert the previous outline.
 */
package chart;

import app.geometry.DrawingContext;
import app.geometry.MutableBounds;
import app.math.Numbers;

public class ShapeDragTracker extends DragTracker {

    ShapeDragTracker(SelectionTool selectiontarget, ChartItem item) {
        super(selectiontarget);
        shape = item;
        lastRect = new MutableBounds();
    }

    public boolean doInvalidateAfterOnScreenDrag() {
        return shape.doInvalidateAfterOnScreenDrag();
    }

    public boolean isNewPosition() {
        return !lastRect.equals(shape);
    }

    public MutableBounds getCurPaintRect(MutableBounds mutablebounds) {
        shape.expandRectForLine(mutablebounds);
        return mutablebounds;
    }

    public void copyCurrent() {
        lastRect.copy(shape);
    }

    public void view2Model() {
        shape.view2Model();
    }

    public void invertCurrent(DrawingContext dc) {
        invertRect(dc, shape);
    }

    public void invertLast(DrawingContext dc) {
        invertRect(dc, lastRect);
    }

    /**
     * Types 3 and 4 invalidate the painter's label or frame. A type 12 PointLabel adds its
     * polyline bounds both before and after re-laying out the polyline start, so the paint
     * rectangle covers both the old and the new area.
     */
    public void invalidateView(boolean flag) {
        switch (shape.getSelectedType()) {
            case 3: // '\003'
                m_painter.invalidateLabel();
                break;

            case 4: // '\004'
                m_painter.invalidateFrame();
                break;

            case 12: // '\f'
                PointLabel pointlabel = (PointLabel) shape;
                pointlabel.addPolylineBounds(m_paintRect);
                pointlabel.layoutPolylineStart();
                pointlabel.addPolylineBounds(m_paintRect);
                break;
        }
        invalidatePaintRect();
    }

    /**
     * Maps the shape's selected type to an undo identifier; types not listed share the default
     * one.
     */
    public int getUndoID() {
        switch (shape.getSelectedType()) {
            default:
                return 0x4000000e;

            case 3: // '\003'
                return 0x4000000a;

            case 2: // '\002'
                return 0x4000000b;

            case 4: // '\004'
                return 0x4000000c;

            case 6: // '\006'
                return 0x4000001a;
        }
    }

    /**
     * Example with margin 10, painter width 500 and a shape 100 wide at x 15. Dragging left by 20
     * gives i = -5, x is clamped to 10, and m_iCurX ends up 15 to the right of the pointer. The
     * pointer must travel those 15 back before the shape moves right again. The upper limit of 390
     * works the same way.
     */
    public void move(int x, int y) {
        shape.setAutoLocation2(false);
        m_painter.prepareDrag();
        int i = shape.x + (x - m_iCurX);
        int j = (m_painter.width - shape.width) - m_painter.m_iX72;
        shape.x = Numbers.bound(m_painter.m_iX72, i, j);
        m_iCurX = x;
        if (i < m_painter.m_iX72)
            m_iCurX -= i - m_painter.m_iX72;
        else if (i > j)
            m_iCurX -= i - j;
        i = shape.y + (y - m_iCurY);
        j = (m_painter.height - shape.height) - m_painter.m_iY72;
        shape.y = Numbers.bound(m_painter.m_iY72, i, j);
        m_iCurY = y;
        if (i < m_painter.m_iY72)
            m_iCurY -= i - m_painter.m_iY72;
        else if (i > j)
            m_iCurY -= i - j;
    }

    public void size(int x, int y) {
        shape.setAutoSize2(false);
        m_painter.prepareDrag();
        // Cursor codes 1 to 8 pick edges clockwise from the top: 1 top, 2 top and right, 3 right,
        // 4 bottom and right, 5 bottom, 6 bottom and left, 7 left, 8 top and left. Other codes
        // change nothing.
        switch (m_mouser.getCursor()) {
            case 1: // '\001'
                resizeTop(y);
                break;

            case 2: // '\002'
                resizeTop(y);
                resizeWidth(x);
                break;

            case 3: // '\003'
                resizeWidth(x);
                break;

            case 4: // '\004'
                resizeHeight(y);
                resizeWidth(x);
                break;

            case 5: // '\005'
                resizeHeight(y);
                break;

            case 6: // '\006'
                resizeHeight(y);
                resizeLeft(x);
                break;

            case 7: // '\007'
                resizeLeft(x);
                break;

            case 8: // '\b'
                resizeTop(y);
                resizeLeft(x);
                break;
        }
    }

    private void invertRect(DrawingContext dc, MutableBounds mutablebounds) {
        dc.setPen(4, 1, 4);
        dc.invert(mutablebounds.x, mutablebounds.y, mutablebounds.width, mutablebounds.height);
    }

    /**
     * Width changes by the pointer delta. It is bounded below by twice the margin and above by the
     * space from shape.x to the right margin.
     */
    private void resizeWidth(int x) {
        int i = shape.width - (m_iCurX - x);
        int j = m_painter.m_iX72 * 2;
        int k = (m_painter.width - shape.x) - m_painter.m_iX72;
        shape.width = Numbers.max(j, Numbers.min(i, k));
        m_iCurX = x;
        if (i < j)
            m_iCurX += j - i;
        else if (i > k)
            m_iCurX -= i - k;
    }

    private void resizeHeight(int y) {
        int i = shape.height - (m_iCurY - y);
        int j = m_painter.m_iY72 * 2;
        int k = (m_painter.height - shape.y) - m_painter.m_iY72;
        shape.height = Numbers.max(j, Numbers.min(i, k));
        m_iCurY = y;
        if (i < j)
            m_iCurY += j - i;
        else if (i > k)
            m_iCurY -= i - k;
    }

    /**
     * Moves the top edge while keeping the bottom fixed. y stays between the margin and the bottom
     * minus twice the margin, and height shrinks by however far y moved, so the minimum height is
     * twice the margin.
     */
    private void resizeTop(int y) {
        int i = shape.y;
        int j = shape.y + (y - m_iCurY);
        int k = m_painter.m_iY72;
        int l = shape.bottom() - m_painter.m_iY72 * 2;
        shape.y = Numbers.max(k, Numbers.min(j, l));
        shape.height -= shape.y - i;
        m_iCurY = y;
        if (j < k)
            m_iCurY += k - j;
        else if (j > l)
            m_iCurY -= j - l;
    }

    private void resizeLeft(int x) {
        int i = shape.x;
        int j = shape.x + (x - m_iCurX);
        int k = m_painter.m_iX72;
        int l = shape.right() - m_painter.m_iX72 * 2;
        shape.x = Numbers.max(k, Numbers.min(j, l));
        shape.width -= shape.x - i;
        m_iCurX = x;
        if (j < k)
            m_iCurX += k - j;
        else if (j > l)
            m_iCurX -= j - l;
    }

    private ChartItem shape;

    private MutableBounds lastRect;
}
