package R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import app.codec.CellSecurityException;
import app.formula2.ExternSheetRef;
import app.formula2.FormulaCell;
import app.formula2.TokenReader;
import app.geometry.Border;
import app.geometry.Fill;
import app.geometry.Font2;
import app.util.DataPoint;
import app.util.OleStorage;

import com.mirafen.CellException;

/**
 * Reads the records of a file in its binary form (BIFF8, the "Workbook" stream of an xls file) and
 * builds the book from them: the book's globals (fonts, formats, cell styles, sheets, shared
 * strings, extern sheets and defined names), then each sheet's cells, formulas and validation
 * rules. A record's owner (a validation rule, {@link ValidationRule#ParseStructure}) reads its fields from the
 * current record, at offset. A file encrypted with RC4 is read with the password of the load
 * options; a wrong one gives {@link CellSecurityException#eInvalidPassword}.
 */
public class ItemValue
{
	/**
	 * BIFF8 record types. readPageSetup relies on LEFTMARGIN + 1, + 2 and + 3 being the right, top
	 * and bottom margins, in that order.
	 */
	static final int BOF = 0x809, EOF = 0x0A, CONTINUE = 0x3C, FILEPASS = 0x2F, CODEPAGE = 0x42,
		FONT = 0x31, FORMAT = 0x41E, XF = 0xE0, BOUNDSHEET = 0x85, SUPBOOK = 0x1AE, EXTERNSHEET = 0x17,
		NAME = 0x18, SST = 0xFC, NUMBER = 0x203, RK = 0x27E, MULRK = 0xBD, LABELSST = 0xFD, LABEL = 0x204,
		RSTRING = 0xD6, BOOLERR = 0x205, BLANK = 0x201, MULBLANK = 0xBE, FORMULA = 0x06, STRING = 0x207,
		SHRFMLA = 0x4BC, DV = 0x1BE, INTERFACEHDR = 0xE1, ROW = 0x208, COLINFO = 0x7D, FILESHARING = 0x5B,
		WRITEPROT = 0x86, MERGEDCELLS = 0xE5, ARRAY = 0x221,
		PROTECT = 0x12, PALETTE = 0x92, HEADER = 0x14, FOOTER = 0x15, LEFTMARGIN = 0x26, SETUP = 0xA1, HCENTER = 0x83,
		VCENTER = 0x84, PRINTHEADERS = 0x2A, PRINTGRIDLINES = 0x2B, CONDFMT = 0x1B0, CF = 0x1B1,
		HLINK = 0x1B8, HLINKTOOLTIP = 0x800;

	/** Where in the current record's data the next field is read. */
	public int offset;

	private final DataPointInfo m_book;
	private DataPoint m_stream;
	private final LoadOptions m_options;
	/** The whole stream, decrypted record by record as it is read. */
	private byte[] m_bytes;
	private int m_pos;
	private WorkbookSerializer.Rc4Stream m_cipher;

	/** The current record: its type, its data with its CONTINUE records joined, and where each began. */
	private int m_type;
	private byte[] m_data = new byte[256];
	private int m_nLength;
	private int[] m_continues = new int[8];
	private int m_nContinues;

	private final ArrayList m_fonts = new ArrayList();
	private final HashMap m_valueFormats = new HashMap();
	private final ArrayList m_formats = new ArrayList();
	private String[] m_strings = new String[0];
	/** The file's sheets, by their index in the file: their stream positions and sheets of the book. */
	private final ArrayList m_sheetPositions = new ArrayList();
	private final ArrayList m_sheets = new ArrayList();
	/** For each SUPBOOK: whether it is this book's own. */
	private final ArrayList m_supBooks = new ArrayList();
	/** The NAME records' formula data, read once all names exist (names refer to later ones). */
	private final ArrayList m_nameRecords = new ArrayList();
	private TokenReader m_reader;
	/** The formula cells that wait for the shared formula of their anchor. */
	private final HashMap m_sharedCells = new HashMap();

	public ItemValue(DataPointInfo book, DataPoint stream, Object unused, boolean flag, LoadOptions options, OleStorage storage,
		Object cookie)
	{
		m_book = book;
		m_stream = stream;
		m_options = options;
	}

	/**
	 * Reads the file into the book, which must be new; returns the type of the file read. The book
	 * computes its formulas when its read ends (DataPointInfo.finish).
	 */
	public PivotFieldWriter build() throws Exception
	{
		read();
		m_book.getReadResults().fileType = PivotFieldWriter.EXCEL_97_WORKBOOK.getFileType();
		return PivotFieldWriter.EXCEL_97_WORKBOOK;
	}

	/** Lets go of the stream read. */
	public void releaseStream() throws IOException
	{
		if (m_stream != null)
			m_stream.release();
		m_stream = null;
	}

	/**
	 * Reads the records: the globals up to their EOF, then each sheet from its BOF.
	 */
	void read() throws Exception
	{
		m_stream.seek(0);
		int length = (int)m_stream.length();
		m_bytes = new byte[length];
		// The stream may come in parts; a read of none before its length is an error.
		for (int n = 0; n < length;) {
			int got = m_stream.read(m_bytes, n, length - n);
			if (got <= 0)
				throw new IOException("short stream");
			n += got;
		}
		m_reader = new TokenReader(m_book.getCalcEngine());
		m_pos = 0;
		// The first record must be a BOF. It is refused only when neither of the words at 2 and 4
		// is 5.
		if (!next() || m_type != BOF || getShort(4) != 5 && getShort(2) != 5)
			throw new CellException((short)12);
		FileOptions results = m_book.getReadResults();
		while (next() && m_type != EOF)
			readGlobal(results);
		// Names are given their formulas only after all globals are read, because a name's formula
		// may refer to a later NAME.
		readNames();
		for (int i = 0; i < m_sheets.size(); i++) {
			Sheet sheet = (Sheet)m_sheets.get(i);
			if (sheet == null)
				continue;
			m_pos = ((Integer)m_sheetPositions.get(i)).intValue();
			// The keystream depends on the stream position, so after a jump to a sheet's BOF the
			// cipher must be moved to the same position.
			seekCipher();
			// Anchors of shared and array formulas hold only row and column, so their entries must
			// not carry over to the next sheet.
			m_sharedCells.clear();
			if (!next() || m_type != BOF)
				throw new CellException((short)12);
			PageSetup ps = sheet.getPageSetup();
			// Margins come from several records: LEFTMARGIN to BOTTOMMARGIN and the header and
			// footer margins of SETUP. They gather here, starting from the page setup's own
			// values, and are set once at the sheet's EOF.
			m_margins = new double[] {ps.getLeftMargin(), ps.getRightMargin(), ps.getTopMargin(), ps.getBottomMargin(),
				ps.getHeaderMargin(), ps.getFooterMargin()};
			while (next() && m_type != EOF)
				readSheetRecord(sheet);
			ps.setMargins(m_margins[0], m_margins[1], m_margins[2], m_margins[3], m_margins[4], m_margins[5]);
		}
	}

