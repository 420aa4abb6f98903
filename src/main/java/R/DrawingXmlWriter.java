package R;

import app.codec.XmlCharEscaper;
import app.drawing.shapes.Drawing;
import app.drawing.shapes.DrawingClient;
import app.drawing.shapes.OpenXmlShape;
import app.drawing.shapes.PictureShape;
import app.drawing.shapes.ShapeSpec;
import app.drawing.shapes.ShapeUtil;
import app.geometry.Palette;

import java.io.IOException;
import java.io.StringWriter;

import ooxml.opc.ZipPackageWriter;

/**
 * Writes the drawing part of a sheet (xl/drawings/drawingN.xml): each shape of its drawing layer in
 * an anchor on its cells, a rectangle, an ellipse, a line or a text box as an xdr:sp, a picture as
 * an xdr:pic whose image goes into a media part through the drawing's relationships. The anchor
 * offsets are EMUs into the cells, taken from the sheet's column widths and row heights.
 */
public class DrawingXmlWriter extends ShapeSerializer
{
	static final String kDrawingNamespace = "http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing";
	static final String kMainNamespace = "http://schemas.openxmlformats.org/drawingml/2006/main";
	static final String kContentType = ReadDirector.openXmlPrefix + "officedocument.drawing+xml";
	static final String kRelationshipType = ReadDirector.relationshipsNamespace + "/drawing";
	static final String kImageRelationshipType = ReadDirector.relationshipsNamespace + "/image";
	static final String kChartContentType = ReadDirector.openXmlPrefix + "officedocument.drawingml.chart+xml";
	static final String kChartRelationshipType = ReadDirector.relationshipsNamespace + "/chart";
	/** The EMUs in a twip. */
	static final int EMU_PER_TWIP = 635;

	/** The preset geometries of the auto shapes, by m_eShape (0 rectangle, 1 ellipse, 2 line, 3 rectangle). */
	static final String[] s_geometries = { "rect", "ellipse", "line", "rect" };

	/**
	 * Writes the drawing of the sheet as the part /xl/drawings/drawingN.xml, with its relationships
	 * and the media parts of its pictures.
	 */
	static void writePart(ZipPackageWriter pkg, Sheet sheet, int n) throws IOException
	{
		// One context per drawing part, so the shape ids and the relationship list start afresh in
		// each part and the rId numbers stay local to it.
		SerializeContext context = new SerializeContext(null);
		context.sheet = sheet;
		DrawingXmlWriter writer = new DrawingXmlWriter();
		StringWriter sw = new StringWriter();
		sw.write(WorkbookXmlWriter.kXmlHeader);
		sw.write("<xdr:wsDr xmlns:xdr=\"" + kDrawingNamespace + "\" xmlns:a=\"" + kMainNamespace + "\" xmlns:r=\""
			+ ReadDirector.relationshipsNamespace + "\">");
		Drawing drawing = sheet.getDrawingImpl();
		for (int i = 0; i < drawing.getShapeCount(); i++) {
			ShapeSpec shape = drawing.getShapeImpl(i);
			// A control has no anchor here and takes no relationship; the loop moves on without
			// writing anything for it.
			if (shape instanceof VmlShape)
				continue;	// a control goes in the sheet's VML part (VmlDropDownSerializer)
			if (shape instanceof ChartDrawing) {
				SheetShapeModel.getDrawing(sheet);	// the chart writer finds the book through the drawing's client
				StringWriter chart = new StringWriter();
				new ChartXmlWriter().SerializeChart(chart, (ChartDrawing)shape);
				// context.rels holds pairs (type, then target), so size / 2 + 1 is the number the
				// next relationship will get. For example, after one image and one chart the list
				// has 4 entries, so this chart is chart<n>_3.xml and becomes rId3.
				String name = "chart" + n + "_" + (context.rels.size() / 2 + 1) + ".xml";
				pkg.putPart("/xl/charts/" + name, kChartContentType, chart.toString());
				// The pair must be added before Serialize below, which takes rels.size() / 2 as
				// this shape's rId.
				context.rels.add(kChartRelationshipType);
				context.rels.add("../charts/" + name);
			}
			if (shape instanceof PictureShape) {
				PictureShape pic = (PictureShape)shape;
				// A picture without image bytes is left out entirely: it gets no media part, no
				// relationship and no anchor.
				if (pic.getImage() == null)
					continue;
				String ext = imageExtension(pic);
				String media = "image" + n + "_" + (context.rels.size() / 2 + 1) + "." + ext;
				// The content type follows the extension, so "emf" gives "image/x-emf", "png"
				// gives "image/png" and "jpeg" gives "image/jpeg".
				pkg.putPart("/xl/media/" + media, ext.equals("emf") ? "image/x-emf" : "image/" + ext, pic.getImage());
				// As with a chart, the pair goes in before the shape is written, because the
				// blip's r:embed reads rels.size() / 2.
				context.rels.add(kImageRelationshipType);
				context.rels.add("../media/" + media);
			}
			// An OpenXmlShape is written by AnchorSerializer2. Every other shape uses this writer,
			// with the same context, so the ids and rIds still count on across both.
			if (shape instanceof OpenXmlShape)
				new AnchorSerializer2().Serialize(sw, shape, context);
			else
				writer.Serialize(sw, shape, context);
		}
		sw.write("</xdr:wsDr>");
		String part = "drawings/drawing" + n + ".xml";
		pkg.putPart("/xl/" + part, kContentType, sw.toString());
		// The relationships part is written only when some chart or picture added a pair. A
		// drawing of plain shapes gets none.
		if (!context.rels.isEmpty())
			pkg.putPart("/xl/" + ReadDirector.GetCorrespondingRelations(part), null,
				WorkbookXmlWriter.relationships((String[])context.rels.toArray(new String[context.rels.size()])));
	}

