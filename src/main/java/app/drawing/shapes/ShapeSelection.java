package app.drawing.shapes;

import java.util.ArrayList;

/**
 * The shapes selected in a drawing view, in the order they were selected, and how the first one
 * is selected (5 while its text is edited, else 0).
 */
public class ShapeSelection
{
    private final ArrayList m_shapes = new ArrayList();
    private short m_nMode;
    private final Runnable m_listener;

    ShapeSelection(Runnable listener)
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
        if (!m_shapes.remove(shape))
            m_shapes.add(shape);
        m_nMode = 0;
        m_listener.run();
    }

    public void clearSelection()
    {
        if (m_shapes.isEmpty())
            return;
        m_shapes.clear();
        m_nMode = 0;
        m_listener.run();
    }

    /** Drops the shapes that are no longer on the drawing. */
    void retain(Drawing drawing)
    {
        for (int i = m_shapes.size() - 1; i >= 0; i--)
            if (getSelection(i).m_dg != drawing)
                m_shapes.remove(i);
    }
}
