package R;

import app.codec.CellSecurityException;
import app.drawing.shapes.Drawing;
import app.drawing.shapes.ShapeSpec;
import app.geometry.Font2;
import ooxml.opc.OpenXmlPart;
import ooxml.opc.XmlHelper;

import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

/**
 * Reads a VML shape element into a VmlShape added to the sheet's drawing layer. No shape type is
 * built.
 */
public class ShapeXmlParser extends VmlShapeParser
{

	@Override
	public ShapeSpec ParseShapeType(Element anElement, Sheet sheet)
	{
		// Only the sheet is recorded, because ParseShape reads this field.
		this.sheet = sheet;
		return null;
	}

	@Override
	public boolean ParseShape(Element anElement, ShapeSpec type, OpenXmlPart openXMLPart, String relationshipId) throws CellSecurityException
	{
		Drawing drawingImplementation = sheet.getDrawingImpl();
		ClientAnchor anchor = new ClientAnchor();
		// Checked before the shape is created or added to the drawing layer.
		drawingImplementation.getClient().checkAllowNewShapes();
		VmlShape vmlShape = new VmlShape(sheet, anchor);
		// the control of the client data's object type: a drop-down (Drop), else a check box
		Element data = XmlHelper.getChildNodeByTagName(anElement, "x:ClientData");
		vmlShape.m_eControl = (short)(data != null && "Drop".equals(data.getAttribute("ObjectType")) ? 20 : 11);

		vmlShape.initProperties();
		drawingImplementation.addShape(vmlShape);
		drawingImplementation.invalidateObjLayout();
		String xmlString = "";
		try
		{
			StringWriter sw = new StringWriter();
			Transformer serializer = TransformerFactory.newInstance().newTransformer();
			serializer.transform(new DOMSource(anElement), new StreamResult(sw));
			String tmpxmlString = sw.toString();
			// Drops everything up to the end of the XML declaration the transformer writes,
			// keeping only the element markup.
			xmlString = tmpxmlString.substring(tmpxmlString.indexOf("?>") + 2);
			vmlShape.setOpenXMLStringBuffer(xmlString);
		} catch (Exception e1)
		{
			// A serialization failure is only logged. The shape stays added without stored XML,
			// and style, fill, text box and client data are still parsed.
			e1.printStackTrace();
		}

		if (XmlHelper.hasAttribute(anElement, "style"))
		{
			parseStyle(anElement, vmlShape);
		}
		if (XmlHelper.hasAttribute(anElement, "fillColor"))
		{
			parseFillColor(anElement, vmlShape);
		}

		// ParseShape reports success whenever it returns normally.
		boolean ret = true;
		Element textBoxNode = XmlHelper.getChildNodeByTagName(anElement, "v:textbox");
		if (textBoxNode != null)
		{
			parseTextBox(textBoxNode, vmlShape);
		}
		Element clientDataNode = XmlHelper.getChildNodeByTagName(anElement, "x:ClientData");
		if (clientDataNode != null)
		{
			parseClientData(clientDataNode, vmlShape);
		}
		return ret;
	}

	@Override
	protected void parseText(Element anElement, ShapeSpec type)
	{
		type.setText(XmlHelper.getValue(anElement));
		// the label's font, which CheckboxShapeWriter writes back: the face and size (twips) of a
		// font element, else those of the book's default font
		Font2 font = new Font2(sheet.getBook().getDefaultFont());
		if (anElement.hasAttribute("face"))
			font.setFontName(anElement.getAttribute("face"));
		if (anElement.hasAttribute("size"))
			font.setSize((short)Integer.parseInt(anElement.getAttribute("size").trim()));
		type.m_ct.getMFText().setFont(sheet.getBook().newFont(font));
		// The vertical alignment is set after the text, whatever the element carries; the
		// horizontal one is left (1), as CheckboxShapeWriter takes a label with no TextHAlign.
		type.m_ct.getMFText().setVerticalAlignment(1);
		type.m_ct.getMFText().getStyle().setHorizontalAlignment(1);
	}

	/**
	 * parses the linked cell and checked state of a check box control, and the input range and chosen item of a drop-down
	 */
	@Override
	protected void parseCellLink(Element anElement, ShapeSpec type)
	{
		VmlShape vmlShape = (VmlShape) type;
		Element fmlaLinkNode = XmlHelper.getChildNodeByTagName(anElement, "x:FmlaLink");
		if (fmlaLinkNode != null)
		{
			vmlShape.setCellLink(XmlHelper.getValue(fmlaLinkNode));
		}
		Element fmlaRangeNode = XmlHelper.getChildNodeByTagName(anElement, "x:FmlaRange");
		if (fmlaRangeNode != null)
			vmlShape.setRange(XmlHelper.getValue(fmlaRangeNode));
		// the chosen item, which setting the link wrote over in the linked cell
		Element selNode = XmlHelper.getChildNodeByTagName(anElement, "x:Sel");
		if (selNode != null)
			((VmlShape.Model) vmlShape.getModel()).setSelection(Integer.parseInt(XmlHelper.getValue(selNode).trim()), true);
		// the checked state of a check box; none is unchecked
		Element checkedNode = XmlHelper.getChildNodeByTagName(anElement, "x:Checked");
		if (checkedNode != null)
			vmlShape.checked = Integer.parseInt(XmlHelper.getValue(checkedNode).trim());

	}

}
