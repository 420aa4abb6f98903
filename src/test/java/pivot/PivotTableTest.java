/*
 * Builds a twelve-record sales list on one sheet and a pivot table over it on a second sheet
 * before each test, then checks the laid-out cells, the saved xlsx parts, tables read back from
 * files and the API around the table. Each test starts from the state makeTable leaves: Region on
 * rows, Product on columns, Month as a page field and the sum of Sales as the one data field, laid
 * out from the top-left cell of the output sheet. Tests that change fields, page items, display
 * options or location call layout, refresh or setList before reading cells. Expected numbers
 * follow from the records: East 51, North 6, West 133, Apples 78, Pears 112, grand total 190.
 */
package pivot;

import static org.junit.Assert.*;

import R.CellRange;
import R.DataPointInfo;
import R.Sheet;
import app.codec.LocaleContext;

import org.junit.Before;
import org.junit.Test;

/**
 * A pivot table made from a source range through the pivot API and laid out on a new sheet:
 * items, sums, subtotals and grand totals; page filtering; summary functions; show-data-as;
 * refresh after a source change.
 */
public class PivotTableTest
{
	/**
	 * Each row is Region, Product, Month, Sales; the first three are cast to String and the fourth
	 * to Integer in makeTable, so a new row must keep those types. Regions are first met in the
	 * order East, West, North, which is the cache item order the showDataAs and base item tests
	 * rely on.
	 */
	private static final Object[][] RECORDS = {
		{ "East", "Apples", "Jan", 10 }, { "East", "Pears", "Jan", 20 }, { "West", "Apples", "Jan", 30 },
		{ "West", "Pears", "Jan", 40 }, { "East", "Apples", "Feb", 5 }, { "East", "Pears", "Feb", 15 },
		{ "West", "Apples", "Feb", 25 }, { "West", "Pears", "Feb", 35 }, { "East", "Apples", "Mar", 1 },
		{ "North", "Pears", "Mar", 2 }, { "West", "Apples", "Mar", 3 }, { "North", "Apples", "Mar", 4 },
	};

	/**
	 * m_data holds the source list and m_out the pivot output; both belong to the same book, which
	 * save writes as a whole.
	 */
	private Sheet m_data, m_out;
	private PivotTable m_table;

	@Before
	public void makeTable() throws Exception
	{
		// Row 0 gets the field names and records go to rows 1 to 12, so the source range passed to
		// the cache is rows 0 to RECORDS.length (12), columns 0 to 3, with the header row
		// included.
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		m_data = book.addSheet("Data");
		String[] names = { "Region", "Product", "Month", "Sales" };
		for (int c = 0; c < 4; c++)
			m_data.setText(0, c, names[c]);
		for (int r = 0; r < RECORDS.length; r++) {
			for (int c = 0; c < 3; c++)
				m_data.setText(r + 1, c, (String) RECORDS[r][c]);
			m_data.setNumber(r + 1, 3, ((Integer) RECORDS[r][3]).intValue());
		}
		m_out = book.addSheet("Pivot");
		// The table is anchored at row 0, column 0 of the output sheet; the page field takes the
		// top rows, so the body starts lower down.
		m_table = new PivotTable(new PivotCache(m_data, new CellRange(0, 0, RECORDS.length, 3)), m_out, 0, 0);
		m_table.setFieldArea(m_table.getField("Region"), PageField.eRow);
		m_table.setFieldArea(m_table.getField("Product"), PageField.eColumn);
		m_table.setFieldArea(m_table.getField("Month"), PageField.ePage);
		// Subtotal function 0 is the sum, as summaryFunctionsAndShowDataAs shows with 51 for East.
		m_table.addDataField(m_table.getField("Sales"), 0).setName(new app.codec.TextBuffer("Sum of Sales"));
		m_table.setGrandTotalCaption("Grand Total");
		// Nothing is written to m_out until this call, which places the cells the tests then read.
		m_table.layout();
	}

	/** Saves the book of the table as an xlsx file in a temporary file, and gives that file. */
	private java.io.File save() throws Exception
	{
		// deleteOnExit removes the file when the JVM ends, so tests need not clean up the files
		// they save.
		java.io.File file = java.io.File.createTempFile("pivot", ".xlsx");
		file.deleteOnExit();
		R.DocumentSaver saver = m_out.getBook().getDocumentSaver();
		saver.save(file, saver.getDocumentSaveOptions());
		return file;
	}

