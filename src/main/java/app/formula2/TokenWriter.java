package app.formula2;

import java.util.ArrayList;
import java.util.IdentityHashMap;

import app.codec.CellArray;
import app.codec.CellValue;

import R.DataPointInfo;

/**
 * Writes a formula's tokens in the binary (BIFF) form, little-endian, into a growing byte array.
 * Each token writes its own code and data; jump tokens write the position of a later token,
 * which is filled in once all tokens are written.
 */
public class TokenWriter
{
	/** Option bits; without 0x2000 reference codes are written 8 higher. */
	public int flags;
	public int options;
	/** Writing BIFF8 rather than an older form (which has longer name and reference tokens). */
	public boolean isBiff8 = true;
	/** The book being written; references into it are written as local ones. */
	public DataPointInfo book;
	/** Whether the anchors of shared and array formulas are written (tExp). */
	public boolean useArea;
	/** Collects the values of array constants, written after the tokens. */
	public TokenWriter arrayWriter;
	public boolean skipFunctionChecks;
	/** Set when a function was written with arguments the file format cannot hold. */
	public boolean hasUnsupportedArgs;

	private byte[] m_bytes = new byte[64];
	private int m_nSize;
	private final IdentityHashMap m_tokenPos = new IdentityHashMap();
	private final ArrayList m_pending = new ArrayList();

	public TokenWriter(int options)
	{
		this.flags = this.options = options;
	}

	/** A writer that starts in the given buffer. */
	public TokenWriter(byte[] buffer)
	{
		// This writer starts with flags 0, so relative references are written as offsets.
		m_bytes = buffer;
	}

	/**
	 * Writes all tokens of the formula and returns the bytes.
	 */
	public byte[] write(HashBuilder formula)
	{
		// Size, positions and pending jumps are reset, so one writer can write many formulas.
		m_nSize = 0;
		m_tokenPos.clear();
		m_pending.clear();
		for (FormulaToken t = formula.m_firstToken; t != null; t = t.m_next)
		{
			// The position is taken before the token writes itself, so jumps land on a token's
			// first byte.
			m_tokenPos.put(t, Integer.valueOf(m_nSize));
			t.write(this);
			// the parentheses around the expression the token ends
			for (int p = t.getParens(); p > 0; p--)
				putByte(0x15);
		}
		for (int i = 0; i < m_pending.size(); i++)
		{
			Object[] p = (Object[]) m_pending.get(i);
			int at = ((Integer) p[0]).intValue();
			Integer target = (Integer) m_tokenPos.get(p[1]);
			// The offset runs from just after the word to the target's first byte, plus adjust: a
			// word at 10 and a target at 20 with adjust 0 give 8. A target not among the written
			// tokens counts as the end of the tokens.
			int offset = (target != null ? target.intValue() : m_nSize) - (at + 2) + ((Integer) p[2]).intValue();
			// Only the low 16 bits of the offset are kept, low byte first.
			m_bytes[at] = (byte) offset;
			m_bytes[at + 1] = (byte) (offset >> 8);
		}
		// The values of array constants go after all tokens. The array writer's size is reset so
		// its next formula starts empty.
		int extra = arrayWriter != null ? arrayWriter.m_nSize : 0;
		byte[] out = new byte[m_nSize + extra];
		System.arraycopy(m_bytes, 0, out, 0, m_nSize);
		if (extra > 0)
		{
			System.arraycopy(arrayWriter.m_bytes, 0, out, m_nSize, extra);
			arrayWriter.m_nSize = 0;
		}
		return out;
	}

	/**
	 * Writes the values of an array constant: the column count less one (a byte), the row count
	 * less one (a word), then each value row by row as a type byte and 8 bytes: 1 number, 2 text
	 * (its characters instead of the 8 bytes), 4 logical, 16 error, 0 empty.
	 */
	public void writeArray(CellArray array)
	{
		putByte(array.getColCount() - 1);
		putWord(array.getRowCount() - 1);
		for (int r = 0; r < array.getRowCount(); r++)
			for (int c = 0; c < array.getColCount(); c++)
			{
				CellValue v = array.getValue(r, c);
				switch (v.getType())
				{
				case CellValue.eNumber:
					putByte(1);
					putDouble(v.m_nNumber);
					break;
				case CellValue.eText:
					putByte(2);
					// Array text takes a word length in BIFF8 and a byte length otherwise.
					putString(v.m_text.toString().toCharArray(), isBiff8);
					break;
				case CellValue.eLogical:
					putByte(4);
					putByte(v.getLogical() ? 1 : 0);
					putZeros(7);
					break;
				case CellValue.eError:
					putByte(16);
					putByte(CellValue.cvtToExcelError(v.getError()));
					putZeros(7);
					break;
				default:
					putByte(0);
					putZeros(8);
					break;
				}
			}
	}

