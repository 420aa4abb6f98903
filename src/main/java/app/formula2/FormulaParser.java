/*
 * Turns formula text into builder tokens by recursive descent, operands before the operators that
 * use them. parse resets the shared cursor m_text/m_pos, skips a leading '=', and enters at
 * comparison. Each grammar level reads its tighter level first, then emits its own operator per
 * match. Readers that may not match, cellRef and unquoted sheetPrefix, leave the cursor where it
 * was, and errors report the cursor's position. References are stored relative to m_iRow/m_iCol
 * unless written with $, and words become sheet-prefixed references, functions or add-ins,
 * TRUE/FALSE or defined names.
 */
package app.formula2;

import app.codec.LocaleFormat;

import R.CellFormula2;
import R.DataPointInfo;
import R.DefinedName;
import R.FormulaParseException;
import R.Sheet;

/**
 * Reads formula text and drives a formula builder (ParserBase) with it, operands first, in
 * reverse Polish order. The grammar, loosest first: comparisons (= &lt;&gt; &lt; &gt; &lt;= &gt;=), &amp;,
 * + and -, * and /, ^, prefix - and +, postfix %, and the operands: numbers, "text" (a doubled
 * quote stands for one), TRUE and FALSE, error literals, A1 references and A1:B2 areas (with $
 * for absolute parts), function calls, defined names and parenthesized formulas. The list and
 * decimal separators are those of the locale given.
 */
class FormulaParser
{
	private final FixupContext m_engine;
	private final ParserBase m_builder;
	private final DataPointInfo m_book;
	private final Sheet m_sheet;
	private final int m_iRow;
	private final int m_iCol;
	private final char m_listSep;
	private final char m_decimalSep;

	private String m_text;
	private int m_pos;

	FormulaParser(FixupContext engine, ParserBase builder, DataPointInfo book, Sheet sheet, int row, int col, LocaleFormat bli)
	{
		m_engine = engine;
		m_builder = builder;
		m_book = book;
		m_sheet = sheet;
		m_iRow = row;
		m_iCol = col;
		// Without locale separators, arguments split at ',' and numbers use '.'; with ';' and ','
		// instead, F(1,5;2) has the two arguments 1.5 and 2.
		m_listSep = bli.m_ctListSeparator != null ? bli.m_ctListSeparator.m_ch : ',';
		m_decimalSep = bli.m_ctDecimalSeparator != null ? bli.m_ctDecimalSeparator.m_ch : '.';
	}

	/**
	 * Reads the text; with array set, as the array formula of that range, whose first token holds
	 * the range and whose array operations run element by element.
	 */
	CellFormula2 parse(String text, R.CellRange array) throws FormulaParseException
	{
		m_text = text;
		// Resetting the cursor lets one parser read several formulas in turn.
		m_pos = 0;
		skipSpaces();
		if (m_pos < m_text.length() && m_text.charAt(m_pos) == '=')
			m_pos++;
		m_builder.startTokens(array != null);
		try
		{
			comparison();
			skipSpaces();
			if (m_pos < m_text.length())
				throw error("unexpected '" + m_text.charAt(m_pos) + "'");
			if (m_builder.stackTop != 0)
				throw error("incomplete formula");
		}
		catch (FormulaParseException e)
		{
			// Clearing the list keeps a failed parse from leaving partial tokens in the builder.
			m_builder.headToken = m_builder.tailToken = null;
			throw e;
		}
		if (array == null)
			return m_builder.finishTokens();
		// The head token is cast to AreaToken and overwritten with the range's corners; columns
		// are narrowed to short.
		AreaToken range = (AreaToken) m_builder.headToken;
		range.m_iRow1 = array.getRow1();
		range.m_iCol1 = (short) array.getCol1();
		range.m_iRow2 = array.getRow2();
		range.m_iCol2 = (short) array.getCol2();
		m_builder.markAggregateTokens();
		return m_builder.finishTokens();
	}

