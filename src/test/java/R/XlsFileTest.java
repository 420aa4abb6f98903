package R;

import static org.junit.Assert.*;

import app.codec.CellSecurityException;
import app.codec.LocaleContext;
import app.storage.CopyableObject;
import app.util.DataPoint;
import app.util.OleStorage;
import app.util.PagedByteBuffer;
import app.util.SourceStream;

import org.junit.Test;

/**
 * The xls file: a book written as the records of the binary form in an OLE storage, and read back;
 * a file made by another program; an encrypted file; the rules they rest on.
 */
public class XlsFileTest
{
	/** Writes the book as an xls file into a buffer, with the file options given. */
	static PagedByteBuffer save(DataPointInfo book, FileOptions options) throws Exception
	{
		PagedByteBuffer file = new PagedByteBuffer();
		OleStorage storage = CopyableObject.createStorage(file, 0x12);
		SourceStream stream = storage.createStream("Workbook", 0x12);
		WorkbookSerializer ws = new WorkbookSerializer(book, storage, stream, false, false, false, options);
		ws.serialize();
		// Releases go innermost first: the serializer's hold on the stream, then the stream, then
		// the storage. The buffer is read only after all three.
		ws.releaseStream();
		stream.release();
		storage.release();
		// Rewound so that load reads from the first byte.
		file.seek(0);
		return file;
	}

