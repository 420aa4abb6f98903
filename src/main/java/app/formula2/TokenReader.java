package app.formula2;

import R.CellFormula2;
import R.DefinedName;
import R.FormulaParseException;

/**
 * Reads a formula's tokens in the binary (BIFF8) form and builds the engine's formula from them
 * through a formula builder ({@link ParserBase}), in the order the file holds them, which is the
 * order the text parser calls the builder in. It is the reverse of {@link TokenWriter}.
 */
public class TokenReader implements R.LegendItem
{
	private final FixupContext m_engine;
	/** The book's defined names by their index in the file, which counts from 1 (slot 0 unused). */
	public DefinedName[] m_names = new DefinedName[1];
	/** The sheet spans of the file's extern sheet table, by index; null for a span of another book. */
	public ExternSheetRef[] m_externSheets = new ExternSheetRef[0];

	private byte[] m_data;
	private int m_pos;

	public TokenReader(FixupContext engine)
	{
		m_engine = engine;
	}

	private int getByte()
	{
		return m_data[m_pos++] & 0xff;
	}

	private int getWord()
	{
		int w = (m_data[m_pos] & 0xff) | (m_data[m_pos + 1] & 0xff) << 8;
		m_pos += 2;
		return w;
	}

	private double getDouble()
	{
		long bits = 0;
		// The 8 bytes are little-endian, so they are taken from the last back to the first.
		for (int i = 7; i >= 0; i--)
			bits = bits << 8 | (m_data[m_pos + i] & 0xff);
		m_pos += 8;
		return Double.longBitsToDouble(bits);
	}

	/**
	 * Reads the formula whose size bytes of tokens stand at start in data, relative to the cell at
	 * row, col. In a cell formula (cell set) references hold rows and columns with flags for their
	 * relative parts; elsewhere (names, validation rules, shared formulas) the relative parts are
	 * offsets from the cell.
	 */
	public CellFormula2 read(byte[] data, int start, int size, int row, int col, boolean cell) throws FormulaParseException
	{
		return read(data, start, size, row, col, cell, null);
	}

	/**
	 * With array set, reads the array formula of that range (its cell formula tokens relative to
	 * the range's first cell), whose operations run element by element.
	 */
	public CellFormula2 read(byte[] data, int start, int size, int row, int col, boolean cell, R.CellRange array)
		throws FormulaParseException
	{
		// An empty token run gives null without taking a builder.
		if (size == 0)
			return null;
		m_data = data;
		m_pos = start;
		int end = start + size;
		ParserBase builder = m_engine._getFormulaBuilder();
		try
		{
			builder.startTokens(array != null);
			while (m_pos < end)
				readToken(builder, row, col, cell);
			// Tokens that leave the builder's stack anywhere but zero are rejected.
			if (builder.stackTop != 0)
				throw new FormulaParseException("incomplete formula", m_pos - start);
			if (array != null)
			{
				AreaToken range = (AreaToken) builder.headToken;
				range.m_iRow1 = array.getRow1();
				range.m_iCol1 = (short) array.getCol1();
				range.m_iRow2 = array.getRow2();
				range.m_iCol2 = (short) array.getCol2();
				builder.markAggregateTokens();
			}
			return builder.finishTokens();
		}
		catch (RuntimeException e)
		{
			throw new FormulaParseException("bad formula tokens", m_pos - start);
		}
		finally
		{
			// On every path the builder goes back to the engine with its token list cleared.
			builder.headToken = builder.tailToken = null;
			m_engine.freeBuilder(builder);
		}
	}