	/** Sets the cipher to the stream position, for a jump to a sheet's records. */
	private void seekCipher()
	{
		if (m_cipher != null)
			m_cipher.seek(m_pos);
	}

	// {{{ records

	/**
	 * Reads the next record with its CONTINUE records into the current record; false at the end of
	 * the stream.
	 */
	private boolean next()
	{
		if (m_pos + 4 > m_bytes.length)
			return false;
		m_type = readHeader();
		m_nLength = 0;
		m_nContinues = 0;
		appendData(m_type);
		// Record headers are never encrypted, so the type of a following CONTINUE can be peeked in
		// the raw bytes before the cipher reaches it.
		while (m_pos + 4 <= m_bytes.length && (m_bytes[m_pos] & 0xff | (m_bytes[m_pos + 1] & 0xff) << 8) == CONTINUE) {
			readHeader();
			if (m_nContinues == m_continues.length) {
				int[] c = new int[m_nContinues * 2];
				System.arraycopy(m_continues, 0, c, 0, m_nContinues);
				m_continues = c;
			}
			// This notes where each CONTINUE's data begins in m_data. readString reads a new
			// options byte at these offsets.
			m_continues[m_nContinues++] = m_nLength;
			appendData(CONTINUE);
		}
		offset = 0;
		return true;
	}

	private int m_nRecordLength;

	private int readHeader()
	{
		int type = m_bytes[m_pos] & 0xff | (m_bytes[m_pos + 1] & 0xff) << 8;
		m_nRecordLength = m_bytes[m_pos + 2] & 0xff | (m_bytes[m_pos + 3] & 0xff) << 8;
		if (m_cipher != null)
			m_cipher.crypt(m_bytes, m_pos, 4, true);
		m_pos += 4;
		return type;
	}

	/** Appends the data of the record whose header was just read, decrypting it when it is encrypted. */
	private void appendData(int type)
	{
		// A record whose length runs past the end of the stream is cut to the bytes that exist.
		int n = Math.min(m_nRecordLength, m_bytes.length - m_pos);
		if (m_cipher != null) {
			// Some record types stay wholly in clear. A BOUNDSHEET keeps its first 4 bytes, the
			// sheet's stream position, in clear. The cipher still moves over the clear bytes.
			int clear = WorkbookSerializer.isNeverEncrypted(type) ? n : type == BOUNDSHEET ? Math.min(4, n) : 0;
			m_cipher.crypt(m_bytes, m_pos, clear, true);
			m_cipher.crypt(m_bytes, m_pos + clear, n - clear, false);
		}
		if (m_nLength + n > m_data.length) {
			byte[] d = new byte[Math.max(m_data.length * 2, m_nLength + n)];
			System.arraycopy(m_data, 0, d, 0, m_nLength);
			m_data = d;
		}
		System.arraycopy(m_bytes, m_pos, m_data, m_nLength, n);
		m_nLength += n;
		m_pos += n;
	}

	private int getByte()
	{
		return m_data[offset++] & 0xff;
	}

	private int getShort(int at)
	{
		return m_data[at] & 0xff | (m_data[at + 1] & 0xff) << 8;
	}

	public short getShort() throws IOException
	{
		checkLength(2);
		short s = (short)getShort(offset);
		offset += 2;
		return s;
	}

	public int getInt() throws IOException
	{
		checkLength(4);
		int i = getShort(offset) | getShort(offset + 2) << 16;
		offset += 4;
		return i;
	}

	private double getDouble() throws IOException
	{
		long lo = getInt() & 0xffffffffL;
		return Double.longBitsToDouble((long)getInt() << 32 | lo);
	}

	private int getWord() throws IOException
	{
		return getShort() & 0xffff;
	}

	private void checkLength(int n) throws IOException
	{
		if (offset + n > m_nLength)
			throw new IOException("record 0x" + Integer.toHexString(m_type) + " too short");
	}

	/** Reads a text as the file stores it: its length (a word), then its characters. */
	public String readString() throws IOException
	{
		return readString(getWord());
	}

	/**
	 * Reads the characters of a text of count characters: its options byte (1 for 16-bit
	 * characters, 4 and 8 for trailing data), then the characters. Where a CONTINUE record starts
	 * within the characters, it starts with a new options byte.
	 */
	private String readString(int count) throws IOException
	{
		checkLength(1);
		int options = getByte();
		int runs = (options & 0x08) != 0 ? getWord() : 0;
		int ext = (options & 0x04) != 0 ? getInt() : 0;
		boolean wide = (options & 1) != 0;
		char[] chars = new char[count];
		for (int i = 0; i < count; i++) {
			// Index 0 is skipped because the options byte before the first character has already
			// been read.
			if (i > 0 && isContinueAt(offset))
				wide = (getByte() & 1) != 0;
			checkLength(wide ? 2 : 1);
			chars[i] = (char)(wide ? getWord() : getByte());
		}
		// Formatting runs (4 bytes each) and extended data follow the characters and are stepped
		// over. For example, 3 runs and 10 bytes of ext move the offset 22 bytes.
		offset += 4 * runs + ext;
		return new String(chars);
	}

	private boolean isContinueAt(int at)
	{
		for (int i = 0; i < m_nContinues; i++)
			if (m_continues[i] == at)
				return true;
		return false;
	}

	/** Reads a text whose length is a byte. */
	private String readShortString() throws IOException
	{
		return readString(getByte());
	}

	/**
	 * Reads the formula whose tokens stand at start in the current record, size bytes of tokens in
	 * length bytes of data, relative to the cell at row, col of sheet; the offset does not move.
	 * flags 1 marks a cell formula, whose references hold rows and columns rather than offsets.
	 */
	public CellFormula2 readFormula(Sheet sheet, int row, int col, int start, int size, int length, int flags) throws Exception
	{
		if (start + size > m_nLength)
			throw new IOException("formula past its record");
		return m_reader.read(m_data, start, size, row, col, (flags & 1) != 0);
	}
	// }}}

	// {{{ the globals

