package R;

import app.drawing.shapes.ShapeSpec;
import packaging.OpcPackage;
import packaging.Relationship;
import app.codec.CellSecurityException;
import ooxml.opc.OpenXmlPart;
import ooxml.opc.XmlHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class VmlShapeParser
{
	protected Sheet workbook;
	public VmlShapeParser()
	{
	}	
	public ShapeSpec ParseShapeType(Element el, Sheet book, SerializeContext context)
	{
		this.workbook = book;
		String id = XmlHelper.getAttribute(el, "id");
		
		// Every shape type id is recorded with the same value "75", regardless of its content.
		context.shapeTypes.put(id, "75");
		return null;
	}	
	public boolean ParseShape(OpcPackage pkg, Element el, Sheet book, Hashtable rels)
	{
		String id = null;
		if (XmlHelper.hasAttribute(el, "id"))
		{
			id = XmlHelper.getAttribute(el, "id");
		}
		
		Element elImageData = XmlHelper.getChildNodeByTagName(el, "v:imagedata");
		
		String relID = null;
		if (XmlHelper.hasAttribute(elImageData,"o:relid"))
		{
			relID = XmlHelper.getAttribute(elImageData,"o:relid");
		}

		// The relid attribute is optional, so a missing relID means the lookup result is used
		// without a null check.
		Relationship r = (Relationship)(rels.get(relID));
		String dest = r.getTarget();
		dest = this.resolveTargetPath(dest);
		
		byte[] picture = null;
		try
		{
			InputStream is = pkg.GetPart(dest);			
			// This buffer is replaced by the stream copy below. The full part is read in 2048-byte
			// chunks, because available() need not be the whole size.
			picture = new byte[is.available()];//number of bytes can be read byte without blocking 
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] temp = new byte[2048];
			int read = 0;
			
			while ((read = is.read(temp)) != -1)
				bos.write(temp, 0, read);	
		
			picture = bos.toByteArray();	
		}		
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// A target ending in ".emf" is flagged as a metafile.
		boolean bMetaFile = (dest.endsWith(".emf"));
		book.getHeaderFooterShapes().SetPicture(id, picture, -1, bMetaFile);
		return true;
	}
	/** The sheet whose VML shapes (form controls) are read. */
	protected Sheet sheet;

	/** A shape type of the sheet's VML part makes no shape; the sheet is kept for its shapes. */
	public ShapeSpec ParseShapeType(Element el, Sheet sheet)
	{
		this.sheet = sheet;
		return null;
	}

	/**
	 * Reads what a VML shape element of the part tells of the shape: its style (hidden, text
	 * direction), fill colour, text box and client data (anchor, linked cell).
	 */
	public boolean ParseShape(Element el, ShapeSpec shape, OpenXmlPart part, String relationshipId) throws CellSecurityException
	{
		if (XmlHelper.hasAttribute(el, "style"))
			parseStyle(el, shape);
		if (XmlHelper.hasAttribute(el, "fillcolor"))
			parseFillColor(el, shape);
		Element textBox = XmlHelper.getChildNodeByTagName(el, "v:textbox");
		if (textBox != null)
			parseTextBox(textBox, shape);
		Element clientData = XmlHelper.getChildNodeByTagName(el, "x:ClientData");
		if (clientData != null)
			parseClientData(clientData, shape);
		return true;
	}

	/**
	 * The style: visibility:hidden hides the shape; a vertical layout flow turns its text (1 top
	 * to bottom, 2 bottom to top, else 3 stacked), as CheckboxShapeWriter writes it.
	 */
	protected void parseStyle(Element el, ShapeSpec shape)
	{
		String style = XmlHelper.getAttribute(el, "style");
		if (style.indexOf("visibility:hidden") >= 0)
			shape.m_visible = false;
		if (shape.m_ct != null && style.indexOf("layout-flow:vertical") >= 0)
			shape.m_ct.getMFText().getStyle().setOrientationType(style.indexOf("top-to-bottom") >= 0 ? 1
				: style.indexOf("bottom-to-top") >= 0 ? 2 : 3);
	}

	/** A fill colour written #RRGGBB fills the shape with it (other colour forms are passed over). */
	protected void parseFillColor(Element el, ShapeSpec shape)
	{
		String color = XmlHelper.getAttribute(el, "fillcolor");
		if (color == null || color.length() < 7 || color.charAt(0) != '#')
			return;
		int rgb = Integer.parseInt(color.substring(1, 7), 16);
		shape.putInt((short)385, (rgb & 0xFF) << 16 | rgb & 0xFF00 | rgb >> 16 & 0xFF);
		shape.putBool((short)443, true);
	}

	/** The text of a text box is that of its innermost first element (div, font). */
	protected void parseTextBox(Element textBox, ShapeSpec shape)
	{
		Element e = textBox;
		for (boolean deeper = true; deeper; ) {
			deeper = false;
			for (Node n = e.getFirstChild(); n != null && !deeper; n = n.getNextSibling()) {
				if (n instanceof Element) {
					e = (Element)n;
					deeper = true;
				}
			}
		}
		parseText(e, shape);
	}

	protected void parseText(Element el, ShapeSpec shape)
	{
		shape.setText(XmlHelper.getValue(el));
	}

	/**
	 * The client data: x:Anchor places the shape (column, offset in pixels, row, offset, for its
	 * two corners, as ShapeSerializer.GetAnchorValue writes it); then the linked cell.
	 */
	protected void parseClientData(Element clientData, ShapeSpec shape)
	{
		Element anchorNode = XmlHelper.getChildNodeByTagName(clientData, "x:Anchor");
		String[] v = anchorNode != null ? XmlHelper.getValue(anchorNode).split(",") : new String[0];
		if (v.length == 8 && sheet != null) {
			ClientAnchor a = shape.getClientAnchor();
			int[] n = new int[8];
			for (int i = 0; i < 8; i++)
				n[i] = Integer.parseInt(v[i].trim());
			a.setCol1(n[0]);
			a.setRow1(n[2]);
			a.setCol2(n[4]);
			a.setRow2(n[6]);
			a.m_nC1 = (short)offset(n[1], sheet.getColWidth(n[0]), 1024);
			a.m_nR1 = (short)offset(n[3], sheet.getRowHeight(n[2]), 256);
			a.m_nC2 = (short)offset(n[5], sheet.getColWidth(n[4]), 1024);
			a.m_nR2 = (short)offset(n[7], sheet.getRowHeight(n[6]), 256);
		}
		parseCellLink(clientData, shape);
	}

	/** An offset in pixels (96 a inch) into a column or row of twips, in parts of it. */
	private static int offset(int pixels, int twips, int parts)
	{
		int size = (int)(twips / 1440.0 * 96);
		return size > 0 ? Math.min(parts - 1, pixels * parts / size) : 0;
	}

	/** A shape that is no control has no linked cell; ShapeXmlParser reads that of a control. */
	protected void parseCellLink(Element clientData, ShapeSpec shape)
	{
	}

	private String resolveTargetPath(String dest)
	{
		// Relative targets are resolved against /xl/, and each leading "../" drops one path
		// segment. For example, "../media/a.png" becomes "/media/a.png".
		String sWorkingDirectory = "/xl/";
		 String filePath = "";
		 String separator = "/";
		 int previousSeparatorIndex;
		 while (dest.startsWith("../")) {
		   previousSeparatorIndex = sWorkingDirectory.lastIndexOf('/');
		   if (previousSeparatorIndex < 0) {
		     break;
		   }
		   
		   dest = dest.substring("../".length());
		   sWorkingDirectory =
		    sWorkingDirectory.substring(0,previousSeparatorIndex);
		 }
		 // An absolute target is used as given.
		 if (!dest.startsWith(separator)) {
		   filePath = sWorkingDirectory + '/' + dest;
		 } else {
		   filePath = dest;
		 }
		return filePath;		
	}
}
