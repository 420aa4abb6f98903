package R;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.DstCopyable;
import app.drawing.shapes.ControlApi;
import app.drawing.shapes.Drawing;
import app.drawing.shapes.Shape2;

import com.mirafen.GRObject;

/**
 * A form control on the drawing layer of a sheet (a drop-down box, a field button, a chart): a
 * shape that hosts a view of its own, whose items and linked cell come from formulas on its
 * sheet. m_eControl is its control type (the codes of {@link ChartControlTypes}). Copies are made
 * in two steps, createCopy then copyFrom, as the controls' models and views are.
 */
public abstract class FormControl extends Shape2 implements DstCopyable
{
	/** The geometry of a control shape (the VML shape type 201). */
	public static final short kHostControl = 201;

	/** The sheet the control is on. */
	public Sheet m_sheet;
	/** The control type: 20 a drop-down box, 0x7ffd and 0x7fff field buttons. */
	public short m_eControl;
	/** Whether the control is drawn with a 3D frame. */
	public boolean m_b3DShading;
	/**
	 * A handle into a CopyContext, valid only within the context that issued it (see hasDstCopy).
	 */
	private long m_dstCopy;

	protected FormControl(FormControl fc, CopyContext copyinfo)
	{
		// The copy takes the source's drawing and visibility, since a visible source means not
		// hidden. m_b3DShading and the shape settings come later, in copyFrom.
		super(fc.m_dg, null, !fc.m_visible);
		m_eShape = kHostControl;
		m_sheet = fc.m_sheet;
		m_eControl = fc.m_eControl;
	}

	/** A control of the type on the drawing, placed at the anchor; a hidden one is not shown. */
	FormControl(Sheet ss, Drawing drawing, ShapeAnchor anchor, short cmdid, boolean isHidden)
	{
		super(drawing, null, isHidden);
		m_eShape = kHostControl;
		m_sheet = ss;
		m_eControl = cmdid;
		// With no anchor the shape keeps the anchor it starts with.
		if (anchor != null) {
			ClientAnchor a = getClientAnchor();
			a.copy(anchor);
			// The move and size flags are set from anchor here, in addition to the copy above.
			a.m_bDontMove = anchor.m_bDontMove;
			a.m_bDontSize = anchor.m_bDontSize;
		}
	}

	/** A control of the type that takes the place of a shape read from a file. */
	FormControl(Sheet ss, Shape2.Stub stub, short cmdid)
	{
		// Unlike the other constructors, this one leaves m_eShape as the stub gives it.
		super(stub);
		m_sheet = ss;
		m_eControl = cmdid;
	}

	public Sheet getSheet()
	{
		return m_sheet;
	}

	/** The drawing object that stands for the control in the API. */
	public ControlApi getAPI()
	{
		return new GRObject(this);
	}

	/** Shows the control again, after the cells it shows changed. */
	public void recalc()
	{
		// A control not yet on a drawing has nothing to show; recalc does nothing.
		if (m_dg != null)
			m_dg.shapeChanged(this);
	}

	public final Copyable newInstance(CopyContext context)
	{
		Copyable copy = createCopy(context);
		// The copy is registered before copy() fills it, so getDstCopy on this control already
		// finds the new one while the copying runs.
		setDstCopy((DstCopyable)copy, context);
		return copy;
	}

	public final void copy(CopySource source, CopyContext context)
	{
		copyFrom(source, context);
	}

	protected abstract Copyable createCopy(CopyContext copyinfo);

	/** Copies the shape and the control's settings of the source. */
	protected void copyFrom(CopySource src, CopyContext copyinfo)
	{
		super.copy(src, copyinfo);
		FormControl fc = (FormControl)src;
		m_sheet = fc.m_sheet;
		m_eControl = fc.m_eControl;
		m_b3DShading = fc.m_b3DShading;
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