	private void readGlobal(FileOptions results) throws Exception
	{
		switch (m_type) {
		case FILEPASS:
			readFilePass(results);
			break;
		case CODEPAGE:
			results.codePage = getWord();
			break;
		case FILESHARING:
			results.readOnlyFlag = getWord() != 0;
			results.savePasswordHash = getShort();
			results.savePasswordUser = readString();
			break;
		case FONT:
			readFont();
			break;
		case PALETTE:
			// Custom colours start at palette index 8, so at most 56 are taken. Red is the low
			// byte of each entry, then green, then blue.
			for (int i = 0, n = getWord(); i < n && 8 + i < 64; i++) {
				int rgb = getInt();
				m_book.getPalette().setRGB(8 + i, app.geometry.Palette.RGB(rgb, rgb >> 8, rgb >> 16));
			}
			break;
		case FORMAT:
		{
			int index = getWord();
			m_valueFormats.put(Integer.valueOf(index), readString());
			break;
		}
		case XF:
			readXF();
			break;
		case BOUNDSHEET:
		{
			int pos = getInt();
			getByte();
			int type = getByte();
			String name = readShortString();
			m_sheetPositions.add(Integer.valueOf(pos));
			// A non-worksheet keeps a null slot, so file indices in EXTERNSHEET and NAME still
			// line up. read() skips these slots.
			m_sheets.add(type == 0 ? m_book.addSheet(name) : null);
			break;
		}
		case SUPBOOK:
			// A SUPBOOK of exactly 4 bytes with 0x401 in its second word is this book's own. Other
			// books' sheets get no reference (null) in EXTERNSHEET.
			m_supBooks.add(Boolean.valueOf(m_nLength == 4 && getShort(2) == 0x401));
			break;
		case EXTERNSHEET:
		{
			int count = getWord();
			ExternSheetRef[] refs = new ExternSheetRef[count];
			for (int i = 0; i < count; i++) {
				// first and last are signed, so negative sheet indices pass through bookSheet
				// unchanged.
				int sup = getWord(), first = getShort(), last = getShort();
				if (sup < m_supBooks.size() && ((Boolean)m_supBooks.get(sup)).booleanValue())
					refs[i] = m_book.getCalcEngine().getExternSheet(m_book, bookSheet(first), bookSheet(last));
			}
			m_reader.m_externSheets = refs;
			break;
		}
		case NAME:
			readName();
			break;
		case SST:
			readStrings();
			break;
		case 0xEB:  // MSODRAWINGGROUP
			readDrawing(null);
			break;
		default:
			break;
		}
	}

	/** The book's index of the sheet at index in the file; other negative values stay. */
	private int bookSheet(int index)
	{
		if (index < 0 || index >= m_sheets.size())
			return index;
		Sheet sheet = (Sheet)m_sheets.get(index);
		// A file sheet the book does not hold (a non-worksheet) maps to -1.
		return sheet != null ? m_book.indexOfSheet(sheet) : -1;
	}

	/**
	 * The FILEPASS record: RC4 with the salt and the encrypted verifier and its hash, keyed by MD5
	 * (version 1.1) or by SHA-1 (the CryptoAPI versions 2, 3 and 4 .2); the password of the load
	 * options (or the one a file gets when it is only write-protected) must give the verifier's
	 * hash. Other kinds of encryption are not available.
	 */
	private void readFilePass(FileOptions results) throws Exception
	{
		int kind = getWord(), major = getWord(), minor = getWord();
		boolean cryptoApi = major >= 2 && major <= 4 && minor == 2;
		if (kind != 1 || !cryptoApi && (major != 1 || minor != 1))
			throw new CellSecurityException(CellSecurityException.eEncryptionUnavailable);
		int keyBits = 0;
		if (cryptoApi) {
			getInt();
			int headerSize = getInt(), header = offset;
			offset += 8;
			// Only the algorithm id 0x6801 is accepted.
			if (getInt() != 0x6801)
				throw new CellSecurityException(CellSecurityException.eEncryptionUnavailable);
			getInt();
			keyBits = getInt();
			offset = header + headerSize + 4;
		}
		int hashSize = cryptoApi ? 20 : 16;
		byte[] salt = new byte[16], verifier = new byte[16], hash = new byte[hashSize];
		System.arraycopy(m_data, offset, salt, 0, 16);
		System.arraycopy(m_data, offset + 16, verifier, 0, 16);
		// CryptoAPI puts a 4-byte hash size before its 20-byte hash, so the hash starts at 36
		// rather than 32.
		System.arraycopy(m_data, offset + (cryptoApi ? 36 : 32), hash, 0, hashSize);
		String password = m_options != null ? m_options.getPassword() : null;
		if (password == null)
			password = WorkbookSerializer.kDefaultPassword;
		// For CryptoAPI a key size of 0 stands for 40 bits.
		WorkbookSerializer.Rc4Stream cipher = new WorkbookSerializer.Rc4Stream(password, salt, cryptoApi ? (keyBits == 0 ? 40 : keyBits) : 0);
		if (!cipher.verify(verifier, hash))
			throw new CellSecurityException(CellSecurityException.eInvalidPassword);
		// The cipher begins after FILEPASS, so the records before it stay in clear.
		cipher.seek(m_pos);
		m_cipher = cipher;
		results.encryption = 1;
		// The default password is used when none is given. It opens a file that is only
		// write-protected and is not kept as the open password.
		if (!WorkbookSerializer.kDefaultPassword.equals(password))
			results.openPassword = password;
	}

	private void readFont() throws IOException
	{
		int height = getWord(), flags = getWord(), color = getWord(), weight = getWord();
		getWord();
		int underline = getByte();
		offset += 3;
		Font2 font = new Font2(m_book.getGroup(), readShortString(), height, weight >= 700, (flags & 2) != 0);
		font.m_bUnderline = underline != 0;
		font.m_bStrikeout = (flags & 8) != 0;
		// Colours of 64 and above leave the font's default colour.
		if (color < 64)
			font.setColor(new Fill(color));
		// the file skips font index 4
		if (m_fonts.size() == 4)
			m_fonts.add(null);
		m_fonts.add(font);
	}

	/** A cell style record: font, value format, alignment, border, pattern and protection. */
	private void readXF() throws IOException
	{
		int font = getWord(), valueFormat = getWord(), prot = getWord(), align = getByte();
		getByte();
		int indent = getByte();
		getByte();
		int border1 = getInt(), border2 = getInt(), colors = getWord();
		CellFormat2 f = new CellFormat2();
		// An index past the list, or the skipped slot 4, keeps the format's default font.
		if (font < m_fonts.size() && m_fonts.get(font) != null)
			f.m_font = (Font2)m_fonts.get(font);
		f.m_nValueFormat = (short)valueFormatIndex(valueFormat);
		f.m_bLocked = (prot & 1) != 0;
		f.m_bHidden = (prot & 2) != 0;
		f.m_nHAlign = (short)(align & 7);
		f.m_bWordWrap = (align & 8) != 0;
		f.m_nVAlign = (short)(align >> 4 & 7);
		f.m_nIndent = indent & 15;
		f.m_bShrinkToFit = (indent & 0x10) != 0;
		app.geometry.Border b = f.m_border;
		b.m_nLeftStyle = border1 & 15;
		b.m_nRightStyle = border1 >> 4 & 15;
		b.m_nTopStyle = border1 >> 8 & 15;
		b.m_nBottomStyle = border1 >> 12 & 15;
		b.m_nLeftColor = borderColor(border1 >> 16 & 0x7f, b.m_nLeftStyle);
		b.m_nRightColor = borderColor(border1 >> 23 & 0x7f, b.m_nRightStyle);
		b.m_bDiagDown = (border1 & 0x40000000) != 0;
		b.m_bDiagUp = (border1 & 0x80000000) != 0;
		b.m_nTopColor = borderColor(border2 & 0x7f, b.m_nTopStyle);
		b.m_nBottomColor = borderColor(border2 >> 7 & 0x7f, b.m_nBottomStyle);
		b.m_nDiagColor = borderColor(border2 >> 14 & 0x7f, border2 >> 21 & 15);
		b.m_nDiagStyle = border2 >> 21 & 15;
		f.m_bUseBorder = (border1 & 0xffff) != 0 || b.m_nDiagStyle != 0;
		// The top 6 bits of the second border word are the fill pattern. 0 means no pattern, and
		// then no pattern colours are set.
		f.m_nFillPattern = (short)(border2 >>> 26);
		f.m_bUsePattern = f.m_nFillPattern != 0;
		if (f.m_bUsePattern) {
			f.m_nFGColor = new Fill(fillColor(colors & 0x7f, 8));
			f.m_nBGColor = new Fill(fillColor(colors >> 7 & 0x7f, 9));
		}
		m_formats.add(f);
	}

