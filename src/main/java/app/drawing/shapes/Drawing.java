package app.drawing.shapes;

import app.codec.CopyContext;
import app.codec.DstCopyable;
import app.codec.ModelBase;

import java.util.ArrayList;

/**
 * The drawing layer of a sheet: its shapes, in the order they are drawn. Shapes copied from one
 * drawing into another find their destination drawing as the dst copy of their own drawing in the
 * copy context ({@link ColorUtil#getCopyInfo}).
 */
public class Drawing extends ModelBase implements DstCopyable
{
	private final ArrayList m_shapes = new ArrayList();
	private long m_dstCopy;

	public Drawing()
	{
	}

	public int getShapeCount()
	{
		return m_shapes.size();
	}

	/** The shape at index i, counted in drawing order. */
	public ShapeSpec getShapeImpl(int i)
	{
		return (ShapeSpec)m_shapes.get(i);
	}

	/** Adds the shape on top of the others. */
	public void addShape(ShapeSpec shape)
	{
		m_shapes.add(shape);
	}

	public DstCopyable getDstCopy(CopyContext context)
	{
		return context.getDstCopy(m_dstCopy, this);
	}

	public void setDstCopy(DstCopyable dstCopy, CopyContext context)
	{
		m_dstCopy = context.addDstCopy(this, dstCopy);
	}

	public boolean hasDstCopy(CopyContext context)
	{
		return context.isValidCopyHandle(m_dstCopy);
	}
}