	private FormulaParseException error(String detail)
	{
		// The position is the cursor at the time of the call, so callers that reset m_pos before
		// throwing point the error at the start of the bad token.
		return new FormulaParseException(detail, m_pos);
	}

	private void skipSpaces()
	{
		while (m_pos < m_text.length() && Character.isWhitespace(m_text.charAt(m_pos)))
			m_pos++;
	}

	/** Reads the symbol when the text goes on with it, after spaces. */
	private boolean take(String symbol)
	{
		// Spaces are skipped even when the symbol does not match, so a failed take can still move
		// the cursor past whitespace.
		skipSpaces();
		if (m_text.startsWith(symbol, m_pos))
		{
			m_pos += symbol.length();
			return true;
		}
		return false;
	}

	private void operator(int code)
	{
		m_builder.appendOperator(Operator.getOp((short) code), 0);
	}

	// {{{ the levels of the grammar

	private void comparison() throws FormulaParseException
	{
		concat();
		for (;;)
		{
			int code;
			// Two-character symbols are tried before '<' and '>', or "<=" would read as '<'
			// followed by an '=' operand.
			if (take("<>"))
				code = 14;
			else if (take("<="))
				code = 10;
			else if (take(">="))
				code = 12;
			else if (take("<"))
				code = 9;
			else if (take(">"))
				code = 13;
			else if (take("="))
				code = 11;
			else
				return;
			concat();
			// Operators of one level bind left to right: "1=2=3" emits 1 2 = 3 =, and "1-2-3"
			// below gives (1-2)-3.
			operator(code);
		}
	}

	private void concat() throws FormulaParseException
	{
		additive();
		while (take("&"))
		{
			additive();
			operator(8);
		}
	}

	private void additive() throws FormulaParseException
	{
		multiplicative();
		for (;;)
		{
			if (take("+"))
			{
				multiplicative();
				operator(3);
			}
			else if (take("-"))
			{
				multiplicative();
				operator(4);
			}
			else
				return;
		}
	}

	private void multiplicative() throws FormulaParseException
	{
		power();
		for (;;)
		{
			if (take("*"))
			{
				power();
				operator(5);
			}
			else if (take("/"))
			{
				power();
				operator(6);
			}
			else
				return;
		}
	}

	private void power() throws FormulaParseException
	{
		unary();
		// ^ is left-associative here, 2^3^2 being (2^3)^2 = 64, and it is read after prefix signs,
		// so -2^2 is (-2)^2 = 4.
		while (take("^"))
		{
			unary();
			operator(7);
		}
	}

	private void unary() throws FormulaParseException
	{
		if (take("-"))
		{
			unary();
			// Prefix signs nest by recursion: "--1" emits 1, then code 19 twice; code 18, unary
			// plus, is a no-op in FormulaToken.evaluate.
			operator(19);
		}
		else if (take("+"))
		{
			unary();
			operator(18);
		}
		else
		{
			primary();
			// Postfix % repeats: "50%%" emits 50 % %.
			while (take("%"))
				operator(20);
		}
	}
	// }}}

	// {{{ operands

	private void primary() throws FormulaParseException
	{
		skipSpaces();
		if (m_pos >= m_text.length())
			throw error("operand expected");
		char c = m_text.charAt(m_pos);
		if (c == '(')
		{
			m_pos++;
			comparison();
			if (!take(")"))
				throw error("')' expected");
			// Parentheses produce no token; the builder is only told that one pair was read.
			m_builder.incrementParens();
		}
		else if (c == '"')
			string();
		else if (c == '#')
			errorLiteral();
		else if (Character.isDigit(c) || c == m_decimalSep)
			number();
		else if (Character.isLetter(c) || c == '$' || c == '_' || c == '\\' || c == '\'')
			word();
		else
			throw error("operand expected");
	}

