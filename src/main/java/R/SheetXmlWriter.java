/*
 * Builds the XML text of one worksheet part and collects the relationships that part needs. toXml
 * writes the used rows and their cells, taking style indexes from StylesXmlWriter and constant
 * text indexes from the shared string table, then writes the autofilter, merges, conditional
 * formats, validations, hyperlinks, page setup, drawing and legacy drawing, in that order.
 * Hyperlinks, the drawing and the drop-down VML each append a type and target pair to m_rels while
 * they are written, and their ids are read from the pair count at that moment. So relationshipsXml
 * and m_vml only hold their final content after toXml has run.
 */
package R;

import app.codec.CellValue;
import app.codec.LocaleFormat;
import app.codec.XmlCharEscaper;

import java.awt.Color;
import java.io.StringWriter;
import java.util.ArrayList;

/**
 * Writes a worksheet part: the cells (values as the xlsx format stores them, text through the
 * shared strings, formulas as their text with the last result), merged ranges, conditional
 * formats, validation rules, page setup and the relationship to the sheet's drawing part.
 */
class SheetXmlWriter
{
	private final Sheet m_sheet;
	private final DataPointInfo m_book;
	private final SharedStringTable m_strings;
	private final StylesXmlWriter m_styles;
	private final LocaleFormat m_locale;

	SheetXmlWriter(Sheet sheet, SharedStringTable strings, StylesXmlWriter styles)
	{
		m_sheet = sheet;
		m_book = sheet.getBook();
		m_strings = strings;
		m_styles = styles;
		// Taken once, so every formula in the part is unparsed with the same file locale.
		m_locale = m_book.getGroup().getBasicLocaleInfo(DomReadDirector.kFileLocale);
	}

	/** The A1 reference of a cell. */
	static String cellRef(int row, int col)
	{
		// Column letters are bijective base 26, with no zero digit: for column index 27, c starts
		// at 28, (28-1)%26 gives B, then c becomes 1 and gives A, so with row index 0 the result
		// is AB1.
		StringBuffer sb = new StringBuffer();
		for (int c = col + 1; c > 0; c = (c - 1) / 26)
			sb.insert(0, (char)('A' + (c - 1) % 26));
		return sb.append(row + 1).toString();
	}

	static String areaRef(CellRange2 r)
	{
		String first = cellRef(r.getRow1(), r.getCol1());
		// A one-cell range is written as a single reference, for example B2 rather than B2:B2.
		return r.getRow1() == r.getRow2() && r.getCol1() == r.getCol2() ? first : first + ":" + cellRef(r.getRow2(), r.getCol2());
	}

	/** A number as the xlsx format stores it: whole numbers without a fraction, others in their shortest exact form. */
	static String numberText(double d)
	{
		// Whole numbers below 1e15 in size are cast to long, which keeps them exact and avoids the
		// exponent form Double.toString gives: 1e7 is written as 10000000, while 2.5 and 1e15 go
		// through Double.toString.
		if (d == Math.rint(d) && Math.abs(d) < 1e15)
			return Long.toString((long)d);
		return Double.toString(d);
	}

	private String formulaText(CellFormula2 f, int row, int col)
	{
		// The text is relative to the given row and column, so callers pass the cell the formula
		// belongs to, or the top left cell of a rule's first area.
		return m_book.getCalcEngine().unparse(f, m_book, m_sheet, row, col, m_locale).toString();
	}

