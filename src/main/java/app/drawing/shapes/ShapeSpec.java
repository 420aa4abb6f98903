package app.drawing.shapes;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.CopyUtil;
import app.codec.ModelBase;

import R.ClientAnchor;
import R.Placeable;

/**
 * A shape of a {@link Drawing}: an auto shape (m_eType 1) whose geometry m_eShape gives, or a
 * text box, anchored to the cells of its sheet by a {@link ClientAnchor}. Subclasses hold other
 * kinds of objects, such as pictures.
 */
public class ShapeSpec extends ModelBase implements Shape
{
	/** The drawing group whose picture table and textures the shape's properties refer to. */
	ShapeOwner owner;

	/** The drawing that holds the shape, or null while it is on none. */
	public Drawing m_dg;

	/** The kind of object: 1 for an auto shape, whose geometry m_eShape gives. */
	public short m_eType;

	/** The geometry of an auto shape: 0 and 3 rectangular, 1 ellipse, 2 line. */
	public short m_eShape;

	/** Geometry of a text box: a rectangle that holds text. */
	public static final short kTextBox = 202;

	/** Whether the shape is shown (and can be hit). */
	public boolean m_visible = true;

	/** Whether a line is drawn from the bottom left to the top right corner rather than the other way. */
	public boolean m_bFlipV;

	/** The shape's properties. */
	final PathData m_props = new PathData();

	/**
	 * The formulas of the shape (a form control's linked cell and input range), or null for a
	 * shape that keeps none; the sheet's formula walk (R.CellIterator) visits them.
	 */
	public R.ShapeFormulas m_cd;

	private final ClientAnchor m_anchor = new ClientAnchor();
	private String m_name;

	/** The text of a text box (kTextBox), or null for a shape that holds none. */
	public R.TextObject m_ct;

	/** An auto shape of the geometry shape (0 rectangle, 1 ellipse, 2 line, kTextBox a text box). */
	public ShapeSpec(short shape)
	{
		m_eType = 1;
		m_eShape = shape;
		if (shape == kTextBox)
			m_ct = new R.TextObject();
	}

	public Copyable newInstance(CopyContext context)
	{
		return new ShapeSpec(m_eShape);
	}

	/** Copies kind, geometry, properties, anchor, name and text of another shape. */
	public void copy(CopySource source, CopyContext context)
	{
		ShapeSpec other = (ShapeSpec)source;
		owner = other.owner;
		m_eType = other.m_eType;
		m_eShape = other.m_eShape;
		m_visible = other.m_visible;
		m_bFlipV = other.m_bFlipV;
		m_props.clear();
		for (int set = 0; set < 1024; set += 64)
			m_props.copySet(other, (short)set);
		m_anchor.copy(other.m_anchor);
		m_anchor.m_bDontMove = other.m_anchor.m_bDontMove;
		m_anchor.m_bDontSize = other.m_anchor.m_bDontSize;
		m_name = other.m_name;
		m_ct = (R.TextObject)CopyUtil.clone(other.m_ct, context);
	}

	/** The shape's properties (fill 384-447, line 448-511). */
	public PathData getProperties()
	{
		return m_props;
	}

	public int getInt(short id)
	{
		return m_props.getInt(id);
	}

	/** The shape's rotation, clockwise in radians (property 4: degrees in 16.16 fixed point). */
	public double getRotation()
	{
		return Math.toRadians(m_props.getInt((short)4) / 65536.0);
	}

	public void setRotation(double rotation)
	{
		m_props.putInt((short)4, (int)Math.round(Math.toDegrees(rotation) * 65536));
		releaseClientAnchor();
	}

	/** Whether the shape may be sized and turned: every shape of a sheet may. */
	public boolean isAllowTransform()
	{
		return true;
	}

	public boolean getBool(short id)
	{
		return m_props.getBool(id);
	}

	public void putInt(short id, int value)
	{
		m_props.putInt(id, value);
	}

	public void putBool(short id, boolean value)
	{
		m_props.putInt(id, value ? 1 : 0);
	}

	/** Whether the shape holds text of its own (a text box). */
	public boolean hasClientTextbox()
	{
		return m_eShape == kTextBox;
	}

	/** Whether the shape draws a line of its own, which a line format reads and writes. */
	public boolean usesLineFormat()
	{
		return true;
	}

	/** Whether the shape has an inside that a fill format reads and writes: a line has none. */
	public boolean usesFillFormat()
	{
		return m_eShape != 2;
	}

	/** Whether the shape's line ends in arrowheads: a line shape's does. */
	public boolean usesArrowFormat()
	{
		return m_eShape == 2;
	}

	/** The cell anchor of the shape, to change; the caller then calls releaseClientAnchor. */
	public ClientAnchor getClientAnchor()
	{
		return m_anchor;
	}

	/** The cell anchor of the shape, to read. */
	public ClientAnchor getClientAnchorReadOnly()
	{
		return m_anchor;
	}

	/** Ends a change of the anchor: the drawing shows the shape at its new place. */
	public void releaseClientAnchor()
	{
		if (m_dg != null)
			m_dg.shapeChanged(this);
	}

	/** Places the shape at the anchor's cells and offsets, with the anchor's placement. */
	public void initClientAnchor(ClientAnchor anchor)
	{
		m_anchor.copy(anchor);
		m_anchor.m_bDontMove = anchor.m_bDontMove;
		m_anchor.m_bDontSize = anchor.m_bDontSize;
	}

	/** The anchor of the shape on its sheet, which the API reads as a {@link Placeable}. */
	public Placeable getShapeAnchor()
	{
		return m_anchor;
	}

	/** Moves the shape to the position and placement of the anchor. */
	public void setShapeAnchor(Placeable anchor)
	{
		if (anchor != m_anchor)
			initClientAnchor((ClientAnchor)anchor);
		releaseClientAnchor();
	}

	public String getName()
	{
		return m_name;
	}

	public void setName(String name)
	{
		m_name = name;
	}

	/** The text of a text box, or null. */
	public String getText()
	{
		return m_ct != null ? m_ct.getText() : null;
	}

	public void setText(String text)
	{
		if (m_ct == null)
			m_ct = new R.TextObject();
		m_ct.setText(text);
		releaseClientAnchor();
	}
}
