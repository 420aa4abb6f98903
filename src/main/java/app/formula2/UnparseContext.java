package app.formula2;

import app.codec.LocaleFormat;
import app.codec.TextBuffer;

import R.DataPointInfo;
import R.Sheet;

/**
 * Turns a formula's tokens back into text. Each token works on a stack of text buffers
 * (m_bufs, top m_iBuf): an operand pushes its text, an operator or function joins the texts of
 * its operands into the lowest of them. Relative references are written from the position of
 * the formula's cell.
 */
public class UnparseContext
{
	public FixupContext m_calcEngine;
	public LocaleFormat m_bli;
	public DataPointInfo book;
	/** The book being written; its file type decides how references to lost sheets are written. */
	public DataPointInfo m_document;
	/** The sheet the formula is written for. */
	public Sheet m_sheet;
	public int row;
	public int col;
	/** Bits that change the text: 0x40000 writes numbers in their exact base-32 form. */
	public int m_flags;
	public TextBuffer[] m_bufs = new TextBuffer[8];
	public int m_iBuf;
	public char[] m_listSepAsArray;
	/** The separators of the columns and of the rows of array constants. */
	public char m_chArrayColSep;
	public char m_chArrayRowSep;
	/** Gives the text of indexed names; set by the owner of the formulas that hold them. */
	public IndexExtension m_indexExtension;
	/** A value for the tokens that write one. */
	public CellValue m_val = new CellValue();

	public UnparseContext(FixupContext calcEngine, LocaleFormat bli, DataPointInfo book, Sheet sheet, int row, int col)
	{
		m_calcEngine = calcEngine;
		m_bli = bli;
		this.book = book;
		m_document = book;
		m_sheet = sheet;
		this.row = row;
		this.col = col;
		// Without a locale, or with a separator unset, the list and column separators are ',' and
		// the row separator is ';'.
		m_listSepAsArray = new char[] {bli != null && bli.m_ctListSeparator != null ? bli.m_ctListSeparator.m_ch : ','};
		m_chArrayColSep = bli != null && bli.m_ctArrayColSeparator != null ? bli.m_ctArrayColSeparator.m_ch : ',';
		m_chArrayRowSep = bli != null && bli.m_ctArrayRowSeparator != null ? bli.m_ctArrayRowSeparator.m_ch : ';';
		for (int i = 0; i < m_bufs.length; i++)
			m_bufs[i] = new TextBuffer();
	}

	public int currentRow()
	{
		return row;
	}

	public int currentCol()
	{
		return col;
	}

	/**
	 * This returns the same as currentRow, and getColOffset likewise returns col.
	 */
	public int getRowOffset()
	{
		return row;
	}

	public int getColOffset()
	{
		return col;
	}

	/**
	 * Returns the text of the formula, without the leading '='.
	 */
	public TextBuffer unparse(HashBuilder formula)
	{
		// -1 is the empty stack.
		m_iBuf = -1;
		for (FormulaToken t = formula.m_firstToken; t != null; t = t.m_next)
		{
			// Two free slots are kept, because the next buffer is cleared before each token and
			// the token may push into it. New slots get their own buffers.
			if (m_iBuf + 2 >= m_bufs.length)
			{
				TextBuffer[] bufs = new TextBuffer[m_bufs.length * 2];
				System.arraycopy(m_bufs, 0, bufs, 0, m_bufs.length);
				for (int i = m_bufs.length; i < bufs.length; i++)
					bufs[i] = new TextBuffer();
				m_bufs = bufs;
			}
			// Buffers are reused across tokens, so the one a token pushes into is cleared first.
			m_bufs[m_iBuf + 1].clear();
			t.unparse(this);
			// Parentheses wrap the top buffer, which holds the text the token has just left there.
			for (int p = t.getUnparseParens(); p > 0; p--)
			{
				TextBuffer tb = m_bufs[m_iBuf];
				tb.insert('(', 0);
				tb.append(')');
			}
		}
		// A formula with no tokens gives an empty text.
		return new TextBuffer(m_iBuf >= 0 ? m_bufs[m_iBuf] : new TextBuffer());
	}
}
