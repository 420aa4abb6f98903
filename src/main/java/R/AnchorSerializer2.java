/*
 * Writes a drawing shape's stored OpenXML markup into a spreadsheet drawing part, wrapped in a
 * two-cell anchor, and writes the shape's non-visual properties element with its ID and escaped
 * name. Serialize expects the shape to be an OpenXmlShape and relies on writeAnchor, inherited
 * from ShapeSerializer, for the position.
 */
package R;

import app.codec.TextBuffer;
import app.drawing.shapes.OpenXmlShape;
import app.drawing.shapes.ShapeSpec;

import java.io.StringWriter;

public class AnchorSerializer2 extends ShapeSerializer
{

	/**
	 * A shape with no stored markup writes nothing at all, not even an empty anchor; clientData is
	 * written after the markup, as the last child of the anchor.
	 */
	public void Serialize(StringWriter sbuffs, ShapeSpec cs, SerializeContext serializeContext)
	{	
		OpenXmlShape shape = (OpenXmlShape)cs;
		String sSrcRef = shape.getOpenXMLStringBuffer();
		
		if (sSrcRef != null)
		{
			sbuffs.write("<xdr:twoCellAnchor editAs=\"oneCell\">");
			writeAnchor(cs, sbuffs, serializeContext);
			sbuffs.write(sSrcRef);
			sbuffs.write("<xdr:clientData/>");
			sbuffs.write("</xdr:twoCellAnchor>");
		}
	}

	/**
	 * The escaped name goes into both name and descr, so a shape named a<b yields name="a&lt;b"
	 * and descr="a&lt;b".
	 */
	protected void writeCNvPr(StringWriter sbuffs, ShapeSpec cs, SerializeContext serializeContext)
	{
		TextBuffer ss = new TextBuffer();
		
		String sR3F = String.valueOf(cs.getID());
		String sName = escapeAttribute(cs.getName(ss).toString());
		
		String id = "xdr:cNvPr"; //name="MyGroupName" descr=""
		StringBuffer sb = new StringBuffer();

		sb.append("<");
		sb.append(id);
		sb.append(" id=\"");
		sb.append(sR3F);
		sb.append("\"");
		sb.append(" name=\"");
		sb.append(sName);
		sb.append("\"");
		sb.append(" descr=\"");
		sb.append(sName);
		sb.append("\"");
		sb.append(" />");

		sbuffs.write(sb.toString());
	}

	// Escapes characters that are not allowed inside an XML attribute value.
	private static String escapeAttribute(String value)
	{
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Example: a"b&c becomes a&quot;b&amp;c; apostrophes stay, since values are
			// double-quoted.
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

}