	String toXml()
	{
		StringWriter sw = new StringWriter();
		sw.write(WorkbookXmlWriter.kXmlHeader);
		sw.write("<worksheet xmlns=\"" + ReadDirector.spreadsheetmlNamespace + "\" xmlns:r=\""
			+ ReadDirector.relationshipsNamespace + "\">");
		writeCols(sw);
		sw.write("<sheetData>");
		RowInfo sizes = m_sheet.m_rowInfo;
		// The scan starts at the sheet's last possible row and stops at the last used row or at a
		// later row with a set height, so sized rows below the data are still written.
		int lastRow = Sheet.kMaxRow;
		while (lastRow > m_sheet.getRow2() && !sizes.isRowHeightSet(lastRow))
			lastRow--;
		for (int r = 0; r <= lastRow; r++) {
			CellRow row = m_sheet.getRow(r);
			boolean sized = sizes.isRowHeightSet(r);
			// a row a filter hides (Sheet.setRowsHidden) is hidden in the file as well
			boolean filtered = m_sheet.isRowHidden(r);
			// A row is skipped when it holds no cells, has no set height and is not hidden by a
			// filter.
			if ((row == null || row.getCell2() < 0) && !sized && !filtered)
				continue;
			sw.write("<row r=\"" + (r + 1) + "\"");
			// A set height of 0 stands for a hidden row. Any other height is divided by 20, so a
			// stored 300 is written as ht 15.0.
			if (filtered || sized && sizes.getRowHeight(r) == 0)
				sw.write(" hidden=\"1\"");
			if (sized && sizes.getRowHeight(r) != 0)
				sw.write(" ht=\"" + sizes.getRowHeight(r) / 20.0 + "\" customHeight=\"1\"");
			sw.write(">");
			// Each row's cells run from column 0 to getCell2. Empty slots are null and are
			// skipped.
			for (int c = 0; row != null && c <= row.getCell2(); c++) {
				Cell cell = row.getCell(c);
				if (cell != null)
					writeCell(sw, cell, r, c);
			}
			sw.write("</row>");
		}
		sw.write("</sheetData>");
		writeAutoFilter(sw);
		writeMerges(sw);
		writeConditionalFormats(sw);
		writeValidations(sw);
		writeHyperlinks(sw);
		writePageSetup(sw);
		// The drawing's id is the pair count after adding it: after two external hyperlinks it
		// becomes rId3. Its part is numbered by the sheet's index plus one.
		if (m_sheet.getDrawingImpl().getShapeCount() > 0) {
			m_rels.add(DrawingXmlWriter.kRelationshipType);
			m_rels.add("../drawings/drawing" + (m_book.indexOfSheet(m_sheet) + 1) + ".xml");
			sw.write("<drawing r:id=\"rId" + m_rels.size() / 2 + "\"/>");
		}
		// Stored in the field so the caller can write the VML part after toXml has returned.
		m_vml = VmlDropDownSerializer.toPart(m_sheet);
		if (m_vml != null) {
			m_rels.add(VmlDropDownSerializer.kRelationshipType);
			m_rels.add("../drawings/vmlDrawing" + (m_book.indexOfSheet(m_sheet) + 1) + ".vml");
			sw.write("<legacyDrawing r:id=\"rId" + m_rels.size() / 2 + "\"/>");
		}
		sw.write("</worksheet>");
		return sw.toString();
	}

	/** The columns whose width is not the default, consecutive ones of one width together. */
	private void writeCols(StringWriter sw)
	{
		StringBuffer sb = new StringBuffer();
		// Runs of equal non-default width become one element. If columns 2 to 4 have width 0, the
		// element has min 3, max 5, width 0 and is marked hidden.
		for (int c = 0; c <= Sheet.kMaxCol; c++) {
			int width = m_sheet.getColWidth(c);
			if (width == RowInfo.DEFAULT_COL_WIDTH)
				continue;
			int last = c;
			while (last < Sheet.kMaxCol && m_sheet.getColWidth(last + 1) == width)
				last++;
			sb.append("<col min=\"" + (c + 1) + "\" max=\"" + (last + 1) + "\" width=\""
				+ (width == 0 ? 0 : DomReadDirector.colWidthChars(width)) + "\"" + (width == 0 ? " hidden=\"1\"" : "") + " customWidth=\"1\"/>");
			// Moves past the run, so the loop's increment starts at the first column after it.
			c = last;
		}
		if (sb.length() > 0)
			sw.write("<cols>" + sb + "</cols>");
	}

