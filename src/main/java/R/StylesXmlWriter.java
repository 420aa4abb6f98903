/*
 * Builds the styles part of a workbook as its cells are written. getXfIndex turns each CellFormat2
 * into an xf element and interns its font, fill, border and custom number format into lists, so
 * equal parts share one index. getDxfIndex does the same for conditional formats. The constructor
 * places fills "none" and "gray125" at 0 and 1, an empty border at 0, and the book's default
 * format at xf 0. toXml writes the lists as they stand, so it should run after every style has had
 * its index taken.
 */
package R;

import app.codec.TextBuffer;
import app.codec.XmlCharEscaper;
import app.geometry.Border;
import app.geometry.Fill;
import app.geometry.Font2;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;

/**
 * The styles part of a package being written: the number formats, fonts, fills, borders and
 * cell formats (xf) of the cell styles met, each written once, and the differential formats of
 * the conditional formats.
 */
class StylesXmlWriter
{
	private final DataPointInfo m_book;
	/**
	 * Keyed by object identity. Meeting the same CellFormat2 object again returns its cached index
	 * without rebuilding its markup.
	 */
	private final IdentityHashMap m_xfIndexes = new IdentityHashMap();
	private final ArrayList m_xfs = new ArrayList();
	/**
	 * Maps xf markup to its index in m_xfs. Two distinct CellFormat2 objects with identical
	 * settings therefore end up with one shared xf.
	 */
	private final HashMap m_keys = new HashMap();
	private final ArrayList m_fonts = new ArrayList();
	private final ArrayList m_fills = new ArrayList();
	private final ArrayList m_borders = new ArrayList();
	private final ArrayList m_numFmts = new ArrayList();
	private final ArrayList m_dxfs = new ArrayList();

	StylesXmlWriter(DataPointInfo book)
	{
		m_book = book;
		m_fills.add("<fill><patternFill patternType=\"none\"/></fill>");
		m_fills.add("<fill><patternFill patternType=\"gray125\"/></fill>");
		m_borders.add(borderXml(new Border()));
		// The lists are empty here, so the default format's font becomes font 0 and its xf becomes
		// xf 0. Later xfs set applyFont only when their font index differs from that 0.
		getXfIndex(book.getDefaultFormat());
	}

	/** The index in m_list of the part xml, adding it when it is new. */
	private int intern(ArrayList list, String xml)
	{
		// Equality is by string, found by a linear scan. Parts match only when their markup is
		// character for character the same.
		int i = list.indexOf(xml);
		if (i < 0) {
			list.add(xml);
			i = list.size() - 1;
		}
		return i;
	}

	/** The index of the cell format (xf) of a style; 0 is the book's default format. */
	int getXfIndex(CellFormat2 f)
	{
		Integer index = (Integer)m_xfIndexes.get(f);
		if (index != null)
			return index.intValue();
		StringWriter sw = new StringWriter();
		int font = intern(m_fonts, fontXml(f.m_font, false));
		// A format with no pattern, or pattern 0, gets fill 0 without its markup being built or
		// interned.
		int fill = f.m_bUsePattern && f.m_nFillPattern != 0
			? intern(m_fills, fillXml(f.m_nFillPattern, f.m_nFGColor, f.m_nBGColor)) : 0;
		int border = f.m_bUseBorder ? intern(m_borders, borderXml(f.m_border)) : 0;
		sw.write("<xf numFmtId=\"" + numFmtId(f.m_nValueFormat) + "\" fontId=\"" + font + "\" fillId=\"" + fill
			+ "\" borderId=\"" + border + "\" xfId=\"0\"");
		if (f.m_nValueFormat != 0)
			sw.write(" applyNumberFormat=\"1\"");
		if (font != 0)
			sw.write(" applyFont=\"1\"");
		if (fill != 0)
			sw.write(" applyFill=\"1\"");
		if (border != 0)
			sw.write(" applyBorder=\"1\"");
		// Alignment counts as set only when it differs from horizontal 0 and vertical 2. The same
		// tests below decide which attributes the alignment element carries.
		boolean align = f.m_nHAlign != 0 || f.m_nVAlign != 2 || f.m_bWordWrap || f.m_bShrinkToFit || f.m_nIndent != 0;
		// Protection is written only when it differs from locked and not hidden.
		boolean prot = !f.m_bLocked || f.m_bHidden;
		if (align)
			sw.write(" applyAlignment=\"1\"");
		if (prot)
			sw.write(" applyProtection=\"1\"");
		sw.write(">");
		if (align) {
			sw.write("<alignment");
			if (f.m_nHAlign != 0)
				sw.write(" horizontal=\"" + DomReadDirector.s_hAlignNames[f.m_nHAlign] + "\"");
			if (f.m_nVAlign != 2)
				sw.write(" vertical=\"" + DomReadDirector.s_vAlignNames[f.m_nVAlign] + "\"");
			if (f.m_bWordWrap)
				sw.write(" wrapText=\"1\"");
			if (f.m_nIndent != 0)
				sw.write(" indent=\"" + f.m_nIndent + "\"");
			if (f.m_bShrinkToFit)
				sw.write(" shrinkToFit=\"1\"");
			sw.write("/>");
		}
		if (prot)
			sw.write("<protection locked=\"" + (f.m_bLocked ? 1 : 0) + "\" hidden=\"" + (f.m_bHidden ? 1 : 0) + "\"/>");
		sw.write("</xf>");
		String xml = sw.toString();
		// Identity missed but markup matched: the xf is shared, and this object is still cached
		// below under that index.
		index = (Integer)m_keys.get(xml);
		if (index == null) {
			index = Integer.valueOf(m_xfs.size());
			m_xfs.add(xml);
			m_keys.put(xml, index);
		}
		m_xfIndexes.put(f, index);
		return index.intValue();
	}