	private void readToken(ParserBase builder, int row, int col, boolean cell) throws FormulaParseException
	{
		int at = m_pos;
		int token = getByte();
		// Codes from 0x20 up carry a class in bits 5 and 6, so they are folded to their 0x20 to
		// 0x3f form: 0x44 and 0x64 both give 0x24, and 0x5a gives 0x3a. Codes below 0x20 are used
		// as they stand.
		int base = token < 0x20 ? token : (token & 0x1f) | 0x20;
		app.codec.CellValue v = new app.codec.CellValue();
		switch (base)
		{
		case 0x03: case 0x04: case 0x05: case 0x06: case 0x07: case 0x08: case 0x09: case 0x0a:
		case 0x0b: case 0x0c: case 0x0d: case 0x0e: case 0x0f: case 0x10: case 0x11: case 0x12:
		case 0x13: case 0x14:
			builder.appendOperator(Operator.getOp((short) token), 0);
			return;
		case 0x15:
			builder.incrementParens();
			return;
		case 0x16:
			builder.putTokenValue(v, 0);
			return;
		case 0x17:
			v.setText(readString(getByte()));
			builder.putTokenValue(v, 0);
			return;
		case 0x19:
			readAttribute(builder);
			return;
		case 0x1c:
			v.setError(errorOf(getByte()));
			builder.putTokenValue(v, 0);
			return;
		case 0x1d:
			v.setValue(getByte() != 0);
			builder.putTokenValue(v, 0);
			return;
		case 0x1e:
			v.setValue(getWord());
			builder.putTokenValue(v, 0);
			return;
		case 0x1f:
			v.setValue(getDouble());
			builder.putTokenValue(v, 0);
			return;
		case 0x21:
		{
			int num = getWord();
			checkFunc(num, at);
			builder.appendFunction(num, (short) 65, 0);
			return;
		}
		case 0x22:
		{
			// The argument count is the low 7 bits and the function number the low 15 bits: 0x8004
			// gives 4.
			int argc = getByte() & 0x7f;
			int num = getWord() & 0x7fff;
			checkFunc(num, at);
			builder.reduceFunction(num, argc, (short) 66, 0);
			return;
		}
		case 0x23:
		{
			int index = getWord();
			m_pos += 2;
			// Index 0 and indexes past the table have no name.
			DefinedName name = index > 0 && index < m_names.length ? m_names[index] : null;
			if (name == null)
				throw new FormulaParseException("unknown name", at);
			builder.appendToken(new DefinedNameToken(name, (short) 35, 0), 1);
			return;
		}
		case 0x24:
		case 0x2c:
		{
			int r = getWord(), c = getWord();
			boolean rowRel = (c & 0x8000) != 0, colRel = (c & 0x4000) != 0;
			// A 0x24 reference always holds the row and column it points at. A 0x2c reference
			// holds them only in a cell formula and holds offsets elsewhere.
			builder.appendTokenWithFlags(rowOf(r, rowRel, row, cell || base == 0x24),
				colOf(c, colRel, col, cell || base == 0x24), rowRel, colRel, (short) 36, 0);
			return;
		}
		case 0x25:
		case 0x2d:
		{
			int r1 = getWord(), r2 = getWord(), c1 = getWord(), c2 = getWord();
			boolean abs = cell || base == 0x25;
			builder.appendCompoundRef(rowOf(r1, (c1 & 0x8000) != 0, row, abs), colOf(c1, (c1 & 0x4000) != 0, col, abs),
				rowOf(r2, (c2 & 0x8000) != 0, row, abs), colOf(c2, (c2 & 0x4000) != 0, col, abs),
				(c1 & 0x8000) != 0, (c1 & 0x4000) != 0, (c2 & 0x8000) != 0, (c2 & 0x4000) != 0, (short) 37, 0);
			builder.tailToken.setTokenType((short) 2);
			return;
		}
		case 0x2a:
		case 0x3c:
			// The 4 bytes are skipped (6 with the sheet index of the 0x3c form), and an error
			// constant stands in for the reference.
			m_pos += base == 0x2a ? 4 : 6;
			v.setError((short) 4);
			builder.putTokenValue(v, 0);
			return;
		case 0x2b:
		case 0x3d:
			// Areas are handled the same way: 8 bytes are skipped, or 10 with the sheet index.
			m_pos += base == 0x2b ? 8 : 10;
			v.setError((short) 4);
			builder.putTokenValue(v, 0);
			return;
		case 0x26:
		case 0x27:
		case 0x28:
			// the area that an expression gives: its tokens follow
			m_pos += 6;
			return;
		case 0x29:
		case 0x2e:
		case 0x2f:
			// These tokens' two data bytes are skipped and nothing is built.
			m_pos += 2;
			return;
		case 0x3a:
		{
			ExternSheetRef sheet = externSheet(getWord(), at);
			int r = getWord(), c = getWord();
			boolean rowRel = (c & 0x8000) != 0, colRel = (c & 0x4000) != 0;
			// Extern references hold rows and columns in a cell formula and offsets elsewhere,
			// decided by cell alone.
			builder.appendExternRef(sheet, rowOf(r, rowRel, row, cell), colOf(c, colRel, col, cell), rowRel, colRel,
				(short) 58, 0);
			return;
		}
		case 0x3b:
		{
			ExternSheetRef sheet = externSheet(getWord(), at);
			int r1 = getWord(), r2 = getWord(), c1 = getWord(), c2 = getWord();
			builder.appendExternRange(sheet, rowOf(r1, (c1 & 0x8000) != 0, row, cell), colOf(c1, (c1 & 0x4000) != 0, col, cell),
				rowOf(r2, (c2 & 0x8000) != 0, row, cell), colOf(c2, (c2 & 0x4000) != 0, col, cell),
				(c1 & 0x8000) != 0, (c1 & 0x4000) != 0, (c2 & 0x8000) != 0, (c2 & 0x4000) != 0, (short) 59, 0);
			builder.tailToken.setTokenType((short) 2);
			return;
		}
		default:
			throw new FormulaParseException("unsupported formula token " + token, at);
		}
	}

