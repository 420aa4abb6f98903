/*
 * Builds an xlsx zip package from the book in a single call to write. Sheets are written in order.
 * Right after each sheet come its pivot tables, its relationships part, its drawing and its VML
 * part. Pivot caches met along the way are gathered into one shared list and written after all the
 * sheets. Their definitions are then appended to the workbook's relationships. The shared string
 * table and the styles writer are handed to every sheet writer, so their parts are written last,
 * after the workbook part and its relationships. Relationship ids follow position: sheets first,
 * then styles, shared strings and caches.
 */
package R;

import app.codec.LocaleFormat;
import app.codec.XmlCharEscaper;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;

import ooxml.opc.ZipPackageWriter;

/**
 * Writes a book as an xlsx package: the package relationships, the workbook part (sheets and
 * defined names) with its relationships, a worksheet part for each sheet (with the drawing part
 * of its shapes and pictures), the shared strings,
 * the styles and the content types.
 */
class WorkbookXmlWriter
{
	static final String kXmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n";

	private final DataPointInfo m_book;

	WorkbookXmlWriter(DataPointInfo book)
	{
		m_book = book;
	}

	/** Writes the package to out; out stays open. */
	void write(OutputStream out) throws IOException
	{
		ZipPackageWriter pkg = new ZipPackageWriter(out);
		SharedStringTable strings = new SharedStringTable();
		StylesXmlWriter styles = new StylesXmlWriter(m_book);
		String ns = ReadDirector.relationshipsNamespace;

		pkg.putPart("/_rels/.rels", null, relationships(new String[] { ns + "/officeDocument", "xl/workbook.xml" }));
		// Two slots per sheet plus four for styles and shared strings, holding type and target
		// pairs as relationships expects.
		String[] rels = new String[2 * m_book.getSheetCount() + 4];
		java.util.List caches = new java.util.ArrayList();
		// tables counts pivot tables across all sheets, so part names stay unique in the package:
		// two tables on sheet 1 and one on sheet 2 give pivotTable1 to pivotTable3.
		for (int i = 0, tables = 0; i < m_book.getSheetCount(); i++) {
			String part = "worksheets/sheet" + (i + 1) + ".xml";
			SheetXmlWriter sheet = new SheetXmlWriter(m_book.getSheet(i), strings, styles);
			pkg.putPart("/xl/" + part, ReadDirector.worksheetContentType, sheet.toXml());
			// Pivot tables must be written before the sheet's relationships part is read below,
			// because writePivotTable adds a relationship to the sheet.
			for (int t = 0; t < m_book.getSheet(i).getPivotRangeCount(); t++)
				writePivotTable(pkg, m_book.getSheet(i).getPivotRangeImpl(t), ++tables, caches, sheet);
			if (sheet.relationshipsXml() != null)
				pkg.putPart("/xl/" + ReadDirector.GetCorrespondingRelations(part), null, sheet.relationshipsXml());
			if (m_book.getSheet(i).getDrawingImpl().getShapeCount() > 0)
				DrawingXmlWriter.writePart(pkg, m_book.getSheet(i), i + 1);
			if (sheet.m_vml != null)
				pkg.putPart("/xl/drawings/vmlDrawing" + (i + 1) + ".vml", VmlDropDownSerializer.kContentType, sheet.m_vml);
			// Sheet i fills pair i, so it gets rId(i+1), the same r:id that workbookXml writes for
			// it.
			rels[2 * i] = ReadDirector.worksheetRelationshipType;
			rels[2 * i + 1] = part;
		}
		int n = 2 * m_book.getSheetCount();
		rels[n] = ns + "/styles";
		rels[n + 1] = "styles.xml";
		rels[n + 2] = ns + "/sharedStrings";
		rels[n + 3] = "sharedStrings.xml";
		rels = writePivotCaches(pkg, caches, rels);
		// n / 2 + 3 is the first cache id. With two sheets, n is 4: the sheets take rId1 and rId2,
		// styles rId3, shared strings rId4, and the first cache rId5.
		pkg.putPart(ReadDirector.workbookPath, ReadDirector.workbookContentType, workbookXml(caches, n / 2 + 3));
		pkg.putPart(ReadDirector.workbookRelationsPath, null, relationships(rels));
		pkg.putPart(ReadDirector.sharedStringsPartPath, ReadDirector.sharedStringsContentType, strings.toXml());
		pkg.putPart(ReadDirector.stylesPartPath, ReadDirector.stylesContentType, styles.toXml());
		pkg.finish();
	}

