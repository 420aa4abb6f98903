package app.formula2;

import app.codec.TextBuffer;

import R.CloneContext;

/**
 * Base of the tokens that refer through an extern sheet entry ({@link ExternSheetRef}): a cell or
 * an area on another sheet, on a span of sheets or in another book, and names of other books.
 * Writes the book and sheet prefix of the reference ("Sheet2!", "'My sheet'!", "Sheet1:Sheet3!",
 * "[Book2]Sheet1!") in front of the text its subclass adds.
 */
public class ReferenceToken2 extends FormulaToken
{
	public ExternSheetRef m_externSheet;

	public ReferenceToken2(ExternSheetRef externSheet, short token, int attributes)
	{
		super(token, attributes);
		m_externSheet = externSheet;
	}

	/**
	 * The extern sheet entry for a copy: the same entry within one engine, else the entry of the
	 * same book and sheets in the destination book's engine.
	 */
	protected ExternSheetRef copyExternSheet(CloneContext cc)
	{
		// Without a context, within one engine, or with no destination book, the token keeps
		// sharing its entry.
		if (cc == null || !cc.isCopyBetweenCalcEngines() || cc.getDstBook() == null)
			return m_externSheet;
		FixupContext dst = cc.getDstBook().getCalcEngine();
		ExternalBookRef ref = m_externSheet.book;
		// The book is looked up in the destination engine by book, flag and name. The sheet
		// indices carry over unchanged.
		ExternalBookRef dstRef = dst.getExternalBook(ref.book, ref.flagged, ref.getName());
		return dst.getExternSheet(dstRef, m_externSheet.firstSheet, m_externSheet.lastSheet);
	}

	public ExternSheetRef getExternSheetRef()
	{
		return m_externSheet;
	}

	/**
	 * Tokens are equal only when they refer through the same extern sheet entry; subclasses compare
	 * their cells after this.
	 */
	public boolean equals(FormulaToken other)
	{
		// Entries are compared by identity, matching the identity hash added in hashCode.
		return super.equals(other) && ((ReferenceToken2) other).m_externSheet == m_externSheet;
	}

	public void hashCode(HashBuilder hb)
	{
		super.hashCode(hb);
		hb.addHash(System.identityHashCode(m_externSheet));
	}

	public void setUsed()
	{
		// Marks the shared extern sheet entry used, rather than the token.
		m_externSheet.setUsedIndexFlag();
	}

	public boolean isHit()
	{
		return m_externSheet.isHit();
	}

	/** Formula flag 0x200: the formula refers into other sheets or books. */
	public int getFormulaFlags()
	{
		return 0x200;
	}

	public boolean needsCopyWithinGroup(CloneContext cc)
	{
		// A copy into another book copies the token instead of sharing the formula.
		return cc.isCopyBetweenBooks();
	}

	/** Whether the token stands for an area rather than one cell. */
	boolean isDefinedArea()
	{
		return false;
	}

	/**
	 * Pushes a new text buffer holding the book and sheet prefix of the reference; the subclass
	 * appends the cell or area.
	 */
	public void unparse(UnparseContext uc)
	{
		ExternalBookRef ref = m_externSheet.book;
		int first = m_externSheet.firstSheet;
		int last = m_externSheet.lastSheet;
		// The book name is written only for a reference outside the book being written.
		String bookName = ref.book != uc.book ? ref.getName() : null;
		String sheet1 = first >= 0 ? ref.getSheetNameAt(first) : null;
		// A span whose last sheet equals the first is written as that one sheet: Sheet1!, not
		// Sheet1:Sheet1!.
		String sheet2 = last >= 0 && last != first ? ref.getSheetNameAt(last) : null;
		unparsePrefix(uc, bookName, sheet1, sheet2);
		// With no sheet and no other book the prefix is empty, and the error name at index 4
		// stands in its place.
		if (first == -1 && bookName == null)
			uc.m_bufs[uc.m_iBuf].append(app.codec.CellValue.s_errorNames[4]);
	}

	/**
	 * Pushes a new buffer with the prefix: "[book]" for another book (the bare book name when there
	 * is no sheet), the sheet or sheet span, then '!'. Names that are not plain words are quoted.
	 */
	protected void unparsePrefix(UnparseContext uc, String bookName, String sheet1, String sheet2)
	{
		// A buffer is pushed even when the prefix is empty, so the subclass always appends to the
		// token's own buffer.
		TextBuffer tb = uc.m_bufs[++uc.m_iBuf];
		if (bookName == null && sheet1 == null)
			return;
		// One pair of quotes encloses the whole prefix when any part needs them. For example, book
		// "My Book" with sheet S1 gives '[My Book]S1'!.
		boolean quote = needsQuotes(sheet1) || needsQuotes(sheet2) || (bookName != null && needsQuotes(bookName));
		if (quote)
			tb.append('\'');
		if (bookName != null)
		{
			// Brackets appear only when a sheet follows; a bare book name is written without them.
			if (sheet1 != null)
				tb.append('[');
			appendQuoted(tb, bookName, quote);
			if (sheet1 != null)
				tb.append(']');
		}
		if (sheet1 != null)
			appendQuoted(tb, sheet1, quote);
		if (sheet2 != null)
		{
			tb.append(':');
			appendQuoted(tb, sheet2, quote);
		}
		if (quote)
			tb.append('\'');
		tb.append('!');
	}

	private static void appendQuoted(TextBuffer tb, String s, boolean quote)
	{
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// Inside quotes a quote is doubled, so O'Neil becomes 'O''Neil'!.
			if (quote && c == '\'')
				tb.append('\'');
			tb.append(c);
		}
	}

	/**
	 * A sheet or book name is written in quotes unless it is a word of letters, digits, '_' and '.'
	 * that does not start with a digit.
	 */
	static boolean needsQuotes(String s)
	{
		if (s == null)
			return false;
		// Empty names and names starting with a digit are quoted; for example, 3rd becomes '3rd'.
		if (s.length() == 0 || Character.isDigit(s.charAt(0)))
			return true;
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// Character.isLetterOrDigit accepts non-ASCII letters, so accented names stay
			// unquoted.
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '.')
				return true;
		}
		return false;
	}

	/** Writes the token code and the index of the extern sheet entry. */
	public void write(TokenWriter writer)
	{
		writer.putOperandToken(getToken());
		// Writes the renumbered index, so the entries must be renumbered before writing.
		writer.putWord(m_externSheet.getLegacyNewIndex());
	}
}