	private void number() throws FormulaParseException
	{
		int start = m_pos;
		StringBuffer sb = new StringBuffer();
		while (m_pos < m_text.length() && Character.isDigit(m_text.charAt(m_pos)))
			sb.append(m_text.charAt(m_pos++));
		if (m_pos < m_text.length() && m_text.charAt(m_pos) == m_decimalSep)
		{
			// The locale's decimal separator is rewritten to '.' for Double.parseDouble.
			sb.append('.');
			m_pos++;
			while (m_pos < m_text.length() && Character.isDigit(m_text.charAt(m_pos)))
				sb.append(m_text.charAt(m_pos++));
		}
		if (m_pos < m_text.length() && (m_text.charAt(m_pos) == 'E' || m_text.charAt(m_pos) == 'e'))
		{
			int e = m_pos++;
			StringBuffer exp = new StringBuffer("E");
			if (m_pos < m_text.length() && (m_text.charAt(m_pos) == '+' || m_text.charAt(m_pos) == '-'))
				exp.append(m_text.charAt(m_pos++));
			int digits = 0;
			while (m_pos < m_text.length() && Character.isDigit(m_text.charAt(m_pos)))
			{
				exp.append(m_text.charAt(m_pos++));
				digits++;
			}
			// An exponent without digits is dropped and the cursor goes back to the 'E', so "2E"
			// reads 2 and the leftover 'E' then fails in parse as unexpected.
			if (digits == 0)
				m_pos = e;
			else
				sb.append(exp);
		}
		double d;
		try
		{
			d = Double.parseDouble(sb.toString());
		}
		catch (NumberFormatException nfe)
		{
			// A lone separator, such as ".", gives text parseDouble rejects; the error points at
			// the number's start.
			m_pos = start;
			throw error("bad number");
		}
		app.codec.CellValue v = new app.codec.CellValue();
		v.setValue(d);
		m_builder.putTokenValue(v, 0);
	}

	private void string() throws FormulaParseException
	{
		StringBuffer sb = new StringBuffer();
		m_pos++;
		for (;;)
		{
			if (m_pos >= m_text.length())
				throw error("'\"' expected");
			char c = m_text.charAt(m_pos++);
			if (c == '"')
			{
				// A doubled quote adds one quote and continues, so "a""b" is a"b.
				if (m_pos < m_text.length() && m_text.charAt(m_pos) == '"')
					m_pos++;
				else
					break;
			}
			sb.append(c);
		}
		app.codec.CellValue v = new app.codec.CellValue();
		v.setText(sb.toString());
		m_builder.putTokenValue(v, 0);
	}

	private void errorLiteral() throws FormulaParseException
	{
		// Index 0 is skipped; names are matched case-insensitively in array order, the first match
		// wins, and its index becomes the error code.
		for (int e = 1; e < app.codec.CellValue.s_errorNames.length; e++)
		{
			String name = app.codec.CellValue.s_errorNames[e];
			if (m_text.regionMatches(true, m_pos, name, 0, name.length()))
			{
				m_pos += name.length();
				app.codec.CellValue v = new app.codec.CellValue();
				v.setError(e);
				m_builder.putTokenValue(v, 0);
				return;
			}
		}
		throw error("unknown error value");
	}