	/**
	 * The numFmtId of a value format index: the index itself for the formats every reader knows
	 * (0 to 22, 37 to 49); the others (built-ins whose codes differ by locale, and the formats
	 * added to the book) as formats of the file's own from id 164, with their codes.
	 */
	private int numFmtId(int index)
	{
		// Index 14 gives numFmtId 14. Index 30 is written as a numFmt element with id 194 and its
		// code unparsed in the file locale, and 194 is returned.
		if (index <= 22 || (index >= 37 && index <= 49))
			return index;
		TextBuffer code = new TextBuffer();
		m_book.getValueFormat(index).unparse(m_book.getGroup(),
			m_book.getGroup().getBasicLocaleInfo(DomReadDirector.kFileLocale), code);
		String xml = "<numFmt numFmtId=\"" + (164 + index) + "\" formatCode=\""
			+ XmlCharEscaper.escapeString(code.toString()) + "\"/>";
		// Several xfs can use one value format, so its numFmt element is added once only.
		if (!m_numFmts.contains(xml))
			m_numFmts.add(xml);
		return 164 + index;
	}

	static String fontXml(Font2 fnt, boolean differential)
	{
		StringWriter sw = new StringWriter();
		sw.write("<font>");
		// In a differential font, bold and italic are always written, as val="0" when off, so they
		// override the cell's own font. Size and name are left out, so the cell's own size and
		// name stay in force.
		if (fnt.m_bBold || differential)
			sw.write(fnt.m_bBold ? "<b/>" : "<b val=\"0\"/>");
		if (fnt.m_bItalic || differential)
			sw.write(fnt.m_bItalic ? "<i/>" : "<i val=\"0\"/>");
		if (fnt.m_bStrikeout)
			sw.write("<strike/>");
		if (fnt.m_bUnderline)
			sw.write("<u/>");
		if (!differential)
			sw.write("<sz val=\"" + fnt.m_nHeight / 20.0 + "\"/>");
		// The colour is skipped only for a bare palette index 0, unless the font is differential.
		if (!fnt.color.isIndexOnly() || fnt.color.getIndex() != 0 || differential)
			ReadDirector.SerializeColor(sw, "color", fnt.color);
		if (!differential)
			sw.write("<name val=\"" + XmlCharEscaper.escapeString(fnt.getName()) + "\"/>");
		sw.write("</font>");
		// Turns '" />' into '"/>' throughout, which changes the strings that intern compares.
		return sw.toString().replace("\" />", "\"/>");
	}

	static String fillXml(int pattern, Fill fg, Fill bg)
	{
		StringWriter sw = new StringWriter();
		sw.write("<fill><patternFill patternType=\"" + DomReadDirector.s_patternNames[pattern] + "\">");
		ReadDirector.SerializeColor(sw, "fgColor", fg);
		ReadDirector.SerializeColor(sw, "bgColor", bg);
		sw.write("</patternFill></fill>");
		return sw.toString();
	}