	@Test
	public void laysOutItemsSumsAndGrandTotals() throws Exception
	{
		// The page field sits at row 0 and the data field name at row 2, with row 1 between them;
		// row 3 holds the row field name and the column items, rows 4 to 6 the regions in sort
		// order, and row 7 the grand totals.
		assertEquals("Month", m_out.getText(0, 0));
		assertEquals("Sum of Sales", m_out.getText(2, 0));
		assertEquals("Product", m_out.getText(2, 1));
		assertEquals("Apples", m_out.getText(3, 1));
		assertEquals("Pears", m_out.getText(3, 2));
		assertEquals("Grand Total", m_out.getText(3, 3));
		assertEquals("Region", m_out.getText(3, 0));
		assertEquals("East", m_out.getText(4, 0));
		assertEquals("North", m_out.getText(5, 0));
		assertEquals("West", m_out.getText(6, 0));
		assertEquals("Grand Total", m_out.getText(7, 0));
		// East Apples is 10 + 5 + 1 = 16 and East Pears 20 + 15 = 35, so the East row total is 51;
		// the Apples column adds 16 + 4 + 58 = 78.
		assertEquals(16, m_out.getCell(4, 1).getNumber(), 0);
		assertEquals(35, m_out.getCell(4, 2).getNumber(), 0);
		assertEquals(51, m_out.getCell(4, 3).getNumber(), 0);
		assertEquals(78, m_out.getCell(7, 1).getNumber(), 0);
		assertEquals(190, m_out.getCell(7, 3).getNumber(), 0);
		// getRange covers rows 0 to 7 and columns 0 to 3, page field included.
		assertEquals(new CellRange(0, 0, 7, 3).toString(), m_table.getRange().toString());
		assertEquals(1, m_out.getPivotRangeCount());
		assertSame(m_table, m_out.getPivotRangeImpl(0));
		// A one-cell range inside the table finds it, while row 9, below the grand total, finds
		// none.
		assertSame(m_table, new R.SheetRange(m_out, 4, 1, 4, 1, null).getPivotRangeRange());
		assertNull(new R.SheetRange(m_out, 9, 1, 9, 1, null).getPivotRangeRange());
	}

	@Test
	public void headersNameADataCellAndTotalsHaveNone()
	{
		PivotHeaders headers = new PivotHeaders(m_table);
		// Row 6 is West and column 2 is Pears, so the headers name one row field and one column
		// field with their items.
		headers.init(6, 2);                               // West, Pears
		assertEquals("Sum of Sales", headers.getSummaryName().toString());
		assertEquals(2, headers.getNameCount());
		assertEquals("Region", headers.getFieldName(0).toString());
		assertEquals("West", headers.getItemValue(0).m_text.toString());
		assertEquals("Product", headers.getFieldName(1).toString());
		assertEquals("Pears", headers.getItemValue(1).m_text.toString());
		headers.init(7, 1);                               // grand total row
		assertTrue(headers.isBadRef());
		headers.init(3, 1);                               // a column item, not a data cell
		assertNull(headers.getSummaryName());
	}