	/**
	 * A word: a reference, an area, TRUE or FALSE, a function call or a defined name.
	 */
	private void word() throws FormulaParseException
	{
		int start = m_pos;
		ExternSheetRef sheet = sheetPrefix();
		int[] ref1 = cellRef();
		if (ref1 != null)
		{
			int save = m_pos;
			// Spaces before ':' are allowed; when no ':' follows, the cursor goes back to save so
			// those spaces stay unread.
			skipSpaces();
			if (m_pos < m_text.length() && m_text.charAt(m_pos) == ':')
			{
				m_pos++;
				skipSpaces();
				int[] ref2 = cellRef();
				if (ref2 == null)
					throw error("reference expected");
				// ref[2] and ref[3] are 1 for an absolute row or column, so == 0 means relative.
				int r1 = stored(ref1[0], ref1[2] == 0, m_iRow, 0xfffff), c1 = stored(ref1[1], ref1[3] == 0, m_iCol, 0x3fff);
				int r2 = stored(ref2[0], ref2[2] == 0, m_iRow, 0xfffff), c2 = stored(ref2[1], ref2[3] == 0, m_iCol, 0x3fff);
				if (sheet != null)
					m_builder.appendExternRange(sheet, r1, c1, r2, c2, ref1[2] == 0, ref1[3] == 0, ref2[2] == 0,
						ref2[3] == 0, (short) 59, 0);
				else
					m_builder.appendCompoundRef(r1, c1, r2, c2, ref1[2] == 0, ref1[3] == 0, ref2[2] == 0,
						ref2[3] == 0, (short) 37, 0);
				// a range, which operators in an array formula take element by element
				m_builder.tailToken.setTokenType((short) 2);
				return;
			}
			m_pos = save;
			int r = stored(ref1[0], ref1[2] == 0, m_iRow, 0xfffff), c = stored(ref1[1], ref1[3] == 0, m_iCol, 0x3fff);
			if (sheet != null)
				m_builder.appendExternRef(sheet, r, c, ref1[2] == 0, ref1[3] == 0, (short) 58, 0);
			else
				m_builder.appendTokenWithFlags(r, c, ref1[2] == 0, ref1[3] == 0, (short) 36, 0);
			return;
		}
		if (sheet != null)
		{
			int nameStart = m_pos;
			while (m_pos < m_text.length() && isNameChar(m_text.charAt(m_pos)))
				m_pos++;
			String word = m_text.substring(nameStart, m_pos);
			// After a sheet prefix a word is a defined name of that sheet, looked up only when the
			// prefix names one sheet; Sheet1:Sheet3!X is always an error.
			DefinedName name = sheet.firstSheet == sheet.lastSheet
				? m_book.findDefinedName(word, m_book.getSheetImpl(sheet.firstSheet)) : null;
			if (name == null)
			{
				m_pos = nameStart;
				throw error("reference expected");
			}
			m_builder.appendToken(new DefinedNameToken(name, (short) 35, 0), 1);
			return;
		}
		// With no prefix the word is read again from its start as a run of name characters; a lone
		// '$' reads no characters and is "operand expected".
		m_pos = start;
		while (m_pos < m_text.length() && isNameChar(m_text.charAt(m_pos)))
			m_pos++;
		String word = m_text.substring(start, m_pos);
		if (word.length() == 0)
			throw error("operand expected");
		skipSpaces();
		// Spaces may come between a name and '(', so "SUM (1)" is a call, and TRUE() is a call
		// rather than the constant.
		if (m_pos < m_text.length() && m_text.charAt(m_pos) == '(')
		{
			m_pos++;
			call(word, start);
			return;
		}
		if (word.equalsIgnoreCase(app.codec.CellValue.s_true) || word.equalsIgnoreCase(app.codec.CellValue.s_false))
		{
			app.codec.CellValue v = new app.codec.CellValue();
			v.setValue(word.equalsIgnoreCase(app.codec.CellValue.s_true));
			m_builder.putTokenValue(v, 0);
			return;
		}
		// Without a book no defined name can be found, so every remaining word is an unknown name.
		DefinedName name = m_book != null ? m_book.findBestDefinedName(word, m_sheet) : null;
		if (name == null)
		{
			m_pos = start;
			throw error("unknown name " + word);
		}
		m_builder.appendToken(new DefinedNameToken(name, (short) 35, 0), 1);
	}