	/**
	 * The attribute token: IF's condition test and the jumps after its branches, CHOOSE's jump
	 * table, and the SUM of one argument become the builder's calls; spaces and marks that change
	 * no result are passed over.
	 */
	private void readAttribute(ParserBase builder)
	{
		int flags = getByte();
		int data = getWord();
		// Only the first of these bits that is set is acted on. An attribute with none of them
		// consumes its three bytes and adds nothing.
		if ((flags & 0x02) != 0)
			builder.appendSeparator();
		else if ((flags & 0x04) != 0)
		{
			// The jump table holds data + 1 words, which are skipped: data 3 skips 8 bytes.
			m_pos += 2 * (data + 1);
			builder.appendChoice();
		}
		else if ((flags & 0x08) != 0)
			builder.appendMarker();
		else if ((flags & 0x10) != 0)
			builder.reduceFunction(4, 1, (short) 66, 0);
	}

	private void checkFunc(int num, int at) throws FormulaParseException
	{
		// Function 255 is rejected whatever the table holds for it.
		if (BuiltinFunction.getFunc(num) == null || num == 255)
			throw new FormulaParseException("unsupported function " + num, at);
	}

	private ExternSheetRef externSheet(int index, int at) throws FormulaParseException
	{
		// The index is an unsigned word, so only the upper bound needs a check.
		ExternSheetRef sheet = index < m_externSheets.length ? m_externSheets[index] : null;
		if (sheet == null)
			throw new FormulaParseException("reference to another book", at);
		return sheet;
	}

	/**
	 * The stored row: with abs set the file holds the row, which a relative reference keeps as its
	 * offset from the formula's row; else the file holds the signed offset of a relative row.
	 */
	private static int rowOf(int r, boolean relative, int row, boolean abs)
	{
		if (!relative)
			return r;
		// With abs set, the file's row becomes an offset from the formula's row, masked to 20
		// bits: row 5 in a formula at row 7 gives (5 - 7) & 0xfffff = 0xffffe. Otherwise the word
		// is a signed 16-bit offset: 0xffff gives -1, then 0xfffff.
		return abs ? (r - row) & 0xfffff : (short) r & 0xfffff;
	}

	private static int colOf(int c, boolean relative, int col, boolean abs)
	{
		c &= 0x3fff;
		if (!relative)
			return c;
		// The flag bits are masked off first. A column offset is a signed byte: 0xff gives -1,
		// then 0x3fff. With abs set, the stored column less the formula's column is masked to 14
		// bits.
		return abs ? (c - col) & 0x3fff : (byte) c & 0x3fff;
	}

	/** The error code of a BIFF error value (#NULL! 0x00 ... #N/A 0x2A). */
	public static short errorOf(int code)
	{
		// This is a linear search over the engine's codes. An unknown file code gives eErrNA.
		for (short e = 1; e <= app.codec.CellValue.eErrNA; e++)
			if (app.codec.CellValue.cvtToExcelError(e) == code)
				return e;
		return app.codec.CellValue.eErrNA;
	}

	/** Reads the characters of a string of count characters: its options byte, then the characters. */
	private String readString(int count)
	{
		// Bit 0 of the options byte chooses 16-bit characters, read as one word each. The count is
		// in characters, not bytes.
		boolean wide = (getByte() & 1) != 0;
		StringBuffer sb = new StringBuffer(count);
		for (int i = 0; i < count; i++)
			sb.append((char) (wide ? getWord() : getByte()));
		return sb.toString();
	}
}
