package app.drawing.shapes;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;

/**
 * A shape of an xlsx drawing part that the drawing layer holds as the XML the file gave it (a
 * group of shapes, a graphic frame), placed by its anchor and written back as it was read by
 * R.AnchorSerializer2. It has no fill and no line of its own, so the sheet paints nothing for it.
 */
public class OpenXmlShape extends ShapeSpec
{
	/** The markup of the object in its anchor (without the anchor and its client data). */
	private String m_xml;

	public OpenXmlShape(String xml)
	{
		super((short)0);
		m_xml = xml;
		// Both flags are set false on every new instance, copies included, because newInstance
		// goes through this constructor.
		putBool((short)443, false);
		putBool((short)508, false);
	}

	public Copyable newInstance(CopyContext context)
	{
		return new OpenXmlShape(m_xml);
	}

	public void copy(CopySource source, CopyContext context)
	{
		super.copy(source, context);
		// The markup is copied only from another OpenXmlShape. Any other source leaves this
		// shape's markup as it is.
		if (source instanceof OpenXmlShape)
			m_xml = ((OpenXmlShape)source).m_xml;
	}

	/** The markup of the object, as the file gave it. */
	public String getOpenXMLStringBuffer()
	{
		return m_xml;
	}

	public void setOpenXMLStringBuffer(String xml)
	{
		m_xml = xml;
	}
}
