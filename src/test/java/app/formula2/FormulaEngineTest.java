/*
 * Drives a book with one sheet named Data through its cell and calculation calls, and checks the
 * shown text, the formula text written back and the resulting numbers. JUnit builds a fresh
 * instance for each test method, so each test gets its own book and no state carries over. Cells
 * are filled through enter, which recalculates once after a whole column. Tests that edit the
 * sheet directly call checkRecalc themselves before reading. The expected texts are traced by hand
 * from the inputs, so changing an input means recomputing them.
 */
package app.formula2;

import static org.junit.Assert.*;

import app.codec.CellValue;
import app.codec.LocaleContext;
import app.codec.LocaleFormat;
import app.codec.TextBuffer;
import app.codec.WeightedString;

import R.CloneContext;
import R.DataPointInfo;
import R.FormulaParseException;
import R.Sheet;

import com.mirafen.CellException;

import org.junit.Test;

/**
 * The jobs of the formula engine, through the engine of a book: entering formulas in cells,
 * computing them, writing them back as text, names, moved references and refused text.
 */
public class FormulaEngineTest
{
	private final DataPointInfo book = new DataPointInfo(new LocaleContext());
	private final Sheet sheet;
	/**
	 * Locale format that every entered text and the defined name are parsed with, and that the
	 * name's formula is written back with.
	 */
	private final LocaleFormat lf = book.getGroup().getBasicLocaleInfo();

	public FormulaEngineTest() throws CellException
	{
		// Data is the only sheet at first, so it has index 0 in the sheet moves below.
		sheet = book.addSheet("Data");
	}

	/** Enters the texts in the first column from row 0 on and recalculates. */
	private void enter(int col, String... texts) throws Exception
	{
		// All texts go in before the single recalculation, so a formula may read a cell entered
		// later in the same list; the texts run down column col from row 0.
		for (int r = 0; r < texts.length; r++)
			sheet.enter(lf, r, col, texts[r]);
		book.getCalcEngine().checkRecalc(book, false, false);
	}

	private String text(int row, int col)
	{
		return sheet.getText(row, col);
	}

	private String formula(int row, int col)
	{
		TextBuffer text = new TextBuffer();
		// Fills the buffer with the cell's formula text, which the tests compare with the text as
		// typed, leading equals sign included.
		sheet.getCellText(row, col, false, text);
		return text.toString();
	}

	@Test
	public void operatorsAndFunctionsComputeTheirValues() throws Exception
	{
		// Column A gets 3, 4, 5, the text abc and an empty cell, and is recalculated before column
		// B's formulas go in.
		enter(0, "3", "4", "5", "abc", "");
		enter(1, "=A1+A2*2", "=(A1-1)/4", "=-A1", "=A1&\"x\"", "=A1>=A2", "=A1<>3", "=SUM(A1:A3)",
			"=IF(A1>1,\"big\",\"small\")", "=AVERAGE(A1:A3)", "=MAX(A1:A3,7)", "=MIN(A1:A4)", "=COUNT(A1:A5)",
			"=A4+1", "=A5*2", "=A1/0", "=STDEV(2,4,4,4,5,5,7,9)", "=SQRT(A1-4)", "=CHOOSE(2,A1,A2)", "=A1^2%", "=SUM(A1,A1/0)",
			"=MOD(7,3)", "=MOD(-A1,2)", "=MOD(A1,0)");
		// Traced: A1+A2*2 is 3+8=11, so * binds before +; COUNT(A1:A5) is 3 because text and empty
		// cells are not counted; A4+1 on text gives #VALUE! but A5*2 on the empty cell gives 0;
		// A1^2% is 3 to the power 0.02, about 1.0222, so % applies before ^; MOD(-3,2) is 1, with
		// the divisor's sign; SUM(A1,A1/0) passes the division error on.
		String[] expected = { "11", "0.5", "-3", "3x", "FALSE", "FALSE", "12", "big", "4", "7", "3", "3",
			"#VALUE!", "0", "#DIV/0!", "2.1380899352994", "#NUM!", "4", "1.02221541327848", "#DIV/0!",
			"1", "1", "#DIV/0!" };
		for (int r = 0; r < expected.length; r++)
			assertEquals("row " + r, expected[r], text(r, 1));
	}

