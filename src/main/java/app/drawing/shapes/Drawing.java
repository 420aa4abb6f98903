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
public class Drawing extends ModelBase implements DstCopyable, ShapeHandle.Client
{
	/** The drawing group of the book that the drawing belongs to, or null for a drawing of none. */
	public ShapeOwner m_dgg;
	/** What gives the shapes of the drawing their ids in the group; null for a drawing of no group. */
	ShapeHandle m_handle;
	private final ArrayList m_shapes = new ArrayList();
	private long m_dstCopy;
	/** Told when a shape is added, removed or changed, so that the drawing is shown again; or null. */
	private transient Runnable m_listener;
	/** The model that maps the shapes' anchors to the view and checks changes, or null. */
	private transient ShapeModel m_client;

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
		// The id is given once the shape is in the list, and m_dg is set before the listener runs.
		giveID(shape);
		shape.m_dg = this;
		shapeChanged(shape);
	}

	/**
	 * Adds a picture of the image bytes at the anchor's top left corner, as big as the image (in
	 * the view's pixels, through the drawing's model).
	 */
	public ShapeSpec addPicture(byte[] image, R.ClientAnchor anchor)
	{
		PictureShape picture = new PictureShape(null, anchor);
		picture.setImageData(image);
		java.awt.Image decoded = picture.getDecodedImage();
		if (m_client != null && decoded != null)
			m_client.setSizePixels(picture.getClientAnchor(), decoded.getWidth(null), decoded.getHeight(null));
		addShape(picture);
		return picture;
	}

	/** Adds a new shape of the factory (a form control or a chart) at the anchor; null for a type the factory does not know. */
	public ShapeSpec addFormControl(ControlFactory factory, R.ClientAnchor anchor)
	{
		ShapeSpec shape = factory.createFormControl(this);
		if (shape != null) {
			shape.initClientAnchor(anchor);
			addShape(shape);
		}
		return shape;
	}

	/** Takes the shape off the drawing. */
	public void removeShape(ShapeSpec shape)
	{
		// Only a shape that was on this drawing is detached and reported.
		if (m_shapes.remove(shape)) {
			shape.m_dg = null;
			shapeChanged(shape);
		}
	}

	/** The shape after this one in drawing order, or null for the top one. */
	public ShapeSpec getNextShape(ShapeSpec shape)
	{
		int i = m_shapes.indexOf(shape);
		// A shape not on the drawing also gives null.
		return i >= 0 && i + 1 < m_shapes.size() ? (ShapeSpec)m_shapes.get(i + 1) : null;
	}

	/** Sets what is told when a shape is added, removed or changed (the view showing the drawing). */
	public void setListener(Runnable listener)
	{
		m_listener = listener;
	}

	/** The model of the view that shows the drawing: anchors to pixels, and the sheet's protection. */
	public ShapeModel getClient()
	{
		return m_client;
	}

	public void setClient(ShapeModel client)
	{
		m_client = client;
	}

	/** The places of the shapes changed: they are shown again. */
	public void invalidateObjLayout()
	{
		shapeChanged(null);
	}

	/** Tells the listener that the shape changed. */
	public void shapeChanged(ShapeSpec shape)
	{
		// The shape is not passed on: every change runs the one listener, which shows the whole
		// drawing again.
		if (m_listener != null)
			m_listener.run();
	}

	/**
	 * Moves the shapes with their cells when n rows (columns, with byCols) are inserted at index
	 * at, or -n deleted from at on. A shape that moves and sizes with its cells has each corner
	 * moved, so an insert inside it makes it bigger and a delete smaller; a shape that only moves
	 * keeps its size and moves with its top left cell; a free floating one stays.
	 */
	public void moveWithCells(boolean byCols, int at, int n)
	{
		for (int i = 0; i < m_shapes.size(); i++) {
			R.ClientAnchor a = ((ShapeSpec)m_shapes.get(i)).getClientAnchor();
			// Free floating shapes keep their cells.
			if (a.m_bDontMove)
				continue;
			int first = byCols ? a.getCol1() : a.getRow1();
			int last = byCols ? a.getCol2() : a.getRow2();
			int newFirst = movedLine(first, at, n);
			// A move-only shape keeps its span: rows 3 to 5 with the first moved to 7 end at 9.
			int newLast = a.m_bDontSize ? newFirst + last - first : movedLine(last, at, n);
			if (byCols) {
				a.setCol1(newFirst);
				a.setCol2(newLast);
			}
			else {
				a.setRow1(newFirst);
				a.setRow2(newLast);
			}
		}
		if (m_shapes.size() > 0)
			shapeChanged(null);
	}

	/** Where a row or column goes when n lines are inserted at at (or -n deleted from at on). */
	private static int movedLine(int line, int at, int n)
	{
		if (line < at)
			return line;
		if (n > 0 || line >= at - n)
			return line + n;
		return at;
	}

	public app.codec.Copyable newInstance(CopyContext context)
	{
		return new Drawing();
	}

	/** Makes this drawing hold copies of the shapes of the other one (for undo and sheet copies). */
	public void copy(app.codec.CopySource source, CopyContext context)
	{
		Drawing src = (Drawing)source;
		// The old shapes go first; each copy is made through newInstance and then copy so the
		// context maps the source shape to it.
		m_shapes.clear();
		for (int i = 0; i < src.getShapeCount(); i++) {
			ShapeSpec shape = (ShapeSpec)src.getShapeImpl(i).newInstance(context);
			shape.copy(src.getShapeImpl(i), context);
			// Set before giveID and before the listener runs, as addShape does.
			shape.m_dg = this;
			m_shapes.add(shape);
			giveID(shape);
		}
		shapeChanged(null);
	}

	/** Gives the shape the next id of the drawing, unless it has one (kept by undo). */
	private void giveID(ShapeSpec shape)
	{
		// A shape that has an id keeps it, so copies made for undo keep theirs.
		if (m_handle != null && shape.m_spid == null)
			shape.m_spid = m_handle.getSharedCopy();
	}

	public ShapeHandle getHandleFactory()
	{
		return m_handle;
	}

	public DstCopyable getDstCopy(CopyContext context)
	{
		return context.getDstCopy(m_dstCopy, this);
	}

	public void setDstCopy(DstCopyable dstCopy, CopyContext context)
	{
		// The handle the context returns is kept for getDstCopy and hasDstCopy to find dst again.
		m_dstCopy = context.addDstCopy(this, dstCopy);
	}

	public boolean hasDstCopy(CopyContext context)
	{
		return context.isValidCopyHandle(m_dstCopy);
	}
}