	/** Reads an xls file into a new book, as the book's read does. */
	static DataPointInfo load(DataPoint file, String password) throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		WorkbookLoader loader = new WorkbookLoader(book, file, new LoadOptions(password));
		try {
			// Any file type but xls 97 fails the test. close runs even when loading throws.
			assertSame(PivotFieldWriter.EXCEL_97_WORKBOOK, loader.loadWorkbook());
		}
		finally {
			loader.close();
		}
		return book;
	}

	static String formula(Sheet sheet, int row, int col)
	{
		app.codec.TextBuffer text = new app.codec.TextBuffer();
		sheet.getCellText(row, col, false, text);
		return text.toString();
	}

	static String formatted(Sheet sheet, int row, int col)
	{
		app.codec.TextResult text = new app.codec.TextResult();
		sheet.getFormattedText(row, col, false, text);
		return text.toString();
	}

	static DataPointInfo sample() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Sheet s1 = book.addSheet("Data");
		Sheet s2 = book.addSheet("Sums");
		s1.setNumber(0, 0, 2.5);
		s1.setText(1, 0, "apples");
		s1.setNumber(2, 0, 4);
		// SUM skips the text in A2: (2.5 + 4) * 2 = 13.
		s2.enter(null, 0, 1, "=SUM(Data!A1:A3)*2");
		// 13 > 10, so the result is "big".
		s2.enter(null, 1, 1, "=IF(B1>10,\"big\",\"small\")");
		// 2.5 + 13 = 15.5.
		s2.enter(null, 2, 1, "=Data!A1+$B$1");
		book.setDefinedName(null, s1, 0, 0, "Total", "=Sums!$B$1", null, false);
		// Total names Sums!$B$1, so the result is 13 / 2 = 6.5.
		s2.enter(null, 3, 1, "=Total/2");
		// One array formula over D1:D2. D2 gives "apples!", and after reading, both cells share
		// one formula object.
		s2.enterArrayFormula(null, 0, 3, 1, 3, new app.codec.TextBuffer("=Data!A1:A2&\"!\""));
		CellFormat2 bold = new CellFormat2();
		bold.m_font = new app.geometry.Font2(book.getGroup(), "Arial", 240, true, false);
		bold.m_nValueFormat = 10;
		s1.getCell(0, 0).m_format = book.newFormat(bold);
		ValidationRule rule = new ValidationRule(s1);
		rule.setType(ValidationRule.eInteger);
		rule.setOperator(ValidationRule.eBetween);
		rule.setFormula1("1");
		rule.setFormula2("=$A$1*10");
		// The rule covers B1:B5. The round trip reads it back at B3.
		s1.addValidation(rule, new CellRange2[] { new CellRange(0, 1, 4, 1) });
		app.codec.CellFormat4 number = new app.codec.CellFormat4(book);
		number.setCustomFormat("yyyy-mm-dd");
		CellFormat2 date = new CellFormat2();
		// The custom code becomes one of the book's value format indexes. Its text is compared
		// after reading.
		date.m_nValueFormat = (short)book.makeValueFormat(number.getValueFormatObject()).m_nIndexCode;
		s1.getCell(2, 0).m_format = book.newFormat(date);
		s1.setRowHeight(1, 1, 600, true);
		CellFormat merge = new CellFormat(book);
		merge.setMergeCells(true);
		// A6:C7 is merged. Row 8 below it gets no cell.
		s2.setCellFormat(new CellRange(5, 0, 6, 2), merge, null, null);
		s2.setProtected(true);
		s2.addHyperlink(8, 0, 8, 1, "http://example.org/a?b=1", 1, "Example");
		s2.addHyperlink(9, 0, 9, 0, "Data!A3", 0, null);
		// A relative path with accented and Greek characters, to check non-ASCII text in a file
		// link.
		s2.addHyperlink(10, 0, 10, 0, "..\\docs\\r\u00e9sum\u00e9 \u03b1.txt", 4, null);
		ConditionalFormat cf = new ConditionalFormat(s1);
		cf.setOperator((short)5);
		cf.setFormula1("3", 0, 0);
		CellFormat3 look = cf.getCellFormat();
		look.setFontBold(true);
		look.setPattern((short)1);
		look.setPatternFGIndex(10);
		cf.setCellFormat(look);
		// The rule covers A1:A6 and is read back at A3.
		s1.setConditionalFormats(new ConditionalFormat[] { cf }, new CellRange2[] { new CellRange(0, 0, 5, 0) });
		PageSetup ps = s1.getPageSetup();
		ps.setHeader("&CReport");
		ps.setMargins(0.5, 0.6, 0.7, 0.8, 0.3, 0.2);
		ps.setPaperSize(PageSetup.kPaperA4);
		ps.m_bLandscape = true;
		book.getPalette().setRGB(20, 0x123456);
		// Columns C and D get width 2000. D is checked within 5, and E must keep the default.
		s1.setColWidth(2, 3, 2000, true);
		// Formula values are computed before saving, because the round trip compares values as
		// well as formulas.
		book.getCalcEngine().recalc(book, true, false);
		return book;
	}

	@Test
	public void roundTrip() throws Exception
	{
		DataPointInfo back = load(save(sample(), null), null);
		assertEquals(2, back.getSheetCount());
		Sheet b1 = back.getSheet(0), b2 = back.getSheet(1);
		assertEquals("Sums", b2.getName());
		assertEquals(2.5, b1.getNumber(0, 0), 0);
		assertEquals("apples", b1.getText(1, 0));
		assertEquals(13.0, b2.getNumber(0, 1), 0);
		assertEquals("big", b2.getText(1, 1));
		assertEquals(15.5, b2.getNumber(2, 1), 0);
		assertEquals(6.5, b2.getNumber(3, 1), 0);
		assertEquals("=SUM(Data!A1:A3)*2", formula(b2, 0, 1));
		assertEquals("=IF(B1>10,\"big\",\"small\")", formula(b2, 1, 1));
		assertEquals("=Data!A1+$B$1", formula(b2, 2, 1));
		assertEquals("=Total/2", formula(b2, 3, 1));
		assertTrue(b2.getCell(1, 3).isMatrix());
		assertEquals("apples!", b2.getText(1, 3));
		assertSame(b2.getCell(0, 3).getFormula(), b2.getCell(1, 3).getFormula());
		CellFormat2 f = b1.getCell(0, 0).m_format;
		assertTrue(f.m_font.m_bBold);
		assertEquals(240, f.m_font.m_nHeight);
		assertEquals(10, f.m_nValueFormat);
		app.codec.TextBuffer code = new app.codec.TextBuffer();
		back.getValueFormat(b1.getCell(2, 0).m_format.m_nValueFormat).unparse(back.getGroup(),
			back.getGroup().getBasicLocaleInfo(536870912), code);
		assertEquals("yyyy-mm-dd", code.toString());
		assertEquals(600, b1.getRowHeight(1));
		assertTrue(b2.getCell(6, 2).m_format.m_bMergeCells);
		assertNull(b2.getCell(7, 2));
		assertTrue(b2.isProtected());
		ConditionalFormat cf = b1.getConditionalFormatInfo(new CellRange(2, 0, 2, 0)).getConditionalFormat(0);
		assertEquals(5, cf.getOperator());
		assertEquals("3", cf.getFormula1(0, 0));
		assertTrue(cf.isFontBold());
		assertEquals(1, cf.getFillPattern());
		assertEquals(10, cf.getFGColor().getIndex());
		assertEquals(3, b2.getHyperlinkCount());
		hyperlink.Hyperlink link = b2.getHyperlink(0);
		assertEquals("http://example.org/a?b=1", link.getLinkString());
		assertEquals(1, link.getType());
		assertEquals("Example", link.getToolTipString());
		assertEquals(1, link.getBounds().getCol2());
		assertEquals("Data!A3", b2.getHyperlink(1).getLinkString());
		assertEquals(0, b2.getHyperlink(1).getType());
		assertEquals("..\\docs\\r\u00e9sum\u00e9 \u03b1.txt", b2.getHyperlink(2).getLinkString());
		assertEquals(4, b2.getHyperlink(2).getType());
		PageSetup ps = b1.getPageSetup();
		assertEquals("&CReport", ps.getFullHeaderString());
		assertEquals(0.8, ps.getBottomMargin(), 0);
		assertEquals(0.2, ps.getFooterMargin(), 0);
		assertEquals(PageSetup.kPaperA4, ps.getPaperSize());
		assertTrue(ps.m_bLandscape);
		assertFalse(b2.getPageSetup().m_bLandscape);
		// Only Sums was protected.
		assertFalse(b1.isProtected());
		assertEquals(0x123456, back.getPalette().getRGB(20));
		assertEquals(2000, b1.getColWidth(3), 5);
		assertEquals(RowInfo.DEFAULT_COL_WIDTH, b1.getColWidth(4));
		ValidationRule rule = b1.getDVRecord(new CellRange(2, 1, 2, 1));
		assertEquals(ValidationRule.eInteger, rule.getType());
		assertEquals("$A$1*10", rule.getFormula2());
	}

	/**
	 * A link to a file is saved as a file moniker (MS-OSHARED): its 8-bit path, then the mark of
	 * no server (0xFFFF) and the version 0xDEAD, as Apache POI's POIFS reads the Workbook stream.
	 */
	@Test
	public void fileLinkMonikerHasNoServerAndItsVersion() throws Exception
	{
		byte[] stream = new org.apache.poi.poifs.filesystem.POIFSFileSystem(new java.io.ByteArrayInputStream(save(sample(), null).toByteArray()))
			.createDocumentInputStream("Workbook").readAllBytes();
		// ISO-8859-1 maps each byte to one char, so bytes can be searched as text. 0xFFFF and then
		// 0xDEAD, low byte first, are FF FF AD DE, right after the path's closing zero.
		assertTrue(new String(stream, "ISO-8859-1").contains(".txt\0\u00FF\u00FF\u00AD\u00DE"));
	}

	/**
	 * A file made by Debian's python3-xlwt: two sheets, numbers, text, a date, a logical,
	 * formulas within and across sheets, and a bold red cell on a yellow pattern.
	 */
	@Test
	public void fileOfAnotherProgram() throws Exception
	{
		DataPointInfo book = load(new PagedByteBuffer(getClass().getResourceAsStream("xlwt-book.xls")), null);
		Sheet first = book.getSheet(0), second = book.getSheet(1);
		assertEquals("First", first.getName());
		assertEquals("Name", first.getText(0, 0));
		assertEquals(3.14159, first.getNumber(1, 1), 0);
		assertEquals("2024-05-17", formatted(first, 2, 1));
		assertEquals("TRUE", first.getText(3, 1));
		assertEquals("=B1*2+B2", formula(first, 4, 1));
		// A tolerance for a result computed in doubles.
		assertEquals(87.14159, first.getNumber(4, 1), 1e-9);
		assertEquals("=SUM(First!B1:B2)", formula(second, 0, 0));
		assertEquals("yes", second.getText(1, 0));
		assertEquals(123456789, second.getNumber(2, 0), 0);
		CellFormat2 f = first.getCell(0, 0).m_format;
		assertTrue(f.m_font.m_bBold);
		assertEquals(10, f.m_font.getColor().getIndex());
		assertEquals(1, f.m_nFillPattern);
		assertEquals(13, f.m_nFGColor.getIndex());
	}

	/** Saved as xls by the book's saver with an open password, the file opens only with it. */
	@Test
	public void encryptedOpensOnlyWithItsPassword() throws Exception
	{
		DataPointInfo book = sample();
		DocumentSaver saver = book.getDocumentSaver();
		DocumentSaveOptions options = saver.getDocumentSaveOptions();
		options.setFileType(PivotFieldWriter.EXCEL_97_WORKBOOK);
		options.openPassword = "secret";
		// The open password encrypts the file. The write password is kept only to be tested on a
		// later save.
		options.writePassword = "change";
		java.io.File file = java.io.File.createTempFile("encrypted", ".xls");
		file.deleteOnExit();
		saver.save(file, options);
		DataPointInfo back = new DataPointInfo(new LocaleContext());
		try {
			// A wrong password throws and leaves the book with no sheets.
			back.read(file, "wrong");
			fail();
		}
		catch (CellSecurityException e) {
			assertSame(CellSecurityException.eInvalidPassword, e.getType());
		}
		assertEquals(0, back.getSheetCount());
		back.read(file, "secret");
		assertEquals(13.0, back.getSheet(1).getNumber(0, 1), 0);
		assertEquals("apples", back.getSheet(0).getText(1, 0));
		assertEquals("secret", back.getReadResults().getOpenPassword());
		// Only the write password given on saving passes the test.
		assertTrue(back.getReadResults().testSavePassword("change"));
		assertFalse(back.getReadResults().testSavePassword("other"));
		assertSame(file, back.file);
	}

	/** Saved with an Excel template, the file takes the template's storage elements but its workbook. */
	@Test
	public void savedWithExcelTemplate() throws Exception
	{
		PagedByteBuffer buffer = new PagedByteBuffer();
		OleStorage template = CopyableObject.createStorage(buffer, 0x12);
		String[] names = { "Workbook", "Extra" };
		for (int i = 0; i < 2; i++) {
			SourceStream stream = template.createStream(names[i], 0x12);
			// Both template streams hold 3 bytes. A length of 3 for Extra shows it was taken over,
			// and the read below shows the Workbook is the book's own.
			stream.write(new byte[] {1, 2, 3}, 0, 3);
			stream.release();
		}
		template.release();
		java.io.File templateFile = java.io.File.createTempFile("template", ".xls");
		templateFile.deleteOnExit();
		java.nio.file.Files.write(templateFile.toPath(), buffer.toByteArray());
		DataPointInfo book = sample();
		book.file = java.io.File.createTempFile("saved", ".xls");
		book.file.deleteOnExit();
		book.m_templateFile = app.util.ResourceLocator.getARL(templateFile);
		DocumentSaver saver = book.getDocumentSaver();
		DocumentSaveOptions options = saver.getDocumentSaveOptions();
		options.setFileType(PivotFieldWriter.EXCEL_97_WORKBOOK);
		saver.save(book.file, options);
		OleStorage saved = CopyableObject.openStorage(new PagedByteBuffer(new java.io.FileInputStream(book.file)), 0x10);
		assertEquals(3, saved.openStream("Extra", 0x10).length());
		saved.release();
		DataPointInfo back = new DataPointInfo(new LocaleContext());
		back.read(book.file);
		assertEquals("apples", back.getSheet(0).getText(1, 0));
	}

	/** A book file named without a folder sees its Excel template from the working folder. */
	@Test
	public void excelTemplateOfABookFileWithoutFolder() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		book.file = new java.io.File("saved.xls");
		book.m_templateFile = app.util.ResourceLocator.getARL(new java.io.File("templates", "t.xls"));
		// The book file has no folder, so the template path comes out relative to the working
		// folder.
		assertEquals("templates/t.xls", book.getExcelTemplate(true).getRelativePath());
	}

	/**
	 * A file Apache POI's HSSF encrypted with password "pw", in its CryptoAPI form of RC4: a
	 * number, a name for it and a formula through the name.
	 */
	@Test
	public void encryptedFileOfAnotherProgram() throws Exception
	{
		DataPointInfo book = load(new PagedByteBuffer(getClass().getResourceAsStream("poi-encrypted.xls")), "pw");
		assertEquals(7.25, book.getSheet(0).getNumber(0, 0), 0);
		assertEquals("=Rate*4", formula(book.getSheet(0), 0, 1));
		assertEquals("S!$A$1", book.getCalcEngine().unparse(book.findDefinedName("Rate").m_formula, book, null, 0, 0, null).toString());
		// Rate names S!$A$1, which holds 7.25, so 7.25 * 4 = 29.
		assertEquals(29, book.getSheet(0).getNumber(0, 1), 0);
	}

	/**
	 * Records longer than one record's data go on in CONTINUE records; a shared string split there
	 * goes on with a new options byte, even from 8-bit to 16-bit characters, and so does the text
	 * result of a formula (its STRING record).
	 */
	@Test
	public void continueRecords() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Sheet sheet = book.addSheet("S");
		StringBuffer narrow = new StringBuffer(), wide = new StringBuffer();
		// 9000 characters: 9000 bytes as 8-bit text and 18000 bytes as 16-bit text, both more than
		// one record's data.
		for (int i = 0; i < 9000; i++) {
			narrow.append((char)('a' + i % 26));
			wide.append((char)(0x3b1 + i % 20));
		}
		sheet.setText(0, 0, narrow.toString());
		sheet.setText(1, 0, wide.toString());
		// The result is 18000 characters of 16-bit text, so its STRING record must go on in
		// CONTINUE records too.
		sheet.enter(null, 0, 1, "=A2&A2");
		// Many more strings, so the shared string table itself runs over several records.
		for (int i = 2; i < 1500; i++)
			sheet.setText(i, 0, "text " + i);
		DataPointInfo back = load(save(book, null), null);
		Sheet s = back.getSheet(0);
		assertEquals(narrow.toString(), s.getText(0, 0));
		assertEquals(wide.toString(), s.getText(1, 0));
		assertEquals("text 1499", s.getText(1499, 0));
		assertEquals(wide.toString() + wide, s.getText(0, 1));
	}

	/** A record: type, length, data bytes (ints taken as bytes). */
	static void record(java.io.ByteArrayOutputStream out, int type, int[] data)
	{
		// Type and length take two bytes each, low byte first. write(int) keeps only the low 8
		// bits, so negative bytes and shifted values are written as single bytes.
		int[] head = { type, type >> 8, data.length, data.length >> 8 };
		for (int i = 0; i < 4; i++)
			out.write(head[i]);
		for (int i = 0; i < data.length; i++)
			out.write(data[i]);
	}

	/** The records given as an xls file: a Workbook stream in an OLE storage, read from its start. */
	private static PagedByteBuffer workbook(java.io.ByteArrayOutputStream out) throws Exception
	{
		PagedByteBuffer file = new PagedByteBuffer();
		OleStorage storage = CopyableObject.createStorage(file, 0x12);
		SourceStream stream = storage.createStream("Workbook", 0x12);
		stream.write(out.toByteArray(), 0, out.size());
		stream.release();
		storage.release();
		file.seek(0);
		return file;
	}

	/**
	 * Shared formulas as Excel writes a filled-down formula: the FORMULA records of the cells hold
	 * only the anchor (tExp), the SHRFMLA after the first holds the tokens with offsets (tRefN).
	 */
	@Test
	public void sharedFormulas() throws Exception
	{
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		record(out, ItemValue.BOF, new int[] {0, 6, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
		// Offset of the sheet's BOF: BOF 4 + 16 = 20 bytes, this BOUNDSHEET 4 + 11, EOF 4, giving
		// 39. It fits in one byte, so the higher offset bytes stay 0.
		int sheetAt = out.size() + 4 + 11 + 4;
		record(out, ItemValue.BOUNDSHEET, new int[] {sheetAt, 0, 0, 0, 0, 0, 3, 0, 'S', 'h', '1'});
		record(out, ItemValue.EOF, new int[0]);
		record(out, ItemValue.BOF, new int[] {0, 6, 0x10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
		for (int r = 0; r < 2; r++) {
			byte[] d = new byte[8];
			// A1 = 2 and A2 = 3, as little-endian doubles.
			java.nio.ByteBuffer.wrap(d).order(java.nio.ByteOrder.LITTLE_ENDIAN).putDouble(r + 2);
			record(out, ItemValue.NUMBER, new int[] {r, 0, 0, 0, 15, 0, d[0], d[1], d[2], d[3], d[4], d[5], d[6], d[7]});
			record(out, ItemValue.FORMULA, new int[] {r, 0, 1, 0, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 0, 0, 0, 0, 0,
				5, 0, 0x01, 0, 0, 1, 0});
			// The SHRFMLA comes right after the first FORMULA of the range, as the doc above
			// describes.
			if (r == 0)
				record(out, ItemValue.SHRFMLA, new int[] {0, 0, 1, 0, 1, 1, 0, 2, 9, 0,
					0x2C, 0, 0, 0xFF, 0xC0, 0x1E, 10, 0, 0x05});
		}
		record(out, ItemValue.EOF, new int[0]);
		Sheet sheet = load(workbook(out), null).getSheet(0);
		assertEquals("=A1*10", formula(sheet, 0, 1));
		assertEquals("=A2*10", formula(sheet, 1, 1));
		// A2 * 10 = 3 * 10 = 30.
		assertEquals(30, sheet.getNumber(1, 1), 0);
	}

	/**
	 * Each sheet fills =A1*k into B1:B2 as one shared formula anchored at B1, k 10 on the first
	 * sheet and 2 on the second: each sheet's cells take their own sheet's formula.
	 */
	@Test
	public void sharedFormulasOfEachSheet() throws Exception
	{
		// Each sheet's records are built apart first, because the BOUNDSHEET offsets need their
		// sizes.
		java.io.ByteArrayOutputStream[] sheets = { new java.io.ByteArrayOutputStream(), new java.io.ByteArrayOutputStream() };
		for (int s = 0; s < 2; s++) {
			record(sheets[s], ItemValue.BOF, new int[] {0, 6, 0x10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
			for (int r = 0; r < 2; r++) {
				record(sheets[s], ItemValue.FORMULA, new int[] {r, 0, 1, 0, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 0, 0, 0, 0, 0,
					5, 0, 0x01, 0, 0, 1, 0});
				if (r == 0)
					record(sheets[s], ItemValue.SHRFMLA, new int[] {0, 0, 1, 0, 1, 1, 0, 2, 9, 0,
						0x2C, 0, 0, 0xFF, 0xC0, 0x1E, s == 0 ? 10 : 2, 0, 0x05});
			}
			record(sheets[s], ItemValue.EOF, new int[0]);
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		record(out, ItemValue.BOF, new int[] {0, 6, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
		// The first sheet starts after BOF 20, two BOUNDSHEETs of 15 each and EOF 4, which is 54.
		// Each sheet is 20 + 2 * 31 + 23 + 4 = 109 bytes, so the second starts at 163.
		int at = out.size() + 2 * (4 + 11) + 4;
		for (int s = 0; s < 2; at += sheets[s++].size())
			record(out, ItemValue.BOUNDSHEET, new int[] {at, at >> 8, 0, 0, 0, 0, 3, 0, 'S', 'h', '1' + s});
		record(out, ItemValue.EOF, new int[0]);
		sheets[0].writeTo(out);
		sheets[1].writeTo(out);
		DataPointInfo book = load(workbook(out), null);
		// Each sheet's cells take their own sheet's SHRFMLA: k is 10 on the first sheet and 2 on
		// the second.
		assertEquals("=A2*10", formula(book.getSheet(0), 1, 1));
		assertEquals("=A1*2", formula(book.getSheet(1), 0, 1));
		assertEquals("=A2*2", formula(book.getSheet(1), 1, 1));
	}

	/**
	 * A validation rule read from a file and given another type, operator and error style: the
	 * file saved again holds the new ones.
	 */
	@Test
	public void changedValidationRuleIsSavedAsChanged() throws Exception
	{
		Sheet sheet = load(save(sample(), null), null).getSheet(0);
		ValidationRule rule = sheet.getDVRecord(new CellRange(2, 1, 2, 1));
		rule.setType(ValidationRule.eDecimal);
		rule.setOperator(ValidationRule.eGreater);
		rule.setErrorStyle(ValidationRule.eWarning);
		// The second save must write the changed type, operator and style, not the ones the rule
		// was read with.
		rule = load(save(sheet.getBook(), null), null).getSheet(0).getDVRecord(new CellRange(2, 1, 2, 1));
		assertEquals(ValidationRule.eDecimal, rule.getType());
		assertEquals(ValidationRule.eGreater, rule.getOperator());
		assertEquals(ValidationRule.eWarning, rule.getErrorStyle());
	}

	/**
	 * A formula's tokens written for one cell and read back for it: relative references, absolute
	 * ones, 3D areas, operators, functions of fixed and of variable argument count, constants of
	 * each kind, IF and CHOOSE.
	 */
	@Test
	public void formulaTokens() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Sheet sheet = book.addSheet("A");
		book.addSheet("B");
		String[] texts = { "B2+$C$3*-D$4%", "SUM(B!A1:C3,2)/ABS(A1)", "IF(A1<>\"x\",TRUE,#N/A)",
			"CHOOSE(2,A1,A2,A3)&\"\"", "(A1+B2)=2^3", "IF(A1,1)", "MOD(A1,3)" };
		app.formula2.FixupContext engine = book.getCalcEngine();
		app.formula2.TokenReader reader = new app.formula2.TokenReader(engine);
		// The reader's extern-sheet table holds one entry, for sheet 1 (B), which SUM(B!A1:C3)
		// refers to.
		reader.m_externSheets = new app.formula2.ExternSheetRef[] { engine.getExternSheet(book, 1, 1) };
		for (int i = 0; i < texts.length; i++) {
			// Every formula is parsed, written and read for the same cell, D6 (row 5, column 3),
			// so relative references come back as typed.
			CellFormula2 f = engine.parse(texts[i], book, sheet, 5, 3, 0, null, null);
			app.formula2.TokenWriter.numberExternSheets(engine, book);
			// Two passes, with flags 0 and then 0x2000. The reader is told which through its last
			// argument.
			for (int flags = 0; flags <= 0x2000; flags += 0x2000) {
				app.formula2.TokenWriter tw = new app.formula2.TokenWriter(flags);
				tw.m_iRow = 5;
				tw.m_iCol = 3;
				byte[] tokens = tw.write((app.formula2.HashBuilder)f);
				CellFormula2 back = reader.read(tokens, 0, tokens.length, 5, 3, flags != 0);
				assertEquals(texts[i], engine.unparse(back, book, sheet, 5, 3, null).toString());
			}
		}
	}

	/**
	 * The RC4 key of a block: MD5 of the first 5 bytes of the MD5 of 16 times the password's
	 * 5-byte digest and the salt, and the block number; the first key stream bytes of block 0 of
	 * password "secret" with salt 0, 1, ... 15.
	 */
	@Test
	public void rc4KeyDerivation() throws Exception
	{
		byte[] salt = new byte[16];
		for (int i = 0; i < 16; i++)
			salt[i] = (byte)i;
		WorkbookSerializer.Rc4Stream cipher = new WorkbookSerializer.Rc4Stream("secret", salt);
		byte[] stream = new byte[8];
		cipher.seek(0);
		cipher.crypt(stream, 0, 8, false);
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < 8; i++)
			hex.append(String.format("%02x", stream[i] & 0xff));
		// The first 8 key stream bytes of block 0.
		assertEquals("0c49988e26f602e2", hex.toString());
		// block 1 starts with a new key: its stream reached by running on equals the one sought
		byte[] run = new byte[1030], sought = new byte[6];
		cipher.seek(0);
		cipher.crypt(run, 0, 1030, false);
		// Byte 1024 begins block 1, so a seek there must rekey and give the same bytes as running
		// on from 0.
		cipher.seek(1024);
		cipher.crypt(sought, 0, 6, false);
		for (int i = 0; i < 6; i++)
			assertEquals(run[1024 + i], sought[i]);
	}
}