	static String borderXml(Border b)
	{
		StringWriter sw = new StringWriter();
		sw.write("<border");
		if (b.m_bDiagUp)
			sw.write(" diagonalUp=\"1\"");
		if (b.m_bDiagDown)
			sw.write(" diagonalDown=\"1\"");
		sw.write(">");
		int[] styles = { b.m_nLeftStyle, b.m_nRightStyle, b.m_nTopStyle, b.m_nBottomStyle, b.m_nDiagStyle };
		Fill[] colors = { b.m_nLeftColor, b.m_nRightColor, b.m_nTopColor, b.m_nBottomColor, b.m_nDiagColor };
		String[] sides = { "left", "right", "top", "bottom", "diagonal" };
		for (int i = 0; i < sides.length; i++) {
			// A side with style 0 still gets an empty element, so all five sides always appear in
			// the same order.
			if (styles[i] == 0) {
				sw.write("<" + sides[i] + "/>");
				continue;
			}
			sw.write("<" + sides[i] + " style=\"" + DomReadDirector.s_borderNames[styles[i]] + "\">");
			ReadDirector.SerializeColor(sw, "color", colors[i]);
			sw.write("</" + sides[i] + ">");
		}
		sw.write("</border>");
		return sw.toString();
	}

	/** The index of the differential format (dxf) of a conditional format. */
	int getDxfIndex(ConditionalFormat cf)
	{
		StringWriter sw = new StringWriter();
		sw.write("<dxf>");
		if (cf.isFontDefined()) {
			sw.write("<font>");
			if (cf.isFontStyleDefined())
				sw.write((cf.isFontBold() ? "<b/>" : "<b val=\"0\"/>") + (cf.isFontItalic() ? "<i/>" : "<i val=\"0\"/>"));
			if (cf.isFontStrikeoutDefined())
				sw.write(cf.isFontStrikeout() ? "<strike/>" : "<strike val=\"0\"/>");
			if (cf.isFontUnderlineDefined())
				sw.write(cf.getFontUnderline() != 0 ? "<u/>" : "<u val=\"none\"/>");
			if (cf.isFontColorDefined())
				ReadDirector.SerializeRgbColor(sw, "color", 0xFF000000 | m_book.getPalette().getRGB(cf.getFontColor()));
			sw.write("</font>");
		}
		if (cf.isPatternDefined()) {
			// in a differential format a solid fill's colour is its background colour
			sw.write("<fill><patternFill patternType=\"" + DomReadDirector.s_patternNames[cf.getFillPattern()] + "\">");
			// Pattern 1 writes only bgColor, taken from the format's foreground colour.
			if (cf.getFillPattern() == 1)
				ReadDirector.SerializeColor(sw, "bgColor", cf.getFGColor());
			else {
				ReadDirector.SerializeColor(sw, "fgColor", cf.getFGColor());
				ReadDirector.SerializeColor(sw, "bgColor", cf.getBGColor());
			}
			sw.write("</patternFill></fill>");
		}
		if (cf.isBorderDefined()) {
			// Each side the conditional format does not define gets style 0, which borderXml
			// writes as an empty element. The diagonal is always cleared.
			Border b = new Border(cf.getBorder());
			if (!cf.isLeftBorderDefined())
				b.m_nLeftStyle = 0;
			if (!cf.isRightBorderDefined())
				b.m_nRightStyle = 0;
			if (!cf.isTopBorderDefined())
				b.m_nTopStyle = 0;
			if (!cf.isBottomBorderDefined())
				b.m_nBottomStyle = 0;
			b.m_nDiagStyle = 0;
			sw.write(borderXml(b));
		}
		sw.write("</dxf>");
		// Interned, so conditional formats with identical markup share one dxf index.
		return intern(m_dxfs, sw.toString());
	}

	/** The styles part. */
	String toXml()
	{
		StringWriter sw = new StringWriter();
		sw.write(WorkbookXmlWriter.kXmlHeader);
		sw.write("<styleSheet xmlns=\"" + ReadDirector.spreadsheetmlNamespace + "\">");
		// numFmts is left out when no custom format was used. The other lists are written even
		// when empty, so dxfs may have count 0.
		if (m_numFmts.size() > 0)
			list(sw, "numFmts", m_numFmts);
		list(sw, "fonts", m_fonts);
		list(sw, "fills", m_fills);
		list(sw, "borders", m_borders);
		// A single cell style xf and a single Normal cell style. Every xf written by getXfIndex
		// points to it through xfId 0.
		sw.write("<cellStyleXfs count=\"1\"><xf numFmtId=\"0\" fontId=\"0\" fillId=\"0\" borderId=\"0\"/></cellStyleXfs>");
		list(sw, "cellXfs", m_xfs);
		sw.write("<cellStyles count=\"1\"><cellStyle name=\"Normal\" xfId=\"0\" builtinId=\"0\"/></cellStyles>");
		list(sw, "dxfs", m_dxfs);
		sw.write("</styleSheet>");
		return sw.toString();
	}

	private static void list(StringWriter sw, String name, ArrayList items)
	{
		sw.write("<" + name + " count=\"" + items.size() + "\">");
		for (int i = 0; i < items.size(); i++)
			sw.write((String)items.get(i));
		sw.write("</" + name + ">");
	}
}
