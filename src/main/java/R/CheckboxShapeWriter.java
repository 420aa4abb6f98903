/*
 * Writes a checkbox form control as VML markup into a StringWriter. Serialize opens a v:shape
 * element whose style comes from getDirectionStyle, then writes the text box and the x:ClientData
 * block, and closes the element. The shape's type attribute "#_x0000_t201" refers by id to the
 * v:shapetype element that SerializeShapeType writes. Text, font, orientation and alignment are
 * read from the shape's TextObject, and the checked state and cell link from the shape cast to
 * VmlShape.
 */
package R;

import app.codec.XmlCharEscaper;
import app.geometry.Font2;
import java.io.StringWriter;
import app.drawing.shapes.ShapeSpec;

/**
 * Writes a checkbox form control as a VML shape.
 */
public class CheckboxShapeWriter extends ShapeSerializer{
	protected CheckboxShapeWriter() {
	}

	/**
	 * The result always starts with "mso-direction-alt:auto" and appends layout-flow settings for
	 * the text orientation. For example, orientation 2 gives
	 * "mso-direction-alt:auto;layout-flow:vertical;mso-layout-flow-alt:bottom-to-top". With no
	 * TextObject, or with an orientation other than 1 to 3, only the base part is returned.
	 */
	@Override
	protected String getDirectionStyle(ShapeSpec shape) {
		String id = "mso-direction-alt:auto";
		TextObject ct = shape.m_ct;
		if (ct != null) {
			switch (ct.getMFText().getOrientationType()){
			case 1: // top to bottom
				return id + ";layout-flow:vertical"+";mso-layout-flow-alt:top-to-bottom";
			case 2: // bottom to top
				return id + ";layout-flow:vertical"+";mso-layout-flow-alt:bottom-to-top";
			case 3: // stacked
				return id + ";layout-flow:vertical";
			default:
				return id;
			}
		}
		return id;
	}
	
	public void Serialize(StringWriter sw, ShapeSpec shape, SerializeContext context)
	{
		String style = getDirectionStyle(shape);
		// The element id is "_x0000_s" followed by the shape id, and fill and stroke are both
		// turned off.
		sw.write("<v:shape id=\"_x0000_s"+shape.getID()+"\" type=\"#_x0000_t201\" style=\""+style+"\" filled=\"f\" stroked=\"f\" o:insetmode=\"auto\">");

		writeTextBox(sw, shape);

		//
		// client data
		//
		writeClientData(sw, shape);

		sw.write("</v:shape>");
	}

	/**
	 * Unlike getDirectionStyle, this reads shape.m_ct without a null check, so the shape needs a
	 * TextObject here.
	 */
	private void writeTextBox(StringWriter sw, ShapeSpec shape) {
		sw.write("<v:textbox style=\"mso-direction-alt:auto\">");
		sw.write("<div style=\"text-align:left\">");
		TextObject ct = shape.m_ct;
		String text = ct.getText();
		// A font element is written only for non-empty text, using the face and height of font 0;
		// the text itself is XML-escaped.
		if (text != null && text.length() > 0){
			Font2 font = ct.getMFText().getFont(0);
			sw.write("<font face=\""+font.m_name+"\" size=\""+font.m_nHeight+"\" color=\"auto\">"+XmlCharEscaper.escapeString(text)+"</font>");
		}
		sw.write("</div>");
		sw.write("</v:textbox>");
	}

	private void writeClientData(StringWriter sw, ShapeSpec shape){
			// The cast requires the shape to be a VmlShape; any other ShapeSpec throws
			// ClassCastException.
			VmlShape obj = (VmlShape)shape;
			TextObject ct = shape.m_ct;
			sw.write("<x:ClientData ObjectType=\"Checkbox\">");
				sw.write("<x:MoveWithCells>true</x:MoveWithCells>");
				sw.write("<x:SizeWithCells>true</x:SizeWithCells>");

			String anchor = ShapeSerializer.GetAnchorValue(shape);
				sw.write("<x:Anchor>"+anchor+"</x:Anchor>");
				// Alignment code 1 ("left") is omitted; for example, code 3 writes TextHAlign
				// "Right".
				if (ct.getMFText().getHorizontalAlignment() != 1) {
					String align = alignmentName(ct.getMFText().getHorizontalAlignment());
					sw.write("<x:TextHAlign>"+align+"</x:TextHAlign>");
				}
				// Vertical code 1 is omitted; verticalAlignmentName would map it to the default
				// "Center" anyway.
				if (ct.getMFText().getVerticalAlignment() != 1) {
					String align = verticalAlignmentName(ct.getMFText().getVerticalAlignment());
					sw.write("<x:TextVAlign>"+align+"</x:TextVAlign>");
				}
				sw.write("<x:AutoFill>False</x:AutoFill>");
				sw.write("<x:AutoLine>False</x:AutoLine>");
				// The Checked element appears only for a nonzero state.
				if (obj.checked != 0)
					sw.write("<x:Checked>"+obj.checked+"</x:Checked>");
				sw.write("<x:NoThreeD />");

				String fmlaLink = obj.getCellLink();
				// The FmlaLink element appears only when the shape has a cell link.
				if (fmlaLink != null)
				{
					sw.write("<x:FmlaLink>"+fmlaLink+"</x:FmlaLink>");
				}
			sw.write("</x:ClientData>");
	}

	/**
	 * Codes with no case, such as 0, 5 or 6, fall back to "Center".
	 */
	String alignmentName(int text){
		switch (text) {
		case 1:return "left";
		case 3:return "Right";
		case 2:return "Center";
		case 4:return "Justify";
		case 7:return "Distributed";
		default:
			return "Center";
		}
	}

	private String verticalAlignmentName(int text){
		switch (text) {
		case 0:return "Top";
		case 2:return "Bottom";
		case 3:return "Justify";
		case 4:return "Distributed";
		default:
			return "Center";
		}
	}

	/**
	 * The id here must match the type reference that Serialize writes into each v:shape.
	 */
	public void SerializeShapeType(StringWriter sw) {
		sw.write("<v:shapetype id=\"_x0000_t201\" coordsize=\"21600,21600\" o:spt=\"201\" " +
				"path=\"m,l,21600r21600,l21600,xe\" />");
	}
}