	private void ensure(int more)
	{
		if (m_nSize + more > m_bytes.length)
		{
			// The array grows to double its length, or to exactly what is needed if that is more.
			byte[] b = new byte[Math.max(m_bytes.length * 2, m_nSize + more)];
			System.arraycopy(m_bytes, 0, b, 0, m_nSize);
			m_bytes = b;
		}
	}

	public void putByte(int b)
	{
		ensure(1);
		m_bytes[m_nSize++] = (byte) b;
	}

	public void putWord(int w)
	{
		putByte(w);
		putByte(w >> 8);
	}

	public void putShort(int s)
	{
		putWord(s);
	}

	public void putDword(int d)
	{
		putWord(d);
		putWord(d >> 16);
	}

	public void putDouble(double d)
	{
		long bits = Double.doubleToLongBits(d);
		putDword((int) bits);
		// The low dword comes first, matching the little-endian order of the other words.
		putDword((int) (bits >> 32));
	}

	public void putZeros(int count)
	{
		for (int i = 0; i < count; i++)
			putByte(0);
	}

	public void putToken(int token)
	{
		putByte(token);
	}

	public void writeToken(int token)
	{
		putByte(token);
	}

	/** Writes an operand or function code. */
	public void putOperandToken(int token)
	{
		putByte(token);
	}

	/**
	 * Writes a string: its length, an options byte (1 for 16-bit characters in BIFF8) and the
	 * characters.
	 */
	public void putString(char[] chars, boolean longLength)
	{
		if (longLength)
			putWord(chars.length);
		else
			putByte(chars.length);
		if (isBiff8)
		{
			putByte(1);
			for (int i = 0; i < chars.length; i++)
				putWord(chars[i]);
		}
		else
			for (int i = 0; i < chars.length; i++)
				putByte(chars[i]);
	}

	/**
	 * Writes a cell reference: the row, then the column with the relative bits (0x4000 column,
	 * 0x8000 row). In a cell formula (flag 0x2000) a relative part is written as the row or column
	 * it gives from the cell at m_iRow, m_iCol; elsewhere as its signed offset. sheet and code are
	 * for references into other sheets and are not written here.
	 */
	public void putRef(int row, short col, boolean rowRelative, boolean colRelative, int sheet, short code)
	{
		putWord(fileRow(row, rowRelative));
		// The column word also carries the row's relative bit, 0x8000.
		putWord(fileCol(col, colRelative, rowRelative));
	}

	public void putArea(int row1, short col1, int row2, short col2, boolean row1Relative, boolean col1Relative,
		boolean row2Relative, boolean col2Relative, int sheet, short code)
	{
		putWord(fileRow(row1, row1Relative));
		putWord(fileRow(row2, row2Relative));
		putWord(fileCol(col1, col1Relative, row1Relative));
		putWord(fileCol(col2, col2Relative, row2Relative));
	}

	/** The cell whose formula is written; relative references are offsets from it. */
	public int m_iRow, m_iCol;

	private int fileRow(int row, boolean relative)
	{
		if (!relative)
			return row;
		if ((flags & 0x2000) != 0)
			return (row + m_iRow) & 0xfffff;
		// Outside a cell formula a relative row is a 20-bit offset, and values from 0x80000 up are
		// negative: 0xffffe gives -2, which putWord writes as 0xfffe.
		return row >= 0x80000 ? row - 0x100000 : row;
	}

	private int fileCol(int col, boolean relative, boolean rowRelative)
	{
		if (relative)
			col = (flags & 0x2000) != 0 ? (col + m_iCol) & 0x3fff : col & 0xff;
		return (col & 0x3fff) | (relative ? 0x4000 : 0) | (rowRelative ? 0x8000 : 0);
	}

	/**
	 * Writes a word holding the distance from after it to the target token, plus adjust; the
	 * distance is filled in when all tokens are written.
	 */
	public void writeTokenRef(FormulaToken target, int adjust)
	{
		m_pending.add(new Object[] {Integer.valueOf(m_nSize), target, Integer.valueOf(adjust)});
		// This zero word is a placeholder, overwritten once the target's position is known.
		putWord(0);
	}

	public void writeToken(FormulaToken target, int adjust)
	{
		writeTokenRef(target, adjust);
	}

	/**
	 * Numbers the engine's sheet spans in the order of its table, as a file's extern sheet table
	 * holds them, and returns for each its first and last sheet; a span of a book other than book
	 * gives null.
	 */
	public static int[][] numberExternSheets(FixupContext engine, DataPointInfo book)
	{
		int[][] spans = new int[engine.getExternSheetCount()][];
		for (int i = 0; i < spans.length; i++)
		{
			ExternSheetRef ref = engine.getExternSheet(i);
			// Every span gets its table index, a span of another book too, so indexes match the
			// file's table. The result has one slot per span for the same reason.
			ref.setLegacyNewIndex(i);
			if (ref.book != null && ref.book.book == book)
				spans[i] = new int[] {ref.firstSheet, ref.lastSheet};
		}
		return spans;
	}
}