	@Test
	public void savedBookHoldsTheTableAndCacheParts() throws Exception
	{
		java.io.File file = save();
		java.util.zip.ZipFile zip = new java.util.zip.ZipFile(file);
		String table = new String(zip.getInputStream(zip.getEntry("xl/pivotTables/pivotTable1.xml")).readAllBytes(), "UTF-8");
		String cache = new String(zip.getInputStream(zip.getEntry("xl/pivotCache/pivotCacheDefinition1.xml")).readAllBytes(), "UTF-8");
		String records = new String(zip.getInputStream(zip.getEntry("xl/pivotCache/pivotCacheRecords1.xml")).readAllBytes(), "UTF-8");
		String book = new String(zip.getInputStream(zip.getEntry("xl/workbook.xml")).readAllBytes(), "UTF-8");
		zip.close();
		// The location ref A3:D8 starts at row 2, so the page field rows are outside it even
		// though getRange includes them.
		assertTrue(table, table.contains("<location ref=\"A3:D8\" firstHeaderRow=\"1\" firstDataRow=\"2\" firstDataCol=\"1\""));
		assertTrue(table, table.contains("<rowFields count=\"1\"><field x=\"0\"></field></rowFields><rowItems count=\"4\">"));
		assertTrue(table, table.contains("<pageField fld=\"2\" hier=\"-1\">"));
		assertTrue(table, table.contains("<dataField name=\"Sum of Sales\" fld=\"3\""));
		assertTrue(cache, cache.contains("<worksheetSource ref=\"A1:D13\" sheet=\"Data\">"));
		assertTrue(cache, cache.contains("recordCount=\"12\""));
		// The first record is East, Apples, Jan, 10; each value is the first one met in its field,
		// so each is written as shared item index 0.
		assertTrue(records, records.contains("<r><x v=\"0\"/><x v=\"0\"/><x v=\"0\"/><x v=\"0\"/></r>"));
		// Only the cache id and relationship id of the pivotCache entry in the workbook part are
		// checked here.
		assertTrue(book, book.contains("<pivotCache cacheId=\"0\" r:id=\"rId5\"/>"));
	}

	@Test
	public void savedTableOpensAgainWithItsFieldsAndSums() throws Exception
	{
		// With Feb chosen only East and West have records, so the compared rows 0 to 7 hold fewer
		// region rows than in the unfiltered layout.
		m_table.getField("Month").setPageItem("Feb");
		// The characters less than, ampersand and greater than must be escaped in the XML part and
		// come back unchanged when read.
		m_table.getDataField(0).setName(new app.codec.TextBuffer("Sales <&> more"));   // escaped in the part
		m_table.layout();
		java.io.File file = save();
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		book.read(file);
		Sheet out = book.getSheet(1);
		assertEquals(1, out.getPivotRangeCount());
		PivotTable table = out.getPivotRangeImpl(0);
		assertSame(book.getSheet(0), table.getCache().getSourceSheet());
		assertEquals(PageField.eRow, table.getField("Region").getArea());
		assertEquals(PageField.eColumn, table.getField("Product").getArea());
		assertEquals(PageField.ePage, table.getField("Month").getArea());
		assertEquals("Feb", table.getField("Month").getCacheField().getShownItemText(table.getField("Month").getPageItem()));
		assertEquals(1, table.getDataFieldCount());
		assertEquals("Sales <&> more", table.getDataField(0).getName().toString());
		assertEquals(0, table.getDataField(0).getSubtotal());
		assertSame(table.getField("Sales").getCacheField(), table.getDataField(0).getSum().getCacheField());
		assertEquals(m_table.getRange().toString(), table.getRange().toString());
		// Every cell of the first table's range on the original output sheet must match the sheet
		// read back from the file.
		for (int r = 0; r <= 7; r++)
			for (int c = 0; c <= 3; c++)
				assertEquals(r + "," + c, m_out.getText(r, c), out.getText(r, c));
	}

	/**
	 * A data field shown as the difference from West: the table part names the base item by its
	 * place among the Region items as it lists them (East, North, West), and reads it back so.
	 */
	@Test
	public void baseItemIsSavedAndReadAsItsPlaceAmongTheItems() throws Exception
	{
		DataField s = m_table.getDataField(0);
		s.setShowDataAs(1);
		s.setBaseField(0);
		// Cache order is East 0, West 1, North 2, while the sorted listing is East, North, West,
		// so West is written as 2 and read back as cache item 1.
		s.setBaseItem(1); // West, met after East
		java.io.File file = save();
		java.util.zip.ZipFile zip = new java.util.zip.ZipFile(file);
		String part = new String(zip.getInputStream(zip.getEntry("xl/pivotTables/pivotTable1.xml")).readAllBytes(), "UTF-8");
		zip.close();
		assertTrue(part, part.contains("baseField=\"0\" baseItem=\"2\""));
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		book.read(file);
		PivotTable table = book.getSheet(1).getPivotRangeImpl(0);
		assertEquals("West", table.getField("Region").getCacheField().getShownItemText(table.getDataField(0).getBaseItem()));
	}

