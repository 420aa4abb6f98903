/*
 * Builds the VML drawing part that carries a sheet's drop-down and check-box controls for an Open
 * XML workbook. toPart walks the drawing's shapes in order and sends each matching VmlShape either
 * to this serializer or to CheckboxShapeWriter, both appending to one shared buffer. It then wraps
 * the result in an xml root declaring the VML, Office and Excel namespaces. Each drop-down becomes
 * a v:shape sized from its client anchor in pixels, followed by x:ClientData whose selection is
 * read from the control's ListBoxModel.
 */
package R;

import app.drawing.shapes.Drawing;
import app.drawing.shapes.ShapeSpec;
import app.geometry.LongRect;

import java.io.StringWriter;

public class VmlDropDownSerializer extends ShapeSerializer {
    /**
     * Content type and relationship type of the part, built from ReadDirector's prefixes.
     */
    static final String kContentType = ReadDirector.openXmlPrefix + "officedocument.vmlDrawing";
    static final String kRelationshipType = ReadDirector.relationshipsNamespace + "/vmlDrawing";

    /**
     * The VML part of the drop-downs on the sheet's drawing (those of an autofilter aside), placed
     * through the drawing's shape model, and of its check boxes (CheckboxShapeWriter); null when
     * the sheet has none.
     */
    static String toPart(Sheet sheet) {
        if (!sheet.hasDrawing())
            return null;
        Drawing drawing = sheet.getDrawingImpl();
        VmlDropDownSerializer writer = new VmlDropDownSerializer();
        CheckboxShapeWriter checkBoxes = new CheckboxShapeWriter();
        StringWriter tw = new StringWriter();
        for (int i = 0; i < drawing.getShapeCount(); i++) {
            ShapeSpec shape = drawing.getShapeImpl(i);
            if (shape instanceof VmlShape && ((VmlShape) shape).m_eControl == 20 && !((VmlShape) shape).isUsedByFilter()) {
                SheetShapeModel.getDrawing(sheet);
                writer.Serialize(tw, shape, null);
            }
            else if (shape instanceof VmlShape && ((VmlShape) shape).m_eControl == 11)
                checkBoxes.Serialize(tw, shape, null);
        }
        // When no shape matched, no part is produced rather than an empty xml root.
        if (tw.getBuffer().length() == 0)
            return null;
        StringWriter part = new StringWriter();
        part.write("<xml xmlns:v=\"urn:schemas-microsoft-com:vml\" xmlns:o=\"urn:schemas-microsoft-com:office:office\""
                + " xmlns:x=\"urn:schemas-microsoft-com:office:excel\">");
        // The shape type is written once, ahead of all shapes, because each drop-down's type
        // attribute points to its id.
        writer.SerializeShapeType(part);
        part.write(tw.toString() + "</xml>");
        return part.toString();
    }

    /**
     * Position and size come from the drawing client converting the shape's client anchor into a
     * pixel rectangle; the shape id gets the _x0000_s prefix.
     */
    public void Serialize(StringWriter tw, ShapeSpec shape, SerializeContext context) {
        VmlShape writer = (VmlShape) shape;
        ClientAnchor ca = writer.getClientAnchor();
        LongRect rc = new LongRect();
        writer.m_dg.getClient().getRectPixels(ca, rc);
        tw.write("<v:shape id=\"_x0000_s" + writer.getID() + "\" type=\"#_x0000_t201\"" + " style=\"margin-left:" + rc.left + ";margin-top:" + rc.top + ";width:" + rc.getWidth() + ";height:" + rc.getHeight() + "\">");
        writeClientData(tw, writer);
        tw.write("</v:shape>");
    }

    private void writeClientData(StringWriter tw, VmlShape shape) {
        // Assumes the shape's model is a ListBoxModel; the cast fails otherwise.
        ListBoxModel lstBoxModel = (ListBoxModel) shape.getModel();
        tw.write("<x:ClientData ObjectType=\"Drop\">");
        tw.write("<x:SizeWithCells>False</x:SizeWithCells>");
        String anchor = ShapeSerializer.GetAnchorValue(shape);
        tw.write("<x:Anchor>" + anchor + "</x:Anchor>");
        tw.write("<x:AutoLine>False</x:AutoLine>");
        String cellLink = shape.getCellLink();
        // The link and list-range elements are left out when the shape has none.
        if (cellLink != null) tw.write("<x:FmlaLink>" + cellLink + "</x:FmlaLink>");
        // These values are written as fixed numbers, not taken from the model.
        tw.write("<x:Val>2</x:Val>" + "<x:Min>0</x:Min>" + "<x:Max>2</x:Max>" + "<x:Inc>1</x:Inc>" + "<x:Page>8</x:Page>" +
                "<x:Dx>15</x:Dx>");
        String frmlaRage = shape.getRange();
        if (frmlaRage != null) tw.write("<x:FmlaRange>" + frmlaRage + "</x:FmlaRange>");
        // getSelection may read the linked cell first and caps the value at the item count, so Sel
        // follows the sheet's current value.
        tw.write("<x:Sel>" + lstBoxModel.getSelection() + "</x:Sel>");
        tw.write("<x:NoThreeD2 />");
        tw.write("<x:SelType>Single</x:SelType>");
        tw.write("<x:LCT>Normal</x:LCT>");
        tw.write("<x:DropStyle>Combo</x:DropStyle>");
        tw.write("<x:DropLines>8</x:DropLines>");
        tw.write("</x:ClientData>");
    }

    public void SerializeShapeType(StringWriter tw) {
        tw.write("<v:shapetype id=\"_x0000_t201\" coordsize=\"21600,21600\" o:spt=\"201\" path=\"m,l,21600r21600,l21600,xe\" />");
    }
}