	/**
	 * Reads a sheet prefix, "Sheet2!", "'My sheet'!" or "Sheet1:Sheet3!", and returns the extern
	 * sheet entry of the sheets in the book; returns null, without moving, when the text here has
	 * none. A sheet the book does not have is an error.
	 */
	private ExternSheetRef sheetPrefix() throws FormulaParseException
	{
		int start = m_pos;
		String name1, name2 = null;
		if (m_pos < m_text.length() && m_text.charAt(m_pos) == '\'')
		{
			StringBuffer sb = new StringBuffer();
			m_pos++;
			for (;;)
			{
				if (m_pos >= m_text.length())
					throw error("'\'' expected");
				char c = m_text.charAt(m_pos++);
				if (c == '\'')
				{
					// As in strings, a doubled quote inside a quoted sheet name stands for one
					// quote.
					if (m_pos < m_text.length() && m_text.charAt(m_pos) == '\'')
						m_pos++;
					else
						break;
				}
				sb.append(c);
			}
			if (m_pos >= m_text.length() || m_text.charAt(m_pos) != '!')
				throw error("'!' expected");
			String quoted = sb.toString();
			int colon = quoted.indexOf(':');
			// The quoted text is split at its first ':', so 'A:B'! names the sheets A through B.
			name1 = colon >= 0 ? quoted.substring(0, colon) : quoted;
			name2 = colon >= 0 ? quoted.substring(colon + 1) : null;
		}
		else
		{
			while (m_pos < m_text.length() && isNameChar(m_text.charAt(m_pos)))
				m_pos++;
			name1 = m_text.substring(start, m_pos);
			if (m_pos < m_text.length() && m_text.charAt(m_pos) == ':')
			{
				int p = ++m_pos;
				while (m_pos < m_text.length() && isNameChar(m_text.charAt(m_pos)))
					m_pos++;
				name2 = m_text.substring(p, m_pos);
			}
			if (name1.length() == 0 || m_pos >= m_text.length() || m_text.charAt(m_pos) != '!')
			{
				// Text that only looks like a prefix is given back: for "A1:B2" the scan reads A1,
				// ':', B2, finds no '!', and returns null with the cursor at 'A'.
				m_pos = start;
				return null;
			}
		}
		int i1 = m_book.findSheet(name1);
		int i2 = name2 != null ? m_book.findSheet(name2) : i1;
		if (i1 < 0 || i2 < 0)
		{
			m_pos = start;
			throw error("unknown sheet " + (i1 < 0 ? name1 : name2));
		}
		// Steps over the '!'; min and max make Sheet3:Sheet1! the same entry as Sheet1:Sheet3!.
		m_pos++;
		return m_engine.getExternSheet(m_book, Math.min(i1, i2), Math.max(i1, i2));
	}

	private static boolean isNameChar(char c)
	{
		return Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '\\';
	}

	/** The stored form of a row or column: an offset from the formula's cell when relative. */
	private static int stored(int value, boolean relative, int base, int mask)
	{
		// The offset wraps to the field width: row 2 in a formula at row 5 stores (2-5) & 0xfffff
		// = 0xffffd; an absolute row 2 stays 2.
		return relative ? (value - base) & mask : value;
	}