	/**
	 * A book of this table saved, then loaded and saved by openpyxl 3.0.9 with the page item
	 * set to Jan, West hidden, the data field made "Max of Sales" and the source given by a
	 * defined name: the items are named by their cache index (x), not by their place in the
	 * field's items.
	 */
	@Test
	public void tableRewrittenByOpenpyxlOpensWithItsChoices() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		book.read(new java.io.File(getClass().getResource("openpyxl-pivot.xlsx").toURI()));
		Sheet out = book.getSheet(1);
		PivotTable table = out.getPivotRangeImpl(0);
		// The source read from the file resolves to the same absolute range the cache covered when
		// the book was first saved.
		assertEquals("Data!$A$1:$D$13", table.getListString());
		assertEquals("Jan", out.getText(1, 2));
		assertEquals(3, table.getDataField(0).getSubtotal());
		assertEquals("Max of Sales", out.getText(3, 1));
		assertEquals("East", out.getText(5, 1));
		assertEquals("Grand Total", out.getText(6, 1));
		// With Jan chosen and West hidden, only East's Jan records 10 and 20 remain, so the
		// maximum in the grand total cell is 20.
		assertEquals(20, out.getCell(6, 4).getNumber(), 0);
	}

	@Test
	public void displayOptionsPutSubtotalsOnTopAndBlankLinesAfterItems() throws Exception
	{
		// Product joins Region on the row axis, so there is no column field and the data sits in
		// column 2.
		m_table.setFieldArea(m_table.getField("Product"), PageField.eRow);
		PageField region = m_table.getField("Region");
		PivotDisplayOptions options = region.getDisplayOptions();
		options.setWantTopSubtotals(true);
		options.setWantBlankLines(true);
		region.setDisplayOptions(options);
		m_table.setTotalCaption("Total");
		m_table.layout();
		// With top subtotals East's total 51 comes first at row 4, its products follow at rows 5
		// and 6, and the blank line takes row 7.
		assertEquals("East Total", m_out.getText(4, 0));              // the subtotal above East's items
		assertEquals(51, m_out.getCell(4, 2).getNumber(), 0);
		assertEquals("Apples", m_out.getText(5, 1));
		assertEquals(16, m_out.getCell(5, 2).getNumber(), 0);
		assertEquals("", m_out.getText(7, 0) + m_out.getText(7, 1));  // blank line after East
		assertNull(m_out.getCell(7, 2));
		assertEquals("North Total", m_out.getText(8, 0));
	}

	@Test
	public void cacheManagerSharesCachesAsksBeforeOverwritingAndFitsColumns() throws Exception
	{
		PivotCacheManager manager = m_out.getBook().getPivotCacheManager();
		// The second table first builds its own cache over rows 0 to 2, then takes the first
		// table's cache, which leaves that own cache registered but used by no table.
		PivotTable second = new PivotTable(new PivotCache(m_data, new CellRange(0, 0, 2, 3)), m_out, 0, 10);
		second.setSourcePivotRange(m_table);                  // takes the first table's cache
		assertEquals(2, manager.getCacheCount());
		manager.compactUsedCaches();                            // the second's own cache is used by no table
		assertEquals(1, manager.getCacheCount());
		assertSame(m_table.getCache(), manager.getCacheImpl(0));
		assertTrue(m_out.getColWidth(0) > R.RowInfo.DEFAULT_COL_WIDTH);   // "Sum of Sales" fitted
		final boolean[] asked = new boolean[1];
		manager.addDecisionListener(new DecisionListener() {
			public boolean onPageItemRename(String oldName, String newName) { return true; }
			public boolean onPivotRangeTooLarge() { return true; }
			// The assignment sets the flag and yields true, so the listener records that it was
			// asked and then refuses the overwrite.
			public boolean onValueOverwrite() { return !(asked[0] = true); }
		});
		m_out.setText(20, 0, "keep");
		// Moved to row 18, the table's cells would cover row 20, which holds a value the listener
		// refuses to overwrite.
		m_table.setLocation(m_out, 18, 0);
		try {
			m_table.layout();
			fail();
		} catch (PivotErrors e) {
			assertEquals(PivotErrors.eNotOverwritingValues, e.getType());
		}
		assertTrue(asked[0]);
		// The refused layout throws and leaves the existing value in place.
		assertEquals("keep", m_out.getText(20, 0));
	}

	@Test
	public void iteratorGoesThroughTheSelectedLinesOfAnAxis()
	{
		R.SheetView view = new R.SheetView(m_out.getBook(), null);
		view.setActiveSheet(1);
		// Rows 5 to 7 of column 0 hold North, West and the grand total line of the row axis.
		view.getSelection().setSelection(5, 0, 7, 0, 5, 0, 5, 0);    // North, West, Grand Total
		PivotIterator it = PivotIterator.obtain(m_out.getBook().getGroup(), view);
		it.start();
		assertSame(m_table.getRowAxis(), it.getPivotArea());
		assertFalse(it.isFieldTitles());
		StringBuffer seen = new StringBuffer();
		// Grand total lines are recorded as "total"; other lines append their first item followed
		// by a comma.
		while (it.next())
			seen.append(it.getItemType() == PivotLevel.eGrand ? "total" : it.getItem(0) + ",");
		assertEquals("North,West,total", seen.toString());
		view.getSelection().setSelection(3, 0, 3, 0, 3, 0, 3, 0);    // the row field's name
		it.start();
		assertTrue(it.isFieldTitles());
		// Data cells belong to no axis, so start finds no area to go through.
		view.getSelection().setSelection(4, 1, 5, 2, 4, 1, 4, 1);    // data cells: no lines to go through
		it.start();
		assertNull(it.getPivotArea());
		it.release();
	}

	@Test
	public void pageItemFiltersRefreshReadsTheSourceAgainAndANameShows() throws Exception
	{
		m_table.getField("Month").setPageItem("Mar");
		m_table.layout();
		// Mar records are East 1, North 2 and 4, and West 3, so all three regions remain and the
		// grand total is 10.
		assertEquals("Mar", m_out.getText(0, 1));
		assertEquals("North", m_out.getText(5, 0));
		assertEquals(6, m_out.getCell(5, 3).getNumber(), 0);
		assertEquals(10, m_out.getCell(7, 3).getNumber(), 0);

		// Row 12 is the last record, North Apples Mar, changed from 4 to 40; after refresh North
		// holds 2 + 40 and the total becomes 1 + 42 + 3 = 46.
		m_data.setNumber(12, 3, 40);
		m_table.getField("Month").setName(new app.codec.TextBuffer("Period"));
		m_table.refresh();
		assertEquals(46, m_out.getCell(7, 3).getNumber(), 0);
		assertEquals("Period", m_out.getText(0, 0));
		// Field lookup ignores case, so the new name finds the same field.
		assertSame(m_table.getField("Month"), m_table.getField("period"));
	}

	@Test
	public void anItemTypedInThePageFieldCellFiltersTheTable() throws Exception
	{
		// The typed item is matched without regard to case and shown as the item's own text; Feb
		// has East 5 + 15 = 20 and West 25 + 35 = 60, total 80.
		m_out.enter(null, 0, 1, "feb");                       // PageFieldArea.Anchor takes it
		assertEquals("Feb", m_out.getText(0, 1));
		assertEquals("West", m_out.getText(5, 0));               // no North records in Feb
		assertEquals(20, m_out.getCell(4, 3).getNumber(), 0);
		assertEquals(80, m_out.getCell(6, 3).getNumber(), 0);
		m_out.enter(null, 0, 0, "Period");                    // the name cell renames the field
		assertEquals("Period", m_out.getText(0, 0));
		m_table.setFieldArea(m_table.getField("Product"), PageField.ePage);
		m_table.layout();
		m_table.getField("Product").setPageItem("Pears");
		// Typing another page field's name into the first page field name cell moves that field
		// ahead, so Period drops to row 1 with its Feb choice kept.
		m_out.enter(null, 0, 0, "product");                   // a later page field's name: it goes before this one
		assertEquals("Product", m_out.getText(0, 0));
		assertEquals("Period", m_out.getText(1, 0));
		assertEquals("Feb", m_out.getText(1, 1));
		assertEquals(80, m_out.getCell(7, 1).getNumber(), 0); // the field moved shows all its items again
		m_table.setFieldArea(m_table.getField("Product"), PageField.eColumn);
		m_table.layout();
		try {
			// A formula is refused in the page item cell: the enter call throws and the shown item
			// stays Feb.
			m_out.enter(null, 0, 1, "=1");
			fail("a formula in a page field's cell");
		}
		catch (PivotErrors e) {
			assertEquals("Feb", m_out.getText(0, 1));
		}
		// Once Month is hidden the table has no page field, so row 0 is an ordinary cell that
		// takes any text.
		m_table.moveField(m_table.getField("Month"), PageField.eHidden, 0);
		m_table.layout();
		m_out.enter(null, 0, 1, "x");                         // no page field cell any more
		assertEquals("x", m_out.getText(0, 1));
	}

	@Test
	public void subtotalFollowsTheItemsOfTheOuterField() throws Exception
	{
		m_table.setFieldArea(m_table.getField("Product"), PageField.eRow);
		m_table.layout();
		// Default subtotals follow each region's items: East Apples at row 4, Pears at row 5 with
		// the region cell left blank, and the East subtotal at row 6.
		assertEquals("East", m_out.getText(4, 0));
		assertEquals("Apples", m_out.getText(4, 1));
		assertEquals("Pears", m_out.getText(5, 1));
		assertEquals("East", m_out.getText(6, 0));
		assertEquals(51, m_out.getCell(6, 2).getNumber(), 0);
		assertEquals("", m_out.getText(5, 0));
		// Three regions of three rows each fill rows 4 to 12, so the grand total lands on row 13.
		assertEquals("Grand Total", m_out.getText(13, 0));
		assertEquals(190, m_out.getCell(13, 2).getNumber(), 0);
	}

	@Test
	public void summaryFunctionsAndShowDataAs() throws Exception
	{
		DataField s = m_table.getDataField(0);
		// East: 10 20 5 15 1
		double[] expected = { 51, 5, 10.2, 20, 1, 15000, 5, Math.sqrt(57.7), Math.sqrt(46.16), 57.7, 46.16 };
		// A key holds one cache item index per field in the order Region, Product, Month, Sales,
		// with -1 meaning every item of that field; here it selects all of East.
		int[] key = { 0, -1, -1, -1 };
		for (int f = 0; f <= 10; f++) {
			s.setSubtotal(f);
			assertEquals("function " + f, expected[f], m_table.getValue(key, s), 1e-9);
		}
		s.setSubtotal(0);
		int[] eastApples = { 0, 0, -1, -1 };
		s.setShowDataAs(5);
		// East Apples 16 is divided by its row total 51, its column total 78 and the grand total
		// 190 for functions 5 to 7, and function 8 gives 16 times 190 over 51 times 78.
		assertEquals(16.0 / 51, m_table.getValue(eastApples, s), 1e-12);
		s.setShowDataAs(6);
		assertEquals(16.0 / 78, m_table.getValue(eastApples, s), 1e-12);
		s.setShowDataAs(7);
		assertEquals(16.0 / 190, m_table.getValue(eastApples, s), 1e-12);
		s.setShowDataAs(8);
		assertEquals(16.0 * 190 / (51 * 78), m_table.getValue(eastApples, s), 1e-12);
		s.setShowDataAs(1);
		s.setBaseField(0); // Region
		s.setBaseItem(1); // West (items stand in the order first met: East, West, North)
		assertEquals(1, s.getBaseItem());
		// The base is West Apples, 30 + 25 + 3 = 58, so the difference is 16 - 58 = -42.
		assertEquals(16 - 58, m_table.getValue(eastApples, s), 1e-12);
		s.setShowDataAs(2);
		assertEquals(16.0 / 58, m_table.getValue(eastApples, s), 1e-12);
		s.setShowDataAs(3);
		assertEquals((16.0 - 58) / 58, m_table.getValue(eastApples, s), 1e-12);
		s.setBaseItem(-1); // the region before, in sort order: North for West, none for East
		// In sort order North comes before West, so West Apples 58 is compared with North Apples 4
		// and gives 13.5; East has nothing before it and yields NaN.
		assertEquals((58.0 - 4) / 4, m_table.getValue(new int[] { 1, 0, -1, -1 }, s), 1e-12);
		assertTrue(Double.isNaN(m_table.getValue(eastApples, s)));
		s.setShowDataAs(4);
		// Cache index 2 is North; its running total in sort order adds East Apples 16 and North
		// Apples 4 to give 20, while a key with every region yields NaN.
		assertEquals(16 + 4, m_table.getValue(new int[] { 2, 0, -1, -1 }, s), 1e-12);
		assertTrue(Double.isNaN(m_table.getValue(new int[] { -1, 0, -1, -1 }, s)));
	}

	@Test
	public void listSourceAndLocationGoThroughTheTable() throws Exception
	{
		PivotListSource source = ((PivotTableLocation) m_table).getDataSourceInfo();
		assertEquals("Data!$A$1:$D$13", source.getListString());
		// Rows 0 to 8 hold the header and the eight Jan and Feb records; setList lays the table
		// out again, so North disappears and the total drops by the Mar sum of 10 to 180.
		source.setList(new R.SheetRange(m_data, 0, 0, 8, 3, null));		// the Jan and Feb records
		assertEquals(8, m_table.getCache().getRecordCount());
		assertEquals("Grand Total", m_out.getText(6, 0));	// no North row now
		assertEquals(180, m_out.getCell(6, 3).getNumber(), 0);
		assertEquals(8, source.getList().getRow2());
		source.setList("Data!A1:D13");
		assertEquals(190, m_out.getCell(7, 3).getNumber(), 0);
		m_table.setLocation("Pivot!C5");
		m_table.layout();
		assertEquals("Pivot!$C$5", m_table.getLocation());
		// C5 is row 4, column 2, so the grand total cell at row 7, column 3 moves to row 11,
		// column 5.
		assertEquals(190, m_out.getCell(11, 5).getNumber(), 0);
		assertSame(m_table, source.getExistingPivotRangeUsing(source.getListFormula()));
		try {
			source.setList("1+2");
			fail();
		} catch (ListSourceException e) {
			assertSame(ListSourceException.eNotARange, e.getType());
		}
	}

	@Test
	public void formulaTokenWritesFieldItemAndOffsetReferences()
	{
		app.codec.WeightTable wt = app.codec.WeightTable.getWeightTable(m_table.getWorkbook());
		app.codec.TextBuffer sb = new app.codec.TextBuffer();
		PivotReferenceToken token = new PivotReferenceToken();
		token.setCacheIndex(0);
		token.resolve(m_table.getCache());
		// Each call replaces the buffer's text, since each assertion compares the whole buffer
		// with one reference.
		token.appendRefText(m_table, wt, sb);
		assertEquals("Region", sb.toString());
		token.setItemQualified(true);
		// Item 1 of the Region record is West, the second region met; as the comment notes no
		// other field holds that text, and it is written quoted.
		token.setNameItem(m_table.getCache().getItemRecord(0).getItem(1));  // West: no other field has it
		token.appendRefText(m_table, wt, sb);
		assertEquals("'West'", sb.toString());
		token.setByOffset(true);
		token.setOffset(1);
		token.setExplicitSign(true);
		token.appendRefText(m_table, wt, sb);
		assertEquals("Region[+2]", sb.toString());
		// a name that no longer resolves is written as the error it evaluates to
		token.setNameError(true);
		token.appendRefText(m_table, wt, sb);
		app.codec.CellValue value = new app.codec.CellValue();
		token.applyValue(value);
		// The written text must equal the error token of the value that applyValue puts in the
		// cell value.
		assertEquals(app.codec.CellValue.getValueErrorToken((short) value.m_nNumber, m_table.getWorkbook()), sb.toString());
	}

	@Test
	public void fieldListPreferencesAreKeptPerContextAndTellTheirListeners() throws Exception
	{
		LocaleContext context = m_table.getWorkbook();
		FieldListPreferences prefs = FieldListPreferences.getPreferences(context);
		// Preferences are kept once per context, so a second lookup gives the same object.
		assertSame(prefs, FieldListPreferences.getPreferences(context));
		final Object[] heard = new Object[1];
		FieldListApi api = prefs.changed();
		api.addListener(new app.codec.ChangeListener2() {
			public void onChanged(Event event, Object newValue) { heard[0] = newValue; }
		});
		api.setIsShowingFieldList(true);
		api.setSelectionEnabled(true);
		assertTrue(prefs.isShowingFieldList());
		assertTrue(api.isSelectionEnabled());
		// The listener receives the api object itself as the new value when a preference changes.
		assertSame(api, heard[0]);
	}
}
