package app.drawing.shapes;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;

import R.ClientAnchor;

/**
 * A picture on a drawing: the bytes of a PNG, JPEG, GIF or BMP image (or of an EMF, which is kept
 * but not drawn), stretched over its anchor.
 */
public class PictureShape extends ShapeSpec
{
	/** The geometry of a picture frame. */
	public static final short kPictureFrame = 75;

	private byte[] m_image;
	private boolean m_bEmf;
	/** The decoded image, made when the picture is first drawn. */
	private transient java.awt.Image m_decoded;
	/** The picture data of the bytes, made when the picture is first drawn. */
	private transient PictureData m_data;

	/** A picture on the drawing at the anchor; it is added to the drawing. */
	public PictureShape(Drawing drawing, ClientAnchor anchor)
	{
		// The picture-frame geometry is set first, before the anchor is given.
		this();
		initClientAnchor(anchor);
		if (drawing != null)
			drawing.addShape(this);
	}

	private PictureShape()
	{
		super(kPictureFrame);
		m_eType = 0;
	}

	public Copyable newInstance(CopyContext context)
	{
		return new PictureShape();
	}

	public void copy(CopySource source, CopyContext context)
	{
		super.copy(source, context);
		PictureShape other = (PictureShape)source;
		// The byte array is shared, not copied; the decoded image and picture data are not taken
		// over and are made again on first use.
		m_image = other.m_image;
		m_bEmf = other.m_bEmf;
	}

	/** The bytes of the image file. */
	public byte[] getImage()
	{
		return m_image;
	}

	public void setImageData(byte[] image)
	{
		m_image = image;
		// Both caches are dropped so that the next draw decodes the new bytes.
		m_decoded = null;
		m_data = null;
		releaseClientAnchor();
	}

	public boolean isEmf()
	{
		return m_bEmf;
	}

	public void setEmf(boolean emf)
	{
		m_bEmf = emf;
	}

	/** The size of the image, at 96 pixels an inch; a picture that is no image the JDK reads has its anchor's. */
	public void getOriginalSizeEMUs(app.geometry.LongSize size)
	{
		java.awt.Image image = getDecodedImage();
		if (image == null)
			super.getOriginalSizeEMUs(size);
		else {
			// 9525 EMUs a pixel at 96 pixels an inch (914400 / 96): 100 pixels give 952500.
			size.cx = image.getWidth(null) * 9525L;
			size.cy = image.getHeight(null) * 9525L;
		}
	}

	/** Whether the picture holds image bytes. */
	public boolean hasImage()
	{
		return m_image != null;
	}

	/** The picture data of the image bytes, or null for none. */
	public PictureData getImageObj()
	{
		if (m_data == null && m_image != null)
			m_data = new PictureData(m_image, false);
		return m_data;
	}

	/**
	 * Whether the picture is cropped (properties 256 to 259: the part of the image cut off at the
	 * top, bottom, left and right, in 16.16 fractions of it); then crop is set to where the whole
	 * image goes so that its shown part fills rc.
	 */
	public boolean calculateNoCropRect(app.geometry.ImageObserver rc, app.geometry.ImageObserver crop)
	{
		double top = getInt((short)256) / 65536.0, bottom = getInt((short)257) / 65536.0;
		double left = getInt((short)258) / 65536.0, right = getInt((short)259) / 65536.0;
		// No cropping at all, or crops that leave nothing to show, draw the image unchanged; this
		// also keeps the divisors below above zero.
		if (top == 0 && bottom == 0 && left == 0 && right == 0 || left + right >= 1 || top + bottom >= 1)
			return false;
		// Example: a width of 100 with left and right crops of 0.25 gives a whole image 200 wide,
		// placed 50 to the left of rc.
		double w = rc.getWidth() / (1 - left - right), h = rc.getHeight() / (1 - top - bottom);
		int x = (int)Math.round(rc.left - left * w), y = (int)Math.round(rc.top - top * h);
		crop.set(x, y, x + (int)Math.round(w), y + (int)Math.round(h));
		return true;
	}

	/** The image decoded from its bytes, or null when they are no image that the JDK reads. */
	public java.awt.Image getDecodedImage()
	{
		if (m_decoded == null && m_image != null && !m_bEmf) {
			try {
				// ImageIO.read returns null for bytes it does not recognise, so such a picture
				// stays undecoded and is tried again on every call.
				m_decoded = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(m_image));
			}
			catch (java.io.IOException e) {
				// A failed read is not remembered either; the next call tries again.
				m_decoded = null;
			}
		}
		return m_decoded;
	}
}