	/**
	 * Reads an A1 reference: returns row, column, and 1 for each absolute part, or null, without
	 * moving, when the text here is no reference.
	 */
	private int[] cellRef()
	{
		int p = m_pos;
		int n = m_text.length();
		int colAbs = 0, rowAbs = 0;
		if (p < n && m_text.charAt(p) == '$')
		{
			colAbs = 1;
			p++;
		}
		int col = 0, letters = 0;
		// Letters count in base 26 from 1: "AB" gives 1*26+2 = 28, returned as column 27. The loop
		// stops at four letters so that "ABCD1" fails below and is read as a name.
		while (p < n && letters < 4 && isAsciiLetter(m_text.charAt(p)))
		{
			col = col * 26 + (Character.toUpperCase(m_text.charAt(p)) - 'A' + 1);
			p++;
			letters++;
		}
		if (letters == 0 || letters > 3)
			return null;
		if (p < n && m_text.charAt(p) == '$')
		{
			rowAbs = 1;
			p++;
		}
		long row = 0;
		int digits = 0;
		while (p < n && Character.isDigit(m_text.charAt(p)) && digits < 8)
		{
			row = row * 10 + (m_text.charAt(p) - '0');
			p++;
			digits++;
		}
		// A reference may not run into name characters or '(': in "LOG10(" the LOG/10 split fails
		// here, so the call is reached. A ninth row digit also fails, since a digit is a name
		// character.
		if (digits == 0 || (p < n && (isNameChar(m_text.charAt(p)) || m_text.charAt(p) == '(')))
			return null;
		// Rows and columns are still 1-based here, hence the +1 on both limits.
		if (row < 1 || row > Sheet.kMaxRow + 1 || col > Sheet.kMaxCol + 1)
			return null;
		m_pos = p;
		return new int[] {(int) row - 1, col - 1, rowAbs, colAbs};
	}

	private static boolean isAsciiLetter(char c)
	{
		return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
	}

	/**
	 * A function call; the '(' has been read. An add-in function is called through function 255,
	 * whose first argument is the add-in's name.
	 */
	private void call(String name, int start) throws FormulaParseException
	{
		BuiltinFunction func = BuiltinFunction.findFunc(name);
		BuiltinFunction addIn = func == null
			? BuiltinFunction.getAddin(FuncLists.getFuncLists(m_engine.m_group), name, m_engine.m_group) : null;
		if (func == null && addIn == null)
		{
			m_pos = start;
			throw error("unknown function " + name);
		}
		if (addIn != null)
		{
			// For an add-in, a name token for it in the add-in book goes ahead of the arguments,
			// and the call runs as function 255 with that token as one extra argument.
			ExternalBookRef addIns = m_engine.getExternalBook(null, true, "");
			m_builder.appendToken(new NameRefToken2(addIns, null,
				addIns.getOrAddDependency(m_engine.m_group, addIn.name, -1), (short) 57, 0), 1);
			func = BuiltinFunction.getFunc(255);
		}
		int num = func.getFuncNum();
		int argc = 0;
		if (!take(")"))
		{
			for (;;)
			{
				int at = m_pos;
				// A separator or ')' right away means an omitted argument, as in F(1,,2) or F(1,);
				// the cursor goes back to at, which may come before spaces that take skipped.
				if (take(String.valueOf(m_listSep)) || take(")"))
				{
					// an omitted argument: an empty value, which becomes the missing-argument token
					m_pos = at;
					m_builder.putTokenValue(new app.codec.CellValue(), 0);
				}
				else
					comparison();
				argc++;
				// Functions 1 and 100 get control tokens between arguments: appendSeparator or
				// appendChoice after the first argument, and appendMarker after each later one.
				if (num == 1)
				{
					if (argc == 1)
						m_builder.appendSeparator();
					else
						m_builder.appendMarker();
				}
				else if (num == 100)
				{
					if (argc == 1)
						m_builder.appendChoice();
					else
						m_builder.appendMarker();
				}
				if (take(String.valueOf(m_listSep)))
					continue;
				if (take(")"))
					break;
				throw error("')' expected");
			}
		}
		if (addIn != null)
		{
			if (argc < addIn.m_nMinArgs || argc > addIn.m_nMaxArgs)
				throw error("wrong number of arguments to " + addIn.name);
			m_builder.reduceFunction(num, argc + 1, (short) 66, 0);
			return;
		}
		// Counts are checked only after the closing ')', so the error points past the call; F()
		// has a count of 0.
		if (argc < func.m_nMinArgs || argc > func.m_nMaxArgs)
			throw error("wrong number of arguments to " + func.name);
		if (func.m_bVarArgs)
			m_builder.reduceFunction(num, argc, (short) 66, 0);
		else
			m_builder.appendFunction(num, (short) 65, 0);
	}
	// }}}
}