	/** The file extension of a picture's image, from the first bytes of its file. */
	static String imageExtension(PictureShape pic)
	{
		byte[] b = pic.getImage();
		// The EMF flag is checked before the bytes, so an EMF picture is named emf whatever its
		// first bytes are.
		if (pic.isEmf())
			return "emf";
		if (b.length > 3 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8)
			return "jpeg";
		if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F')
			return "gif";
		if (b.length > 2 && b[0] == 'B' && b[1] == 'M')
			return "bmp";
		// Bytes that match none of the checks above, including ones too short to test, are named
		// png.
		return "png";
	}

	/** Writes the shape in its anchor: a picture, or an auto shape or text box. */
	public void Serialize(StringWriter sw, ShapeSpec shp, SerializeContext context)
	{
		ClientAnchor a = shp.getClientAnchorReadOnly();
		sw.write("<xdr:twoCellAnchor");
		// When both flags are set, absolute wins over oneCell. With neither set, no editAs is
		// written.
		if (a.m_bDontMove)
			sw.write(" editAs=\"absolute\"");
		else if (a.m_bDontSize)
			sw.write(" editAs=\"oneCell\"");
		sw.write(">");
		writeAnchor(shp, sw, context);
		if (shp instanceof ChartDrawing) {
			sw.write("<xdr:graphicFrame macro=\"\"><xdr:nvGraphicFramePr>");
			writeNvSpPr(sw, shp, context);
			sw.write("<xdr:cNvGraphicFramePr/></xdr:nvGraphicFramePr>");
			sw.write("<xdr:xfrm><a:off x=\"0\" y=\"0\"/><a:ext cx=\"0\" cy=\"0\"/></xdr:xfrm><a:graphic><a:graphicData uri=\"http://schemas.openxmlformats.org/drawingml/2006/chart\">"
				+ "<c:chart xmlns:c=\"http://schemas.openxmlformats.org/drawingml/2006/chart\" r:id=\"rId"
				+ context.rels.size() / 2 + "\"/></a:graphicData></a:graphic></xdr:graphicFrame>");
		}
		else if (shp instanceof PictureShape) {
			sw.write("<xdr:pic><xdr:nvPicPr>");
			writeNvSpPr(sw, shp, context);
			sw.write("<xdr:cNvPicPr><a:picLocks noChangeAspect=\"1\"/></xdr:cNvPicPr></xdr:nvPicPr>");
			sw.write("<xdr:blipFill><a:blip r:embed=\"rId" + context.rels.size() / 2 + "\"/><a:stretch><a:fillRect/></a:stretch></xdr:blipFill>");
			sw.write("<xdr:spPr>");
			writeTransform(sw, shp, context);
			sw.write("<a:prstGeom prst=\"rect\"><a:avLst/></a:prstGeom></xdr:spPr></xdr:pic>");
		}
		else {
			sw.write("<xdr:sp macro=\"\" textlink=\"\"><xdr:nvSpPr>");
			writeNvSpPr(sw, shp, context);
			sw.write(shp.hasClientTextbox() ? "<xdr:cNvSpPr txBox=\"1\"/>" : "<xdr:cNvSpPr/>");
			sw.write("</xdr:nvSpPr><xdr:spPr>");
			writeTransform(sw, shp, context);
			// An m_eShape outside the table falls back to rect rather than throwing.
			String geometry = shp.m_eShape >= 0 && shp.m_eShape < s_geometries.length ? s_geometries[shp.m_eShape] : "rect";
			sw.write("<a:prstGeom prst=\"" + geometry + "\"><a:avLst/></a:prstGeom>");
			// A line (m_eShape 2) gets no fill element at all. Any other shape gets the colour of
			// property 385 when property 443 is set, and noFill when it is not.
			if (shp.m_eShape != 2) {
				if (shp.getBool((short)443))
					writeColor(sw, "a:solidFill", shp.getInt((short)385), context);
				else
					sw.write("<a:noFill/>");
			}
			if (shp.getBool((short)508)) {
				int width = shp.getInt((short)459);
				// A stored width of 0 is written as 9525 EMUs, that is 15 twips at 635 EMUs each.
				sw.write("<a:ln w=\"" + (width != 0 ? width : 9525) + "\">");
				writeColor(sw, "a:solidFill", shp.getInt((short)448), context);
				sw.write("</a:ln>");
			}
			else
				sw.write("<a:ln><a:noFill/></a:ln>");
			sw.write("</xdr:spPr>");
			if (shp.hasClientTextbox())
				new DrawingTextWriter(context.sheet.getBook(), this).writeTextContainer(shp.m_ct.getMFText(), sw);
			sw.write("</xdr:sp>");
		}
		sw.write("<xdr:clientData/></xdr:twoCellAnchor>");
	}