	/** A relationships part of type and target pairs, with ids rId1, rId2... in their order. */
	static String relationships(String[] typesAndTargets)
	{
		StringWriter sw = new StringWriter();
		sw.write(kXmlHeader);
		sw.write("<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">");
		// The array must hold whole pairs; an odd length fails on the read of i + 1. Pair i / 2
		// gets id rId(i / 2 + 1).
		for (int i = 0; i < typesAndTargets.length; i += 2) {
			sw.write("<Relationship Id=\"rId" + (i / 2 + 1) + "\" Type=\"" + typesAndTargets[i] + "\" Target=\""
				+ typesAndTargets[i + 1] + "\"/>");
		}
		sw.write("</Relationships>");
		return sw.toString();
	}

	private static final String kPivotTableType = ReadDirector.relationshipsNamespace + "/pivotTable",
		kPivotCacheType = ReadDirector.relationshipsNamespace + "/pivotCacheDefinition";

	/** Writes the part of a pivot table n, with a relationship to its cache's part; the sheet gets one to it. */
	private void writePivotTable(ZipPackageWriter pkg, pivot.PivotTable table, int n, java.util.List caches, SheetXmlWriter sheet)
		throws IOException
	{
		// A cache shared by several tables is listed once. Its index is its list position, so
		// getIndex() + 1 names its definition part below.
		if (!caches.contains(table.getCache())) {
			table.getCache().setIndex(caches.size());
			caches.add(table.getCache());
		}
		StringWriter sw = new StringWriter();
		try {
			new pivot.PivotTableWriter().write(table, sw);
		}
		catch (pivot.PivotErrors e) {
			// Pivot writer errors reach the caller as an IOException that carries only the error's
			// text.
			throw new IOException(e.toString());
		}
		String part = "pivotTables/pivotTable" + n + ".xml";
		pkg.putPart("/xl/" + part, "application/vnd.openxmlformats-officedocument.spreadsheetml.pivotTable+xml", sw.toString());
		pkg.putPart("/xl/" + ReadDirector.GetCorrespondingRelations(part), null, relationships(new String[] { kPivotCacheType,
			"../pivotCache/pivotCacheDefinition" + (table.getCache().getIndex() + 1) + ".xml" }));
		sheet.addRelationship(kPivotTableType, "../" + part);
	}

	/** Writes the cache parts (definitions and records); gives the workbook's relationships with the definitions added. */
	private String[] writePivotCaches(ZipPackageWriter pkg, java.util.List caches, String[] rels) throws IOException
	{
		// The copy extends rels with null slots, two per cache, which the loop fills.
		String[] all = java.util.Arrays.copyOf(rels, rels.length + 2 * caches.size());
		for (int i = 0; i < caches.size(); i++) {
			// Each cache gets its own records package; the cache writer fills it and putParts then
			// adds its parts to pkg.
			opc.OpcPackage records = new opc.OpcPackage();
			StringWriter sw = new StringWriter();
			opc.Relationships cacheRels = new pivot.PivotCacheWriter(m_book).write((pivot.PivotCache)caches.get(i), sw, records);
			String part = "pivotCache/pivotCacheDefinition" + (i + 1) + ".xml";
			pkg.putPart("/xl/" + part, "application/vnd.openxmlformats-officedocument.spreadsheetml.pivotCacheDefinition+xml", sw.toString());
			// A cache's relationships part is written only when the cache has at least one
			// relationship.
			if (cacheRels.size() > 0)
				pkg.putPart("/xl/" + ReadDirector.GetCorrespondingRelations(part), null, cacheRels.toXml());
			records.putParts(pkg);
			all[rels.length + 2 * i] = kPivotCacheType;
			all[rels.length + 2 * i + 1] = part;
		}
		return all;
	}

	/** The workbook part; the pivot caches' relationships take the ids from rId firstCacheRel on. */
	private String workbookXml(java.util.List caches, int firstCacheRel)
	{
		StringWriter sw = new StringWriter();
		sw.write(kXmlHeader);
		sw.write("<workbook xmlns=\"" + ReadDirector.spreadsheetmlNamespace + "\" xmlns:r=\""
			+ ReadDirector.relationshipsNamespace + "\"><sheets>");
		for (int i = 0; i < m_book.getSheetCount(); i++) {
			sw.write("<sheet name=\"" + XmlCharEscaper.escapeString(m_book.getSheetName(i)) + "\" sheetId=\"" + (i + 1)
				+ "\" r:id=\"rId" + (i + 1) + "\"/>");
		}
		sw.write("</sheets>");
		LocaleFormat locale = m_book.getGroup().getBasicLocaleInfo(DomReadDirector.kFileLocale);
		StringWriter names = new StringWriter();
		for (int i = 0; i < m_book.getDefinedNameCount(); i++) {
			DefinedName dn = m_book.getDefinedName(i);
			// Missing names and names with no formula are skipped, so they leave no trace in the
			// workbook.
			if (dn == null || dn.getFormula() == null)
				continue;
			names.write("<definedName name=\"" + XmlCharEscaper.escapeString(dn.getOOName()) + "\"");
			if (dn.m_sheet != null)
				names.write(" localSheetId=\"" + m_book.indexOfSheet(dn.m_sheet) + "\"");
			if (dn.isHidden())
				names.write(" hidden=\"1\"");
			// The formula is unparsed in the file locale, relative to cell 0,0 of the name's
			// sheet, then escaped for XML.
			names.write(">" + XmlCharEscaper.escapeString(m_book.getCalcEngine().unparse(dn.getFormula(), m_book,
				dn.m_sheet, 0, 0, locale).toString()) + "</definedName>");
		}
		// Names are gathered apart so that the definedNames wrapper is left out when no name was
		// written.
		if (names.getBuffer().length() > 0)
			sw.write("<definedNames>" + names + "</definedNames>");
		sw.write("<calcPr fullCalcOnLoad=\"1\"/>");
		if (!caches.isEmpty()) {
			sw.write("<pivotCaches>");
			for (int i = 0; i < caches.size(); i++)
				sw.write("<pivotCache cacheId=\"" + i + "\" r:id=\"rId" + (firstCacheRel + i) + "\"/>");
			sw.write("</pivotCaches>");
		}
		sw.write("</workbook>");
		return sw.toString();
	}
}
