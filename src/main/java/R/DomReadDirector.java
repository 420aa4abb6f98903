package R;

import app.codec.CellFormat3;
import app.codec.DateFormatInfo;
import app.codec.LocaleFormat;
import app.codec.TextBuffer;
import app.formula2.FormulaCell;
import app.geometry.Border;
import app.geometry.Fill;
import app.geometry.Font2;
import app.util.SelectionDraggable;

import com.mirafen.CellException;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.zip.ZipEntry;

import ooxml.opc.CopyableObject;
import ooxml.opc.OpcNames;
import ooxml.opc.PartNameFactory;
import ooxml.opc.XmlHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import packaging.OpcPackage;
import packaging.Relationship;

/**
 * Reads an xlsx package into the book with DOM trees of its parts: content types, relationships,
 * theme, styles, shared strings, the workbook part (sheets and defined names) and the worksheets
 * (cells, formulas, merged ranges, validation rules, conditional formats, page setup, autofilter).
 */
class DomReadDirector extends ReadDirector
{
	/** Formulas in the files are written in this locale (en-US): ',' between arguments, '.' in numbers. */
	static final int kFileLocale = app.codec.ChartPainter.makeLocaleID("en", "US", (short)0);

	/**
	 * In each of these tables the position of a name is the value stored for it (see indexOf), so
	 * the entries must keep their order.
	 */
	static final String[] s_patternNames = { "none", "solid", "mediumGray", "darkGray", "lightGray",
		"darkHorizontal", "darkVertical", "darkDown", "darkUp", "darkGrid", "darkTrellis", "lightHorizontal",
		"lightVertical", "lightDown", "lightUp", "lightGrid", "lightTrellis", "gray125", "gray0625" };
	static final String[] s_borderNames = { "none", "thin", "medium", "dashed", "dotted", "thick", "double",
		"hair", "mediumDashed", "dashDot", "mediumDashDot", "dashDotDot", "mediumDashDotDot", "slantDashDot" };
	static final String[] s_hAlignNames = { "general", "left", "center", "right", "fill", "justify", "centerContinuous" };
	static final String[] s_vAlignNames = { "top", "center", "bottom", "justify" };
	static final String[] s_validationTypes = { "none", "whole", "decimal", "list", "date", "time", "textLength", "custom" };
	static final String[] s_validationOperators = { "between", "notBetween", "equal", "notEqual", "greaterThan",
		"lessThan", "greaterThanOrEqual", "lessThanOrEqual" };
	static final String[] s_errorStyles = { "stop", "warning", "information" };
	/**
	 * An error cell stores the position of its literal plus one: "#NULL!" is 1 and "#N/A" is 7.
	 */
	static final String[] s_errorLiterals = { "#NULL!", "#DIV/0!", "#VALUE!", "#REF!", "#NAME?", "#NUM!", "#N/A" };

	private CopyableObject m_package;
	/**
	 * Null when the package has no theme part; readColor then cannot resolve theme colours.
	 */
	Theme m_theme;
	private final ArrayList m_sharedStrings = new ArrayList();
	/**
	 * Keyed by numFmtId and filled before cellXfs are read, because valueFormatIndex looks the
	 * codes up here.
	 */
	private final HashMap m_numFmts = new HashMap();
	private final ArrayList m_fonts = new ArrayList();
	private final ArrayList m_fills = new ArrayList();
	private final ArrayList m_borders = new ArrayList();
	/**
	 * Parallel to m_borders with the same index: readXf reads diagonalUp and diagonalDown from the
	 * element.
	 */
	private final ArrayList m_borderElements = new ArrayList();
	/**
	 * The index is the xf's position in cellXfs, which is the value of a cell's s attribute.
	 */
	private final ArrayList m_xfs = new ArrayList();
	private final ArrayList m_dxfs = new ArrayList();
	private LocaleFormat m_locale;

	DomReadDirector(DataPointInfo source, SelectionDraggable archive)
	{
		super(source, archive);
	}

	public Theme getTheme()
	{
		return m_theme;
	}

	/**
	 * Reads the package into the book, which has no sheets yet. A file that is no zip package, or
	 * a package with no workbook part, gives an IOException.
	 */
	public void Construct() throws IOException
	{
		// The whole file is read into memory. read may return fewer bytes than asked, so it loops;
		// at end of stream it stops, and only the n bytes read are used.
		byte[] bytes = new byte[(int)archive.length()];
		archive.seek(0L);
		int n = 0;
		while (n < bytes.length) {
			int k = archive.read(bytes, n, bytes.length - n);
			if (k <= 0)
				break;
			n += k;
		}
		m_package = CopyableObject.open(new ByteArrayInputStream(bytes, 0, n));
		m_locale = source.getGroup().getBasicLocaleInfo(kFileLocale);
		// Both an empty package and a package without a content types part count as no zip
		// package.
		if (m_package.getParts().length == 0 || m_package.getContentTypesPart() == null)
			throw new IOException("not an xlsx file: no zip package");

		// the main part of a workbook, also of a template or a book with macros (whose macros stay out)
		String workbookPart = findTarget("/", relationshipsNamespace + "/officeDocument");
		String type = workbookPart != null ? getContentType(workbookPart) : null;
		// Accepted types: a workbook, a template, or a type of the form
		// application/vnd.ms-excel.*.main+xml.
		if (type == null || !(type.equals(workbookContentType) || type.startsWith(openXmlPrefix + "officedocument.spreadsheetml.template")
			|| type.startsWith("application/vnd.ms-excel.") && type.endsWith(".main+xml")))
			throw new IOException("not an xlsx file: no workbook part");
		Element[] rels = readRelationships(workbookPart);
		String themePart = null, stylesPart = null, stringsPart = null;
		HashMap sheetParts = new HashMap();
		// Theme, styles and shared strings match on the end of their type, and worksheets on the
		// exact type, keyed by relationship Id. Other relationships are ignored, and when a type
		// occurs twice the last one wins.
		for (int i = 0; i < rels.length; i++) {
			type = rels[i].getAttribute("Type");
			String target = resolve(workbookPart, rels[i].getAttribute("Target"));
			if (type.endsWith("/theme"))
				themePart = target;
			else if (type.endsWith("/styles"))
				stylesPart = target;
			else if (type.endsWith("/sharedStrings"))
				stringsPart = target;
			else if (type.equals(worksheetRelationshipType))
				sheetParts.put(rels[i].getAttribute("Id"), target);
		}
		// Order matters: the theme comes before the styles, whose theme colours readColor resolves
		// through m_theme, and styles and strings come before any cell that indexes them.
		if (themePart != null)
			m_theme = new Theme(parse(themePart));
		if (stylesPart != null)
			readStyles(parse(stylesPart));
		if (stringsPart != null)
			readSharedStrings(parse(stringsPart));

		try {
			Element workbook = parse(workbookPart);
			PivotTableReader pivots = new PivotTableReader(this, workbookPart, child(workbook, "pivotCaches"));
			ArrayList sheets = children(child(workbook, "sheets"), "sheet");
			String[] targets = new String[sheets.size()];
			// Every sheet is added before names and cells are read, so localSheetId indices and
			// source.getSheet(i) find their sheet. A sheet whose r:id names no worksheet
			// relationship gets a null target and stays empty.
			for (int i = 0; i < sheets.size(); i++) {
				Element e = (Element)sheets.get(i);
				source.addSheet(e.getAttribute("name"));
				targets[i] = (String)sheetParts.get(e.getAttributeNS(relationshipsNamespace, "id"));
			}
			ArrayList names = children(child(workbook, "definedNames"), "definedName");
			for (int i = 0; i < names.size(); i++)
				readDefinedName((Element)names.get(i));
			for (int i = 0; i < targets.length; i++) {
				if (targets[i] == null)
					continue;
				Element ws = parse(targets[i]);
				Element[] sheetRels = readRelationships(targets[i]);
				readWorksheet(source.getSheet(i), ws, sheetRels);
				if (child(ws, "drawing") != null)
					new TextBoxParser(this, source.getSheet(i)).readDrawing(targets[i], child(ws, "drawing"), sheetRels);
				if (child(ws, "legacyDrawing") != null)
					readControls(source.getSheet(i), targets[i], child(ws, "legacyDrawing"), sheetRels);
				if (child(ws, "legacyDrawingHF") != null)
					readHeaderFooterPictures(source.getSheet(i), targets[i], child(ws, "legacyDrawingHF"), sheetRels);
				// Each sheet is registered with the pivot reader; the pivot tables are read only
				// after all sheets are.
				pivots.addSheet(source.getSheet(i), targets[i], sheetRels);
			}
			pivots.read();
		}
		catch (CellException e) {
			// A CellException of the engine reaches callers as an IOException with the
			// CellException as its cause.
			IOException io = new IOException(e.getDescription());
			io.initCause(e);
			throw io;
		}
	}

