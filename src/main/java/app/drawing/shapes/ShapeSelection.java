package app.drawing.shapes;

import app.codec.CellSecurityException;

import java.util.ArrayList;

/**
 * The shapes selected in a drawing view, in the order they were selected, and how the first one
 * is selected (5 while its text is edited, else 0).
 */
public class ShapeSelection
{
    private final ArrayList m_shapes = new ArrayList();
    private short m_nMode;
    /** The selected shape that has the input focus, or null. */
    private ShapeSpec m_focus;
    private final Runnable m_listener;

    public ShapeSelection(Runnable listener)
    {
        m_listener = listener;
    }

    public int getSelectionCount()
    {
        return m_shapes.size();
    }

    public ShapeSpec getSelection(int i)
    {
        return (ShapeSpec)m_shapes.get(i);
    }

    public short getMode()
    {
        return m_nMode;
    }

    public boolean isSelected(ShapeSpec shape)
    {
        return m_shapes.contains(shape);
    }

    /** Selects the shape alone. */
    public void setSelection(ShapeSpec shape, short mode)
    {
        m_shapes.clear();
        m_shapes.add(shape);
        m_nMode = mode;
        m_listener.run();
    }

    /** Adds the shape to the selection, or takes it out when it is in. */
    public void toggleSelection(ShapeSpec shape)
    {
        // remove returns false when the shape was not in, which is exactly when it is to be added.
        if (!m_shapes.remove(shape))
            m_shapes.add(shape);
        m_nMode = 0;
        m_listener.run();
    }

    public void clearSelection()
    {
        // An empty selection returns early, so the listener is told only of real changes.
        if (m_shapes.isEmpty())
            return;
        m_shapes.clear();
        m_nMode = 0;
        m_listener.run();
    }

    /** The selected shape that has the input focus (its embedded view's), or null. */
    public ShapeSpec getFocus()
    {
        // The focus is kept after its shape leaves the selection, but reported only while that
        // shape is still selected.
        return m_focus != null && m_shapes.contains(m_focus) ? m_focus : null;
    }

    /** Gives the shape the focus, selecting it alone in the mode first if it is not selected. */
    public void setFocus(ShapeSpec shape, short mode) throws CellSecurityException
    {
        // The check comes before any change, so a refused shape throws and leaves the selection
        // and focus as they were.
        if (shape != null && shape.m_dg != null && shape.m_dg.getClient() != null)
            shape.m_dg.getClient().checkAllowSelection(shape, mode);
        if (shape != null && !m_shapes.contains(shape))
            setSelection(shape, mode);
        m_focus = shape;
    }

    /** Adds the shape to the selection. */
    public void addSelection(ShapeSpec shape, short mode)
    {
        if (!m_shapes.contains(shape))
            m_shapes.add(shape);
        m_nMode = mode;
        m_listener.run();
    }

    /** Drops the shapes that are no longer on the drawing. */
    void retain(Drawing drawing)
    {
        // The walk goes backwards so that removing by index skips no shape. The listener is not
        // run here.
        for (int i = m_shapes.size() - 1; i >= 0; i--)
            if (getSelection(i).m_dg != drawing)
                m_shapes.remove(i);
    }
}