	@Test
	public void databaseFunctionsSumTheRecordsTheCriteriaSelect() throws Exception
	{
		enter(0, "Item", "apple", "apricot", "banana", "avocado");
		enter(1, "Qty", "10", "5", "8", "2");
		enter(2, "Price", "2", "3", "1", "5");
		// either an item starting with "ap" and a quantity over 4, or banana
		enter(4, "Item", "ap", "banana");
		enter(5, "Qty", ">4", "");
		enter(7, "=DSUM(A1:C5,\"Qty\",E1:F3)", "=DCOUNT(A1:C5,3,E1:F3)", "=DAVERAGE(A1:C5,\"Price\",E1:F3)",
			"=DMAX(A1:C5,B1,E1:F3)", "=DGET(A1:C5,\"Price\",E1:F2)", "=DSUM(A1:C5,\"Nope\",E1:F3)", "=DCOUNTA(A1:C5,1,E1:E2)",
			"=DCOUNT(A1:C5,,E1:F3)");
		// Traced: apple (10), apricot (5) and banana (8) match, so DSUM of Qty is 23, DCOUNT 3,
		// DAVERAGE of Price (2+3+1)/3=2 and DMAX 10; DGET with only the first criteria row matches
		// two records and gives #NUM!; an unknown field gives #VALUE!; DCOUNTA on the item
		// criteria alone counts 2.
		String[] expected = { "23", "3", "2", "10", "#NUM!", "#VALUE!", "2", "3" };
		for (int r = 0; r < expected.length; r++)
			assertEquals("row " + r, expected[r], text(r, 7));
	}

	@Test
	public void arrayFormulaGivesEachCellItsElement() throws Exception
	{
		enter(0, "1", "2", "3");
		// The array spans B1:B4, one row more than the three-cell source, so the fourth cell has
		// no element and shows #N/A.
		sheet.enterArrayFormula(null, 0, 1, 3, 1, new app.codec.TextBuffer("=A1:A3*2"));
		book.getCalcEngine().checkRecalc(book, false, false);
		assertEquals("2", text(0, 1));
		assertEquals("4", text(1, 1));
		assertEquals("6", text(2, 1));
		assertEquals("#N/A", text(3, 1));
		assertSame(sheet.getCell(0, 1).getFormula(), sheet.getCell(2, 1).getFormula());
		// Re-entering only A1 recomputes the shared array formula, so its first element becomes
		// 5*2=10.
		enter(0, "5");
		assertEquals("10", text(0, 1));
	}

	@Test
	public void statisticalFunctionsComputeTheirValues() throws Exception
	{
		enter(0, "1", "2", "3", "4", "5", "yes");
		enter(1, "2", "4", "5", "4", "5", "TRUE");
		enter(2, "=CORREL(A1:A5,B1:B5)", "=RSQ(B1:B5,A1:A5)", "=SLOPE(B1:B5,A1:A5)", "=INTERCEPT(B1:B5,A1:A5)",
			"=FORECAST(6,B1:B5,A1:A5)", "=SUMXMY2(A1:A5,B1:B5)", "=DEVSQ(A1:A5)", "=AVEDEV(A1:A5)", "=SUMSQ(A1:A3)",
			"=KURT(1,2,3,4,9)", "=SMALL(B1:B5,2)", "=NPV(0.1,A1:A3)", "=STDEVA(A1:A6)", "=VARPA(B1:B6)",
			"=NORMSDIST(1.96)", "=AND(A1>0,B6)", "=OR(A1>5,FALSE)", "=CORREL(A1:A5,B1:B4)", "=SKEW(1,2,3,10)",
			"=ZTEST(A1:A5,2)", "=ZTEST(B1:B5,3,1)", "=SUM(FREQUENCY(B1:B5,A3:A4))");
		// Traced: STDEVA counts the text yes as 0, so 1 to 5 and 0 have mean 2.5, squared
		// deviations summing 17.5, variance 3.5 and root 1.8708; FREQUENCY with bins 3 and 4
		// counts 1, 2 and 2, so its sum is all 5 values; CORREL over 5 and 4 cells gives #N/A.
		String[] expected = { "0.774596669241483", "0.6", "0.6", "2.2", "5.8", "9", "10", "1.2", "14",
			"2.6750983101286", "4", "4.81592787377911", "1.87082869338697", "3.22222222222222",
			"0.97500210485178", "TRUE", "FALSE", "#N/A", "1.76363261480389", "0.0786496035251426",
			"0.0126736593387341", "5" };
		for (int r = 0; r < expected.length; r++)
			assertEquals("row " + r, expected[r], text(r, 2));
	}