	private void writeCell(StringWriter sw, Cell cell, int r, int c)
	{
		// Cells without a format get style 0, which is never written as an s attribute.
		int xf = cell.m_format != null ? m_styles.getXfIndex(cell.m_format) : 0;
		CellFormula2 f = cell.getFormula();
		// An empty, unstyled cell without a formula writes nothing at all.
		if (f == null && cell.isEmpty() && xf == 0)
			return;
		sw.write("<c r=\"" + cellRef(r, c) + "\"");
		if (xf != 0)
			sw.write(" s=\"" + xf + "\"");
		String value = null;
		switch (cell.getType()) {
		case CellValue.eNumber:
			value = numberText(cell.getNumber());
			break;
		case CellValue.eText:
			// A formula's text result is written inline and escaped. Constant text is written as
			// its index in the shared string table.
			if (f != null) {
				sw.write(" t=\"str\"");
				value = XmlCharEscaper.escapeString(cell.m_text.toString());
			}
			else {
				sw.write(" t=\"s\"");
				value = Integer.toString(m_strings.add(cell.m_text.toString()));
			}
			break;
		case CellValue.eLogical:
			sw.write(" t=\"b\"");
			value = cell.getLogical() ? "1" : "0";
			break;
		case CellValue.eError:
			sw.write(" t=\"e\"");
			int e = cell.getError();
			// Error codes are 1-based indexes into the error literals. Any code outside them is
			// written as #N/A.
			value = e >= 1 && e <= DomReadDirector.s_errorLiterals.length ? DomReadDirector.s_errorLiterals[e - 1] : "#N/A";
			break;
		default:
			break;
		}
		sw.write(">");
		// Cells share an array formula when they hold the same formula object, compared by
		// identity. In a block B2:C3, only B2 has no sharing neighbour above or to its left, so
		// only B2 writes the formula. It walks down column B and along row 2 to get the ref B2:C3,
		// and the other three cells write only their values.
		if (f != null && cell.isMatrix()) {
			// an array formula is written once, in the top left cell of the cells sharing it
			if (!sharesFormula(f, r - 1, c) && !sharesFormula(f, r, c - 1)) {
				int r2 = r, c2 = c;
				while (sharesFormula(f, r2 + 1, c))
					r2++;
				while (sharesFormula(f, r, c2 + 1))
					c2++;
				sw.write("<f t=\"array\" ref=\"" + areaRef(new CellRange(r, c, r2, c2)) + "\">"
					+ XmlCharEscaper.escapeString(formulaText(f, r, c)) + "</f>");
			}
		}
		else if (f != null)
			sw.write("<f>" + XmlCharEscaper.escapeString(formulaText(f, r, c)) + "</f>");
		if (value != null)
			sw.write("<v>" + value + "</v>");
		sw.write("</c>");
	}

	private boolean sharesFormula(CellFormula2 f, int r, int c)
	{
		// Negative row or column indexes, just outside the sheet's top or left edge, count as not
		// sharing.
		Cell cell = r >= 0 && c >= 0 ? m_sheet.getCell(r, c) : null;
		return cell != null && cell.isMatrix() && cell.getFormula() == f;
	}

	private boolean isMerged(int r, int c)
	{
		Cell cell = m_sheet.getCell(r, c);
		// Merging is read from the cell style's merge flag, not from a stored list of ranges.
		return cell != null && cell.m_format != null && cell.m_format.m_bMergeCells;
	}

	/** The merged ranges: each block of cells whose style is merged, found from its top left cell. */
	private void writeMerges(StringWriter sw)
	{
		StringBuffer sb = new StringBuffer();
		int count = 0;
		// Holds the A1 references of cells already placed in a written block, so their later
		// visits in the scan are skipped.
		java.util.HashSet done = new java.util.HashSet();
		for (int r = 0; r <= m_sheet.getRow2(); r++) {
			CellRow row = m_sheet.getRow(r);
			for (int c = 0; row != null && c <= row.getCell2(); c++) {
				if (!isMerged(r, c) || done.contains(cellRef(r, c)))
					continue;
				int c2 = c, r2 = r;
				// The block first grows right along its top row, then grows down while every cell
				// under its columns is merged. If B2, C2, B3 and C3 are merged, the block becomes
				// B2:C3.
				while (isMerged(r, c2 + 1) && !done.contains(cellRef(r, c2 + 1)))
					c2++;
				for (boolean full = true; full; ) {
					for (int k = c; k <= c2 && full; k++)
						full = isMerged(r2 + 1, k);
					if (full)
						r2++;
				}
				for (int i = r; i <= r2; i++)
					for (int k = c; k <= c2; k++)
						done.add(cellRef(i, k));
				// A lone merged cell is marked done but produces no mergeCell element.
				if (r2 > r || c2 > c) {
					sb.append("<mergeCell ref=\"" + cellRef(r, c) + ":" + cellRef(r2, c2) + "\"/>");
					count++;
				}
			}
		}
		if (count > 0)
			sw.write("<mergeCells count=\"" + count + "\">" + sb + "</mergeCells>");
	}

