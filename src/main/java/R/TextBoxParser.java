package R;

import app.drawing.shapes.OpenXmlShape;
import app.drawing.shapes.PictureShape;
import app.drawing.shapes.ShapeSpec;

import java.io.IOException;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the drawing part of a worksheet into the sheet's drawing layer: rectangles, ellipses,
 * lines and text boxes (with their text, its runs and fonts read by RichTextParser, fill and line) and pictures (with the bytes of their
 * media part), each anchored to its cells as the file anchors it: two cells, one cell and a size,
 * or a place and a size on the sheet; a graphic frame of a chart through ChartXmlReader. Other
 * kinds of objects (groups, other graphic frames) are kept as their markup (OpenXmlShape) unless
 * they refer to other parts (pictures of a group).
 */
class TextBoxParser
{
	private final DomReadDirector m_director;
	private final Sheet m_sheet;
	/**
	 * Set by readDrawing; every later relationship lookup for charts and pictures goes through
	 * m_part and m_rels, so readAnchor must only run after readDrawing has set them.
	 */
	private String m_part;
	private Element[] m_rels;

	TextBoxParser(DomReadDirector director, Sheet sheet)
	{
		m_director = director;
		m_sheet = sheet;
	}

	/** Reads the drawing part that the worksheet's drawing element points to through its relationships. */
	void readDrawing(String sheetPart, Element drawing, Element[] sheetRels) throws IOException
	{
		// A drawing element without r:id gives "", which target matches to nothing, so no drawing
		// is read.
		String id = drawing.getAttributeNS(ReadDirector.relationshipsNamespace, "id");
		m_part = target(sheetPart, sheetRels, id);
		if (m_part == null)
			return;
		Element wsDr = m_director.parse(m_part);
		// The drawing part's own relationships are needed before any anchor is read, because
		// pictures and charts name their parts by ids of this part, not of the sheet.
		m_rels = m_director.readRelationships(m_part);
		for (Node n = wsDr.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element)
				readAnchor((Element)n);
		}
	}

	/** The part that the relationship with the id points to, or null. */
	private static String target(String partName, Element[] rels, String id)
	{
		// An empty id matches nothing. External targets are skipped because they are not parts
		// that can be read from the package.
		for (int i = 0; id.length() > 0 && i < rels.length; i++) {
			if (rels[i].getAttribute("Id").equals(id) && !"External".equals(rels[i].getAttribute("TargetMode")))
				return DomReadDirector.resolve(partName, rels[i].getAttribute("Target"));
		}
		return null;
	}

	private void readAnchor(Element e) throws IOException
	{
		ClientAnchor anchor = new ClientAnchor();
		String kind = e.getLocalName();
		if (kind.equals("twoCellAnchor")) {
			readMarker(anchor, DomReadDirector.child(e, "from"), true);
			readMarker(anchor, DomReadDirector.child(e, "to"), false);
			// A missing editAs, like any value other than absolute or oneCell, gives move and
			// size.
			String editAs = e.getAttribute("editAs");
			anchor.setPlacementStyle(editAs.equals("absolute") ? Placeable.eFreeFloating
				: editAs.equals("oneCell") ? Placeable.eMove : Placeable.eMoveAndSize);
		}
		else if (kind.equals("oneCellAnchor") || kind.equals("absoluteAnchor")) {
			// The bottom right corner is the top left plus the extent in EMUs, turned back into a
			// cell and offset by setCorner. For a one-cell anchor, the top left is measured from
			// the cell offset that readMarker already rounded to 1024ths and 256ths.
			long x, y;
			if (kind.equals("oneCellAnchor")) {
				Element from = DomReadDirector.child(e, "from");
				readMarker(anchor, from, true);
				x = DrawingXmlWriter.colEmu(m_sheet, anchor.getCol1(), anchor.m_nC1);
				y = DrawingXmlWriter.rowEmu(m_sheet, anchor.getRow1(), anchor.m_nR1);
			}
			else {
				Element pos = DomReadDirector.child(e, "pos");
				x = emu(pos, "x");
				y = emu(pos, "y");
				setCorner(anchor, x, y, true);
			}
			Element ext = DomReadDirector.child(e, "ext");
			setCorner(anchor, x + emu(ext, "cx"), y + emu(ext, "cy"), false);
			anchor.setPlacementStyle(kind.equals("oneCellAnchor") ? Placeable.eMove : Placeable.eFreeFloating);
		}
		else
			return;
		// Every object under the anchor is placed with the same anchor.
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			String name = n.getLocalName();
			if (name.equals("sp") || name.equals("cxnSp"))
				readShape((Element)n, anchor);
			else if (name.equals("pic"))
				readPicture((Element)n, anchor);
			else if (name.equals("graphicFrame") && chartPart((Element)n) != null)
				new ChartXmlReader(m_director, m_sheet, this).readChart(chartPart((Element)n), anchor,
					attribute(DomReadDirector.child(DomReadDirector.child((Element)n, "nvGraphicFramePr"), "cNvPr"), "name"));
			else if (!name.equals("from") && !name.equals("to") && !name.equals("pos") && !name.equals("ext")
				&& !name.equals("clientData") && !usesRelationships((Element)n))
				keepShape((Element)n, anchor);
		}
	}

	/** The chart part that a graphic frame's chart (c:chart r:id) refers to, or null. */
	private String chartPart(Element frame)
	{
		// Only the first c:chart in the frame is looked at.
		org.w3c.dom.NodeList charts = frame.getElementsByTagNameNS(s_chartNamespace, "chart");
		if (charts.getLength() == 0)
			return null;
		return target(m_part, m_rels, ((Element)charts.item(0)).getAttributeNS(ReadDirector.relationshipsNamespace, "id"));
	}

	private static final String s_chartNamespace = "http://schemas.openxmlformats.org/drawingml/2006/chart";

	/** Whether an attribute of the element or of one inside it refers to a relationship of the part. */
	private static boolean usesRelationships(Element e)
	{
		// Searches the whole subtree, so a relationship attribute at any depth counts.
		org.w3c.dom.NamedNodeMap attributes = e.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			if (ReadDirector.relationshipsNamespace.equals(attributes.item(i).getNamespaceURI()))
				return true;
		}
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && usesRelationships((Element)n))
				return true;
		}
		return false;
	}

	/**
	 * Keeps an object the drawing layer has no model for (a group, a graphic frame) as its markup
	 * in an OpenXmlShape at the anchor, named as its first cNvPr names it, to be written back as it
	 * was read.
	 */
	private void keepShape(Element e, ClientAnchor anchor)
	{
		StringWriter sw = new StringWriter();
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.transform(new DOMSource(e), new StreamResult(sw));
		}
		catch (TransformerException ex) {
			// Markup that cannot be serialized is dropped without an error.
			return;
		}
		OpenXmlShape s = new OpenXmlShape(sw.toString());
		s.initClientAnchor(anchor);
		org.w3c.dom.NodeList names = e.getElementsByTagNameNS(DrawingXmlWriter.kDrawingNamespace, "cNvPr");
		if (names.getLength() > 0 && ((Element)names.item(0)).getAttribute("name").length() > 0)
			s.setName(((Element)names.item(0)).getAttribute("name"));
		m_sheet.getDrawingImpl().addShape(s);
	}

	private static long emu(Element e, String name)
	{
		String value = e != null ? e.getAttribute(name) : "";
		// A missing element or attribute gives 0. A value that is not a whole number throws
		// NumberFormatException.
		return value.length() > 0 ? Long.parseLong(value) : 0;
	}

	/** Sets the cell and offset of the top left (from) or bottom right corner from an xdr:from or xdr:to. */
	private void readMarker(ClientAnchor anchor, Element marker, boolean from)
	{
		putCorner(anchor, (int)number(marker, "col"), (int)number(marker, "row"), number(marker, "colOff"), number(marker, "rowOff"), from);
	}

	/** Sets a corner to the cell and the offset into it in EMUs, as 1024ths of its width and 256ths of its height. */
	private void putCorner(ClientAnchor anchor, int col, int row, long colOff, long rowOff, boolean from)
	{
		// Worked example: in a cell 1,000,000 EMUs wide, an offset of 250,000 gives 250000 * 1024
		// / 1000000 = 256. A zero width or height gives offset 0, and the clamps keep an offset
		// past the cell's end inside the cell.
		long width = (long)m_sheet.getColWidth(col) * DrawingXmlWriter.EMU_PER_TWIP;
		long height = (long)m_sheet.getRowHeight(row) * DrawingXmlWriter.EMU_PER_TWIP;
		short c = (short)(width > 0 ? Math.min(1023, colOff * 1024 / width) : 0);
		short r = (short)(height > 0 ? Math.min(255, rowOff * 256 / height) : 0);
		if (from) {
			anchor.setCol1(col);
			anchor.setRow1(row);
			anchor.m_nC1 = c;
			anchor.m_nR1 = r;
		}
		else {
			anchor.setCol2(col);
			anchor.setRow2(row);
			anchor.m_nC2 = c;
			anchor.m_nR2 = r;
		}
	}

	private static long number(Element marker, String name)
	{
		// An empty or missing marker value counts as 0.
		String text = DomReadDirector.text(DomReadDirector.child(marker, name)).trim();
		return text.length() > 0 ? Long.parseLong(text) : 0;
	}

	/** Sets a corner to the cell and offset at x, y EMUs from the top left of the sheet. */
	private void setCorner(ClientAnchor anchor, long x, long y, boolean from)
	{
		int col = 0, row = 0;
		long left = 0, top = 0;
		// Walks from column 0, adding widths while the next column still ends at or before x. With
		// columns 600,000 EMUs wide, x = 1,500,000 gives column 2 at offset 300,000. A point
		// exactly on a border lands in the next column at offset 0. The walk stops at kMaxCol, and
		// putCorner clamps the rest of the offset.
		while (col < Sheet.kMaxCol && left + (long)m_sheet.getColWidth(col) * DrawingXmlWriter.EMU_PER_TWIP <= x)
			left += (long)m_sheet.getColWidth(col++) * DrawingXmlWriter.EMU_PER_TWIP;
		while (row < Sheet.kMaxRow && top + (long)m_sheet.getRowHeight(row) * DrawingXmlWriter.EMU_PER_TWIP <= y)
			top += (long)m_sheet.getRowHeight(row++) * DrawingXmlWriter.EMU_PER_TWIP;
		putCorner(anchor, col, row, x - left, y - top, from);
	}

	/** A rectangle, ellipse, line (also a connector) or text box, with its name, fill, line and text. */
	private void readShape(Element sp, ClientAnchor anchor)
	{
		Element nv = DomReadDirector.child(sp, sp.getLocalName().equals("sp") ? "nvSpPr" : "nvCxnSpPr");
		Element spPr = DomReadDirector.child(sp, "spPr");
		Element geom = DomReadDirector.child(spPr, "prstGeom");
		// Without prstGeom (for instance, custom geometry) the shape counts as a rectangle.
		String prst = geom != null ? geom.getAttribute("prst") : "rect";
		short shape;
		// The text box flag wins over the geometry.
		if ("1".equals(attribute(DomReadDirector.child(nv, "cNvSpPr"), "txBox")))
			shape = ShapeSpec.kTextBox;
		else if (prst.equals("ellipse"))
			shape = 1;
		else if (prst.equals("line") || prst.endsWith("Connector1") || sp.getLocalName().equals("cxnSp"))
			shape = 2;
		else
			shape = 0;
		ShapeSpec s = new ShapeSpec(shape);
		s.initClientAnchor(anchor);
		String name = attribute(DomReadDirector.child(nv, "cNvPr"), "name");
		if (name.length() > 0)
			s.setName(name);
		// Both spellings of a true xsd:boolean are accepted.
		s.m_bFlipV = "1".equals(attribute(DomReadDirector.child(spPr, "xfrm"), "flipV"))
			|| "true".equals(attribute(DomReadDirector.child(spPr, "xfrm"), "flipV"));
		// the colours that the shape style refers to, where the shape's own properties give none
		Element style = DomReadDirector.child(sp, "style");
		Element fillRef = DomReadDirector.child(style, "fillRef"), lnRef = DomReadDirector.child(style, "lnRef");
		// The style references are applied first, so the shape's own noFill, solidFill and ln
		// settings read below override them. Index 0 turns the fill or line off. When no colour
		// can be read, the defaults are white fill and black line.
		if (fillRef != null && attribute(fillRef, "idx").equals("0"))
			s.putBool((short)443, false);
		else if (fillRef != null)
			s.putInt((short)385, readColor(fillRef, 0xFFFFFF));
		if (lnRef != null && attribute(lnRef, "idx").equals("0"))
			s.putBool((short)508, false);
		else if (lnRef != null)
			s.putInt((short)448, readColor(lnRef, 0));
		if (DomReadDirector.child(spPr, "noFill") != null)
			s.putBool((short)443, false);
		else if (DomReadDirector.child(spPr, "solidFill") != null) {
			s.putBool((short)443, true);
			s.putInt((short)385, readColor(DomReadDirector.child(spPr, "solidFill"), 0xFFFFFF));
		}
		Element ln = DomReadDirector.child(spPr, "ln");
		if (ln != null) {
			if (DomReadDirector.child(ln, "noFill") != null)
				s.putBool((short)508, false);
			else if (DomReadDirector.child(ln, "solidFill") != null) {
				s.putBool((short)508, true);
				s.putInt((short)448, readColor(DomReadDirector.child(ln, "solidFill"), 0));
			}
			// The width is stored as written, without any unit conversion.
			if (ln.hasAttribute("w"))
				s.putInt((short)459, Integer.parseInt(ln.getAttribute("w")));
		}
		Element body = DomReadDirector.child(sp, "txBody");
		if (body != null) {
			// RichTextParser fills s.m_ct, so a text body must first give the shape an (empty)
			// text.
			if (s.m_ct == null)
				s.setText("");
			new RichTextParser(m_sheet.getBook(), this).ParseRichText(s.m_ct.getMFText(), body);
		}
		m_sheet.getDrawingImpl().addShape(s);
	}

	private static String attribute(Element e, String name)
	{
		return e != null ? e.getAttribute(name) : "";
	}

	/** The scheme colour names by the theme's colour index, then their other names (text and background). */
	private static final String[] s_schemeNames = { "lt1", "dk1", "lt2", "dk2", "accent1", "accent2", "accent3",
		"accent4", "accent5", "accent6", "hlink", "folHlink", "bg1", "tx1", "bg2", "tx2" };

	/**
	 * The colour of a solid fill as a stored colour (0xFF000000 with its RGB), for the fonts of
	 * the runs that RichTextParser reads; 0 (palette index 0) when no colour is read.
	 */
	int readSolidFill(Element fill)
	{
		int bgr = readColor(fill, -1);
		// -1 cannot come from a real colour, because readColor keeps only 24 bits. Example:
		// srgbClr FF0000 is read as 0x0000FF and returned as 0xFFFF0000.
		return bgr == -1 ? 0 : 0xFF000000 | (bgr & 0xFF) << 16 | bgr & 0xFF00 | bgr >> 16 & 0xFF;
	}

	/**
	 * The colour of a fill element (or of a style reference) as the shape properties keep it
	 * (0xBBGGRR): an sRGB, system or theme scheme colour, without its modifiers.
	 */
	private int readColor(Element fill, int def)
	{
		Element c = DomReadDirector.child(fill, "srgbClr");
		// Only a six-digit hex value is taken as RGB. Anything else falls back to the scheme
		// colour. Modifiers such as lumMod are ignored.
		String hex = c != null ? c.getAttribute("val") : attribute(DomReadDirector.child(fill, "sysClr"), "lastClr");
		int rgb;
		if (hex.length() == 6)
			rgb = Integer.parseInt(hex, 16);
		else {
			int index = DomReadDirector.indexOf(s_schemeNames, attribute(DomReadDirector.child(fill, "schemeClr"), "val"), -1);
			java.awt.Color color = index >= 0 && m_director.m_theme != null ? m_director.m_theme.getColor(index % 12) : null;
			if (color == null)
				return def;
			// getRGB carries alpha in its top byte, and the swap below drops it.
			rgb = color.getRGB();
		}
		// Swaps RGB to BGR. Example: 4472C4 gives 0xC47244.
		return (rgb & 0xFF) << 16 | rgb & 0xFF00 | rgb >> 16 & 0xFF;
	}

	/** A picture with the bytes of the image its blip embeds, through the book's picture list. */
	private void readPicture(Element pic, ClientAnchor anchor) throws IOException
	{
		Element blip = DomReadDirector.child(DomReadDirector.child(pic, "blipFill"), "blip");
		String media = blip != null ? target(m_part, m_rels, blip.getAttributeNS(ReadDirector.relationshipsNamespace, "embed")) : null;
		byte[] image = media != null ? m_director.readPartBytes(media) : null;
		// A picture with no blip, an unresolvable embed id or an unreadable media part is skipped.
		if (image == null)
			return;
		Element nv = DomReadDirector.child(DomReadDirector.child(pic, "nvPicPr"), "cNvPr");
		String name = attribute(nv, "name");
		// EMF is recognised only by the part name ending in .emf, in any case.
		PictureShape shape = new PictureList(m_sheet).SetPicture(name.length() > 0 ? name : null, image, 0,
			media.toLowerCase().endsWith(".emf"));
		shape.initClientAnchor(anchor);
		shape.releaseClientAnchor();
	}
}