	/** Writes the id and name of the shape (xdr:cNvPr); a shape without a name is named by its id. */
	protected void writeNvSpPr(StringWriter sw, ShapeSpec shp, SerializeContext context)
	{
		// The ids count up from the context's shapeId, one per shape written, so they never repeat
		// within one part.
		int id = ++context.shapeId;
		// An unnamed shape takes its id less one; for example, a shape with id 3 becomes "Shape 2"
		// and a picture with id 3 becomes "Picture 2".
		String name = shp.getName() != null ? shp.getName() : (shp instanceof PictureShape ? "Picture " : "Shape ") + (id - 1);
		sw.write("<xdr:cNvPr id=\"" + id + "\" name=\"" + XmlCharEscaper.escapeString(name) + "\"/>");
	}

	/** Writes the place and size of the shape on the sheet in EMUs, and the direction of a line. */
	private void writeTransform(StringWriter sw, ShapeSpec shp, SerializeContext context)
	{
		ClientAnchor a = shp.getClientAnchorReadOnly();
		Sheet sheet = context.sheet;
		long x1 = colEmu(sheet, a.getCol1(), a.m_nC1), y1 = rowEmu(sheet, a.getRow1(), a.m_nR1);
		long x2 = colEmu(sheet, a.getCol2(), a.m_nC2), y2 = rowEmu(sheet, a.getRow2(), a.m_nR2);
		sw.write(shp.m_bFlipV ? "<a:xfrm flipV=\"1\">" : "<a:xfrm>");
		// Math.max keeps the extents at 0 or more when the second anchor cell lies above or left
		// of the first.
		sw.write("<a:off x=\"" + x1 + "\" y=\"" + y1 + "\"/><a:ext cx=\"" + Math.max(0, x2 - x1) + "\" cy=\""
			+ Math.max(0, y2 - y1) + "\"/></a:xfrm>");
	}

	/** The EMUs from the left of the sheet to the offset (in 1024ths) into the column. */
	static long colEmu(Sheet sheet, int col, int offset)
	{
		long x = 0;
		// Each call sums every column before col, so the cost grows with the column number.
		for (int c = 0; c < col; c++)
			x += sheet.getColWidth(c);
		// The offset is multiplied by the width before it is divided, in long, so the fraction
		// keeps its precision. For example, with columns of 1440 twips, col 2 and offset 512 give
		// (2880 + 720) * 635 = 2286000 EMUs.
		return (x + (long)offset * sheet.getColWidth(col) / 1024) * EMU_PER_TWIP;
	}

	/** The EMUs from the top of the sheet to the offset (in 256ths) into the row. */
	static long rowEmu(Sheet sheet, int row, int offset)
	{
		long y = 0;
		for (int r = 0; r < row; r++)
			y += sheet.getRowHeight(r);
		// The same as colEmu, but over 256ths: with rows of 255 twips, row 1 and offset 128 give
		// (255 + 127) * 635 = 242570 EMUs, since 128 * 255 / 256 rounds down to 127.
		return (y + (long)offset * sheet.getRowHeight(row) / 256) * EMU_PER_TWIP;
	}

	/** Writes a stored colour (0xBBGGRR, or an index into the book's palette) as an sRGB colour in tag. */
	private void writeColor(StringWriter sw, String tag, int color, SerializeContext context)
	{
		final Palette palette = context.sheet.getBook().getPalette();
		// This DrawingClient exists only to hand the book's palette to getRGB.
		int rgb = ShapeUtil.getRGB(new DrawingClient() {
			public Palette getPalette()
			{
				return palette;
			}

			public void makeDrawingClipboardInstance(app.drawing.shapes.Drawing drawing, app.codec.CopyContext context)
			{
				drawing.setDstCopy(new app.drawing.shapes.Drawing(), context);
			}
		}, color, 0);
		// & binds tighter than |, so the 24 colour bits are joined to a leading 1 bit. That forces
		// seven hex digits, and substring(1) drops the 1, keeping the leading zeros. For example,
		// 0x00FF00 gives "100ff00" and then "00FF00".
		String hex = Integer.toHexString(0x1000000 | rgb & 0xFFFFFF).substring(1).toUpperCase();
		sw.write("<" + tag + "><a:srgbClr val=\"" + hex + "\"/></" + tag + ">");
	}
}