	/**
	 * The book's index of the value format whose code the file gives index: a built-in, or a code
	 * of a FORMAT record, which is a built-in's code or becomes one added to the book.
	 */
	private int valueFormatIndex(int index)
	{
		String code = (String)m_valueFormats.get(Integer.valueOf(index));
		if (code == null)
			return index < m_book.getValueFormatCount() ? index : 0;
		app.codec.CellFormat4 number = new app.codec.CellFormat4(m_book);
		try {
			number.setCustomFormat(code);
		}
		catch (Exception e) {
			return 0;
		}
		app.codec.CellFormat3 format = number.getValueFormatObject();
		int builtIns = m_book.getGroup().getExtendedLocaleInfo().m_valueFormats.length;
		// A FORMAT equal to a built-in maps to the built-in rather than adding a copy.
		for (int i = 0; i < builtIns; i++)
			if (m_book.getValueFormat(i).compare(format, (app.codec.CopyContext)null) == 0)
				return i;
		return m_book.makeValueFormat(format).m_nIndexCode;
	}

	/** A border's colour: the file's automatic colour (64), or none for no line, is index 0. */
	private static Fill borderColor(int icv, int style)
	{
		return new Fill(style == 0 || icv >= 64 ? 0 : icv);
	}

	private static int fillColor(int icv, int automatic)
	{
		return icv >= 64 ? automatic : icv;
	}

	/** The style of the cell style record at index, the one of the book's list equal to it. */
	private CellFormat2 getFormat(int index)
	{
		// The first 15 records, and any index past the list, give the book's default format.
		if (index < 15 || index >= m_formats.size())
			return m_book.getDefaultFormat();
		Object f = m_formats.get(index);
		return f instanceof CellFormat2 ? m_book.newFormat((CellFormat2)f) : m_book.getDefaultFormat();
	}

	/** A NAME record: the name is made now, its formula read with readNames. */
	private void readName() throws Exception
	{
		int flags = getWord();
		getByte();
		int length = getByte(), size = getWord();
		getWord();
		int sheet = getWord();
		offset += 4;
		String text = readString(length);
		Object[] record = null;
		// Names with flag 0x20 are not made, but they keep a null slot so name indices in formulas
		// stay in step.
		if ((flags & 0x20) == 0) {
			DefinedName dn = new DefinedName(m_book);
			dn.setNameChecked(text, true);
			dn.hidden = (flags & 1) != 0;
			// The sheet field is 1-based; 0 (or one out of range) gives a book-level name.
			dn.m_sheet = sheet > 0 && sheet <= m_sheets.size() ? (Sheet)m_sheets.get(sheet - 1) : null;
			m_book.m_definedNames.add(dn);
			byte[] tokens = new byte[size];
			System.arraycopy(m_data, offset, tokens, 0, Math.min(size, m_nLength - offset));
			record = new Object[] {dn, tokens};
		}
		m_nameRecords.add(record);
	}

	/** Gives the names their formulas, now that every name the formulas refer to exists. */
	private void readNames()
	{
		// Formulas refer to names from 1, so slot 0 stays null.
		DefinedName[] names = new DefinedName[m_nameRecords.size() + 1];
		for (int i = 0; i < m_nameRecords.size(); i++) {
			Object[] record = (Object[])m_nameRecords.get(i);
			names[i + 1] = record != null ? (DefinedName)record[0] : null;
		}
		m_reader.m_names = names;
		for (int i = 0; i < m_nameRecords.size(); i++) {
			Object[] record = (Object[])m_nameRecords.get(i);
			if (record == null)
				continue;
			byte[] tokens = (byte[])record[1];
			try {
				((DefinedName)record[0]).setFormula(m_reader.read(tokens, 0, tokens.length, 0, 0, false));
			}
			catch (FormulaParseException e) {
				// a name whose formula this engine cannot hold stays without one
			}
		}
	}

	/** The shared-string table, whose texts run on over CONTINUE records. */
	private void readStrings() throws IOException
	{
		getInt();
		int count = getInt();
		m_strings = new String[count];
		// Reading stops when the data runs out even if count is larger. The missing entries stay
		// null, and LABELSST then gives "".
		for (int i = 0; i < count && offset < m_nLength; i++)
			m_strings[i] = readString();
	}
	// }}}

	// {{{ the sheets

	/** The link of the last HLINK record, which a tooltip record may follow. */
	private hyperlink.Hyperlink m_lastLink;

