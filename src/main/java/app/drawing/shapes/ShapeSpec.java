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

	/** Whether the shape is mirrored left to right. */
	public boolean m_bFlipH;

	/** The geometry as the file names it, for a shape read or made with one; else null. */
	public ShapeType shapeType;

	/** The group that holds the shape, or null for a shape of the drawing itself. */
	private GroupShape m_parent;

	/** The shape's place in its group's own coordinates, or null for a top level shape. */
	private app.geometry.LongRect m_childAnchor;

	/** Where a shape copied to the clipboard was, in the view's pixels. */
	public app.geometry.LongRect copyRect;

	/** The view that shows the shape now, kept weakly; or null. */
	WeakShapeViewRef m_viewRef;

	/** A weak reference to the view of a shape. */
	public static class WeakShapeViewRef extends java.lang.ref.WeakReference<ShapeView>
	{
		public WeakShapeViewRef(ShapeView view)
		{
			super(view);
		}
	}

	/** The shapes that this one holds (a group's members), or null. */
	private java.util.ArrayList m_children;

	/** The shape's properties. */
	final PathData properties = new PathData();

	/**
	 * The formulas of the shape (a form control's linked cell and input range), or null for a
	 * shape that keeps none; the sheet's formula walk (R.CellIterator) visits them.
	 */
	public R.ShapeFormulas m_cd;

	private final ClientAnchor m_anchor = new ClientAnchor();
	/** The id of the shape in its drawing group, given when it is put on a drawing of a group; or null. */
	ProxyState m_spid;
	private String m_name;

	/** The text of a text box (kTextBox), or null for a shape that holds none. */
	public R.TextObject m_ct;

	/** An auto shape of the geometry shape (0 rectangle, 1 ellipse, 2 line, kTextBox a text box). */
	public ShapeSpec(short shape)
	{
		m_eType = 1;
		m_eShape = shape;
		// Only a text box gets a text object when it is made.
		if (shape == kTextBox)
			m_ct = new R.TextObject();
	}

	/** A copy of the shape, made in the copy context. */
	protected ShapeSpec(ShapeSpec other, CopyContext context)
	{
		copy(other, context);
	}

	/** A shape of the kind type on the drawing, at the anchor; a hidden one is not shown. */
	public ShapeSpec(Drawing dg, ClientAnchor anchor, short type, boolean hidden)
	{
		m_dg = dg;
		m_eType = type;
		m_visible = !hidden;
		if (anchor != null)
			initClientAnchor(anchor);
	}

	/** A shape of the kind type and the geometry shapeType, in the group (or, with null, on the drawing). */
	public ShapeSpec(Drawing dg, ShapeType shapeType, GroupShape group, short type)
	{
		this(dg, group, type);
		this.shapeType = shapeType;
		m_eShape = shapeType.getGeometry();
	}

	public ShapeSpec(Drawing dg, GroupShape group, short type)
	{
		m_dg = dg;
		m_parent = group;
		m_eType = type;
	}

	/**
	 * A shape of the kind type read from the length bytes of its container's records in the
	 * reader: the FSP (geometry, flips), the FOPT (properties), the client or child anchor.
	 */
	public ShapeSpec(Drawing dg, int length, GroupShape group, short type, app.codec.DataReader reader)
		throws Exception
	{
		this(dg, group, type);
		// Each record starts with an 8-byte header; fewer than 8 bytes left ends the loop.
		while (length >= 8) {
			int ver = reader.readWord(), recType = reader.readWord(), size = reader.readDWord();
			length -= 8;
			// A version of 0xF marks a container. Only its header is taken off, and its child
			// records are read as records of this same loop.
			if ((ver & 0xF) == 0xF)
				continue;
			length -= size;
			// The instance, the top 12 bits of the first word, gives the geometry in one record
			// and the property count in another.
			int inst = ver >> 4;
			if (recType == 0xF00A) {
				reader.readDWord();
				int flags = reader.readDWord();
				m_bFlipH = (flags & 0x40) != 0;
				m_bFlipV = (flags & 0x80) != 0;
				shapeType = new ShapeType((short)inst);
				m_eShape = shapeType.getGeometry();
				// The 8 bytes already read are taken off, so skipBytes passes only the rest of the
				// record.
				size -= 8;
			}
			else if (recType == 0xF00B) {
				// The table comes first, 6 bytes an entry (a 2-byte id and a 4-byte value).
				// Complex data follows it in table order.
				int[] ids = new int[inst], values = new int[inst];
				for (int i = 0; i < inst; i++) {
					ids[i] = reader.readWord();
					values[i] = reader.readDWord();
				}
				size -= 6 * inst;
				for (int i = 0; i < inst; i++) {
					// The low 14 bits are the id. 0x8000 marks a value that is the byte length of
					// data after the table, and 0x4000 marks a picture index.
					short id = (short)(ids[i] & 0x3FFF);
					if ((ids[i] & 0x8000) != 0) {
						java.nio.ByteBuffer bytes = properties.initByteBuffer(id, values[i]);
						byte[] data = new byte[values[i]];
						reader.readFully(data);
						properties.putByteBufferDirect(id, bytes.put(data));
						size -= data.length;
					}
					else if ((ids[i] & 0x4000) != 0)
						properties.putBlipID(id, values[i]);
					else
						properties.putInt(id, values[i]);
				}
			}
			else if (recType == 0xF010 && size >= 18) {
				// The first word is not used. Four cell positions, each with its offset, follow:
				// 18 bytes in all. Shorter records are skipped whole.
				reader.readWord();
				ClientAnchor a = getClientAnchor();
				a.setCol1(reader.readWord());
				a.m_nC1 = (short)reader.readWord();
				a.setRow1(reader.readWord());
				a.m_nR1 = (short)reader.readWord();
				a.setCol2(reader.readWord());
				a.m_nC2 = (short)reader.readWord();
				a.setRow2(reader.readWord());
				a.m_nR2 = (short)reader.readWord();
				size -= 18;
			}
			else if (recType == 0xF00F && size >= 16) {
				m_childAnchor = new app.geometry.LongRect();
				m_childAnchor.set(reader.readDWord(), reader.readDWord(), reader.readDWord(), reader.readDWord());
				size -= 16;
			}
			// Whatever a record holds beyond what was read is skipped, which keeps the reader on
			// the next header.
			reader.skipBytes(size);
		}
	}

	public Copyable newInstance(CopyContext context)
	{
		// Only the geometry is given here; copy then sets the rest, including the text.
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
		m_bFlipH = other.m_bFlipH;
		shapeType = other.shapeType;
		properties.clear();
		// Properties are copied in 16 sets of 64 ids, covering ids 0 to 1023.
		for (int set = 0; set < 1024; set += 64)
			properties.copySet(other, (short)set);
		m_anchor.copy(other.m_anchor);
		m_anchor.m_bDontMove = other.m_anchor.m_bDontMove;
		m_anchor.m_bDontSize = other.m_anchor.m_bDontSize;
		m_name = other.m_name;
		m_ct = (R.TextObject)CopyUtil.clone(other.m_ct, context);
		// an undo gives the shape back its id; any other copy is a new shape, given an id by its drawing
		m_spid = context != null && context.isUndo() ? other.m_spid : null;
	}

	/** Sets the drawing group whose pictures and textures the shape's properties refer to. */
	public void setOwner(ShapeOwner owner)
	{
		this.owner = owner;
	}

	/** The shape's properties (fill 384-447, line 448-511). */
	public PathData getProperties()
	{
		return properties;
	}

	public int getInt(short id)
	{
		return properties.getInt(id);
	}

	/** The shape's rotation, clockwise in radians (property 4: degrees in 16.16 fixed point). */
	public double getRotation()
	{
		// Degrees in 16.16 fixed point: 90 degrees is stored as 90 * 65536 = 5898240.
		return Math.toRadians(properties.getInt((short)4) / 65536.0);
	}

	public void setRotation(double rotation)
	{
		// Rounded to the nearest 1/65536 degree. Releasing the anchor makes the drawing show the
		// turn.
		properties.putInt((short)4, (int)Math.round(Math.toDegrees(rotation) * 65536));
		releaseClientAnchor();
	}

	/** Whether the shape may be sized and turned: every shape of a sheet may. */
	public boolean isAllowTransform()
	{
		return true;
	}

	public boolean getBool(short id)
	{
		return properties.getBool(id);
	}

	/** Sets the property to a picture of the drawing group's table (its 1-based index). */
	public void putBlipID(short id, int value)
	{
		properties.putBlipID(id, value);
	}

	public void putInt(short id, int value)
	{
		properties.putInt(id, value);
	}

	public void putBool(short id, boolean value)
	{
		properties.putInt(id, value ? 1 : 0);
	}

	/** A property as a number (kept in 16.16 fixed point, as the rotation). */
	public double getDouble(short id)
	{
		return properties.getDouble(id);
	}

	public void putDouble(short id, double value)
	{
		properties.putDouble(id, value);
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

	/** The cell anchor of the shape, to change (the flag is what releaseClientAnchor(boolean) takes). */
	public ClientAnchor getClientAnchor(boolean notify)
	{
		return m_anchor;
	}

	/** Ends a change of the anchor; with notify the drawing shows the shape at its new place. */
	public void releaseClientAnchor(boolean notify)
	{
		if (notify)
			releaseClientAnchor();
	}

	/** The cell anchor of the shape, to read. */
	public ClientAnchor getClientAnchorReadOnly()
	{
		return m_anchor;
	}

	/** Ends a change of the anchor: the drawing shows the shape at its new place. */
	public void releaseClientAnchor()
	{
		// A shape on no drawing changes without anyone being told.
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

	/** The reference to the view that shows the shape now, or null. */
	public WeakShapeViewRef getShapeViewRef()
	{
		return m_viewRef;
	}

	/** The shape's place in its group, or null for a shape of the drawing itself. */
	public app.geometry.LongRect getChildAnchorReadOnly()
	{
		return m_childAnchor;
	}

	public void initChildAnchor(app.geometry.LongRect anchor)
	{
		// The rectangle is copied, so later changes to the argument do not move the shape. null
		// makes isAnchored go by the drawing alone.
		m_childAnchor = null;
		if (anchor != null) {
			m_childAnchor = new app.geometry.LongRect();
			m_childAnchor.set(anchor.left, anchor.top, anchor.right, anchor.bottom);
		}
	}

	/** Whether the shape is placed on a drawing by its cell anchor (not inside a group). */
	public boolean isAnchored()
	{
		return m_dg != null && m_childAnchor == null;
	}

	/**
	 * The size the shape had when it was made, in EMUs: that of its anchor through the drawing's
	 * model (a picture's is its image's).
	 */
	public void getOriginalSizeEMUs(app.geometry.LongSize size)
	{
		// Only for a shape on a drawing with a client: m_dg is read without a check.
		m_dg.getClient().getSizeEMUs(m_anchor, size);
	}

	/** The shape changed its size or turn: its drawing shows it again. */
	public void invalidateObjLayout()
	{
		releaseClientAnchor();
	}

	/** The group that holds the shape, or null. */
	public GroupShape getParentGroupShape()
	{
		return m_parent;
	}

	/** Whether the shape lies on the drawing itself, not in a group. */
	public boolean isTopLevel()
	{
		return m_parent == null;
	}

	/** Keeps the shape as one of those that this one holds. */
	public void add(ShapeSpec child)
	{
		if (m_children == null)
			m_children = new java.util.ArrayList();
		m_children.add(child);
	}

	public int getChildCount()
	{
		return m_children != null ? m_children.size() : 0;
	}

	public ShapeSpec getChild(int i)
	{
		return (ShapeSpec)m_children.get(i);
	}

	/** The anchor of the shape on its sheet, which the API reads as a {@link Placeable}. */
	public Placeable getShapeAnchor()
	{
		return m_anchor;
	}

	/** Moves the shape to the position and placement of the anchor. */
	public void setShapeAnchor(Placeable anchor)
	{
		// The anchor is not copied onto itself; either way the drawing is told of the change.
		if (anchor != m_anchor)
			initClientAnchor((ClientAnchor)anchor);
		releaseClientAnchor();
	}

	public String getName()
	{
		return m_name;
	}

	/**
	 * The id of the shape in the files: the one its drawing group gave it (the first drawing's
	 * ids run from 1024, the drawing's own, the next drawing's from 2048). A shape of a drawing of
	 * no group has 1025 for the first shape of its drawing in drawing order, 1026 for the next;
	 * 1024 off a drawing.
	 */
	public int getID()
	{
		// The group's id comes first. Without one, the id is the shape's place in its drawing,
		// starting at 1025.
		if (m_spid != null)
			return m_spid.computeKey();
		for (int i = 0; m_dg != null && i < m_dg.getShapeCount(); i++) {
			if (m_dg.getShapeImpl(i) == this)
				return 1025 + i;
		}
		return 1024;
	}

	/** Puts the name of the shape into buf (one without a name is named by its id) and gives buf. */
	public app.codec.TextBuffer getName(app.codec.TextBuffer buf)
	{
		buf.clear();
		// Only the low 10 bits, the slot in the block, name the shape: id 2051 gives "Shape 3".
		buf.append(m_name != null ? m_name : (this instanceof PictureShape ? "Picture " : "Shape ") + (getID() & 0x3FF));
		return buf;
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
		// Releasing the anchor makes the drawing show the new text.
		releaseClientAnchor();
	}

	/** The fill colour (property 385: 0xBBGGRR, or a palette index with the index flag). */
	public int getFillColor()
	{
		return properties.getInt((short)385);
	}

	/** The line colour (property 448), as getFillColor. */
	public int getLineColor()
	{
		return properties.getInt((short)448);
	}

	/** The line width in EMUs (property 459). */
	public int getLineWidth()
	{
		return properties.getInt((short)459);
	}
}