	// ------------------------------------------------------------------------------------------
	// Parts, content types and relationships

	/** Parses a part of the package into its root element; IOException when it is missing or no XML. */
	protected Element parse(String partName) throws IOException
	{
		// A missing part is an IOException here, unlike readPartBytes, which returns null.
		ZipEntry entry = m_package.getPart(PartNameFactory.createPartName(partName));
		if (entry == null)
			throw new IOException("missing part " + partName);
		return parse(m_package.getInputStream(entry));
	}

	/** The bytes of a part (a picture's image), or null when the package has no such part. */
	byte[] readPartBytes(String partName) throws IOException
	{
		ZipEntry entry = m_package.getPart(PartNameFactory.createPartName(partName));
		if (entry == null)
			return null;
		InputStream in = m_package.getInputStream(entry);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Stops when read returns -1 at end of stream, and also when it returns 0.
		for (int k; (k = in.read(buf)) > 0; )
			out.write(buf, 0, k);
		in.close();
		return out.toByteArray();
	}

	/** Parses the XML of a part; the StAX director reads it with another parser. */
	protected Element parse(InputStream in) throws IOException
	{
		try {
			return XmlHelper.parseXML(in).getDocumentElement();
		}
		catch (IOException e) {
			throw e;
		}
		catch (Exception e) {
			IOException io = new IOException("bad XML in the package: " + e.getMessage());
			io.initCause(e);
			throw io;
		}
	}

	/** The content type of a part from [Content_Types].xml: its Override, else its extension's Default. */
	String getContentType(String partName) throws IOException
	{
		// The content types part is parsed again on every call.
		Element types = parse(m_package.getInputStream(m_package.getContentTypesPart()));
		ArrayList overrides = children(types, "Override");
		for (int i = 0; i < overrides.size(); i++) {
			Element e = (Element)overrides.get(i);
			// Part names are compared without regard to case, as OPC part names are.
			if (e.getAttribute("PartName").equalsIgnoreCase(partName))
				return e.getAttribute("ContentType");
		}
		// The text after the last '.': "/xl/workbook.xml" gives "xml". A name with no '.' is taken
		// whole.
		String ext = partName.substring(partName.lastIndexOf('.') + 1);
		ArrayList defaults = children(types, "Default");
		for (int i = 0; i < defaults.size(); i++) {
			Element e = (Element)defaults.get(i);
			if (e.getAttribute("Extension").equalsIgnoreCase(ext))
				return e.getAttribute("ContentType");
		}
		return null;
	}

	/** The Relationship elements of a part's relationships part ("/" for the package); none when it has none. */
	Element[] readRelationships(String partName) throws IOException
	{
		// The package's own relationships are at "/_rels/.rels". For any other part the leading
		// '/' is dropped before GetCorrespondingRelations and added back after.
		String relsName = partName.equals("/") ? "/_rels/.rels" : "/" + GetCorrespondingRelations(partName.substring(1));
		// A part without a relationships part has no relationships; this is not an error.
		if (m_package.getPart(PartNameFactory.createPartName(relsName)) == null)
			return new Element[0];
		ArrayList list = children(parse(relsName), "Relationship");
		return (Element[])list.toArray(new Element[list.size()]);
	}

	/** The part that the first relationship of the type from partName points to, or null. */
	String findTarget(String partName, String type) throws IOException
	{
		Element[] rels = readRelationships(partName);
		for (int i = 0; i < rels.length; i++) {
			// The first relationship of the type wins.
			if (rels[i].getAttribute("Type").equals(type))
				return resolve(partName, rels[i].getAttribute("Target"));
		}
		return null;
	}

	/** The part name of a relationship target of partName: a relative target, or an absolute one. */
	static String resolve(String partName, String target)
	{
		// The folder keeps its trailing '/': "/xl/workbook.xml" gives "/xl/". A name without '/'
		// resolves against "/".
		String folder = partName.substring(0, partName.lastIndexOf('/') + 1);
		return OpcNames.getOPCNameFromZipItemName(CombinePath(folder.length() > 0 ? folder : "/", target));
	}

	/** The first child element of e with the local name, or null (also for a null e). */
	static Element child(Element e, String name)
	{
		for (Node n = e != null ? e.getFirstChild() : null; n != null; n = n.getNextSibling()) {
			// Elements are matched by local name, so any namespace prefix is ignored.
			if (n instanceof Element && name.equals(n.getLocalName()))
				return (Element)n;
		}
		return null;
	}