	@Test
	public void addInFunctionsAreCalledThroughFunction255ByName() throws Exception
	{
		// GCD(12,18,30) is 6, LCM(12,18) is 36, and FVSCHEDULE compounds 100 by 1.1 then 1.2 to
		// 132.
		enter(0, "12", "18", "0.1", "0.2");
		String[] texts = { "=GCD(A1:A2,30)", "=LCM(A1,A2)", "=FVSCHEDULE(100,A3:A4)", "=EUROCONVERT(100,\"DEM\",\"EUR\")",
			"=Euroconvert(1,\"XYZ\",\"EUR\")", "=GCD(A1,-1)", "=GCD(A3,4)", "=LCM(A3,4)" };
		enter(1, texts);
		// a value below 1 counts as 0, as in a spreadsheet
		String[] expected = { "6", "36", "132", "51.13", "#VALUE!", "#NUM!", "4", "0" };
		for (int r = 0; r < expected.length; r++)
			assertEquals("row " + r, expected[r], text(r, 1));
		assertEquals("=GCD(A1:A2,30)", formula(0, 1));
		// Row 3 was typed as EUROCONVERT but is expected back as Euroconvert, the spelling entered
		// in row 4.
		assertEquals("=Euroconvert(100,\"DEM\",\"EUR\")", formula(3, 1));
	}

	@Test
	public void deletingCellsAReferencePointsIntoGivesRefAndShrinksAreas() throws Exception
	{
		enter(0, "1", "2", "3", "4", "5");
		enter(1, "=A3", "=1+A3", "=SUM(A1:A3)", "=SUM(A3:A5)", "=A4*2", "=Data!A3+Data!A5");
		// Deletes A3 and shifts the cells below up; traced: SUM(A1:A2) is 3, SUM(A3:A4) holds the
		// former 4 and 5 for 9, A3*2 is 8, and Data!A3 loses its sheet name on becoming #REF!.
		sheet.deleteRange(2, 0, 2, 0, Sheet.eShiftVertical);
		book.getCalcEngine().checkRecalc(book, false, false);
		String[] formulas = { "=#REF!", "=1+#REF!", "=SUM(A1:A2)", "=SUM(A3:A4)", "=A3*2", "=#REF!+Data!A4" };
		String[] values = { "#REF!", "#REF!", "3", "9", "8", "#REF!" };
		for (int r = 0; r < formulas.length; r++)
		{
			assertEquals("row " + r, formulas[r], formula(r, 1));
			assertEquals("row " + r, values[r], text(r, 1));
		}
	}

	@Test
	public void anAreaShiftedOnlyInPartKeepsItsPlace() throws Exception
	{
		enter(1, "1", "2", "7", "20");
		enter(0, "=SUM(B3:B4)", "=SUM(B3:C4)", "=SUM(B5:C6)");
		// Inserts one cell at B3, shifting it right, so the 7 moves to C3; B3:C4 still sums
		// 7+20=27 because only part of each area moved.
		sheet.insertRange(2, 1, 2, 1, Sheet.eShiftHorizontal);
		book.getCalcEngine().checkRecalc(book, false, false);
		assertEquals("27", text(1, 0));
		// Deleting C1 with an upward shift again moves only part of the areas, and none of the
		// three formulas is rewritten.
		sheet.deleteRange(0, 2, 0, 2, Sheet.eShiftVertical);
		assertEquals("=SUM(B3:B4)", formula(0, 0));
		assertEquals("=SUM(B3:C4)", formula(1, 0));
		assertEquals("=SUM(B5:C6)", formula(2, 0));
	}

	@Test
	public void changingACellRecomputesItsDependentsThroughChains() throws Exception
	{
		// A1=1 gives 2, 3 and 6; after A1 becomes 5 the chain gives 10, 15 and 30, each dependent
		// computed after the cell it reads.
		enter(0, "1", "=A1*2", "=A2+A1", "=SUM(A1:A3)");
		assertEquals(6.0, sheet.getNumber(3, 0), 0.0);
		sheet.enter(lf, 0, 0, "5");
		book.getCalcEngine().checkRecalc(book, false, false);
		assertEquals(10.0, sheet.getNumber(1, 0), 0.0);
		assertEquals(15.0, sheet.getNumber(2, 0), 0.0);
		assertEquals(30.0, sheet.getNumber(3, 0), 0.0);
	}

	@Test
	public void formulaTextComesBackFromTheTokens() throws Exception
	{
		// Each text is parsed to tokens and written back, so it must already be in written form:
		// doubled quotes, $ markers, sheet names, error constants and trailing % return unchanged.
		String[] texts = { "=A1+B1*2", "=(A1-1)/4", "=-$A$1", "=A1&\"x\"\"y\"", "=SUM(A1:$B$3,2.5)",
			"=IF(A1>1,\"big\",\"small\")", "=Data!C3*2", "=AVERAGE(A1:A3)<>TRUE", "=#N/A", "=MAX(B2,3)%" };
		enter(3, texts);
		for (int r = 0; r < texts.length; r++)
			assertEquals(texts[r], formula(r, 3));
	}

