/*
 * Builds a one-sheet book of three rows, with text in column A and numbers or formulas in column
 * B. It then checks finding in values and in formulas, wildcard and case matching, and replace-all
 * with its count of cells changed.
 */
package com.mirafen;

import static org.junit.Assert.*;

import app.codec.LocaleContext;
import app.codec.LocaleFormat;

import R.DataPointInfo;
import R.Sheet;

import org.junit.Test;

/**
 * Find and replace over a sheet: in values, in formulas, and replace all.
 */
public class FindReplaceInfoTest
{
	private final DataPointInfo book = new DataPointInfo(new LocaleContext());
	private final Sheet sheet;

	public FindReplaceInfoTest() throws Exception
	{
		sheet = book.addSheet("Data");
		LocaleFormat lf = book.getGroup().getBasicLocaleInfo();
		String[][] cells = { { "apple pie", "10" }, { "Banana", "=B1*2" }, { "grape", "=SUM(B1:B2)" } };
		for (int r = 0; r < cells.length; r++)
			for (int c = 0; c < 2; c++)
				sheet.enter(lf, r, c, cells[r][c]);
		// Recalculation fills the formula cells, giving B2 10*2=20 and B3 30; without it the value
		// search for "20" finds nothing.
		book.getCalcEngine().checkRecalc(book, false, false);
	}

	private FindReplaceInfo all()
	{
		// Each call makes a fresh search, so a find does not start from where an earlier one
		// stopped.
		return new FindReplaceInfo(book, 0, 0, 0, 0, 2, 1);
	}

	@Test
	public void findsValuesFormulasAndReplacesAll() throws Exception
	{
		FindReplaceInfo info = all();
		// values: "20" is B2's value; wildcards and case are matched
		assertNotNull(info.find("20", FindReplaceInfo.kInValues, true, false));
		assertEquals(1, info.getRow());
		assertEquals(1, info.getCol());
		assertNotNull(info.find("b?N*", FindReplaceInfo.kInValues, true, false));
		assertEquals(1, info.getRow());
		assertEquals(0, info.getCol());
		// With case matched, "b?N*" misses "Banana", whose B is upper case and whose n is lower
		// case.
		assertNull(all().find("b?N*", FindReplaceInfo.kInValues | FindReplaceInfo.kMatchCase, true, false));
		// formulas: B1 appears in the formulas of B2 and B3, not in their values
		info = all();
		assertNull(info.find("B1", FindReplaceInfo.kInValues, true, false));
		assertNotNull(info.find("B1", FindReplaceInfo.kInFormulas, true, false));
		assertEquals(1, info.getRow());
		assertNotNull(info.find("B1", FindReplaceInfo.kInFormulas, false, true));
		assertEquals(2, info.getRow());

		info = all();
		assertTrue(info.replace("p", "P", FindReplaceInfo.kReplaceAll));
		assertEquals("aPPle Pie", sheet.getText(0, 0));
		assertEquals("graPe", sheet.getText(2, 0));
		// Two cells change although "apple pie" holds three p's, so the count is of cells, not of
		// occurrences.
		assertEquals(2, info.getReplacedCount());
	}
}