	/** The child elements of e with the local name (none for a null e). */
	static ArrayList children(Element e, String name)
	{
		ArrayList list = new ArrayList();
		for (Node n = e != null ? e.getFirstChild() : null; n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getLocalName()))
				list.add(n);
		}
		return list;
	}

	/** The text of an element and its descendants; "" for a null element. */
	static String text(Element e)
	{
		return e != null ? e.getTextContent() : "";
	}

	/**
	 * The position of name in names (case-sensitive), or def when it is not there.
	 */
	static int indexOf(String[] names, String name, int def)
	{
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name))
				return i;
		}
		return def;
	}

	private static boolean bool(Element e, String name, boolean def)
	{
		if (e == null || !e.hasAttribute(name))
			return def;
		String v = e.getAttribute(name);
		// Only "1", or "true" in any case, is true, so "0", "false" and anything else are false.
		// def applies only when the attribute is absent.
		return v.equals("1") || v.equalsIgnoreCase("true");
	}

	private static int integer(Element e, String name, int def)
	{
		// The value is read as a double and truncated to an int: "3.0" gives 3 and "2.9" gives 2.
		// A value that is no number throws NumberFormatException.
		return e != null && e.hasAttribute(name) ? (int)Double.parseDouble(e.getAttribute(name)) : def;
	}

	// ------------------------------------------------------------------------------------------
	// Shared strings

	private void readSharedStrings(Element sst)
	{
		ArrayList items = children(sst, "si");
		for (int i = 0; i < items.size(); i++)
			m_sharedStrings.add(readRichText((Element)items.get(i)));
	}

	/** The text of a string item: its t element, or the t elements of its runs. */
	static String readRichText(Element si)
	{
		// A plain item has a t child. Otherwise only the t of each r run is joined, and no other
		// child adds text.
		Element t = child(si, "t");
		if (t != null)
			return app.codec.XmlCharEscaper.unescapeString(text(t));
		StringBuffer sb = new StringBuffer();
		ArrayList runs = children(si, "r");
		for (int i = 0; i < runs.size(); i++)
			sb.append(text(child((Element)runs.get(i), "t")));
		return app.codec.XmlCharEscaper.unescapeString(sb.toString());
	}

	// ------------------------------------------------------------------------------------------
	// Styles

	/**
	 * A colour element (rgb, indexed, theme with tint, auto) as a Fill: a direct colour keeps its
	 * RGB and the nearest palette index, an indexed colour its index. def for a null or automatic
	 * colour.
	 */
	Fill readColor(Element e, Fill def)
	{
		if (e == null || bool(e, "auto", false))
			return def;
		Color c = null;
		if (e.hasAttribute("rgb")) {
			String rgb = e.getAttribute("rgb");
			// Only the last six hex digits are used, so the alpha of an ARGB value is dropped:
			// "FF1F497D" gives 0x1F497D.
			c = new Color(Integer.parseInt(rgb.substring(rgb.length() > 6 ? rgb.length() - 6 : 0), 16));
		}
		else if (e.hasAttribute("theme") && m_theme != null)
			c = m_theme.getColor(integer(e, "theme", 0));
		else if (e.hasAttribute("indexed"))
			return new Fill(fixClr(integer(e, "indexed", 0), def.getIndex() & 0xFF));
		if (c == null)
			return def;
		if (e.hasAttribute("tint"))
			c = ConvertColorByTint(c, Double.parseDouble(e.getAttribute("tint")));
		int rgb = c.getRGB() & 0xFFFFFF;
		// The colour is made opaque and also keeps its nearest palette index.
		return new Fill(rgb | 0xFF000000, source.getPalette().asPaletteIndex(rgb | 0xFF000000));
	}

	/** A font element (font, or the font of a differential format) into fnt. */
	protected void readElement(Element e, Font2 fnt)
	{
		Element name = child(e, "name");
		if (name != null)
			fnt.m_name = name.getAttribute("val");
		Element sz = child(e, "sz");
		if (sz != null)
			fnt.m_nHeight = (int)Math.round(Double.parseDouble(sz.getAttribute("val")) * 20);
		// A bare element with no val, such as a plain b, counts as on, and val="0" turns it off.
		// An absent element means off.
		fnt.m_bBold = bool(child(e, "b"), "val", child(e, "b") != null);
		fnt.m_bItalic = bool(child(e, "i"), "val", child(e, "i") != null);
		fnt.m_bStrikeout = bool(child(e, "strike"), "val", child(e, "strike") != null);
		Element u = child(e, "u");
		// A u with no val is an underline; only val="none" means no underline.
		fnt.m_bUnderline = u != null && !"none".equals(u.getAttribute("val"));
		fnt.color = readColor(child(e, "color"), fnt.color);
	}

	FillPatternData readFill(Element e)
	{
		Element p = child(e, "patternFill");
		FillPatternData fpd = new FillPatternData();
		if (p == null)
			return fpd;
		// An unknown pattern name reads as 0, which is "none".
		fpd.patternType = indexOf(s_patternNames, p.getAttribute("patternType"), 0);
		fpd.foregroundColor = readColor(child(p, "fgColor"), new Fill(8));
		fpd.backgroundColor = readColor(child(p, "bgColor"), new Fill(9));
		return fpd;
	}

	private static final String[] s_borderSides = { "left", "right", "top", "bottom", "diagonal" };

	BordersData readBorder(Element e)
	{
		BordersData bd = new BordersData();
		for (int i = 0; i < s_borderSides.length; i++) {
			Element side = child(e, s_borderSides[i]);
			if (side == null)
				continue;
			// Sides are stored at 0 to 4 in the order of s_borderSides; readXf and readDxf rely on
			// that order.
			bd.BorderStyle[i] = indexOf(s_borderNames, side.getAttribute("style"), 0);
			bd.BorderColorIndex[i] = readColor(child(side, "color"), new Fill(0));
		}
		return bd;
	}

	private void readStyles(Element styles)
	{
		ArrayList list = children(child(styles, "numFmts"), "numFmt");
		for (int i = 0; i < list.size(); i++) {
			Element e = (Element)list.get(i);
			m_numFmts.put(Integer.valueOf(integer(e, "numFmtId", 0)), e.getAttribute("formatCode"));
		}
		list = children(child(styles, "fonts"), "font");
		for (int i = 0; i < list.size(); i++) {
			// a font that names no face, size or colour has those of the first font
			Font2 fnt = i == 0 ? new Font2(source.getGroup()) : new Font2((Font2)m_fonts.get(0));
			readElement((Element)list.get(i), fnt);
			m_fonts.add(fnt);
		}
		list = children(child(styles, "fills"), "fill");
		for (int i = 0; i < list.size(); i++)
			m_fills.add(readFill((Element)list.get(i)));
		list = children(child(styles, "borders"), "border");
		for (int i = 0; i < list.size(); i++) {
			m_borders.add(readBorder((Element)list.get(i)));
			m_borderElements.add(list.get(i));
		}
		list = children(child(styles, "cellXfs"), "xf");
		for (int i = 0; i < list.size(); i++) {
			CellFormat2 f = readXf((Element)list.get(i));
			// the first is the style of the cells that name none: the book's default format
			if (i == 0)
				source.getDefaultFormat().copy(f, source.getNullCopyInfo());
			// An entry is added for every xf, including the first, so the list index stays equal
			// to the file's xf id.
			m_xfs.add(source.newFormat(f));
		}
		list = children(child(styles, "dxfs"), "dxf");
		for (int i = 0; i < list.size(); i++)
			m_dxfs.add(list.get(i));
	}

	private CellFormat2 readXf(Element xf)
	{
		CellFormat2 f = new CellFormat2();
		f.m_nValueFormat = (short)valueFormatIndex(integer(xf, "numFmtId", 0));
		int font = integer(xf, "fontId", 0);
		// Font 0, or an id out of range, gives the first font without marking it used, so the font
		// is marked used only when the xf names another.
		if (font > 0 && font < m_fonts.size()) {
			f.m_font = (Font2)m_fonts.get(font);
			f.m_bUseFont = true;
		}
		else if (m_fonts.size() > 0)
			f.m_font = (Font2)m_fonts.get(0);
		int fill = integer(xf, "fillId", 0);
		// A fill whose pattern is "none", or an id out of range, leaves the format without a fill.
		if (fill < m_fills.size() && ((FillPatternData)m_fills.get(fill)).patternType != 0) {
			FillPatternData fpd = (FillPatternData)m_fills.get(fill);
			f.m_nFillPattern = (short)fpd.patternType;
			f.m_nFGColor = fpd.foregroundColor;
			f.m_nBGColor = fpd.backgroundColor;
			f.m_bUsePattern = true;
		}
		int border = integer(xf, "borderId", 0);
		// An id out of range leaves the border as it is.
		if (border < m_borders.size()) {
			BordersData bd = (BordersData)m_borders.get(border);
			Border b = f.m_border;
			b.m_nLeftStyle = bd.BorderStyle[0];
			b.m_nLeftColor = bd.BorderColorIndex[0];
			b.m_nRightStyle = bd.BorderStyle[1];
			b.m_nRightColor = bd.BorderColorIndex[1];
			b.m_nTopStyle = bd.BorderStyle[2];
			b.m_nTopColor = bd.BorderColorIndex[2];
			b.m_nBottomStyle = bd.BorderStyle[3];
			b.m_nBottomColor = bd.BorderColorIndex[3];
			b.m_nDiagStyle = bd.BorderStyle[4];
			b.m_nDiagColor = bd.BorderColorIndex[4];
			Element be = (Element)m_borderElements.get(border);
			b.m_bDiagUp = bool(be, "diagonalUp", false);
			b.m_bDiagDown = bool(be, "diagonalDown", false);
			// The border counts as set only when some side, diagonal included, has a style other
			// than "none".
			f.m_bUseBorder = bd.BorderStyle[0] + bd.BorderStyle[1] + bd.BorderStyle[2] + bd.BorderStyle[3] + bd.BorderStyle[4] != 0;
		}
		Element align = child(xf, "alignment");
		if (align != null) {
			f.m_nHAlign = (short)indexOf(s_hAlignNames, align.getAttribute("horizontal"), 0);
			// Without a vertical attribute the alignment is 2, "bottom"; without a horizontal
			// attribute it is 0, "general".
			f.m_nVAlign = (short)indexOf(s_vAlignNames, align.getAttribute("vertical"), 2);
			f.m_bWordWrap = bool(align, "wrapText", false);
			f.m_bShrinkToFit = bool(align, "shrinkToFit", false);
			f.m_nIndent = integer(align, "indent", 0);
		}
		Element prot = child(xf, "protection");
		// With no protection element a cell is locked and not hidden.
		f.m_bLocked = bool(prot, "locked", true);
		f.m_bHidden = bool(prot, "hidden", false);
		return f;
	}

	/**
	 * The book's value format index of a numFmtId: a built-in id is the index itself; a format of
	 * the file's own is the built-in format with the same code, else a format added to the book
	 * (General when the code cannot be read).
	 */
	private int valueFormatIndex(int numFmtId)
	{
		String code = (String)m_numFmts.get(Integer.valueOf(numFmtId));
		DateFormatInfo info = source.getGroup().getExtendedLocaleInfo();
		// When the file gives no code, the id is taken as a built-in index if the table has it,
		// else 0.
		if (code == null)
			return numFmtId < info.m_valueFormats.length ? numFmtId : 0;
		// A code equal to a built-in code reuses that index instead of adding a format.
		for (int i = 0; i < info.m_valueFormats.length; i++) {
			if (code.equals(info.m_valueFormats[i]))
				return i;
		}
		CellFormat3 format = new CellFormat3();
		// The code is parsed in the file locale, because it is written in en-US.
		if (!format.parse(source.getGroup(), new TextBuffer(code), null, m_locale))
			return 0;
		return source.makeValueFormat(format).m_nIndexCode;
	}

	// ------------------------------------------------------------------------------------------
	// Workbook part

	private void readDefinedName(Element e)
	{
		String name = e.getAttribute("name");
		// localSheetId is the sheet's position in the sheets element, which is the order the
		// sheets were added in.
		Sheet local = e.hasAttribute("localSheetId") ? source.getSheet(integer(e, "localSheetId", 0)) : null;
		try {
			// The last argument is true for the file's built-in names, which start with "_xlnm.",
			// such as "_xlnm.Print_Area".
			source.setDefinedName(local, local, 0, 0, name, text(e), m_locale, name.startsWith("_xlnm."));
			source.findDefinedName(name, local).setHidden(bool(e, "hidden", false));
		}
		catch (CellException ex) {
			// a name the engine cannot read (such as one of an external book) is left out
		}
	}

	// ------------------------------------------------------------------------------------------
	// Worksheets

	private void readWorksheet(Sheet sheet, Element ws, Element[] rels) throws CellException
	{
		HashMap shared = new HashMap();
		ArrayList cols = children(child(ws, "cols"), "col");
		for (int i = 0; i < cols.size(); i++) {
			Element col = (Element)cols.get(i);
			// Only columns with a width or marked hidden are set. min and max are 1-based, and max
			// is capped at Sheet.kMaxCol. A column without a width gets 8.43 characters, which is
			// 960 twips.
			if (col.hasAttribute("width") || bool(col, "hidden", false))
				sheet.setColWidth(integer(col, "min", 1) - 1, Math.min(integer(col, "max", 1) - 1, Sheet.kMaxCol),
					bool(col, "hidden", false) ? 0 : colWidthTwips(dbl(col, "width", 8.43)), false);
		}
		// before the rows: the filter's choices hide no row of the sheet yet, the rows keep the hidden state of the file
		if (child(ws, "autoFilter") != null)
			readAutoFilter(sheet, child(ws, "autoFilter"));
		ArrayList rows = children(child(ws, "sheetData"), "row");
		for (int i = 0; i < rows.size(); i++) {
			Element row = (Element)rows.get(i);
			// r is 1-based. A row without r takes its position, so the third row element becomes
			// row 2.
			int r = integer(row, "r", i + 1) - 1;
			filter.AutoFilter af = sheet.getAutoFilter();
			// Records are the rows below the range's first row (the label row) down to its last
			// row; the label row itself is no record.
			boolean record = af != null && r > af.getRange().getRow1() && r <= af.getRange().getRow2();
			if (bool(row, "hidden", false) && record)
				sheet.setRowsHidden(r, r, true);	// hidden by the filter: shown again when its choice changes
			else if (bool(row, "hidden", false))
				sheet.setRowHeight(r, r, 0, false);
			// A custom height is kept unless the row was hidden by height 0. ht is in points, so
			// 15 gives 300 twips.
			if (bool(row, "customHeight", false) && row.hasAttribute("ht") && (record || !bool(row, "hidden", false)))
				sheet.setRowHeight(r, r, (int)Math.round(dbl(row, "ht", 12.75) * 20), false);
			ArrayList cells = children(row, "c");
			// A cell without r takes the column after the previous cell; a cell with r also sets
			// the row.
			int col = 0;
			for (int j = 0; j < cells.size(); j++) {
				Element c = (Element)cells.get(j);
				if (c.hasAttribute("r")) {
					CellRange ref = readRef(c.getAttribute("r"));
					r = ref.getRow1();
					col = ref.getCol1();
				}
				readCell(sheet, r, col, c, shared);
				col++;
			}
		}
		ArrayList merges = children(child(ws, "mergeCells"), "mergeCell");
		for (int i = 0; i < merges.size(); i++) {
			CellFormat merge = new CellFormat(source);
			merge.setMergeCells(true);
			sheet.setCellFormat(readRef(((Element)merges.get(i)).getAttribute("ref")), merge, null, null);
		}
		ArrayList validations = children(child(ws, "dataValidations"), "dataValidation");
		for (int i = 0; i < validations.size(); i++)
			readValidation(sheet, (Element)validations.get(i));
		// conditionalFormatting elements are direct children of the worksheet, unlike the other
		// lists, which sit in a wrapper element.
		ArrayList cfs = children(ws, "conditionalFormatting");
		for (int i = 0; i < cfs.size(); i++)
			readConditionalFormats(sheet, (Element)cfs.get(i));
		ArrayList links = children(child(ws, "hyperlinks"), "hyperlink");
		for (int i = 0; i < links.size(); i++)
			readHyperlink(sheet, (Element)links.get(i), rels);
		readPageSetup(sheet, ws);
	}

	/**
	 * The sheet's autofilter (its drop-downs on the label cells) and each field's choice: top 10,
	 * one or two custom criteria, a list of one or two values (as custom criteria), blanks, or
	 * non-blanks (not equal to a space). A field with another filter (more values, colours,
	 * dynamic filters) shows every record.
	 */
	private void readAutoFilter(Sheet sheet, Element e) throws CellException
	{
		// A filter without ref is not made.
		if (!e.hasAttribute("ref"))
			return;
		filter.AutoFilter af = new filter.AutoFilter(sheet, readRef(e.getAttribute("ref")));
		SheetShapeModel.getDrawing(sheet);
		sheet.setAutoFilter(af);
		ArrayList columns = children(e, "filterColumn");
		for (int i = 0; i < columns.size(); i++) {
			Element column = (Element)columns.get(i);
			int f = integer(column, "colId", -1);
			// colId is the column's offset within the filter range, counted from 0; a column
			// outside the range is passed over.
			if (f < 0 || f >= af.getRange().getNrCols())
				continue;
			Element top10 = child(column, "top10"), filters = child(column, "filters"), custom = child(column, "customFilters");
			ArrayList criteria = new ArrayList();
			if (top10 != null)
				af.setTop10(f, bool(top10, "top", true), Math.max(1, integer(top10, "val", 10)), bool(top10, "percent", false));
			else if (filters != null) {
				ArrayList values = children(filters, "filter");
				for (int k = 0; k < values.size(); k++)
					criteria.add("=" + ((Element)values.get(k)).getAttribute("val"));
				// blank counts only when no value is listed.
				if (values.isEmpty() && bool(filters, "blank", false))
					af.setBlanks(f);
			}
			else if (custom != null) {
				ArrayList list = children(custom, "customFilter");
				for (int k = 0; k < list.size(); k++) {
					Element c = (Element)list.get(k);
					// A customFilter without operator means equal. Each s_filterOperators entry
					// pairs a symbol with an operator name, and the symbol is put before the
					// value. An operator not in the table adds nothing.
					String op = c.hasAttribute("operator") ? c.getAttribute("operator") : "equal";
					for (int j = 0; j < SheetXmlWriter.s_filterOperators.length; j++) {
						if (SheetXmlWriter.s_filterOperators[j][1].equals(op))
							criteria.add(SheetXmlWriter.s_filterOperators[j][0] + c.getAttribute("val"));
					}
				}
				// Non-blanks are written as a single not-equal criterion whose value is " ".
				if (criteria.size() == 1 && "<> ".equals(criteria.get(0))) {
					af.setNonBlanks(f);
					continue;
				}
			}
			if (criteria.size() > 0 && criteria.size() <= 2)
				af.setCustom(f, (String)criteria.get(0), custom != null && bool(custom, "and", false),
					criteria.size() > 1 ? (String)criteria.get(1) : null);
		}
	}

	/**
	 * The pictures of the page header and footer: the VML part of legacyDrawingHF, whose shapes
	 * VmlShapeParser reads into the sheet's header and footer pictures. A VML part that is no
	 * well-formed XML is passed over.
	 */
	private void readHeaderFooterPictures(Sheet sheet, String sheetPart, Element hf, Element[] rels) throws IOException
	{
		String vml = vmlPart(sheetPart, hf, rels);
		// A part that is missing or not well-formed XML leaves the header pictures unread.
		Element root = parseVml(vml);
		if (root == null)
			return;
		Element[] vmlRels = readRelationships(vml);
		Hashtable byId = new Hashtable();
		for (int i = 0; i < vmlRels.length; i++)
			byId.put(vmlRels[i].getAttribute("Id"), new Relationship(vmlRels[i].getAttribute("Target")));
		VmlShapeParser parser = new VmlShapeParser();
		SerializeContext context = new SerializeContext(this);
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Element e = (Element)n;
			if ("shapetype".equals(e.getLocalName()))
				parser.ParseShapeType(e, sheet, context);
			else if ("shape".equals(e.getLocalName()) && children(e, "imagedata").size() > 0
				&& byId.get(((Element)children(e, "imagedata").get(0)).getAttribute("o:relid")) != null)
				parser.ParseShape(new OpcPackage(m_package), e, sheet, byId);
		}
		// a picture of the list is made on the sheet's drawing; the header's are no shapes of the sheet
		PictureList pictures = sheet.getHeaderFooterShapes();
		for (int i = 0; i < pictures.getSize(); i++)
			sheet.getDrawingImpl().removeShape(pictures.get(i));
	}

	/**
	 * The form controls of the sheet: the drop-downs and check boxes of the VML part of
	 * legacyDrawing, which ShapeXmlParser puts on the sheet's drawing (placed through the drawing's
	 * shape model). A VML part that is no well-formed XML is passed over.
	 */
	private void readControls(Sheet sheet, String sheetPart, Element legacy, Element[] rels) throws IOException, CellException
	{
		String vml = vmlPart(sheetPart, legacy, rels);
		Element root = parseVml(vml);
		ShapeXmlParser parser = new ShapeXmlParser();
		SheetShapeModel.getDrawing(sheet);
		for (Node n = root != null ? root.getFirstChild() : null; n != null; n = n.getNextSibling()) {
			// Text nodes have a null local name, so only elements reach the casts.
			if ("shapetype".equals(n.getLocalName()))
				parser.ParseShapeType((Element)n, sheet);
			else if ("shape".equals(n.getLocalName()) && children((Element)n, "ClientData").size() > 0
				&& ((Element)children((Element)n, "ClientData").get(0)).getAttribute("ObjectType").matches("Drop|Checkbox"))
				parser.ParseShape((Element)n, null, new ooxml.opc.OpenXmlPart(vml), null);
		}
	}

	/** The part that a sheet's legacyDrawing or legacyDrawingHF element refers to, or null. */
	private String vmlPart(String sheetPart, Element ref, Element[] rels)
	{
		String id = ref.getAttributeNS(relationshipsNamespace, "id"), vml = null;
		for (int i = 0; i < rels.length; i++) {
			// The loop does not break, so the last relationship with the id wins; the result is
			// null when none has it.
			if (rels[i].getAttribute("Id").equals(id))
				vml = resolve(sheetPart, rels[i].getAttribute("Target"));
		}
		return vml;
	}

	/** The root of a VML part, or null when there is none or it is no well-formed XML. */
	private Element parseVml(String vml)
	{
		try {
			return vml != null ? parse(vml) : null;
		}
		catch (IOException e) {
			return null;
		}
	}

	/**
	 * A link to a place in the book (its location) or to the external target of its
	 * relationship: a URL, an absolute or relative file, or a network path.
	 */
	private void readHyperlink(Sheet sheet, Element e, Element[] rels) throws CellException
	{
		CellRange range = readRef(e.getAttribute("ref"));
		String id = e.getAttributeNS(relationshipsNamespace, "id");
		String link = null;
		int type = 0;
		// A link without r:id skips the search and uses its location attribute.
		for (int i = 0; id.length() > 0 && i < rels.length; i++) {
			if (rels[i].getAttribute("Id").equals(id))
				link = rels[i].getAttribute("Target");
		}
		// With no relationship, or a target starting with "#", the link is a place in the book
		// (type 0), and the '#' is dropped.
		if (link == null || link.startsWith("#"))
			link = link == null ? e.getAttribute("location") : link.substring(1);
		else if (link.indexOf("://") > 0 && !link.startsWith("file:") || link.startsWith("mailto:"))
			type = 1;
		else if (link.startsWith("\\\\"))
			type = 5;
		else if (link.startsWith("file:") || link.startsWith("/") || link.matches("[A-Za-z]:[\\\\/].*"))
			type = 3;
		else
			type = 4;
		String tip = e.getAttribute("tooltip");
		// An empty tooltip is passed as null.
		sheet.addHyperlink(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2(), link, type,
			tip.length() > 0 ? tip : null);
	}

	/**
	 * A column width of the file (characters of the default font, whose digits are 7 pixels
	 * wide, plus 5 pixels of padding) in twips, 15 to the pixel.
	 */
	static int colWidthTwips(double width)
	{
		// For 8.43 characters: (8.43 × 7 + 5) × 15 = 960.15, which rounds to 960.
		return (int)Math.round((width * 7 + 5) * 15);
	}

	/** A column width in twips as the file holds it (colWidthTwips the other way). */
	static double colWidthChars(int twips)
	{
		// Rounded to 1/256 of a character: 960 twips is 64 pixels, (64 - 5) / 7 = 8.42857, stored
		// as 2158 / 256 = 8.4296875.
		return Math.round((twips / 15.0 - 5) / 7 * 256) / 256.0;
	}

	/** A cell or area reference (A1, A1:B2, $A$1) as a range. */
	static CellRange readRef(String ref)
	{
		// '$' marks are dropped, so absolute and relative references read alike.
		ref = ref.replace("$", "");
		int colon = ref.indexOf(':');
		int[] p1 = readCellRef(colon < 0 ? ref : ref.substring(0, colon));
		int[] p2 = colon < 0 ? p1 : readCellRef(ref.substring(colon + 1));
		return new CellRange(p1[0], p1[1], p2[0], p2[1]);
	}

	private static int[] readCellRef(String ref)
	{
		int col = 0, k = 0;
		while (k < ref.length() && Character.isLetter(ref.charAt(k)))
			col = col * 26 + (Character.toUpperCase(ref.charAt(k++)) - 'A' + 1);
		// A reference without row digits, such as "A", throws NumberFormatException.
		return new int[] { Integer.parseInt(ref.substring(k)) - 1, col - 1 };
	}

	/** An area list (sqref: areas separated by spaces) as ranges. */
	static CellRange2[] readAreas(String sqref)
	{
		// Areas are split on runs of whitespace. An empty sqref gives one empty part, which
		// readRef cannot read.
		String[] parts = sqref.trim().split("\\s+");
		CellRange2[] areas = new CellRange2[parts.length];
		for (int i = 0; i < parts.length; i++)
			areas[i] = readRef(parts[i]);
		return areas;
	}

	private void readCell(Sheet sheet, int r, int col, Element c, HashMap shared) throws CellException
	{
		String t = c.getAttribute("t");
		Element v = child(c, "v");
		Element f = child(c, "f");
		String formula = f != null ? text(f) : null;
		// The master of a shared formula carries the text and is stored by si together with its
		// row and column. A later cell with empty text gets the master's formula moved to its own
		// position. A cell before its master, or one whose master cannot be parsed, gets no
		// formula.
		if (f != null && "shared".equals(f.getAttribute("t"))) {
			Integer si = Integer.valueOf(integer(f, "si", 0));
			if (formula.length() > 0)
				shared.put(si, new Object[] { formula, Integer.valueOf(r), Integer.valueOf(col) });
			else if (shared.containsKey(si))
				formula = sharedFormulaText((Object[])shared.get(si), sheet, r, col);
		}
		Cell cell = null;
		// An array formula is parsed once and set on every cell of its ref; cell is the one
		// holding the f element.
		if (f != null && "array".equals(f.getAttribute("t")) && formula.length() > 0) {
			CellRange ref = f.hasAttribute("ref") ? readRef(f.getAttribute("ref")) : new CellRange(r, col, r, col);
			try {
				CellFormula2 parsed = source.getCalcEngine().parseArray(formula, sheet, ref, m_locale);
				for (int i = ref.getRow1(); i <= ref.getRow2(); i++)
					for (int j = ref.getCol1(); j <= ref.getCol2(); j++)
						((FormulaCell)sheet.newCalcCell(i, j, false, true, true)).setFormula(parsed);
				cell = sheet.getCell(r, col);
			}
			catch (FormulaParseException e) {
				// the value written in the file stays
			}
		}
		else if (formula != null && formula.length() > 0) {
			try {
				CellFormula2 parsed = source.getCalcEngine().parse(formula, source, sheet, r, col, 0, null, m_locale);
				cell = sheet.newCalcCell(r, col, false, false, true);
				((FormulaCell)cell).setFormula(parsed);
			}
			catch (FormulaParseException e) {
				// the value written in the file stays
			}
		}
		// Later cells of an array range have no f. The cell made for them is kept, so their cached
		// v does not overwrite it.
		if (f == null && sheet.getCell(r, col) != null && sheet.getCell(r, col).isMatrix())
			cell = sheet.getCell(r, col); // a cell of an array formula read before
		// Also reached when a formula failed to parse; the cached value then stands in.
		if (cell == null && (v != null || t.equals("inlineStr"))) {
			String value = text(v);
			if (t.equals("s"))
				sheet.setText(r, col, (String)m_sharedStrings.get(Integer.parseInt(value.trim())));
			else if (t.equals("str"))
				sheet.setText(r, col, value);
			else if (t.equals("inlineStr"))
				sheet.setText(r, col, readRichText(child(c, "is")));
			else if (t.equals("b")) {
				sheet.setNumber(r, col, 0);
				// setNumber creates the cell, and the boolean is then set on it. Only "1" or
				// "true" counts as true.
				sheet.getCell(r, col).setValue(value.trim().equals("1") || value.trim().equalsIgnoreCase("true"));
			}
			else if (t.equals("e")) {
				sheet.setNumber(r, col, 0);
				// An unknown literal reads as index 2, so it gets code 3, "#VALUE!".
				sheet.getCell(r, col).setError(indexOf(s_errorLiterals, value.trim(), 2) + 1);
			}
			else if (value.length() > 0)
				sheet.setNumber(r, col, Double.parseDouble(value));
			cell = sheet.getCell(r, col);
		}
		// s = 0 is skipped: xf 0 was copied into the book's default format, so such cells need no
		// format of their own.
		int s = integer(c, "s", 0);
		if (s > 0 && s < m_xfs.size()) {
			if (cell == null)
				cell = sheet.initCell(r, col);
			cell.m_format = (CellFormat2)m_xfs.get(s);
		}
	}

	/**
	 * The formula text of a cell that shares the formula of master (its text, row and column):
	 * the master's formula as seen from the cell, so that relative references move with it.
	 */
	private String sharedFormulaText(Object[] master, Sheet sheet, int r, int col)
	{
		try {
			// The formula is parsed at the master's position and unparsed at the cell's, so
			// relative references shift: "A1*2" at B2 reads "A2*2" at B3.
			CellFormula2 parsed = source.getCalcEngine().parse((String)master[0], source, sheet,
				((Integer)master[1]).intValue(), ((Integer)master[2]).intValue(), 0, null, m_locale);
			return source.getCalcEngine().unparse(parsed, source, sheet, r, col, m_locale).toString();
		}
		catch (FormulaParseException e) {
			// Null leaves the cell without a formula, showing its cached value.
			return null;
		}
	}

	private void readValidation(Sheet sheet, Element e) throws CellException
	{
		CellRange2[] areas = readAreas(e.getAttribute("sqref"));
		ValidationRule rule = new ValidationRule(sheet);
		// Unknown or missing names read as the first entry: type "none", operator "between", error
		// style "stop".
		rule.setType(indexOf(s_validationTypes, e.getAttribute("type"), 0));
		rule.setOperator(indexOf(s_validationOperators, e.getAttribute("operator"), 0));
		rule.setErrorStyle(indexOf(s_errorStyles, e.getAttribute("errorStyle"), 0));
		rule.setErrorBoxTitle(e.getAttribute("errorTitle"));
		rule.setErrorBoxText(e.getAttribute("error"));
		rule.setPromtBoxTitle(e.getAttribute("promptTitle"));
		rule.setPromtBoxText(e.getAttribute("prompt"));
		// Both formulas are relative to the top-left cell of the first area.
		int row = areas[0].getRow1(), col = areas[0].getCol1();
		Element f1 = child(e, "formula1"), f2 = child(e, "formula2");
		try {
			if (f1 != null)
				rule.setFormula1(text(f1), row, col);
			if (f2 != null)
				rule.setFormula2(text(f2), row, col);
		}
		catch (FormulaParseException ex) {
			return; // a rule whose formulas the engine cannot read is left out
		}
		sheet.addValidation(rule, areas);
	}

	private void readConditionalFormats(Sheet sheet, Element e) throws CellException
	{
		CellRange2[] areas = readAreas(e.getAttribute("sqref"));
		// Rule formulas are relative to the top-left cell of the first area.
		int row = areas[0].getRow1(), col = areas[0].getCol1();
		ArrayList rules = children(e, "cfRule");
		ArrayList formats = new ArrayList();
		for (int i = 0; i < rules.size(); i++) {
			Element rule = (Element)rules.get(i);
			short type = getCFType(rule.getAttribute("type"));
			// Only types 1, 2, 4, 8 and 11 are read; any other rule is passed over.
			if (type != 1 && type != 2 && type != 4 && type != 8 && type != 11)
				continue;
			ConditionalFormat cf = new ConditionalFormat(sheet);
			cf.setType(type);
			// 4, 8 and 11 are the colour scale, data bar and icon set read by readScale. They take
			// no formulas, stopIfTrue or differential format.
			if (type > 2) {
				// The priority defaults to the rule's position, counted from 1.
				cf.m_priority = integer(rule, "priority", i + 1);
				readScale(cf, rule);
				formats.add(cf);
				continue;
			}
			if (type == 1)
				cf.setOperatorDrectly(getCFOperator(rule.getAttribute("operator")));
			cf.m_priority = integer(rule, "priority", i + 1);
			cf.m_stopIfTrue = bool(rule, "stopIfTrue", false);
			ArrayList fs = children(rule, "formula");
			try {
				if (fs.size() > 0)
					cf.m_formula1.m_formula = cf.parseFormula(text((Element)fs.get(0)), row, col, m_locale);
				if (fs.size() > 1)
					cf.m_formula2.m_formula = cf.parseFormula(text((Element)fs.get(1)), row, col, m_locale);
			}
			catch (FormulaParseException ex) {
				continue; // a rule whose condition the engine cannot read is left out
			}
			// No dxfId, or one out of range, leaves the rule without a format.
			int dxf = integer(rule, "dxfId", -1);
			if (dxf >= 0 && dxf < m_dxfs.size())
				readDxf(cf, (Element)m_dxfs.get(dxf));
			formats.add(cf);
		}
		// All rules of the element share its areas. An element with no rule read adds nothing.
		if (formats.size() > 0)
			sheet.setConditionalFormats((ConditionalFormat[])formats.toArray(new ConditionalFormat[formats.size()]), areas);
	}

	/**
	 * The points and colours of a colour scale, the points, colour, length range and value
	 * display of a data bar, or the icon set, its thresholds and options.
	 */
	private void readScale(ConditionalFormat cf, Element rule)
	{
		Element e = child(rule, cf.getType() == 4 ? "colorScale" : cf.getType() == 8 ? "dataBar" : "iconSet");
		if (e == null)
			return;
		ArrayList cfvos = children(e, "cfvo");
		ArrayList colors = children(e, "color");
		PieDelegate[] points = new PieDelegate[cfvos.size()];
		for (int i = 0; i < points.length; i++) {
			Element cfvo = (Element)cfvos.get(i);
			// Colours pair with cfvo elements by position; a point without a colour gets null.
			Color color = i < colors.size() ? scaleColor((Element)colors.get(i)) : null;
			// An unknown cfvo type gives index 4 of s_cfvoTypes, and a missing val gives "0".
			points[i] = new PieDelegate(indexOf(SheetXmlWriter.s_cfvoTypes, cfvo.getAttribute("type"), 4),
				cfvo.hasAttribute("val") ? cfvo.getAttribute("val") : "0", color);
		}
		// A colour scale takes these points only when there are two or more and each has a colour;
		// otherwise the rule keeps its own.
		if (cf.getType() == 4 && points.length >= 2 && colors.size() >= points.length) {
			ArrayList criteria = cf.getColorScale().getCriteria();
			criteria.clear();
			criteria.addAll(Arrays.asList(points));
		}
		else if (cf.getType() == 8) {
			DataBarProperties bar = cf.getDatabar();
			// A data bar uses the first two points as min and max; with fewer points it keeps its
			// own.
			if (points.length >= 2) {
				bar.setMinPoint(points[0]);
				bar.setMaxPoint(points[1]);
			}
			if (colors.size() > 0)
				bar.setBarColor(scaleColor((Element)colors.get(0)));
			// The bar length range defaults to 10 to 90 percent.
			bar.setPercentMin(integer(e, "minLength", 10));
			bar.setPercentMax(integer(e, "maxLength", 90));
			bar.setShowValue(bool(e, "showValue", true));
		}
		else if (cf.getType() == 11) {
			IconSetRule icons = cf.getIconSet();
			// a new rule has set 0 without thresholds: another set first, so that they are made
			icons.setIconSet(-1);
			// No iconSet attribute means "3TrafficLights1"; an unknown name gives index 3.
			icons.setIconSet(indexOf(SheetXmlWriter.s_iconSets, e.hasAttribute("iconSet") ? e.getAttribute("iconSet") : "3TrafficLights1", 3));
			PieDelegate[] criteria = icons.getIconCriteria();
			// Thresholds are copied up to the shorter of the two lists.
			for (int i = 0; i < criteria.length && i < points.length; i++)
				criteria[i] = points[i];
			icons.setPercentileValues(bool(e, "percent", true));
			icons.setReverseOrder(bool(e, "reverse", false));
			// showValue="0" shows the icon only.
			icons.setShowIconOnly(!bool(e, "showValue", true));
		}
	}

	/** A colour of a colour scale or data bar (opaque), by its RGB or its palette index. */
	private Color scaleColor(Element e)
	{
		Fill f = readColor(e, new Fill(0));
		// An indexed colour is looked up in the palette, and a direct one drops its alpha; either
		// way the Color is opaque.
		return new Color(f.isIndexOnly() ? source.getPalette().getRGB(f.getIndex() & 0xFF) : f.getRGB() & 0xFFFFFF);
	}

	/** The font, fill and border of a differential format into the conditional format. */
	private void readDxf(ConditionalFormat cf, Element dxf)
	{
		Element font = child(dxf, "font");
		if (font != null) {
			Font2 fnt = new Font2(source.getGroup());
			readElement(font, fnt);
			// The font style counts as defined when b or i is present, even with val="0".
			cf.setIsFontStyleDefined(child(font, "b") != null || child(font, "i") != null);
			cf.setIsFontBold(fnt.m_bBold);
			cf.setIsFontItalic(fnt.m_bItalic);
			cf.setIsFontStrikeoutDefined(child(font, "strike") != null);
			cf.setIsFontStrikeout(fnt.m_bStrikeout);
			cf.setIsFontUnderlineDefined(child(font, "u") != null);
			cf.setFontUnderline((short)(fnt.m_bUnderline ? 1 : 0));
			cf.setIsFontColorDefined(child(font, "color") != null);
			// A direct colour is stored as its nearest palette index.
			cf.setFontColor(fnt.color.isIndexOnly() ? fnt.color.getIndex() & 0xFF
				: source.getPalette().asPaletteIndex(fnt.color.getRGB() | 0xFF000000));
			cf.setIsFontDefined(true);
		}
		Element fill = child(dxf, "fill");
		if (fill != null) {
			Element p = child(fill, "patternFill");
			FillPatternData fpd = readFill(fill);
			// A patternFill without patternType is solid, index 1.
			if (p != null && !p.hasAttribute("patternType"))
				fpd.patternType = 1;
			// in a differential format a solid fill's colour is its background colour
			boolean solid = p != null && (!p.hasAttribute("patternType") || "solid".equals(p.getAttribute("patternType")));
			cf.setIsFillPatternDefined(true);
			cf.setFillPattern((byte)fpd.patternType);
			cf.setIsPatternFGDefined(true);
			cf.setFGColor(solid && child(p, "bgColor") != null ? fpd.backgroundColor : fpd.foregroundColor);
			// The background counts as defined only when a bgColor element is present.
			cf.setIsPatternBGDefined(child(p, "bgColor") != null);
			cf.setBGColor(fpd.backgroundColor);
			cf.setIsPatternDefined(true);
		}
		Element border = child(dxf, "border");
		if (border != null) {
			BordersData bd = readBorder(border);
			// Styles are passed in the order left, top, right, bottom (indices 0, 2, 1, 3);
			// diagonals are not taken.
			cf.getBorder().set(bd.BorderStyle[0], bd.BorderStyle[2], bd.BorderStyle[1], bd.BorderStyle[3], 0,
				0, 0, 0, 0, 0, false, false);
			cf.getBorder().m_nLeftColor = bd.BorderColorIndex[0];
			cf.getBorder().m_nRightColor = bd.BorderColorIndex[1];
			cf.getBorder().m_nTopColor = bd.BorderColorIndex[2];
			cf.getBorder().m_nBottomColor = bd.BorderColorIndex[3];
			// A side counts as defined only when its element is present and has a style other than
			// "none".
			cf.setIsLeftBorderDefined(child(border, "left") != null && bd.BorderStyle[0] != 0);
			cf.setIsRightBorderDefined(child(border, "right") != null && bd.BorderStyle[1] != 0);
			cf.setIsTopBorderDefined(child(border, "top") != null && bd.BorderStyle[2] != 0);
			cf.setIsBottomBorderDefined(child(border, "bottom") != null && bd.BorderStyle[3] != 0);
			cf.setIsBorderDefined(true);
		}
	}

	private void readPageSetup(Sheet sheet, Element ws)
	{
		Element margins = child(ws, "pageMargins");
		Element setup = child(ws, "pageSetup");
		Element hf = child(ws, "headerFooter");
		Element print = child(ws, "printOptions");
		PageSetup ps = sheet.getPageSetup();
		// With no printOptions, bool returns false, so gridlines and headings are off.
		ps.setShowGridLines(bool(print, "gridLines", false));
		ps.setShowRowHeadings(bool(print, "headings", false));
		// The single headings flag sets both row and column headings.
		ps.setShowColHeadings(bool(print, "headings", false));
		if (margins != null)
			ps.setMargins(dbl(margins, "left", 0.75), dbl(margins, "right", 0.75), dbl(margins, "top", 1),
				dbl(margins, "bottom", 1), dbl(margins, "header", 0.5), dbl(margins, "footer", 0.5));
		if (setup != null) {
			if (setup.hasAttribute("paperSize"))
				ps.setPaperSize((short)integer(setup, "paperSize", 1));
			// A missing orientation means portrait.
			ps.m_bLandscape = "landscape".equals(setup.getAttribute("orientation"));
			// firstPageNumber counts only when useFirstPageNumber is set.
			if (bool(setup, "useFirstPageNumber", false))
				ps.setPageNumbering(false, integer(setup, "firstPageNumber", 1));
		}
		if (hf != null) {
			// Only the odd header and footer are read; even and first-page ones are not.
			Element header = child(hf, "oddHeader"), footer = child(hf, "oddFooter");
			if (header != null)
				ps.setHeader(text(header));
			if (footer != null)
				ps.setFooter(text(footer));
		}
		if (print != null) {
			ps.m_bHCenter = bool(print, "horizontalCentered", false);
			ps.m_bVCenter = bool(print, "verticalCentered", false);
		}
	}

	private static double dbl(Element e, String name, double def)
	{
		// Unlike bool and integer, dbl needs a non-null e; every caller passes an element it
		// already has.
		return e.hasAttribute(name) ? Double.parseDouble(e.getAttribute(name)) : def;
	}
}