	@Test
	public void aNameDefinedOnARangeIsUsedAndInsertedRowsMoveReferences() throws Exception
	{
		enter(0, "2", "3", "4");
		// SUM(Vals)+A3 is 2+3+4+4=13.
		book.setDefinedName(null, sheet, 0, 0, "Vals", "=$A$1:$A$3", lf, false);
		sheet.enter(lf, 5, 1, "=SUM(Vals)+A3");
		book.getCalcEngine().checkRecalc(book, false, false);
		assertEquals(13.0, sheet.getNumber(5, 1), 0.0);

		// The row inserted inside the named range moves the formula to row 6 and A3 to A4 and
		// stretches Vals to four rows; the empty row keeps the sum 13.
		sheet.insertRange(1, 0, 1, 0, Sheet.eShiftRows);
		book.getCalcEngine().checkRecalc(book, false, false);
		assertEquals("=SUM(Vals)+A4", formula(6, 1));
		assertEquals("$A$1:$A$4", book.findDefinedName("Vals").getFormula(book, 0, 0, lf));
		assertEquals(13.0, sheet.getNumber(6, 1), 0.0);
	}

	@Test
	public void referencesToSheetsFollowTheirSheetsWhenSheetsMoveComeOrGo() throws Exception
	{
		book.addSheet("Other").enter(lf, 0, 0, "2");
		book.addSheet("Last").enter(lf, 0, 0, "4");
		enter(0, "1");
		enter(1, "=Data!A1", "=SUM(Other:Last!A1)", "=Other!A1");
		assertEquals("6", text(1, 1));

		// Moving Data from index 0 to 1 puts it between Other and Last, so the span Other:Last now
		// sums 2+1+4=7.
		book.moveSheet(0, 1);
		book.getCalcEngine().checkRecalc(book, false, false);
		assertEquals("=Data!A1", formula(0, 1));
		assertEquals("1", text(0, 1));
		assertEquals("=SUM(Other:Last!A1)", formula(1, 1));
		assertEquals("7", text(1, 1));
		assertEquals("=Other!A1", formula(2, 1));
		assertEquals("2", text(2, 1));

		// One sheet in, one out before the next recalculation: the count of sheets is unchanged.
		book.insertSheet(0, "New");
		// New enters at index 0 and Other, now at index 1, is deleted, so the span starts at Data
		// and sums 1+4=5.
		book.deleteSheets(1, 1);
		book.getCalcEngine().checkRecalc(book, false, false);
		assertEquals("=Data!A1", formula(0, 1));
		assertEquals("=SUM(Data:Last!A1)", formula(1, 1));
		assertEquals("5", text(1, 1));
		assertEquals("#REF!", text(2, 1));
		assertEquals("=#REF!A1", formula(2, 1));
	}

	@Test
	public void aSharedNameReferenceCopiedIntoAnotherBookKeepsItsGrouping() throws Exception
	{
		LocaleContext group = book.getGroup();
		HashBuilder formula = new HashBuilder();
		formula.m_firstToken = new NameRefToken(new SharedNameRef(new NamedObjectHolder(new WeightedString(group, "Region")),
			new NamedObjectHolder(new WeightedString(group, "East")), book.getCalcEngine()), (short) 2464, 0);
		DataPointInfo other = new DataPointInfo(new LocaleContext());
		// The clone is expected to bind the reference to the other book's calculation engine and
		// keep the group name.
		HashBuilder copy = (HashBuilder) formula.clone(new CloneContext(other, book));
		SharedNameRef ref = ((NameRefToken) copy.m_firstToken).m_vref;
		assertSame(other.getCalcEngine(), ref.m_calcEngine);
		assertEquals("Region", String.valueOf(ref.getGroupName(null)));
	}

	@Test
	public void aMistypedFormulaIsRefusedAndTheCellKeepsItsContent() throws Exception
	{
		enter(0, "7");
		try
		{
			sheet.enter(lf, 0, 0, "=SUM(A1");
			fail("formula refused");
		}
		catch (FormulaParseException e)
		{
			// 7 is the length of =SUM(A1, the end of the text.
			assertEquals(7, e.getPosition());
		}
		assertEquals(CellValue.eNumber, sheet.getType(0, 0));
		assertEquals(7.0, sheet.getNumber(0, 0), 0.0);
	}
}
