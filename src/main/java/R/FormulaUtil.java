package R;

import app.codec.LocaleFormat;

import com.mirafen.CellException;

/**
 * Formula text to formula and back through the book's calc engine, for a formula standing in the
 * cell at row, col.
 */
public class FormulaUtil
{
	/** The formula of the text (with or without the leading '='); FormulaParseException when it is none. */
	public static CellFormula2 parseFormula(DataPointInfo book, String text, int row, int col, LocaleFormat localeInfo)
		throws CellException
	{
		// row and col are the cell the formula stands in, which the engine reads the text against.
		// Parse errors come out as the CellException that parse throws.
		return book.getCalcEngine().parse(text, book, null, row, col, 0, null, localeInfo);
	}

	/** The text of the formula, without the leading '='. */
	public static String formatFormula(DataPointInfo book, CellFormula2 formula, int row, int col, LocaleFormat localeInfo)
	{
		// The text is written for the same cell, row and col, that the formula was read in.
		return book.getCalcEngine().unparse(formula, book, null, row, col, localeInfo).toString();
	}
}