	/** The custom filter operators by the criteria's leading comparison (none: equal). */
	static final String[][] s_filterOperators = { { "<>", "notEqual" }, { "<=", "lessThanOrEqual" },
		{ ">=", "greaterThanOrEqual" }, { "<", "lessThan" }, { ">", "greaterThan" }, { "=", "equal" } };

	/**
	 * The sheet's autofilter: its range and each field's choice other than all, top 10, custom
	 * criteria, blanks (an empty value list) or non-blanks (not equal to a space, as Excel writes it).
	 */
	private void writeAutoFilter(StringWriter sw)
	{
		filter.AutoFilter af = m_sheet.getAutoFilter();
		if (af == null)
			return;
		CellRange range = af.getRange();
		sw.write("<autoFilter ref=\"" + areaRef(range) + "\">");
		// The colId is the field's offset within the filter range, starting at 0, not the sheet
		// column.
		for (int f = 0; f < range.getNrCols(); f++) {
			short choice = af.getChoice(f);
			if (choice == filter.AutoFilter.eAll)
				continue;
			sw.write("<filterColumn colId=\"" + f + "\">");
			if (choice == filter.AutoFilter.eTop10)
				sw.write("<top10" + (af.isTop(f) ? "" : " top=\"0\"") + (af.isPercent(f) ? " percent=\"1\"" : "")
					+ " val=\"" + af.getCount(f) + "\"/>");
			else if (choice == filter.AutoFilter.eBlanks)
				sw.write("<filters blank=\"1\"/>");
			else if (choice == filter.AutoFilter.eNonBlanks)
				sw.write("<customFilters><customFilter operator=\"notEqual\" val=\" \"/></customFilters>");
			else {
				// The and flag is only written when both criteria exist. A single criterion uses
				// the plain element.
				sw.write(af.isAnd(f) && af.getCriteria(f, 2) != null ? "<customFilters and=\"1\">" : "<customFilters>");
				for (int k = 1; k <= 2; k++) {
					String criteria = af.getCriteria(f, k);
					if (criteria == null)
						continue;
					// Criteria without a leading operator stay whole and mean equal, and equal is
					// written without an operator attribute. "<>x" becomes notEqual with the value
					// x.
					String op = "equal";
					for (int i = 0; i < s_filterOperators.length; i++) {
						if (criteria.startsWith(s_filterOperators[i][0])) {
							op = s_filterOperators[i][1];
							criteria = criteria.substring(s_filterOperators[i][0].length());
							break;
						}
					}
					sw.write("<customFilter" + (op.equals("equal") ? "" : " operator=\"" + op + "\"") + " val=\""
						+ XmlCharEscaper.escapeString(criteria) + "\"/>");
				}
				sw.write("</customFilters>");
			}
			sw.write("</filterColumn>");
		}
		sw.write("</autoFilter>");
	}