	/** A text of a link: its length with the closing zero (4 bytes), then 16-bit characters. */
	private String readLinkString(int count) throws IOException
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < count; i++) {
			int c = getWord();
			if (c != 0)
				sb.append((char)c);
		}
		return sb.toString();
	}

	/**
	 * An HLINK record: a link over a range, to a place in the book (its location text), a URL (a
	 * URL moniker) or a file (a file moniker, or its path saved as text; a network path starts
	 * with two backslashes). Absolute or relative as the file says.
	 */
	private void readHyperlink(Sheet sheet) throws Exception
	{
		int row1 = getWord(), row2 = getWord(), col1 = getWord(), col2 = getWord();
		offset += 20;
		int flags = getInt();
		boolean absolute = (flags & 2) != 0;
		// The texts of these flags are read only to step past them.
		if ((flags & 0x14) == 0x14)
			readLinkString(getInt());
		if ((flags & 0x80) != 0)
			readLinkString(getInt());
		String link = null;
		int type = 0;
		if ((flags & 0x101) == 0x101) {
			link = readLinkString(getInt());
			// A path that starts with two backslashes is type 5 whether absolute or not.
			type = link.startsWith("\\\\") ? 5 : absolute ? 3 : 4;
		}
		else if ((flags & 1) != 0) {
			int clsid = getInt();
			offset += 12;
			if (clsid == 0x79EAC9E0) {
				int end = offset + 4 + getInt();
				StringBuffer sb = new StringBuffer();
				for (int c; offset < end && (c = getWord()) != 0;)
					sb.append((char)c);
				offset = end;
				link = sb.toString();
				type = absolute ? 1 : 2;
			}
			else if (clsid == 0x303) {
				int up = getWord(), ansi = getInt();
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < up; i++)
					sb.append("..\\");
				int end = offset + ansi;
				for (int c; offset < end && (c = getByte()) != 0;)
					sb.append((char)c);
				// 24 bytes follow the ANSI path.
				offset = end + 24;
				int extra = getInt();
				if (extra > 0) {
					int bytes = getInt();
					getWord();
					// The 16-bit path replaces the ANSI one but keeps the "..\" prefixes, 3
					// characters each. For example, up 2 keeps 6.
					sb.setLength(up * 3);
					for (int i = 0; i < bytes / 2; i++)
						sb.append((char)getWord());
				}
				link = sb.toString();
				type = link.startsWith("\\\\") ? 5 : absolute ? 3 : 4;
			}
		}
		if ((flags & 8) != 0) {
			String location = readLinkString(getInt());
			// A location is joined to a link with "#", or stands alone.
			link = link != null ? link + "#" + location : location;
		}
		m_lastLink = link != null ? sheet.addHyperlink(row1, col1, row2, col2, link, type, null) : null;
	}

	/** The areas of the last CONDFMT record and the rules of its CF records read so far. */
	private CellRange2[] m_cfAreas;
	private ArrayList m_cfs;

	/**
	 * A CF record: a rule of the areas of the CONDFMT before it (cell value or formula), with the
	 * font, border and pattern it lays over the cells; the sheet takes the rules with the last.
	 */
	private void readConditionalFormat(Sheet sheet) throws Exception
	{
		int type = getByte(), operator = getByte(), size1 = getWord(), size2 = getWord(), flags = getInt();
		getWord();
		ConditionalFormat cf = new ConditionalFormat(sheet);
		cf.setType((short)type);
		if (type == 1)
			cf.setOperatorDrectly((short)operator);
		if ((flags & 0x2000000) != 0)
			offset += 2;
		if ((flags & 0x4000000) != 0) {
			int at = offset;
			offset += 64;
			getInt();
			int style = getInt(), weight = getWord();
			getWord();
			int underline = getByte();
			offset += 3;
			int color = getInt();
			getInt();
			int styleNinch = getInt();
			getInt();
			int underlineNinch = getInt(), weightNinch = getInt();
			// The font block is 118 bytes from its start, whatever fields were read.
			offset = at + 118;
			cf.setIsFontStyleDefined((styleNinch & 2) == 0 || weightNinch == 0);
			cf.setIsFontBold(weight >= 700);
			cf.setIsFontItalic((style & 2) != 0);
			cf.setIsFontStrikeoutDefined((styleNinch & 0x80) == 0);
			cf.setIsFontStrikeout((style & 0x80) != 0);
			cf.setIsFontUnderlineDefined(underlineNinch == 0);
			cf.setFontUnderline((short)(underline != 0 ? 1 : 0));
			cf.setIsFontColorDefined(color >= 0 && color < 64);
			if (color >= 0 && color < 64)
				cf.setFontColor(color);
			cf.setIsFontDefined(true);
		}
		if ((flags & 0x8000000) != 0)
			offset += 8;
		if ((flags & 0x10000000) != 0) {
			int lines = getInt(), colors = getInt();
			Border b = cf.getBorder();
			b.set(lines & 15, lines >> 8 & 15, lines >> 4 & 15, lines >> 12 & 15, 0, 0, 0, 0, 0, 0, false, false);
			b.m_nLeftColor = new Fill(lines >> 16 & 0x7f);
			b.m_nRightColor = new Fill(lines >> 23 & 0x7f);
			b.m_nTopColor = new Fill(colors & 0x7f);
			b.m_nBottomColor = new Fill(colors >> 7 & 0x7f);
			cf.setIsLeftBorderDefined((flags & 0x400) == 0);
			cf.setIsRightBorderDefined((flags & 0x800) == 0);
			cf.setIsTopBorderDefined((flags & 0x1000) == 0);
			cf.setIsBottomBorderDefined((flags & 0x2000) == 0);
			cf.setIsBorderDefined(true);
		}
		if ((flags & 0x20000000) != 0) {
			int pattern = getWord() >> 10, colors = getWord();
			cf.setIsFillPatternDefined((flags & 0x10000) == 0);
			cf.setFillPattern((byte)pattern);
			cf.setIsPatternFGDefined(true);
			// a solid pattern shows its background colour
			cf.setFGColor(new Fill(pattern == 1 ? colors >> 7 & 0x7f : colors & 0x7f));
			cf.setIsPatternBGDefined((flags & 0x40000) == 0);
			cf.setBGColor(new Fill(colors >> 7 & 0x7f));
			cf.setIsPatternDefined(true);
		}
		if ((flags & 0x40000000) != 0)
			offset += 2;
		CellRange2 first = m_cfAreas != null && m_cfAreas.length > 0 ? m_cfAreas[0] : null;
		int row = first != null ? first.getRow1() : 0, col = first != null ? first.getCol1() : 0;
		// A CF with no CONDFMT before it (or after the rules were handed over) is dropped.
		if (m_cfs == null)
			return;
		try {
			cf.m_formula1.m_formula = m_reader.read(m_data, offset, size1, row, col, false);
			cf.m_formula2.m_formula = m_reader.read(m_data, offset + size1, size2, row, col, false);
			m_cfs.add(cf);
		}
		catch (FormulaParseException e) {
			// a rule whose formula this engine cannot hold is left out
		}
		// The rules go to the sheet when the next record is not a CF, and m_cfs is cleared, so
		// each CONDFMT hands over its rules once.
		if ((m_pos + 2 > m_bytes.length || peekType() != CF) && m_cfs.size() > 0) {
			sheet.setConditionalFormats((ConditionalFormat[])m_cfs.toArray(new ConditionalFormat[m_cfs.size()]), m_cfAreas);
			m_cfs = null;
		}
	}

	/** The page margins of the sheet being read, in inches: left, right, top, bottom, header, footer. */
	private double[] m_margins;

	private void readSheetRecord(Sheet sheet) throws Exception
	{
		// Page setup records are handled first; other records go through the switch.
		if (readPageSetup(sheet.getPageSetup()))
			return;
		switch (m_type) {
		case NUMBER:
		{
			int row = getWord(), col = getWord(), xf = getWord();
			valueCell(sheet, row, col, xf).setValue(getDouble());
			break;
		}
		case RK:
		{
			int row = getWord(), col = getWord(), xf = getWord();
			valueCell(sheet, row, col, xf).setValue(rkValue(getInt()));
			break;
		}
		case MULRK:
		{
			int row = getWord(), col = getWord();
			// The last 2 bytes of the record hold the last column. Entries are 6 bytes (xf word
			// and RK) and are read up to those 2 bytes.
			for (; offset + 6 <= m_nLength - 2; col++) {
				int xf = getWord();
				valueCell(sheet, row, col, xf).setValue(rkValue(getInt()));
			}
			break;
		}
		case LABELSST:
		{
			int row = getWord(), col = getWord(), xf = getWord(), index = getInt();
			valueCell(sheet, row, col, xf).setText(index >= 0 && index < m_strings.length && m_strings[index] != null
				? m_strings[index] : "");
			break;
		}
		case LABEL:
		case RSTRING:
		{
			int row = getWord(), col = getWord(), xf = getWord();
			valueCell(sheet, row, col, xf).setText(readString());
			break;
		}
		case BOOLERR:
		{
			int row = getWord(), col = getWord(), xf = getWord(), value = getByte(), error = getByte();
			Cell cell = valueCell(sheet, row, col, xf);
			if (error != 0)
				cell.setError(TokenReader.errorOf(value));
			else
				cell.setValue(value != 0);
			break;
		}
		case BLANK:
		{
			int row = getWord(), col = getWord(), xf = getWord();
			valueCell(sheet, row, col, xf);
			break;
		}
		case MULBLANK:
		{
			int row = getWord(), col = getWord();
			// Each entry is one xf word, up to the last-column word at the end.
			for (; offset + 2 <= m_nLength - 2; col++)
				valueCell(sheet, row, col, getWord());
			break;
		}
		case FORMULA:
			readFormulaCell(sheet);
			break;
		case SHRFMLA:
			readSharedFormula(sheet);
			break;
		case ARRAY:
			readArrayFormula(sheet);
			break;
		case ROW:
		{
			int row = getWord();
			offset += 4;
			int height = getWord() & 0x7fff;
			offset += 4;
			int flags = getInt();
			// Only a row flagged 0x20 (height 0) or 0x40 (its own height) changes; other rows keep
			// the default height.
			if ((flags & 0x60) != 0)
				sheet.setRowHeight(row, row, (flags & 0x20) != 0 ? 0 : height, true);
			break;
		}
		case COLINFO:
		{
			// col2 is cut to the sheet's last column. Flag 1 gives width 0.
			int col1 = getWord(), col2 = Math.min(getWord(), Sheet.kMaxCol), width = getWord();
			getWord();
			int flags = getWord();
			sheet.setColWidth(col1, col2, (flags & 1) != 0 ? 0 : colTwips(width), true);
			break;
		}
		case PROTECT:
			sheet.setProtected(getWord() != 0);
			break;
		case CONDFMT:
		{
			getInt();
			offset += 8;
			m_cfAreas = new CellRange2[getWord()];
			for (int i = 0; i < m_cfAreas.length; i++) {
				int row1 = getWord(), row2 = getWord(), col1 = getWord(), col2 = getWord();
				m_cfAreas[i] = new CellRange(row1, col1, row2, col2);
			}
			m_cfs = new ArrayList();
			break;
		}
		case CF:
			readConditionalFormat(sheet);
			break;
		case HLINK:
			readHyperlink(sheet);
			break;
		case HLINKTOOLTIP:
			if (m_lastLink != null) {
				offset = 10;
				StringBuffer tip = new StringBuffer();
				for (int c; offset + 2 <= m_nLength && (c = getWord()) != 0;)
					tip.append((char)c);
				m_lastLink.setToolTip(tip.toString());
			}
			break;
		case MERGEDCELLS:
		{
			CellFormat merge = new CellFormat(m_book);
			merge.setMergeCells(true);
			for (int n = getWord(); n > 0; n--) {
				int row1 = getWord(), row2 = getWord(), col1 = getWord(), col2 = getWord();
				sheet.setCellFormat(new CellRange(row1, col1, row2, col2), merge, null, null);
			}
			break;
		}
		case 0xEC:  // MSODRAWING
			readDrawing(sheet);
			break;
		case 0x5D:  // OBJ: a comment, chart or form control is not a shape of the drawing
		{
			// The object type is read only when the first field is of type 0x15. A shape from
			// MSODRAWING whose OBJ type is outside this list is taken back off the drawing.
			int ot = m_nLength >= 6 && getShort(0) == 0x15 ? getShort(4) : 0;
			if (m_shape != null && ot != 1 && ot != 2 && ot != 3 && ot != 4 && ot != 6 && ot != 8 && ot != 9 && ot != 0x1E) {
				sheet.getDrawingImpl().removeShape(m_shape);
				m_shape = null;
			}
			break;
		}
		case BOF:  // the substream of an embedded chart
			// An embedded substream is skipped to its own EOF, so that EOF does not end the sheet.
			while (next() && m_type != EOF)
				;
			break;
		case 0x1B6:  // TXO: the text of the shape just read, after its first 18 bytes
			if (m_shape != null && m_nLength > 18) {
				int count = getShort(10);
				// The TXO body is 18 bytes. The text's options byte starts the CONTINUE after it,
				// and count is the word at 10.
				offset = 18;
				m_shape.setText(readString(count));
			}
			break;
		case DV:
		{
			ValidationRule rule = new ValidationRule(sheet);
			rule.ParseStructure(this);
			sheet.addValidation(rule);
			break;
		}
		default:
			break;
		}
	}

	/** The pictures of the BLIP store, by blip id - 1: byte[], null for a picture of an unknown type. */
	private final ArrayList m_blips = new ArrayList();
	/** The shape whose records are being read. */
	private app.drawing.shapes.ShapeSpec m_shape;

	/**
	 * Reads the OfficeArt records of a drawing record: with no sheet those of the drawing group, whose
	 * BLIP store gives the pictures; else the shapes of the sheet's drawing, each with its
	 * properties and client anchor. Containers are entered; their lengths may go on in later records.
	 */
	private void readDrawing(Sheet sheet) throws IOException
	{
		while (offset + 8 <= m_nLength) {
			int ver = getWord(), type = getWord(), length = getInt(), end = offset + length;
			int inst = ver >> 4;
			// A container's header is read and its children are read next, so its length may reach
			// past this record.
			if ((ver & 0xF) == 0xF)
				continue;
			if (end > m_nLength)
				throw new IOException("drawing record past its end");
			if (type == 0xF007) {  // FBSE: the blip follows its 36 bytes and name
				// 33 bytes, the name length byte and 2 more bytes make the 36-byte FBSE header;
				// the name follows it.
				offset += 33;
				int name = getByte();
				offset += name + 2;
				continue;
			}
			if (type >= 0xF01A && type <= 0xF01F) {
				// A blip header has 16 bytes of id, or 32 when bit 0 of the instance adds a
				// second.
				offset += (inst & 1) != 0 ? 32 : 16;
				byte[] data;
				if (type <= 0xF01C) {  // a metafile: its header, then the data, maybe deflated
					offset += 32;
					// Byte 32 of the metafile header is 0 for deflated data; the byte after it is
					// skipped.
					boolean deflated = getByte() == 0;
					offset++;
					data = new byte[end - offset];
					System.arraycopy(m_data, offset, data, 0, data.length);
					if (deflated) {
						try {
							data = new java.util.zip.InflaterInputStream(new java.io.ByteArrayInputStream(data)).readAllBytes();
						}
						catch (IOException e) {
							data = null;
						}
					}
				}
				else {
					offset++;
					int head = type == 0xF01F ? 14 : 0;
					data = new byte[end - offset + head];
					System.arraycopy(m_data, offset, data, head, end - offset);
					if (head > 0) {  // the bitmap file header of a DIB: size and where the bits start
						// Bits begin after the 14-byte file header, the DIB header and a palette
						// for 8 bits or fewer. For example, a 40-byte header at 8 bits gives 14 +
						// 40 + 1024 = 1078.
						int bits = 14 + getShort(offset) + (getShort(offset + 14) <= 8 ? 4 << getShort(offset + 14) : 0);
						data[0] = 'B';
						data[1] = 'M';
						data[2] = (byte)data.length;
						data[3] = (byte)(data.length >> 8);
						data[4] = (byte)(data.length >> 16);
						data[10] = (byte)bits;
						data[11] = (byte)(bits >> 8);
					}
				}
				// An EMF (0xF01A) is wrapped in an Object[] so the picture can be marked as one
				// when its blip is used.
				m_blips.add(type == 0xF01A ? new Object[] {data} : data);
			}
			else if (sheet != null && type == 0xF00A) {  // FSP: a shape, unless the group
				offset += 4;
				int flags = getInt();
				// A shape with flag bit 1 gets m_shape null, so its properties and anchor are
				// skipped.
				if ((flags & 1) != 0)
					m_shape = null;
				else if (inst == app.drawing.shapes.PictureShape.kPictureFrame)
					m_shape = new app.drawing.shapes.PictureShape(null, new ClientAnchor());
				else
					m_shape = new app.drawing.shapes.ShapeSpec((short)(inst == 1 ? 0 : inst == 3 ? 1 : inst == 20 ? 2 : inst));
				if (m_shape != null)
					m_shape.m_bFlipV = (flags & 0x80) != 0;
			}
			else if (m_shape != null && type == 0xF00B) {  // FOPT: the property table
				// Complex property data follows all inst 6-byte entries, in the order of the
				// entries.
				int data = offset + 6 * inst;
				for (int i = 0; i < inst; i++) {
					int pid = getWord(), value = getInt();
					short id = (short)(pid & 0x3FFF);
					if ((pid & 0x8000) != 0) {
						java.nio.ByteBuffer bytes = m_shape.getProperties().initByteBuffer(id, value);
						bytes.put(m_data, data, Math.min(value, end - data));
						m_shape.getProperties().putByteBufferDirect(id, bytes);
						data += value;
					}
					else if (id == 260 && m_shape instanceof app.drawing.shapes.PictureShape) {
						// Blip ids are 1-based; 0 or one past the list gives no picture.
						Object blip = value > 0 && value <= m_blips.size() ? m_blips.get(value - 1) : null;
						((app.drawing.shapes.PictureShape)m_shape).setEmf(blip instanceof Object[]);
						((app.drawing.shapes.PictureShape)m_shape).setImageData(
							blip instanceof Object[] ? (byte[])((Object[])blip)[0] : (byte[])blip);
					}
					else if ((pid & 0x4000) != 0)
						m_shape.getProperties().putBlipID(id, value);
					else
						m_shape.getProperties().putInt(id, value);
				}
				if (m_shape.getProperties().isComplexValue((short)896))
					m_shape.setName(m_shape.getProperties().getString((short)896));
			}
			else if (m_shape != null && type == 0xF010) {  // the client anchor: the shape goes on the sheet
				ClientAnchor a = m_shape.getClientAnchor();
				int flags = getWord();
				a.m_bDontMove = (flags & 1) != 0;
				a.m_bDontSize = (flags & 2) != 0;
				a.setCol1(getWord());
				a.m_nC1 = getShort();
				a.setRow1(getWord());
				a.m_nR1 = getShort();
				a.setCol2(getWord());
				a.m_nC2 = getShort();
				a.setRow2(getWord());
				a.m_nR2 = getShort();
				sheet.getDrawingImpl().addShape(m_shape);
			}
			offset = end;
		}
	}

	/** A column width in twips from the file's 1/256 of the width of a digit (7 pixels of 15 twips). */
	static int colTwips(int width)
	{
		// For example, width 2048 (8 digits) gives (215040 + 128) / 256 = 840 twips, which is 8 ×
		// 7 × 15.
		return (width * 105 + 128) / 256;
	}

	/**
	 * The records of the sheet's page setup: header and footer, margins, paper, orientation, first
	 * page number, centring, grid lines and headings. False for another record.
	 */
	private boolean readPageSetup(PageSetup ps) throws IOException
	{
		switch (m_type) {
		case HEADER:
		case FOOTER:
		{
			// An empty record gives an empty text.
			String text = m_nLength > 0 ? readString() : "";
			if (m_type == HEADER)
				ps.setHeader(text);
			else
				ps.setFooter(text);
			return true;
		}
		case LEFTMARGIN:
		case LEFTMARGIN + 1:
		case LEFTMARGIN + 2:
		case LEFTMARGIN + 3:
			m_margins[m_type - LEFTMARGIN] = getDouble();
			return true;
		case SETUP:
		{
			int paper = getWord();
			getWord();
			int first = getWord();
			offset += 4;
			int flags = getWord();
			offset += 4;
			m_margins[4] = getDouble();
			m_margins[5] = getDouble();
			// Flag 4 keeps the paper and orientation as they were. Landscape applies when both
			// bits 0x02 and 0x40 are clear.
			if ((flags & 4) == 0) {
				ps.setPaperSize((short)paper);
				ps.m_bLandscape = (flags & 0x42) == 0;
			}
			ps.setPageNumbering((flags & 0x80) == 0, first);
			return true;
		}
		case HCENTER:
			ps.m_bHCenter = getWord() != 0;
			return true;
		case VCENTER:
			ps.m_bVCenter = getWord() != 0;
			return true;
		case PRINTGRIDLINES:
			ps.setShowGridLines(getWord() != 0);
			return true;
		case PRINTHEADERS:
		{
			boolean headings = getWord() != 0;
			ps.setShowRowHeadings(headings);
			ps.setShowColHeadings(headings);
			return true;
		}
		default:
			return false;
		}
	}

	private Cell valueCell(Sheet sheet, int row, int col, int xf) throws CellException
	{
		Cell cell = sheet.initCell(row, col);
		cell.m_format = getFormat(xf);
		return cell;
	}

	/** An RK number: a 30-bit integer or the high bits of a double, with bit 0 for a hundredth. */
	static double rkValue(int rk)
	{
		// Bit 1 marks an integer; the arithmetic shift keeps its sign. For example, 202 gives 50,
		// and 493827 (123456 << 2 | 3) gives 1234.56.
		double d = (rk & 2) != 0 ? (double)(rk >> 2) : Double.longBitsToDouble((long)(rk & 0xfffffffc) << 32);
		return (rk & 1) != 0 ? d / 100 : d;
	}

	/**
	 * A FORMULA record: the cell's result, then its tokens. A formula that stands for the shared
	 * formula of an anchor cell (a single tExp token) waits for that SHRFMLA record; a formula the
	 * engine cannot hold leaves its result as the cell's value.
	 */
	private void readFormulaCell(Sheet sheet) throws Exception
	{
		int row = getWord(), col = getWord(), xf = getWord();
		int resultAt = offset;
		offset += 14;
		int size = getWord();
		int start = offset;
		app.codec.CellValue result = new app.codec.CellValue();
		// A result whose last word is 0xffff is not a number. Byte 0 gives its kind: 0 is a text
		// in the STRING record that follows, 1 a boolean, 2 an error. Any other kind leaves the
		// result empty.
		if (getShort(resultAt + 6) == 0xffff) {
			int kind = m_data[resultAt] & 0xff, value = m_data[resultAt + 2] & 0xff;
			if (kind == 0 && m_pos + 4 <= m_bytes.length && peekType() == STRING) {
				// next() overwrites m_data, so the FORMULA record is kept and put back. m_pos
				// stays after the STRING, so the STRING is not read again as a record of its own.
				int[] save = saveRecord();
				next();
				result.setText(readString());
				restoreRecord(save);
			}
			else if (kind == 1)
				result.setValue(value != 0);
			else if (kind == 2)
				result.setError(TokenReader.errorOf(value));
		}
		else {
			offset = resultAt;
			result.setValue(getDouble());
		}
		// A single tExp token (0x01, then a row word and a column word) points at the anchor cell.
		// The key is row << 16 | col; row 3, column 2 gives 0x30002.
		if (size == 5 && (m_data[start] & 0xff) == 0x01) {
			Integer anchor = Integer.valueOf(getShort(start + 1) << 16 | getShort(start + 3));
			Object shared = m_sharedCells.get(anchor);
			// The ARRAY record of this anchor has already been read, so the cell joins the array
			// formula.
			if (shared instanceof CellFormula2) {
				putArrayCell(sheet, row, col, xf, result, (CellFormula2)shared);
				return;
			}
			if (shared instanceof Object[]) {
				Object[] f = (Object[])shared;
				putFormula(sheet, row, col, xf, result, (byte[])f[0], 0, ((byte[])f[0]).length, false);
			}
			else {
				// No formula for this anchor yet. The cell gets its result now and waits, so it
				// keeps a value even if no SHRFMLA or ARRAY follows.
				ArrayList waiting = shared instanceof ArrayList ? (ArrayList)shared : new ArrayList();
				waiting.add(new Object[] {Integer.valueOf(row), Integer.valueOf(col), Integer.valueOf(xf), result});
				m_sharedCells.put(anchor, waiting);
				valueCell(sheet, row, col, xf).copy(result);
			}
			return;
		}
		putFormula(sheet, row, col, xf, result, m_data, start, size, true);
	}

	private void putFormula(Sheet sheet, int row, int col, int xf, app.codec.CellValue result, byte[] data, int start,
		int size, boolean cell) throws CellException
	{
		CellFormula2 formula;
		try {
			formula = m_reader.read(data, start, size, row, col, cell);
		}
		catch (FormulaParseException e) {
			// A formula the engine cannot hold becomes a plain cell with the cached result.
			valueCell(sheet, row, col, xf).copy(result);
			return;
		}
		Cell c = sheet.newCalcCell(row, col, false, false, true);
		((FormulaCell)c).setFormula(formula);
		c.copy(result);
		c.m_format = getFormat(xf);
	}

	private void putArrayCell(Sheet sheet, int row, int col, int xf, app.codec.CellValue result, CellFormula2 formula)
	{
		Cell c = sheet.newCalcCell(row, col, false, true, true);
		((FormulaCell)c).setFormula(formula);
		c.copy(result);
		c.m_format = getFormat(xf);
	}

	/**
	 * An ARRAY record: the array formula of its range, for the cells of the range that wait for it
	 * and those that follow; one the engine cannot hold leaves the cells their results.
	 */
	private void readArrayFormula(Sheet sheet) throws Exception
	{
		int row1 = getWord(), row2 = getWord(), col1 = getByte(), col2 = getByte();
		offset += 6;
		int size = getWord();
		// This is the same key as a tExp token's, so cells before and after this record find the
		// formula.
		Integer anchor = Integer.valueOf(row1 << 16 | col1);
		CellFormula2 formula;
		try {
			formula = m_reader.read(m_data, offset, size, row1, col1, true, new CellRange(row1, col1, row2, col2));
		}
		catch (FormulaParseException e) {
			return;
		}
		Object waiting = m_sharedCells.get(anchor);
		// The formula replaces the waiting list, so later tExp cells take it at once. If the parse
		// fails, the waiting cells keep their results.
		m_sharedCells.put(anchor, formula);
		if (waiting instanceof ArrayList) {
			ArrayList cells = (ArrayList)waiting;
			for (int i = 0; i < cells.size(); i++) {
				Object[] c = (Object[])cells.get(i);
				putArrayCell(sheet, ((Integer)c[0]).intValue(), ((Integer)c[1]).intValue(), ((Integer)c[2]).intValue(),
					(app.codec.CellValue)c[3], formula);
			}
		}
	}

	/** A SHRFMLA record: the formula of the cells that wait for it, relative to each. */
	private void readSharedFormula(Sheet sheet) throws Exception
	{
		int row1 = getWord();
		getWord();
		int col1 = getByte();
		getByte();
		getWord();
		int size = getWord();
		byte[] tokens = new byte[size];
		// The tokens are copied because the next record overwrites m_data. A short record leaves
		// the tail zero.
		System.arraycopy(m_data, offset, tokens, 0, Math.min(size, m_nLength - offset));
		Integer anchor = Integer.valueOf(row1 << 16 | col1);
		Object waiting = m_sharedCells.get(anchor);
		// Tokens are kept rather than a parsed formula, since each cell reads them relative to
		// itself (cell false).
		m_sharedCells.put(anchor, new Object[] {tokens});
		if (waiting instanceof ArrayList) {
			ArrayList cells = (ArrayList)waiting;
			for (int i = 0; i < cells.size(); i++) {
				Object[] c = (Object[])cells.get(i);
				putFormula(sheet, ((Integer)c[0]).intValue(), ((Integer)c[1]).intValue(), ((Integer)c[2]).intValue(),
					(app.codec.CellValue)c[3], tokens, 0, size, false);
			}
		}
	}

	private int peekType()
	{
		return m_bytes[m_pos] & 0xff | (m_bytes[m_pos + 1] & 0xff) << 8;
	}

	/** Keeps the current record while the next is read (a formula's STRING); restoreRecord goes back. */
	private byte[] m_saved;

	private int[] saveRecord()
	{
		m_saved = new byte[m_nLength];
		System.arraycopy(m_data, 0, m_saved, 0, m_nLength);
		return new int[] {m_type, m_nLength, offset};
	}

	private void restoreRecord(int[] save)
	{
		m_type = save[0];
		m_nLength = save[1];
		offset = save[2];
		m_nContinues = 0;
		System.arraycopy(m_saved, 0, m_data, 0, m_nLength);
	}
	// }}}
}
