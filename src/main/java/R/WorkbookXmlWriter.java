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
		String[] rels = new String[2 * m_book.getSheetCount() + 4];
		for (int i = 0; i < m_book.getSheetCount(); i++) {
			String part = "worksheets/sheet" + (i + 1) + ".xml";
			SheetXmlWriter sheet = new SheetXmlWriter(m_book.getSheet(i), strings, styles);
			pkg.putPart("/xl/" + part, ReadDirector.worksheetContentType, sheet.toXml());
			if (sheet.relationshipsXml() != null)
				pkg.putPart("/xl/" + ReadDirector.GetCorrespondingRelations(part), null, sheet.relationshipsXml());
			if (m_book.getSheet(i).getDrawingImpl().getShapeCount() > 0)
				DrawingXmlWriter.writePart(pkg, m_book.getSheet(i), i + 1);
			rels[2 * i] = ReadDirector.worksheetRelationshipType;
			rels[2 * i + 1] = part;
		}
		int n = 2 * m_book.getSheetCount();
		rels[n] = ns + "/styles";
		rels[n + 1] = "styles.xml";
		rels[n + 2] = ns + "/sharedStrings";
		rels[n + 3] = "sharedStrings.xml";
		pkg.putPart(ReadDirector.workbookPath, ReadDirector.workbookContentType, workbookXml());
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
		for (int i = 0; i < typesAndTargets.length; i += 2) {
			sw.write("<Relationship Id=\"rId" + (i / 2 + 1) + "\" Type=\"" + typesAndTargets[i] + "\" Target=\""
				+ typesAndTargets[i + 1] + "\"/>");
		}
		sw.write("</Relationships>");
		return sw.toString();
	}

	private String workbookXml()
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
			if (dn == null || dn.getFormula() == null)
				continue;
			names.write("<definedName name=\"" + XmlCharEscaper.escapeString(dn.getOOName()) + "\"");
			if (dn.m_sheet != null)
				names.write(" localSheetId=\"" + m_book.indexOfSheet(dn.m_sheet) + "\"");
			if (dn.isHidden())
				names.write(" hidden=\"1\"");
			names.write(">" + XmlCharEscaper.escapeString(m_book.getCalcEngine().unparse(dn.getFormula(), m_book,
				dn.m_sheet, 0, 0, locale).toString()) + "</definedName>");
		}
		if (names.getBuffer().length() > 0)
			sw.write("<definedNames>" + names + "</definedNames>");
		sw.write("<calcPr fullCalcOnLoad=\"1\"/></workbook>");
		return sw.toString();
	}
}