	/**
	 * Areas are joined with single spaces, as an sqref attribute lists them.
	 */
	private static String sqref(CellRange2[] areas)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < areas.length; i++)
			sb.append(i > 0 ? " " : "").append(areaRef(areas[i]));
		return sb.toString();
	}

	/** The rule types by their codes (ReadDirector.getCFType). */
	static final String[] s_cfTypes = { null, "cellIs", "expression", "aboveAverage", "colorScale",
		"containsBlanks", "containsErrors", "containsText", "dataBar", "duplicateValues", "endsWith", "iconSet" };
	/** The kinds of the points of colour scales, data bars and icon sets (PieDelegate.getType). */
	static final String[] s_cfvoTypes = { "-", "min", "max", "percent", "num", "percentile" };
	/** The icon sets by their numbers (IconSetRule.getIconSet). */
	static final String[] s_iconSets = { "3Arrows", "3ArrowsGray", "3Flags", "3TrafficLights1",
		"3TrafficLights2", "3Signs", "3Symbols", "3Symbols2", "4Arrows", "4ArrowsGray", "4RedToBlack",
		"4Rating", "4TrafficLights", "5Arrows", "5ArrowsGray", "5Rating", "5Quarters" };
	/**
	 * Indexed by the rule's operator code. Code 0 and codes past the end write no operator
	 * attribute. Codes 1 and 2, between and notBetween, are the only ones that take a second
	 * formula.
	 */
	static final String[] s_cfOperators = { null, "between", "notBetween", "equal", "notEqual",
		"greaterThan", "lessThan", "greaterThanOrEqual", "lessThanOrEqual" };

	/** The cell value and expression rules, colour scales, data bars and icon sets. */
	private void writeConditionalFormats(StringWriter sw)
	{
		// Priorities count up from 1 across the whole sheet, one for each written rule, in the
		// order blocks and rules are stored. Skipped rules and empty blocks use none.
		int priority = 1;
		for (int i = 0; i < m_sheet.getConditionalFormatInfoCount(); i++) {
			ConditionalFormatBlock vb = m_sheet.getConditionalFormatInfo(i);
			CellRange2[] areas = new CellRange2[vb.getAreaCount()];
			for (int k = 0; k < areas.length; k++)
				areas[k] = vb.getAreaConst(k);
			if (areas.length == 0)
				continue;
			// Every rule formula in a block is unparsed relative to the top left cell of the
			// block's first area.
			int row = areas[0].getRow1(), col = areas[0].getCol1();
			sw.write("<conditionalFormatting sqref=\"" + sqref(areas) + "\">");
			for (int k = 0; k < vb.getConditionalFormatCount(); k++) {
				ConditionalFormat cf = vb.getConditionalFormat(k);
				// Codes 4, 8 and 11 are the colour scale, data bar and icon set. Apart from those,
				// only codes 1 (cellIs) and 2 (expression) are written, and other rule types are
				// dropped.
				if (cf.getType() == 4 || cf.getType() == 8 || cf.getType() == 11) {
					writeScale(sw, cf, priority++);
					continue;
				}
				if (cf.getType() != 1 && cf.getType() != 2)
					continue;
				sw.write("<cfRule type=\"" + s_cfTypes[cf.getType()] + "\" dxfId=\"" + m_styles.getDxfIndex(cf)
					+ "\" priority=\"" + priority++ + "\"");
				if (cf.m_stopIfTrue)
					sw.write(" stopIfTrue=\"1\"");
				if (cf.getType() == 1 && cf.getOperator() > 0 && cf.getOperator() < s_cfOperators.length)
					sw.write(" operator=\"" + s_cfOperators[cf.getOperator()] + "\"");
				sw.write(">");
				if (cf.m_formula1.m_formula != null)
					sw.write("<formula>" + XmlCharEscaper.escapeString(formulaText(cf.m_formula1.m_formula, row, col)) + "</formula>");
				if (cf.m_formula2.m_formula != null && cf.getType() == 1 && cf.getOperator() <= 2)
					sw.write("<formula>" + XmlCharEscaper.escapeString(formulaText(cf.m_formula2.m_formula, row, col)) + "</formula>");
				sw.write("</cfRule>");
			}
			sw.write("</conditionalFormatting>");
		}
	}

	/** A colour scale, data bar or icon set rule: its points, colours and options. */
	private static void writeScale(StringWriter sw, ConditionalFormat cf, int priority)
	{
		sw.write("<cfRule type=\"" + s_cfTypes[cf.getType()] + "\" priority=\"" + priority + "\">");
		if (cf.getType() == 4) {
			// A colour scale lists all its points first and then all its colours, with one colour
			// for each point and in the same order.
			ArrayList criteria = cf.getColorScale().getCriteria();
			sw.write("<colorScale>");
			for (int i = 0; i < criteria.size(); i++)
				writeCfvo(sw, (PieDelegate)criteria.get(i));
			for (int i = 0; i < criteria.size(); i++)
				writeScaleColor(sw, ((PieDelegate)criteria.get(i)).getColor());
			sw.write("</colorScale>");
		}
		else if (cf.getType() == 8) {
			DataBarProperties bar = cf.getDatabar();
			sw.write("<dataBar minLength=\"" + bar.getPercentMin() + "\" maxLength=\"" + bar.getPercentMax() + "\"");
			if (!bar.getShowValue())
				sw.write(" showValue=\"0\"");
			sw.write(">");
			writeCfvo(sw, bar.getMinPoint());
			writeCfvo(sw, bar.getMaxPoint());
			writeScaleColor(sw, bar.getBarColor());
			sw.write("</dataBar>");
		}
		else {
			IconSetRule icons = cf.getIconSet();
			sw.write("<iconSet iconSet=\"" + s_iconSets[icons.getIconSet()] + "\"");
			if (!icons.getPercentileValues())
				sw.write(" percent=\"0\"");
			if (icons.getReverseOrder())
				sw.write(" reverse=\"1\"");
			if (icons.getShowIconOnly())
				sw.write(" showValue=\"0\"");
			sw.write(">");
			PieDelegate[] criteria = icons.getIconCriteria();
			for (int i = 0; criteria != null && i < criteria.length; i++)
				writeCfvo(sw, criteria[i]);
			sw.write("</iconSet>");
		}
		sw.write("</cfRule>");
	}

	private static void writeCfvo(StringWriter sw, PieDelegate point)
	{
		// Point types outside 1 to 5 fall back to 4, num. Index 0 is never used.
		int type = point.getType() > 0 && point.getType() < s_cfvoTypes.length ? point.getType() : 4;
		sw.write("<cfvo type=\"" + s_cfvoTypes[type] + "\"");
		// Min and max points carry no value. Percent, num and percentile points write theirs.
		if (type > 2)
			sw.write(" val=\"" + XmlCharEscaper.escapeString(point.getValue()) + "\"");
		sw.write("/>");
	}

	private static void writeScaleColor(StringWriter sw, Color c)
	{
		if (c != null)
			sw.write("<color rgb=\"" + Integer.toHexString(0xFF000000 | c.getRGB()).toUpperCase() + "\"/>");
	}

	private void writeValidations(StringWriter sw)
	{
		ValidationRule.Array rules = m_sheet.m_validations;
		if (rules.getSize() == 0)
			return;
		sw.write("<dataValidations count=\"" + rules.getSize() + "\">");
		for (int i = 0; i < rules.getSize(); i++) {
			ValidationRule rule = rules.get(i);
			CellRange2[] areas = new CellRange2[rule.getAreaCount()];
			for (int k = 0; k < areas.length; k++)
				areas[k] = rule.getAreaAt(k);
			// Type, error style and operator names come from DomReadDirector's tables, indexed by
			// the rule's codes. An error style or operator code of 0 writes no attribute.
			sw.write("<dataValidation type=\"" + DomReadDirector.s_validationTypes[rule.getType()] + "\"");
			if (rule.getErrorStyle() != 0)
				sw.write(" errorStyle=\"" + DomReadDirector.s_errorStyles[rule.getErrorStyle()] + "\"");
			if (rule.getOperator() != 0)
				sw.write(" operator=\"" + DomReadDirector.s_validationOperators[rule.getOperator()] + "\"");
			// These three flags are written as set for every rule. The rule's own settings are not
			// consulted.
			sw.write(" allowBlank=\"1\" showInputMessage=\"1\" showErrorMessage=\"1\"");
			attribute(sw, "errorTitle", rule.getErrorBoxTitle());
			attribute(sw, "error", rule.getErrorBoxText());
			attribute(sw, "promptTitle", rule.getPromtBoxTitle());
			attribute(sw, "prompt", rule.getPromtBoxText());
			sw.write(" sqref=\"" + sqref(areas) + "\">");
			// A rule without areas has its formulas unparsed relative to A1.
			int row = areas.length > 0 ? areas[0].getRow1() : 0, col = areas.length > 0 ? areas[0].getCol1() : 0;
			if (rule.m_FirstFormula != null)
				sw.write("<formula1>" + XmlCharEscaper.escapeString(formulaText(rule.m_FirstFormula, row, col)) + "</formula1>");
			if (rule.m_SecondFormula != null)
				sw.write("<formula2>" + XmlCharEscaper.escapeString(formulaText(rule.m_SecondFormula, row, col)) + "</formula2>");
			sw.write("</dataValidation>");
		}
		sw.write("</dataValidations>");
	}

	/** The VML part of the sheet's drop-downs (after toXml), or null when it has none. */
	String m_vml;

	/** The external targets of the links, relationship type and target pairs in the order of their ids. */
	private final java.util.ArrayList m_rels = new java.util.ArrayList();

	/** A link to a place in the book by its location, any other by a relationship to its target. */
	private void writeHyperlinks(StringWriter sw)
	{
		if (m_sheet.getHyperlinkCount() == 0)
			return;
		sw.write("<hyperlinks>");
		for (int i = 0; i < m_sheet.getHyperlinkCount(); i++) {
			hyperlink.Hyperlink h = m_sheet.getHyperlink(i);
			sw.write("<hyperlink ref=\"" + areaRef(h.getBounds()) + "\"");
			// Type 0 links point to a place in the book and need no relationship. Every other type
			// adds an external relationship pair.
			if (h.getType() == 0)
				attribute(sw, "location", h.getLinkString());
			else {
				m_rels.add(ReadDirector.relationshipsNamespace + "/hyperlink");
				// The target holds the escaped link followed by a quote and a TargetMode
				// attribute. It only forms valid XML when it is placed inside a double-quoted
				// attribute.
				m_rels.add(XmlCharEscaper.escapeString(h.getLinkString()) + "\" TargetMode=\"External");
				sw.write(" r:id=\"rId" + m_rels.size() / 2 + "\"");
			}
			attribute(sw, "tooltip", h.getToolTipString());
			sw.write("/>");
		}
		sw.write("</hyperlinks>");
	}

	/** Adds a relationship of the sheet that its XML does not name (a pivot table part). */
	void addRelationship(String type, String target)
	{
		// The pair count decides the ids given to later additions. So a pair added before toXml
		// moves the ids of the sheet's links and drawings up by one.
		m_rels.add(type);
		m_rels.add(target);
	}

	/** The relationships part of the sheet (after toXml), or null when it has none. */
	String relationshipsXml()
	{
		// relationships receives a flat array of alternating types and targets, in id order.
		return m_rels.isEmpty() ? null : WorkbookXmlWriter.relationships((String[])m_rels.toArray(new String[m_rels.size()]));
	}

	private static void attribute(StringWriter sw, String name, String value)
	{
		// Values that are null, empty or exactly a single NUL character write no attribute.
		if (value != null && value.length() > 0 && !value.equals("\0"))
			sw.write(" " + name + "=\"" + XmlCharEscaper.escapeString(value) + "\"");
	}

	private void writePageSetup(StringWriter sw)
	{
		PageSetup ps = m_sheet.getPageSetup();
		// printOptions is only written when one of its four settings is on.
		if (ps.isShowGridLines() || ps.isShowRowHeadings() || ps.m_bHCenter || ps.m_bVCenter) {
			sw.write("<printOptions");
			if (ps.m_bHCenter)
				sw.write(" horizontalCentered=\"1\"");
			if (ps.m_bVCenter)
				sw.write(" verticalCentered=\"1\"");
			if (ps.isShowRowHeadings())
				sw.write(" headings=\"1\"");
			if (ps.isShowGridLines())
				sw.write(" gridLines=\"1\"");
			sw.write("/>");
		}
		sw.write("<pageMargins left=\"" + ps.getLeftMargin() + "\" right=\"" + ps.getRightMargin() + "\" top=\""
			+ ps.getTopMargin() + "\" bottom=\"" + ps.getBottomMargin() + "\" header=\"" + ps.getHeaderMargin()
			+ "\" footer=\"" + ps.getFooterMargin() + "\"/>");
		sw.write("<pageSetup paperSize=\"" + ps.getPaperSize() + "\" orientation=\"" + (ps.isLandscape() ? "landscape" : "portrait") + "\"");
		// A first page number is written only when automatic page numbering is off.
		if (!ps.isAutoPageNumbering())
			sw.write(" firstPageNumber=\"" + ps.getStartPageNumber() + "\" useFirstPageNumber=\"1\"");
		sw.write("/>");
		String header = ps.getFullHeaderString(), footer = ps.getFullFooterString();
		// The headerFooter element is written only when the header or the footer has text, and it
		// holds just the parts that are non-empty.
		if (header != null && header.length() > 0 || footer != null && footer.length() > 0) {
			sw.write("<headerFooter>");
			if (header != null && header.length() > 0)
				sw.write("<oddHeader>" + XmlCharEscaper.escapeString(header) + "</oddHeader>");
			if (footer != null && footer.length() > 0)
				sw.write("<oddFooter>" + XmlCharEscaper.escapeString(footer) + "</oddFooter>");
			sw.write("</headerFooter>");
		}
	}
}
