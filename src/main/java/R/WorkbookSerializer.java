package R;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;

import app.crypto.Md5Digest;
import app.crypto.Rc4Cipher;
import app.formula2.FormulaCell;
import app.formula2.HashBuilder;
import app.formula2.TokenWriter;
import app.geometry.Border;
import app.geometry.Font2;
import app.util.OleStorage;
import app.util.SourceStream;

/**
 * Writes a book as the records of the binary file form (BIFF8), the "Workbook" stream of an xls
 * file: the globals (fonts, cell styles, sheets, extern sheets, defined names, shared strings),
 * then each sheet's cells, formulas and validation rules. With an open password in the file
 * options the records are encrypted with RC4 (a FILEPASS record tells how). It is the record writer
 * ({@link RecordWriter}) the book's parts write their records through.
 */
public class WorkbookSerializer implements RecordWriter
{
	/** The password a file gets that is encrypted only to be write-protected. */
	static final String kDefaultPassword = "VelvetSweatshop";
	/** The most data one record holds; more goes on in CONTINUE records. */
	static final int kMaxData = 8224;

	private final DataPointInfo m_book;
	private SourceStream m_stream;
	private final FileOptions m_format;

	/** The stream being made. */
	private byte[] m_out = new byte[8192];
	private int m_nOut;
	/** The record being made. */
	private int m_type;
	private byte[] m_rec = new byte[256];
	private int m_nRec;
	private byte[] m_formula;
	private boolean m_bLostData;

	private final ArrayList m_fonts = new ArrayList();
	private final ArrayList m_xfs = new ArrayList();
	private final IdentityHashMap m_xfIndex = new IdentityHashMap();
	private final ArrayList m_strings = new ArrayList();
	private final HashMap m_stringIndex = new HashMap();
	private int m_nStringRefs;

	public WorkbookSerializer(DataPointInfo book, OleStorage storage, SourceStream stream, boolean flag1, boolean flag2,
		boolean hasVBAProject, FileOptions format)
	{
		m_book = book;
		m_stream = stream;
		m_format = format;
	}

	/** Whether something of the book could not be written in the file's form. */
	public boolean lostData()
	{
		return m_bLostData;
	}

	/** Lets go of the stream written to. */
	public void releaseStream()
	{
		m_stream = null;
	}

	// {{{ RecordWriter

	public void start(int type)
	{
		m_type = type;
		m_nRec = 0;
		// The runs are positions in this record, so they are cleared with it.
		m_nRuns = 0;
	}

	/** The characters of the texts of the record: where each starts and ends, and whether they are 16-bit. */
	private int[] m_runs = new int[12];
	private int m_nRuns;

	private void put(int b)
	{
		if (m_nRec == m_rec.length) {
			byte[] r = new byte[m_rec.length * 2];
			System.arraycopy(m_rec, 0, r, 0, m_nRec);
			m_rec = r;
		}
		m_rec[m_nRec++] = (byte)b;
	}

	public void putByte(byte value)
	{
		put(value);
	}

	public void putShort(short value)
	{
		// Low byte first: putShort(0x1234) puts 34 12, as put keeps the low 8 bits. The wider puts
		// build on this, so every value is little-endian.
		put(value);
		put(value >> 8);
	}

	private void putWord(int value)
	{
		putShort((short)value);
	}

	public void putInt(int value)
	{
		putWord(value);
		putWord(value >> 16);
	}

	public void putLong(long value)
	{
		putInt((int)value);
		putInt((int)(value >> 32));
	}

	public void putFloat(float value)
	{
		putInt(Float.floatToIntBits(value));
	}

	public void putDouble(double value)
	{
		putLong(Double.doubleToLongBits(value));
	}

	/** Puts a text as the file stores it: its length (a word), its options byte, its characters. */
	public void writeString(String text)
	{
		putWord(text.length());
		putChars(text);
	}

	/** Puts a text whose length is a byte. */
	private void writeShortString(String text)
	{
		put(text.length());
		putChars(text);
	}

	private void putChars(String text)
	{
		boolean wide = isWide(text);
		// A text with any character past 0xff is stored wholly 16-bit; otherwise one byte per
		// character.
		put(wide ? 1 : 0);
		if (m_nRuns * 3 + 3 > m_runs.length) {
			int[] r = new int[m_runs.length * 2];
			System.arraycopy(m_runs, 0, r, 0, m_nRuns * 3);
			m_runs = r;
		}
		// Each run takes three ints: its first character byte, its end, and 1 for 16-bit. write()
		// reads them to keep characters whole.
		m_runs[m_nRuns * 3] = m_nRec;
		for (int i = 0; i < text.length(); i++) {
			if (wide)
				putWord(text.charAt(i));
			else
				put(text.charAt(i));
		}
		m_runs[m_nRuns * 3 + 1] = m_nRec;
		m_runs[m_nRuns++ * 3 + 2] = wide ? 1 : 0;
	}

	private static boolean isWide(String text)
	{
		for (int i = 0; i < text.length(); i++)
			if (text.charAt(i) > 0xff)
				return true;
		return false;
	}

	/** A row of the file: rows past the form's 65536 are lost. */
	public void writeRow(int row)
	{
		// Rows past 65535 write 65535 and flag lost data.
		if (row > 0xffff) {
			m_bLostData = true;
			row = 0xffff;
		}
		putWord(row);
	}

	/** A column of the file: columns past the form's 256 are lost. */
	public void writeCol(int col)
	{
		if (col > 0xff) {
			m_bLostData = true;
			col = 0xff;
		}
		putWord(col);
	}

	/**
	 * Turns the formula into its tokens, relative to the cell at row, col; flags 0x2000 marks a
	 * cell formula, whose references hold rows and columns rather than offsets. Returns their
	 * size.
	 */
	public int prepareFormula(CellFormula2 formula, int row, int col, int flags)
	{
		if (formula == null) {
			m_formula = new byte[0];
			return 0;
		}
		TokenWriter tw = new TokenWriter(flags);
		tw.book = m_book;
		tw.m_iRow = row;
		tw.m_iCol = col;
		m_formula = tw.write((HashBuilder)formula);
		if (tw.hasUnsupportedArgs)
			m_bLostData = true;
		return m_formula.length;
	}

	public void writeFormula()
	{
		for (int i = 0; i < m_formula.length; i++)
			put(m_formula[i]);
	}

	/**
	 * Writes the record out; data past what one record holds goes on in CONTINUE records. Where
	 * that parts the characters of a text, between two characters, the CONTINUE starts with the
	 * text's options byte.
	 */
	public void write()
	{
		int at = 0;
		int type = m_type;
		int options = -1;
		do {
			// A CONTINUE that starts with a text's options byte has one byte less for data, so n
			// leaves room for it.
			int n = Math.min(kMaxData - (options >= 0 ? 1 : 0), m_nRec - at);
			int next = -1;
			for (int i = 0; i < m_nRuns && at + n < m_nRec; i++) {
				int start = m_runs[3 * i], end = m_runs[3 * i + 1], wide = m_runs[3 * i + 2];
				// A cut inside a text's characters moves back to a character boundary. A 16-bit
				// text whose characters start at 8223 gives at + n = 8224, an odd offset, so n
				// drops to 8223 and no character is split. A cut at a text's first character byte
				// or at its end needs neither the move nor an options byte.
				if (start < at + n && at + n < end) {
					n -= (at + n - start) % (wide + 1);
					next = wide;
				}
			}
			emit(type, options, m_rec, at, n);
			at += n;
			type = ItemValue.CONTINUE;
			options = next;
		} while (at < m_nRec);
	}

	private void emit(int type, byte[] data, int start, int length)
	{
		emit(type, -1, data, start, length);
	}

	/** Puts a record: its header, the byte first (unless it is -1), then the data. */
	private void emit(int type, int first, byte[] data, int start, int length)
	{
		// The header's size counts the first byte but not the 4-byte header.
		int size = length + (first >= 0 ? 1 : 0);
		ensure(4 + size);
		m_out[m_nOut++] = (byte)type;
		m_out[m_nOut++] = (byte)(type >> 8);
		m_out[m_nOut++] = (byte)size;
		m_out[m_nOut++] = (byte)(size >> 8);
		if (first >= 0)
			m_out[m_nOut++] = (byte)first;
		System.arraycopy(data, start, m_out, m_nOut, length);
		m_nOut += length;
	}

	private void ensure(int more)
	{
		if (m_nOut + more > m_out.length) {
			byte[] b = new byte[Math.max(m_out.length * 2, m_nOut + more)];
			System.arraycopy(m_out, 0, b, 0, m_nOut);
			m_out = b;
		}
	}
	// }}}

	/**
	 * Writes the book's records and puts the stream out.
	 */
	public void serialize() throws Exception
	{
		// The book is locked only while it is read; the stream gets the bytes after.
		m_book.getLock();
		try {
			collect();
			writeGlobals();
		}
		finally {
			m_book.releaseLock();
		}
		// The stream is written in one go because sheet positions and encryption are done in place
		// in m_out first.
		m_stream.write(m_out, 0, m_nOut);
		m_stream.flush();
	}

	/** Gathers the cell styles, fonts and shared strings of the book's cells. */
	private void collect()
	{
		CellFormat2 normal = m_book.getDefaultFormat();
		m_fonts.add(normal.m_font);
		// XFs 0 to 15 all take the default format. The first 15 are written as styles, and cells
		// of the default format use 15, the first cell style, as do cells with no format.
		for (int i = 0; i <= 15; i++)
			m_xfs.add(normal);
		m_xfIndex.put(normal, Integer.valueOf(15));
		for (int s = 0; s < m_book.getSheetCount(); s++) {
			Sheet sheet = m_book.getSheetImpl(s);
			for (int r = 0; r <= sheet.getRow2(); r++) {
				CellRow row = sheet.getRow(r);
				for (int c = 0; row != null && c <= row.getCell2(); c++) {
					Cell cell = row.getCell(c);
					if (cell == null)
						continue;
					xfIndex(cell.m_format);
					// Texts that are formula results go in STRING records instead. Every text cell
					// must be gathered here before writeCell looks up its index.
					if (cell.isText() && !cell.isFormula())
						stringIndex(cell.m_text.toString());
				}
			}
		}
	}

	private int xfIndex(CellFormat2 format)
	{
		if (format == null)
			return 15;
		Integer index = (Integer)m_xfIndex.get(format);
		if (index == null) {
			index = Integer.valueOf(m_xfs.size());
			m_xfs.add(format);
			m_xfIndex.put(format, index);
			// Formats go by identity, fonts by equals; a font enters the list when its first
			// format is met.
			if (m_fonts.indexOf(format.m_font) < 0)
				m_fonts.add(format.m_font);
		}
		return index.intValue();
	}

	private int stringIndex(String text)
	{
		m_nStringRefs++;
		Integer index = (Integer)m_stringIndex.get(text);
		if (index == null) {
			// A repeated text keeps its first index, while m_nStringRefs counts it each time.
			index = Integer.valueOf(m_strings.size());
			m_strings.add(text);
			m_stringIndex.put(text, index);
		}
		return index.intValue();
	}

	private void writeBOF(int kind)
	{
		start(ItemValue.BOF);
		putWord(0x600);
		putWord(kind);
		putWord(0x0DBB);
		putWord(0x07CC);
		putInt(0);
		putInt(6);
		write();
	}

	private void writeGlobals() throws Exception
	{
		writeBOF(5);
		String password = m_format != null ? m_format.openPassword : null;
		Rc4Stream cipher = null;
		int encryptFrom = 0;
		// An empty password writes an unencrypted file.
		if (password != null && password.length() > 0) {
			cipher = new Rc4Stream(password, null);
			start(ItemValue.FILEPASS);
			putWord(1);
			putWord(1);
			putWord(1);
			byte[] header = cipher.makeVerifier();
			for (int i = 0; i < header.length; i++)
				put(header[i]);
			write();
			// Records from here on are encrypted; BOF and FILEPASS, before this point, stay clear.
			encryptFrom = m_nOut;
		}
		writeProtection();
		start(ItemValue.INTERFACEHDR);
		putWord(1200);
		write();
		start(ItemValue.CODEPAGE);
		putWord(1200);
		write();
		start(0x3D);  // WINDOW1
		putWord(0);
		putWord(0);
		putWord(0x3000);
		putWord(0x1E00);
		putWord(0x38);
		putWord(0);
		putWord(0);
		putWord(1);
		putWord(0x258);
		write();
		start(0x22);  // DATEMODE
		putWord(0);
		write();
		writePalette();
		for (int i = 0; i < m_fonts.size(); i++)
			writeFont((Font2)m_fonts.get(i));
		// FORMAT records must come before the XFs, since fileValueFormat looks up the numbers they
		// were given.
		writeValueFormats();
		for (int i = 0; i < m_xfs.size(); i++)
			writeXF((CellFormat2)m_xfs.get(i), i < 15);
		start(0x293);  // STYLE: Normal
		putWord(0x8000);
		put(0);
		put(0xff);
		write();
		int sheetCount = m_book.getSheetCount();
		int[] sheetPositions = new int[sheetCount];
		for (int s = 0; s < sheetCount; s++) {
			// The first four data bytes of each BOUNDSHEET, past its 4-byte header, hold the
			// stream position of the sheet's BOF. They are patched below after the globals' EOF,
			// when m_nOut is where that sheet starts.
			sheetPositions[s] = m_nOut + 4;
			start(ItemValue.BOUNDSHEET);
			putInt(0);
			put(0);
			put(0);
			writeShortString(m_book.getSheetName(s));
			write();
		}
		writeNames();
		writeDrawingGroup();
		writeStrings();
		start(ItemValue.EOF);
		write();
		for (int s = 0; s < sheetCount; s++) {
			int at = sheetPositions[s];
			m_out[at] = (byte)m_nOut;
			m_out[at + 1] = (byte)(m_nOut >> 8);
			m_out[at + 2] = (byte)(m_nOut >> 16);
			m_out[at + 3] = (byte)(m_nOut >> 24);
			writeSheet(m_book.getSheetImpl(s), s == 0);
		}
		// Encrypting in place needs every record in m_out with its final bytes, the patched sheet
		// positions included.
		if (cipher != null)
			encrypt(cipher, encryptFrom);
	}

	/**
	 * With a write password in the options, the file is write-protected: FILESHARING holds the
	 * password's hash as FileOptions.testSavePassword checks it, the user who set it, and whether
	 * the file is recommended to be opened read-only.
	 */
	private void writeProtection()
	{
		String password = m_format != null ? m_format.writePassword : null;
		if (password == null || password.length() == 0)
			return;
		app.codec.TextConverter tc = app.codec.ChartPainter.getTextConverter(m_book.getGroup());
		app.codec.TextBuffer src = new app.codec.TextBuffer(password);
		byte[] dest = new byte[password.length() * 2];
		short hash = BorrowedRef.encryptPassword(dest, tc.fromUnicode(dest, src, 0, src.m_nLength), true);
		start(ItemValue.WRITEPROT);
		write();
		start(ItemValue.FILESHARING);
		putWord(m_format.readOnlyFlag ? 1 : 0);
		putShort(hash);
		writeString(m_format.savePasswordUser != null ? m_format.savePasswordUser : "");
		write();
	}

	/** The document colours 8 to 63 (PALETTE), when the book changed any of them. */
	private void writePalette()
	{
		app.geometry.Palette palette = m_book.getPalette(), standard = new app.geometry.Palette();
		boolean changed = false;
		for (int i = 8; i < 64; i++)
			changed |= palette.getRGB(i) != standard.getRGB(i);
		// Only a changed palette is written, and then all 56 colours.
		if (!changed)
			return;
		start(ItemValue.PALETTE);
		putWord(56);
		for (int i = 8; i < 64; i++) {
			int rgb = palette.getRGB(i);
			putInt(app.geometry.Palette.getRValue(rgb) | app.geometry.Palette.getGValue(rgb) << 8
				| app.geometry.Palette.getBValue(rgb) << 16);
		}
		write();
	}

	private void writeFont(Font2 font)
	{
		start(ItemValue.FONT);
		putWord(font.m_nHeight);
		putWord((font.m_bBold ? 1 : 0) | (font.m_bItalic ? 2 : 0) | (font.m_bStrikeout ? 8 : 0));
		int color = font.getColor() != null ? font.getColor().getIndex() & 0xff : 0;
		// A colour outside 8 to 63 writes 0x7fff.
		putWord(color >= 8 && color < 64 ? color : 0x7fff);
		putWord(font.m_bBold ? 700 : 400);
		putWord(0);
		put(font.m_bUnderline ? 1 : 0);
		put(0);
		put(0);
		put(0);
		writeShortString(font.getName());
		write();
	}

	private int fontIndex(Font2 font)
	{
		int i = Math.max(0, m_fonts.indexOf(font));
		// Font indexes skip 4, so list positions from 4 on shift up by one: position 4 writes 5. A
		// font not in the list writes 0.
		return i < 4 ? i : i + 1;
	}

	/** A cell style record; the first 15 are the book's styles, the rest cell styles. */
	private void writeXF(CellFormat2 f, boolean style)
	{
		start(ItemValue.XF);
		putWord(fontIndex(f.m_font));
		putWord(fileValueFormat(f.m_nValueFormat));
		putWord((f.m_bLocked ? 1 : 0) | (f.m_bHidden ? 2 : 0) | (style ? 0xfff4 : 0));
		put(f.m_nHAlign & 7 | (f.m_bWordWrap ? 8 : 0) | (f.m_nVAlign & 7) << 4);
		put(0);
		put(f.m_nIndent & 15 | (f.m_bShrinkToFit ? 0x10 : 0));
		put(style ? 0 : 0xfc);
		Border b = f.m_border;
		putInt(b.m_nLeftStyle & 15 | (b.m_nRightStyle & 15) << 4 | (b.m_nTopStyle & 15) << 8
			| (b.m_nBottomStyle & 15) << 12 | borderColor(b.m_nLeftColor, b.m_nLeftStyle) << 16
			| borderColor(b.m_nRightColor, b.m_nRightStyle) << 23 | (b.m_bDiagDown ? 0x40000000 : 0)
			| (b.m_bDiagUp ? 0x80000000 : 0));
		putInt(borderColor(b.m_nTopColor, b.m_nTopStyle) | borderColor(b.m_nBottomColor, b.m_nBottomStyle) << 7
			| borderColor(b.m_nDiagColor, b.m_nDiagStyle) << 14 | (b.m_nDiagStyle & 15) << 21
			| (f.m_nFillPattern & 0x3f) << 26);
		// With no fill pattern the colours written are the automatic 64 and 65.
		if (f.m_nFillPattern == 0)
			putWord(64 | 65 << 7);
		else
			putWord(colorIndex(f.m_nFGColor, 64) | colorIndex(f.m_nBGColor, 65) << 7);
		write();
	}

	/** The first index of the FORMAT records of codes that are no built-in of the file. */
	static final int kFirstFileFormat = 164;
	/** The book's value formats past the file's built-ins, in the order of their FORMAT records. */
	private final ArrayList m_valueFormats = new ArrayList();

	/**
	 * The FORMAT records: the file's built-ins are 0 to 49; the book's other value formats (the
	 * locale's further built-ins and the codes added to the book) that the cell styles use get
	 * records of their codes.
	 */
	private void writeValueFormats()
	{
		app.codec.LocaleContext group = m_book.getGroup();
		for (int i = 0; i < m_xfs.size(); i++) {
			Integer index = Integer.valueOf(((CellFormat2)m_xfs.get(i)).m_nValueFormat);
			// Codes below 50, codes already written, and indexes the book has no format for get no
			// record; fileValueFormat then writes 0 for that last kind.
			if (index.intValue() < 50 || m_valueFormats.contains(index) || m_book.getValueFormat(index.intValue()) == null)
				continue;
			app.codec.TextBuffer code = new app.codec.TextBuffer();
			m_book.getValueFormat(index.intValue()).unparse(group, group.getBasicLocaleInfo(536870912), code);
			start(ItemValue.FORMAT);
			// Codes get 164, 165 and on, in the order their cell styles first use them.
			putWord(kFirstFileFormat + m_valueFormats.size());
			writeString(code.toString());
			write();
			m_valueFormats.add(index);
		}
	}

	private int fileValueFormat(int index)
	{
		int i = m_valueFormats.indexOf(Integer.valueOf(index));
		// If 60 was written first, it gives 164; 12 gives 12; an index of 50 or more with no
		// record gives 0.
		return i >= 0 ? kFirstFileFormat + i : index < 50 ? index : 0;
	}

	private static int borderColor(app.geometry.Fill color, int style)
	{
		return style == 0 ? 0 : colorIndex(color, 64);
	}

	/** The file's colour index: document colours 8 to 63 as they are, others the automatic one. */
	private static int colorIndex(app.geometry.Fill color, int automatic)
	{
		int i = color != null ? color.getIndex() & 0xff : 0;
		// Only 8 to 63 pass; index 70, or no colour, writes the automatic one: 64 for fore and
		// border, 65 for background.
		return i >= 8 && i < 64 ? i : automatic;
	}

	/**
	 * The extern sheet table of the engine's sheet spans (all in this book, whose SUPBOOK comes
	 * first) and the defined names, numbered as the formulas' tokens refer to them.
	 */
	private void writeNames() throws Exception
	{
		int[][] spans = TokenWriter.numberExternSheets(m_book.getCalcEngine(), m_book);
		int names = m_book.getDefinedNameCount();
		// With no spans and no names, neither SUPBOOK nor EXTERNSHEET is written.
		if (spans.length == 0 && names == 0)
			return;
		start(ItemValue.SUPBOOK);
		putWord(m_book.getSheetCount());
		putWord(0x401);
		write();
		start(ItemValue.EXTERNSHEET);
		putWord(spans.length);
		for (int i = 0; i < spans.length; i++) {
			// A span the engine could not number is written as -1, -1 and flags lost data.
			if (spans[i] == null)
				m_bLostData = true;
			putWord(0);
			putWord(spans[i] != null ? spans[i][0] : -1);
			putWord(spans[i] != null ? spans[i][1] : -1);
		}
		write();
		// Every name is numbered before any formula is turned into tokens, so a formula can refer
		// to a name written after it.
		for (int i = 0; i < names; i++)
			m_book.getDefinedName(i).setLegacyNewIndex(i);
		for (int i = 0; i < names; i++) {
			DefinedName dn = m_book.getDefinedName(i);
			String text = dn.getName();
			int size = prepareFormula(dn.m_formula, 0, 0, 0);
			start(ItemValue.NAME);
			putWord(dn.hidden ? 1 : 0);
			put(0);
			put(text.length());
			putWord(size);
			putWord(0);
			// The sheet of a sheet-level name, counted from 1; 0 for a name of the book.
			putWord(dn.m_sheet != null ? m_book.indexOfSheet(dn.m_sheet) + 1 : 0);
			putInt(0);
			putChars(text);
			writeFormula();
			write();
		}
	}

	/**
	 * The shared-string table. Where a text runs on past a record, its characters go on in a
	 * CONTINUE record that starts with a new options byte; a text's length and options never part.
	 */
	private void writeStrings()
	{
		// The records are cut here with emit rather than write(): these texts record no runs, and
		// their length and options must stay together.
		start(ItemValue.SST);
		// The first count is of every text cell collect met, duplicates included; the second is of
		// distinct texts.
		putInt(m_nStringRefs);
		putInt(m_strings.size());
		int type = ItemValue.SST;
		for (int i = 0; i < m_strings.size(); i++) {
			String text = (String)m_strings.get(i);
			boolean wide = isWide(text);
			// A new CONTINUE starts when fewer than 4 bytes are left, so a text's length word and
			// options byte stay in one record: at 8221 bytes, 8221 + 4 > 8224.
			if (m_nRec + 4 > kMaxData) {
				emit(type, m_rec, 0, m_nRec);
				type = ItemValue.CONTINUE;
				m_nRec = 0;
			}
			putWord(text.length());
			put(wide ? 1 : 0);
			for (int c = 0; c < text.length(); c++) {
				// A character that does not fit ends the record, and the CONTINUE repeats the
				// options byte. A 16-bit character is never split.
				if (m_nRec + (wide ? 2 : 1) > kMaxData) {
					emit(type, m_rec, 0, m_nRec);
					type = ItemValue.CONTINUE;
					m_nRec = 0;
					put(wide ? 1 : 0);
				}
				if (wide)
					putWord(text.charAt(c));
				else
					put(text.charAt(c));
			}
		}
		emit(type, m_rec, 0, m_nRec);
	}

	private void writeSheet(Sheet sheet, boolean first) throws Exception
	{
		writeBOF(0x10);
		// Counts are last index + 1, capped at 65536 rows and 256 columns; Math.max keeps a
		// negative count out of DIMENSIONS.
		int rows = Math.min(sheet.getRow2() + 1, 0x10000);
		int cols = Math.min(sheet.getCol2() + 1, 0x100);
		writePageSetup(sheet.getPageSetup());
		if (sheet.isProtected()) {
			start(ItemValue.PROTECT);
			putWord(1);
			write();
		}
		writeColumns(sheet);
		start(0x200);  // DIMENSIONS
		putInt(0);
		putInt(Math.max(rows, 0));
		putWord(0);
		putWord(Math.max(cols, 0));
		putWord(0);
		write();
		writeRows(sheet);
		// Cells go out in row order, then column order, after all ROW records.
		for (int r = 0; r <= sheet.getRow2(); r++) {
			CellRow row = sheet.getRow(r);
			for (int c = 0; row != null && c <= row.getCell2(); c++) {
				Cell cell = row.getCell(c);
				if (cell != null)
					writeCell(cell, r, c);
			}
		}
		start(0x23E);  // WINDOW2
		putWord(first ? 0x6B6 : 0xB6);
		putWord(0);
		putWord(0);
		putInt(64);
		putWord(0);
		putWord(0);
		putInt(0);
		write();
		writeDrawing(sheet);
		writeMerges(sheet);
		writeHyperlinks(sheet);
		writeConditionalFormats(sheet);
		writeValidations(sheet);
		start(ItemValue.EOF);
		write();
	}

	/** The sheet's page setup: headings, grid lines, header, footer, centring, margins, paper. */
	private void writePageSetup(PageSetup ps)
	{
		int[] flags = { ps.isShowRowHeadings() || ps.isShowColHeadings() ? 1 : 0, ps.isShowGridLines() ? 1 : 0 };
		for (int i = 0; i < 2; i++) {
			start(ItemValue.PRINTHEADERS + i);
			putWord(flags[i]);
			write();
		}
		String[] texts = { ps.getFullHeaderString(), ps.getFullFooterString() };
		for (int i = 0; i < 2; i++) {
			start(ItemValue.HEADER + i);
			if (texts[i] != null && texts[i].length() > 0)
				writeString(texts[i]);
			write();
		}
		start(ItemValue.HCENTER);
		putWord(ps.m_bHCenter ? 1 : 0);
		write();
		start(ItemValue.VCENTER);
		putWord(ps.m_bVCenter ? 1 : 0);
		write();
		double[] margins = { ps.getLeftMargin(), ps.getRightMargin(), ps.getTopMargin(), ps.getBottomMargin() };
		for (int i = 0; i < 4; i++) {
			start(ItemValue.LEFTMARGIN + i);
			putDouble(margins[i]);
			write();
		}
		start(ItemValue.SETUP);
		putWord(ps.getPaperSize());
		putWord(100);
		putWord(ps.getStartPageNumber());
		putWord(1);
		putWord(1);
		putWord((ps.isLandscape() ? 0 : 2) | (ps.isNoColor() ? 8 : 0) | (ps.isAutoPageNumbering() ? 0 : 0x80));
		putWord(600);
		putWord(600);
		putDouble(ps.getHeaderMargin());
		putDouble(ps.getFooterMargin());
		putWord(Math.max(1, ps.getNumCopies()));
		write();
	}

	/**
	 * The widths of the columns (COLINFO, in 1/256 of a digit's 7 pixels) that have a width of
	 * their own; width 0 hides them.
	 */
	private void writeColumns(Sheet sheet)
	{
		for (int c = 0; c <= 0xff;) {
			int width = sheet.getColWidth(c), last = c;
			// Neighbouring columns of one width share one COLINFO.
			while (last < 0xff && sheet.getColWidth(last + 1) == width)
				last++;
			if (width != RowInfo.DEFAULT_COL_WIDTH) {
				start(ItemValue.COLINFO);
				putWord(c);
				putWord(last);
				// Widths are scaled by 256 / 105 and rounded: width 210 gives (53760 + 52) / 105 =
				// 512. A hidden column keeps the default width and sets the hidden flag.
				putWord(width == 0 ? RowInfo.DEFAULT_COL_WIDTH * 256 / 105 : (width * 256 + 52) / 105);
				putWord(15);
				putWord(width == 0 ? 1 : 0);
				putWord(0);
				write();
			}
			c = last + 1;
		}
	}

	/** The heights of the rows (ROW, in twips) that have a height of their own; 0 hides them. */
	private void writeRows(Sheet sheet)
	{
		// All 65536 rows are checked, holding cells or not; only those with a height set get a
		// ROW. A hidden row is written at the default height with flag 0x20.
		for (int r = 0; r <= 0xffff; r++) {
			if (!sheet.m_rowInfo.isRowHeightSet(r))
				continue;
			int height = sheet.m_rowInfo.getRowHeight(r);
			CellRow row = sheet.getRow(r);
			start(ItemValue.ROW);
			putWord(r);
			putWord(0);
			putWord(row != null ? Math.min(row.getCell2() + 1, 0x100) : 0);
			putWord(height == 0 ? RowInfo.DEFAULT_ROW_HEIGHT : height);
			putInt(0);
			putInt(0x100 | 0x40 | (height == 0 ? 0x20 : 0) | 15 << 16);
			write();
		}
	}

	private void writeCell(Cell cell, int row, int col) throws Exception
	{
		// Cells outside 65536 rows or 256 columns are dropped and flag lost data.
		if (row > 0xffff || col > 0xff) {
			m_bLostData = true;
			return;
		}
		int xf = xfIndex(cell.m_format);
		// A formula cell without a formula is written by its value, like other cells.
		if (cell instanceof FormulaCell && ((FormulaCell)cell).m_formula != null) {
			writeFormulaCell((FormulaCell)cell, row, col, xf);
			return;
		}
		switch (cell.getType()) {
		case app.codec.CellValue.eNumber:
			start(ItemValue.NUMBER);
			cellHeader(row, col, xf);
			putDouble(cell.getNumber());
			break;
		case app.codec.CellValue.eText:
			start(ItemValue.LABELSST);
			cellHeader(row, col, xf);
			putInt(((Integer)m_stringIndex.get(cell.m_text.toString())).intValue());
			break;
		case app.codec.CellValue.eLogical:
		case app.codec.CellValue.eError:
			start(ItemValue.BOOLERR);
			cellHeader(row, col, xf);
			// The second byte tells an error (1) from a logical (0).
			if (cell.isError()) {
				put(app.codec.CellValue.cvtToExcelError(cell.getError()));
				put(1);
			}
			else {
				put(cell.getLogical() ? 1 : 0);
				put(0);
			}
			break;
		default:
			// An empty cell of the default style needs no record.
			if (xf == 15)
				return;
			start(ItemValue.BLANK);
			cellHeader(row, col, xf);
			break;
		}
		write();
	}

	private void cellHeader(int row, int col, int xf)
	{
		putWord(row);
		putWord(col);
		putWord(xf);
	}

	/** A FORMULA record with the formula's result; a text result follows in a STRING record. */
	private void writeFormulaCell(FormulaCell cell, int row, int col, int xf) throws Exception
	{
		app.formula2.AreaToken array = cell.isMatrix() && cell.m_formula.m_firstToken instanceof app.formula2.AreaToken
			? (app.formula2.AreaToken)cell.m_formula.m_firstToken : null;
		// An array cell's tokens are always 5 bytes: the 0x01 token and the first cell's row and
		// column words.
		int size = array != null ? 5 : prepareFormula(cell.m_formula, row, col, 0x2000);
		start(ItemValue.FORMULA);
		cellHeader(row, col, xf);
		// The result takes 8 bytes: a number as its double; otherwise the kind in the first byte
		// (0 text, 1 logical, 2 error, 3 empty), the value in the third, and 0xffff in the last
		// word. TRUE writes 01 00 01 00 00 00 FF FF.
		switch (cell.getType()) {
		case app.codec.CellValue.eNumber:
			putDouble(cell.getNumber());
			break;
		case app.codec.CellValue.eText:
			putInt(0);
			putInt(0xffff0000);
			break;
		case app.codec.CellValue.eLogical:
			putInt(1 | (cell.getLogical() ? 1 : 0) << 16);
			putInt(0xffff0000);
			break;
		case app.codec.CellValue.eError:
			putInt(2 | app.codec.CellValue.cvtToExcelError(cell.getError()) << 16);
			putInt(0xffff0000);
			break;
		default:
			putInt(3);
			putInt(0xffff0000);
			break;
		}
		putWord(2);
		putInt(0);
		putWord(size);
		if (array != null) {
			// a cell of an array formula refers to the range's first cell, which the ARRAY follows
			put(0x01);
			putWord(array.m_iRow1);
			putWord(array.m_iCol1);
			write();
			// Only the range's first cell is followed by the ARRAY record.
			if (row == array.m_iRow1 && col == array.m_iCol1)
				writeArray(cell.m_formula, array);
		}
		else {
			writeFormula();
			write();
		}
		// A text result follows the FORMULA, and any ARRAY, in a STRING record.
		if (cell.isText()) {
			start(0x207);
			writeString(cell.m_text.toString());
			write();
		}
	}

	private static boolean isMerged(Sheet sheet, int r, int c)
	{
		Cell cell = sheet.getCell(r, c);
		return cell != null && cell.m_format != null && cell.m_format.m_bMergeCells;
	}

	/**
	 * The merged ranges (MERGEDCELLS, up to 1026 a record): each block of cells whose style is
	 * merged, found from its top left cell.
	 */
	private void writeMerges(Sheet sheet)
	{
		boolean[][] done = new boolean[Math.min(sheet.getRow2() + 1, 0x10000)][];
		ArrayList ranges = new ArrayList();
		for (int r = 0; r < done.length; r++) {
			CellRow row = sheet.getRow(r);
			int cols = row != null ? Math.min(row.getCell2() + 1, 0x100) : 0;
			for (int c = 0; c < cols; c++) {
				// done marks cells already in a range; a row gets its flags only when a range
				// reaches it.
				if (!isMerged(sheet, r, c) || done[r] != null && done[r][c])
					continue;
				// A range grows right while the next cell is merged, then down while every cell of
				// the next row's span is. A lone merged cell writes no range.
				int c2 = c, r2 = r;
				while (c2 < 0xff && isMerged(sheet, r, c2 + 1))
					c2++;
				for (boolean full = true; full && r2 + 1 < done.length;) {
					for (int k = c; k <= c2 && full; k++)
						full = isMerged(sheet, r2 + 1, k);
					if (full)
						r2++;
				}
				for (int i = r; i <= r2; i++) {
					if (done[i] == null)
						done[i] = new boolean[0x100];
					for (int k = c; k <= c2; k++)
						done[i][k] = true;
				}
				if (r2 > r || c2 > c)
					ranges.add(new int[] {r, r2, c, c2});
			}
		}
		// 1026 ranges of 8 bytes plus the count word make 8210 bytes, within one record's 8224.
		for (int i = 0; i < ranges.size(); i += 1026) {
			int n = Math.min(1026, ranges.size() - i);
			start(ItemValue.MERGEDCELLS);
			putWord(n);
			for (int k = i; k < i + n; k++) {
				int[] range = (int[])ranges.get(k);
				for (int j = 0; j < 4; j++)
					putWord(range[j]);
			}
			write();
		}
	}

	/** The ARRAY record of an array formula: its range, then its tokens as of the range's first cell. */
	private void writeArray(HashBuilder formula, app.formula2.AreaToken range)
	{
		int size = prepareFormula(formula, range.m_iRow1, range.m_iCol1, 0x2000);
		start(ItemValue.ARRAY);
		putWord(range.m_iRow1);
		// Ends past the file's grid are cut to 65535 and 255.
		putWord(Math.min(range.m_iRow2, 0xffff));
		put(range.m_iCol1);
		put(Math.min(range.m_iCol2, 0xff));
		putWord(0);
		putInt(0);
		putWord(size);
		writeFormula();
		write();
	}

	// {{{ drawings

	/** The pictures of the book's sheets in the order of the BLIP store (a picture's blip id is its index + 1). */
	private final ArrayList m_blips = new ArrayList();
	private int m_nDrawings;

	/**
	 * MSODRAWINGGROUP: the drawing group with the shape id clusters of each sheet's drawing
	 * (drawing n takes the ids from n * 1024) and the BLIP store with the bytes of the pictures.
	 */
	private void writeDrawingGroup()
	{
		ArrayList counts = new ArrayList();
		for (int s = 0; s < m_book.getSheetCount(); s++) {
			app.drawing.shapes.Drawing dg = m_book.getSheetImpl(s).getDrawingImpl();
			if (dg.getShapeCount() > 0)
				counts.add(Integer.valueOf(dg.getShapeCount()));
			for (int i = 0; i < dg.getShapeCount(); i++)
				if (dg.getShapeImpl(i) instanceof app.drawing.shapes.PictureShape)
					m_blips.add(dg.getShapeImpl(i));
		}
		// With no shapes on any sheet there is no drawing group, and m_blips stays empty.
		if (counts.isEmpty())
			return;
		start(0xEB);
		int dgg = escher(0xF, 0xF000, 0);
		int at = escher(0, 0xF006, 0);
		int shapes = 0;
		// One past the largest shape id: two drawings, the last with 3 shapes, give 2 * 1024 + 3 +
		// 1 = 2052.
		putInt(counts.size() * 1024 + ((Integer)counts.get(counts.size() - 1)).intValue() + 1);
		putInt(counts.size() + 1);
		// The shape total is known only after the clusters are put; its place is kept and patched
		// after the loop.
		int saved = m_nRec;
		putInt(0);
		putInt(counts.size());
		for (int i = 0; i < counts.size(); i++) {
			// A drawing's count grows by one for its group shape, and the cluster stores that plus
			// one: 3 shapes write 5 and add 4 to the total.
			int n = ((Integer)counts.get(i)).intValue() + 1;
			putInt(i + 1);
			putInt(n + 1);
			shapes += n;
		}
		m_rec[saved] = (byte)shapes;
		m_rec[saved + 1] = (byte)(shapes >> 8);
		endEscher(at);
		if (!m_blips.isEmpty()) {
			int store = escher(0xF | m_blips.size() << 4, 0xF001, 0);
			for (int i = 0; i < m_blips.size(); i++) {
				app.drawing.shapes.PictureShape pic = (app.drawing.shapes.PictureShape)m_blips.get(i);
				byte[] data = pic.getImage() != null ? pic.getImage() : new byte[0];
				// EMF comes from the shape, JPEG from the bytes FF D8, a bitmap from "BM";
				// anything else is taken as PNG. The kind indexes the instance table below.
				int type = pic.isEmf() ? 2 : data.length > 1 && (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xD8 ? 5
					: data.length > 1 && data[0] == 'B' && data[1] == 'M' ? 7 : 6;
				if (type == 6 && data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
					try {  // no GIF in the store: as PNG
						java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
						javax.imageio.ImageIO.write(javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(data)), "png", png);
						data = png.toByteArray();
					}
					catch (Exception e) {
						// An image that cannot be read or converted keeps its bytes and flags lost
						// data; ImageIO.read gives null for it, and ImageIO.write then throws.
						m_bLostData = true;
					}
				}
				int skip = type == 7 ? 14 : 0;  // a DIB without the bitmap file header
				int fbse = escher(2 | type << 4, 0xF007, 0);
				put(type);
				put(type);
				for (int k = 0; k < 16; k++)
					put(k == 0 ? i : 0);
				putWord(0xFF);
				// The FBSE holds the BLIP's size, known only after the BLIP is put; its place is
				// kept and patched below with the whole BLIP record, header included.
				int size = m_nRec;
				putInt(0);
				putInt(1);
				putInt(0);
				putInt(0);
				int blip = escher(new int[] {0, 0, 0x3D4, 0, 0, 0x46A, 0x6E0, 0x7A8}[type] << 4, 0xF018 + type, 0);
				for (int k = 0; k < 16; k++)
					put(k == 0 ? i : 0);
				if (type == 2) {
					putInt(data.length);
					putInt(0);
					putInt(0);
					putInt(0);
					putInt(0);
					putInt(0);
					putInt(0);
					putInt(data.length);
					put(0xFE);
					put(0xFE);
				}
				else
					put(0xFF);
				for (int k = skip; k < data.length; k++)
					put(data[k]);
				endEscher(blip);
				int n = m_nRec - blip;
				m_rec[size] = (byte)n;
				m_rec[size + 1] = (byte)(n >> 8);
				m_rec[size + 2] = (byte)(n >> 16);
				m_rec[size + 3] = (byte)(n >> 24);
				endEscher(fbse);
			}
			endEscher(store);
		}
		endEscher(dgg);
		write();
	}

	/**
	 * Puts the header of an OfficeArt record (version and instance, type, length of an atom; for a
	 * record of other length endEscher sets it) and returns where it starts.
	 */
	private int escher(int verInstance, int type, int length)
	{
		int at = m_nRec;
		putWord(verInstance);
		putWord(type);
		putInt(length);
		return at;
	}

	/** Sets the length of the OfficeArt record that starts at at to the data put after its header. */
	private void endEscher(int at)
	{
		// The length leaves out the 8-byte header: a record with nothing after its header gets 0.
		int n = m_nRec - at - 8;
		m_rec[at + 4] = (byte)n;
		m_rec[at + 5] = (byte)(n >> 8);
		m_rec[at + 6] = (byte)(n >> 16);
		m_rec[at + 7] = (byte)(n >> 24);
	}

	/**
	 * The sheet's drawing: MSODRAWING records with the shape containers (shape, properties, client
	 * anchor), each followed by its OBJ record, and for a shape with text a client text box and the
	 * TXO record with the text.
	 */
	private void writeDrawing(Sheet sheet)
	{
		app.drawing.shapes.Drawing dg = sheet.getDrawingImpl();
		int count = dg.getShapeCount();
		if (count == 0)
			return;
		// Drawing ids count up only over sheets with shapes, in sheet order, as writeDrawingGroup
		// numbered its clusters; both must skip the same sheets.
		int id = ++m_nDrawings;
		start(0xEC);
		int dgc = escher(0xF, 0xF002, 0);
		// The drawing's count + 1 shapes, the group shape included, and its last shape id, id *
		// 1024 + count.
		escher(id << 4, 0xF008, 8);
		putInt(count + 1);
		putInt(id * 1024 + count);
		int spgr = escher(0xF, 0xF003, 0);
		int group = escher(0xF, 0xF004, 0);
		escher(1, 0xF009, 16);
		putLong(0);
		putLong(0);
		escher(2, 0xF00A, 8);
		putInt(id * 1024);
		putInt(5);
		endEscher(group);
		int[] cuts = new int[2 * count];
		int[] containers = new int[count];
		for (int i = 0; i < count; i++) {
			app.drawing.shapes.ShapeSpec shape = dg.getShapeImpl(i);
			int kind = shape.m_eShape;
			containers[i] = escher(0xF, 0xF004, 0);
			escher(2 | (kind == 0 ? 1 : kind == 1 ? 3 : kind == 2 ? 20 : kind) << 4, 0xF00A, 8);
			// The group shape has id * 1024; shape i gets id * 1024 + i + 1.
			putInt(id * 1024 + i + 1);
			putInt(0xA00 | (shape.m_bFlipV ? 0x80 : 0));
			app.drawing.shapes.PathData props = shape.getProperties();
			Short[] ids = props.getPropertyIds();
			int blip = m_blips.indexOf(shape) + 1;
			int n = 0;
			int opt = escher(3, 0xF00B, 0);
			if (blip > 0) {
				// 0x4104 is property 260 with the 0x4000 blip flag. It carries the picture's index
				// + 1 in m_blips, its place in the BLIP store, and the shape's own 260 is skipped
				// so it is not written twice.
				putWord(0x4104);
				putInt(blip);
				n++;
			}
			for (int k = 0; k < ids.length; k++) {
				short pid = ids[k].shortValue();
				if (blip > 0 && pid == 260)
					continue;
				putWord(pid | (props.isBlipIDValue(pid) ? 0x4000 : 0) | (props.isComplexValue(pid) ? 0x8000 : 0));
				putInt(props.getInt(pid));
				n++;
			}
			String name = props.isComplexValue((short)896) ? null : shape.getName();
			if (name != null) {  // the shape's name as property 896, the last of the complex values
				putWord(0x8380);
				putInt(2 * name.length() + 2);
				n++;
			}
			// Complex values follow all property entries, in the order of their entries. The
			// name's characters come last, and its terminating zero is counted in the 2 * length +
			// 2 above.
			for (int k = 0; k < ids.length; k++)
				if (props.isComplexValue(ids[k].shortValue())) {
					java.nio.ByteBuffer data = props.getByteBufferDirect(ids[k].shortValue());
					for (int b = 0; b < props.getInt(ids[k].shortValue()); b++)
						put(data.array()[data.arrayOffset() + b]);
				}
			for (int k = 0; name != null && k <= name.length(); k++)
				putWord(k < name.length() ? name.charAt(k) : 0);
			// The property count is known only now: version 3 in the low 4 bits and the count
			// above them, so 5 properties give bytes 0x53 and 0x00.
			m_rec[opt] = (byte)(3 | n << 4);
			m_rec[opt + 1] = (byte)(n >> 4);
			endEscher(opt);
			ClientAnchor a = shape.getClientAnchorReadOnly();
			escher(0, 0xF010, 18);
			putWord((a.m_bDontMove ? 1 : 0) | (a.m_bDontSize ? 2 : 0));
			putWord(a.getCol1());
			putWord(a.m_nC1);
			putWord(a.getRow1());
			putWord(a.m_nR1);
			putWord(a.getCol2());
			putWord(a.m_nC2);
			putWord(a.getRow2());
			putWord(a.m_nR2);
			escher(0, 0xF011, 0);
			cuts[2 * i] = m_nRec;
			if (shape.getText() != null)
				escher(0, 0xF00D, 0);
			cuts[2 * i + 1] = m_nRec;
			endEscher(containers[i]);
		}
		endEscher(spgr);
		endEscher(dgc);
		// The whole drawing is built first so every OfficeArt length is known, then copied out,
		// since start below reuses m_rec. The copy is cut into MSODRAWING records: each shape's
		// bytes up to its client data, then its OBJ; for a shape with text, its client text box,
		// then its TXO. The container lengths span these records.
		byte[] art = new byte[m_nRec];
		System.arraycopy(m_rec, 0, art, 0, m_nRec);
		for (int i = 0, from = 0; i < count; i++) {
			app.drawing.shapes.ShapeSpec shape = dg.getShapeImpl(i);
			start(0xEC);
			for (; from < cuts[2 * i]; from++)
				put(art[from]);
			write();
			int kind = shape.m_eShape;
			start(0x5D);  // OBJ: its common data, then the end
			putWord(0x15);
			putWord(0x12);
			putWord(shape instanceof app.drawing.shapes.PictureShape ? 8 : kind == 0 ? 2 : kind == 1 ? 3 : kind == 2 ? 1
				: kind == app.drawing.shapes.ShapeSpec.kTextBox ? 6 : 0x1E);
			putWord(i + 1);
			putWord(0x6011);
			putLong(0);
			putInt(0);
			putInt(0);
			write();
			String text = shape.getText();
			if (text == null)
				continue;
			start(0xEC);
			for (; from < cuts[2 * i + 1]; from++)
				put(art[from]);
			write();
			start(0x1B6);  // TXO: left and top aligned, then the text and its two font runs
			putWord(0x212);
			putWord(0);
			putWord(0);
			putWord(0);
			putWord(0);
			putWord(text.length());
			putWord(text.length() > 0 ? 16 : 0);
			putInt(0);
			write();
			if (text.length() == 0)
				continue;
			start(ItemValue.CONTINUE);
			putChars(text);
			write();
			start(ItemValue.CONTINUE);
			putLong(0);
			putWord(text.length());
			putWord(0);
			putInt(0);
			write();
		}
	}
	// }}}

	/** The class id of the link object of an HLINK record, then those of the URL and file monikers. */
	private static final int[][] kLinkClasses = { {0x79EAC9D0, 0x11CEBAF9, 0xAA00828C, 0x0BA94B00},
		{0x79EAC9E0, 0x11CEBAF9, 0xAA00828C, 0x0BA94B00}, {0x303, 0, 0xC0, 0x46000000} };

	private void putLinkString(String text)
	{
		// The count includes the terminating zero character.
		putInt(text.length() + 1);
		for (int i = 0; i < text.length(); i++)
			putWord(text.charAt(i));
		putWord(0);
	}

	private void putClass(int which)
	{
		for (int i = 0; i < 4; i++)
			putInt(kLinkClasses[which][i]);
	}

	/**
	 * The sheet's links (HLINK, with an HLINKTOOLTIP for a tooltip): a place in the book as the
	 * location text, a URL in a URL moniker, a file in a file moniker (its path in 8-bit
	 * characters, and in 16-bit ones when it needs them); a network path is saved as text.
	 */
	private void writeHyperlinks(Sheet sheet)
	{
		for (int i = 0; i < sheet.getHyperlinkCount(); i++) {
			hyperlink.Hyperlink h = sheet.getHyperlink(i);
			CellRange2 range = h.getBounds();
			String link = h.getLinkString();
			int type = h.getType();
			// A link with no text, no range, or a start outside the file's grid is dropped and
			// flags lost data; an end outside it is clipped by writeRow and writeCol.
			if (link == null || range == null || range.getRow1() > 0xffff || range.getCol1() > 0xff) {
				m_bLostData = true;
				continue;
			}
			start(ItemValue.HLINK);
			writeRow(range.getRow1());
			writeRow(range.getRow2());
			writeCol(range.getCol1());
			writeCol(range.getCol2());
			putClass(0);
			putInt(2);
			// Types 1, 3 and 5 are written as absolute.
			boolean absolute = type == 1 || type == 3 || type == 5;
			// Type 0 is a place in the book: only the location text.
			if (type == 0) {
				putInt(8);
				putLinkString(link);
			}
			else if (type == 5) {
				putInt(0x103);
				putLinkString(link);
			}
			else if (type == 1 || type == 2) {
				putInt(absolute ? 3 : 1);
				putClass(1);
				// The length is in bytes, the terminating zero included: "a" gives 4.
				putInt(link.length() * 2 + 2);
				for (int k = 0; k < link.length(); k++)
					putWord(link.charAt(k));
				putWord(0);
			}
			else {
				putInt(absolute ? 3 : 1);
				putClass(2);
				int up = 0;
				// Leading ..\ steps are counted and cut off: ..\..\a.xls gives 2 and a.xls.
				while (link.startsWith("..\\", up * 3))
					up++;
				String path = link.substring(up * 3);
				putWord(up);
				putInt(path.length() + 1);
				// Each character is put as its low byte only; a path with 16-bit characters gets
				// them in full below.
				for (int k = 0; k < path.length(); k++)
					put(path.charAt(k));
				put(0);
				putWord(0xFFFF);
				putWord(0xDEAD);
				for (int k = 0; k < 20; k++)
					put(0);
				if (isWide(path)) {
					// 6 + 2n covers the byte length, the 3 and the characters: a 4-character path
					// writes 14 and 8.
					putInt(6 + path.length() * 2);
					putInt(path.length() * 2);
					putWord(3);
					for (int k = 0; k < path.length(); k++)
						putWord(path.charAt(k));
				}
				else
					putInt(0);
			}
			write();
			String tip = h.getToolTipString();
			if (tip != null && tip.length() > 0) {
				start(ItemValue.HLINKTOOLTIP);
				// An HLINKTOOLTIP repeats its own record type as its first word.
				putWord(ItemValue.HLINKTOOLTIP);
				writeRow(range.getRow1());
				writeRow(range.getRow2());
				writeCol(range.getCol1());
				writeCol(range.getCol2());
				for (int k = 0; k < tip.length(); k++)
					putWord(tip.charAt(k));
				putWord(0);
				write();
			}
		}
	}

	/**
	 * The conditional formats: for each block, CONDFMT with its areas, then a CF record for each
	 * cell value or formula rule, with the font, border and pattern it lays over the cells (what a
	 * rule leaves undefined is marked so). Formulas are relative to the first area's first cell.
	 */
	private void writeConditionalFormats(Sheet sheet)
	{
		for (int i = 0; i < sheet.getConditionalFormatInfoCount(); i++) {
			ConditionalFormatBlock vb = sheet.getConditionalFormatInfo(i);
			ArrayList rules = new ArrayList();
			for (int k = 0; k < vb.getConditionalFormatCount(); k++) {
				ConditionalFormat cf = vb.getConditionalFormat(k);
				// Only rules of type 1 and 2 are written. A block with neither, or with no area,
				// writes nothing, though its number i + 1 is still used up.
				if (cf != null && (cf.getType() == 1 || cf.getType() == 2))
					rules.add(cf);
			}
			// At most 1000 areas are written; the bounding box covers those, clamped to the grid.
			int areas = Math.min(vb.getAreaCount(), 1000);
			if (areas == 0 || rules.isEmpty())
				continue;
			int row1 = 0xffff, col1 = 0xff, row2 = 0, col2 = 0;
			for (int a = 0; a < areas; a++) {
				CellRange2 r = vb.getAreaConst(a);
				row1 = Math.min(row1, r.getRow1());
				col1 = Math.min(col1, r.getCol1());
				row2 = Math.max(row2, Math.min(r.getRow2(), 0xffff));
				col2 = Math.max(col2, Math.min(r.getCol2(), 0xff));
			}
			start(ItemValue.CONDFMT);
			putWord(rules.size());
			// + binds before <<, so block 0 writes 2.
			putWord(i + 1 << 1);
			putWord(row1);
			putWord(row2);
			putWord(col1);
			putWord(col2);
			putWord(areas);
			for (int a = 0; a < areas; a++) {
				CellRange2 r = vb.getAreaConst(a);
				writeRow(r.getRow1());
				writeRow(r.getRow2());
				writeCol(r.getCol1());
				writeCol(r.getCol2());
			}
			write();
			for (int k = 0; k < rules.size(); k++)
				writeConditionalFormat((ConditionalFormat)rules.get(k));
		}
	}

	private void writeConditionalFormat(ConditionalFormat cf)
	{
		// formula1 is copied out since preparing formula2 overwrites m_formula.
		byte[] formula1 = new byte[prepareFormula(cf.m_formula1.m_formula, 0, 0, 0)];
		System.arraycopy(m_formula, 0, formula1, 0, formula1.length);
		// A second formula only for a cell value rule with operator 2 or less.
		boolean two = cf.getType() == 1 && cf.getOperator() <= 2;
		int size2 = two ? prepareFormula(cf.m_formula2.m_formula, 0, 0, 0) : 0;
		Border b = cf.getBorder();
		// The blocks below must match these flags, in order: font, border, pattern, then the
		// formulas. A bit is set for each part left undefined.
		int flags = 0x3ff | 0xc000 | 0x80000 | 0x100000 | 0x380000
			| (cf.isFontDefined() ? 0x4000000 : 0) | (cf.isBorderDefined() ? 0x10000000 : 0)
			| (cf.isPatternDefined() ? 0x20000000 : 0)
			| (cf.isLeftBorderDefined() ? 0 : 0x400) | (cf.isRightBorderDefined() ? 0 : 0x800)
			| (cf.isTopBorderDefined() ? 0 : 0x1000) | (cf.isBottomBorderDefined() ? 0 : 0x2000)
			| (cf.isFillPatternDefined() ? 0 : 0x10000) | (cf.isPatternFGDefined() ? 0 : 0x20000)
			| (cf.isPatternBGDefined() ? 0 : 0x40000);
		start(ItemValue.CF);
		put(cf.getType());
		put(cf.getType() == 1 ? cf.getOperator() : 0);
		putWord(formula1.length);
		putWord(size2);
		putInt(flags);
		putWord(0x8002);
		if (cf.isFontDefined()) {
			for (int i = 0; i < 64; i++)
				put(0);
			putInt(-1);
			putInt((cf.isFontItalic() ? 2 : 0) | (cf.isFontStrikeout() ? 0x80 : 0));
			putWord(cf.isFontBold() ? 700 : 400);
			putWord(0);
			put(cf.getFontUnderline() != 0 ? 1 : 0);
			put(0);
			put(0);
			put(0);
			putInt(cf.isFontColorDefined() ? cf.getFontColor() : -1);
			putInt(0);
			putInt((cf.isFontStyleDefined() ? 0 : 2) | (cf.isFontStrikeoutDefined() ? 0 : 0x80));
			putInt(1);
			putInt(cf.isFontUnderlineDefined() ? 0 : 1);
			putInt(cf.isFontStyleDefined() ? 0 : 1);
			putInt(0);
			putInt(0);
			putInt(0);
			putWord(1);
		}
		if (cf.isBorderDefined()) {
			putInt(b.m_nLeftStyle & 15 | (b.m_nRightStyle & 15) << 4 | (b.m_nTopStyle & 15) << 8
				| (b.m_nBottomStyle & 15) << 12 | colorIndex(b.m_nLeftColor, 64) << 16 | colorIndex(b.m_nRightColor, 64) << 23);
			putInt(colorIndex(b.m_nTopColor, 64) | colorIndex(b.m_nBottomColor, 64) << 7);
		}
		if (cf.isPatternDefined()) {
			int fore = colorIndex(cf.getFGColor(), 64), back = colorIndex(cf.getBGColor(), 65);
			putWord((cf.getFillPattern() & 0x3f) << 10);
			// a solid pattern shows its background colour
			putWord(cf.getFillPattern() == 1 ? fore | fore << 7 : fore | back << 7);
		}
		for (int i = 0; i < formula1.length; i++)
			put(formula1[i]);
		if (two)
			writeFormula();
		write();
	}

	/** The sheet's validation rules: their header record, then each rule's DV record. */
	private void writeValidations(Sheet sheet) throws Exception
	{
		int count = sheet.m_validations.getSize();
		if (count == 0)
			return;
		start(0x1B2);  // DVAL
		putWord(0);
		putInt(0);
		putInt(0);
		putInt(-1);
		putInt(count);
		write();
		for (int i = 0; i < count; i++)
			sheet.m_validations.get(i).InfillInternalData(this);
	}

	/**
	 * Encrypts the records from position from on, in place: the data of each record but for the
	 * records read before the key is known, and the stream position of a sheet's BOUNDSHEET; the
	 * key stream runs on over what stays clear.
	 */
	private void encrypt(Rc4Stream cipher, int from)
	{
		// Positions here are offsets in the stream, which m_out holds from 0.
		cipher.seek(from);
		for (int at = from; at + 4 <= m_nOut;) {
			int type = m_out[at] & 0xff | (m_out[at + 1] & 0xff) << 8;
			int length = m_out[at + 2] & 0xff | (m_out[at + 3] & 0xff) << 8;
			// A header stays clear, but the key stream still moves over it, so each key byte's
			// position is that of its byte in the stream.
			cipher.crypt(m_out, at, 4, true);
			at += 4;
			// Records named by isNeverEncrypted stay clear whole; a BOUNDSHEET keeps only its
			// 4-byte sheet position clear.
			int clear = isNeverEncrypted(type) ? length : type == ItemValue.BOUNDSHEET ? 4 : 0;
			cipher.crypt(m_out, at, clear, true);
			cipher.crypt(m_out, at + clear, length - clear, false);
			at += length;
		}
	}

	/** The records that stay clear in an encrypted stream. */
	static boolean isNeverEncrypted(int type)
	{
		return type == ItemValue.BOF || type == ItemValue.FILEPASS || type == ItemValue.INTERFACEHDR
			|| type == 0x194 || type == 0x195 || type == 0x196 || type == 0x138;
	}

	/**
	 * The RC4 key stream of an encrypted file: from the password and the file's salt, a key for
	 * each block of 1024 bytes of the stream, the MD5 of the first 5 bytes of the password's key
	 * digest and the block's number. The CryptoAPI form (read only) keys with SHA-1 instead: the
	 * first key bits of the hash of the salted password's hash and the block's number. Positions
	 * are those of the stream.
	 */
	static class Rc4Stream
	{
		private final byte[] m_salt;
		private final byte[] m_keyDigest;
		/** The CryptoAPI key length in bytes; 0 for the MD5 form. */
		private final int m_nKeyBytes;
		private final Rc4Cipher m_cipher = new Rc4Cipher();
		private int m_pos;

		/** With salt null a new random salt is made, for a file being written. */
		Rc4Stream(String password, byte[] salt)
		{
			this(password, salt, 0);
		}

		Rc4Stream(String password, byte[] salt, int cryptoApiKeyBits)
		{
			if (salt == null) {
				salt = new byte[16];
				// A new random salt each time a file is written.
				new SecureRandom().nextBytes(salt);
			}
			m_salt = salt;
			m_nKeyBytes = cryptoApiKeyBits / 8;
			// The password is cut to 255 characters, each put as two little-endian bytes.
			byte[] chars = new byte[Math.min(password.length(), 255) * 2];
			for (int i = 0; i < chars.length / 2; i++) {
				chars[2 * i] = (byte)password.charAt(i);
				chars[2 * i + 1] = (byte)(password.charAt(i) >> 8);
			}
			if (m_nKeyBytes > 0) {
				byte[] salted = new byte[16 + chars.length];
				System.arraycopy(salt, 0, salted, 0, 16);
				System.arraycopy(chars, 0, salted, 16, chars.length);
				m_keyDigest = sha1(salted);
				return;
			}
			// MD5 form: the password's MD5 cut to 5 bytes and the salt, repeated 16 times into 336
			// bytes; their MD5, cut to 5 bytes, is the key digest.
			byte[] h0 = md5(chars, chars.length);
			byte[] buffer = new byte[16 * 21];
			for (int i = 0; i < 16; i++) {
				System.arraycopy(h0, 0, buffer, i * 21, 5);
				System.arraycopy(salt, 0, buffer, i * 21 + 5, 16);
			}
			m_keyDigest = new byte[5];
			System.arraycopy(md5(buffer, buffer.length), 0, m_keyDigest, 0, 5);
		}

		static byte[] sha1(byte[] data)
		{
			try {
				return java.security.MessageDigest.getInstance("SHA-1").digest(data);
			}
			catch (java.security.NoSuchAlgorithmException e) {
				throw new IllegalStateException(e);
			}
		}

		static byte[] md5(byte[] data, int length)
		{
			byte[] buf = new byte[Md5Digest.getArrayLen(length)];
			System.arraycopy(data, 0, buf, 0, length);
			return new Md5Digest().getMD5(null, buf, length);
		}

		private void rekey(int block)
		{
			int n = m_keyDigest.length;
			byte[] b = new byte[n + 4];
			System.arraycopy(m_keyDigest, 0, b, 0, n);
			// The block number follows the digest in 4 little-endian bytes; in the MD5 form these
			// 9 bytes hash to a 16-byte key.
			b[n] = (byte)block;
			b[n + 1] = (byte)(block >> 8);
			b[n + 2] = (byte)(block >> 16);
			b[n + 3] = (byte)(block >> 24);
			if (m_nKeyBytes == 0) {
				m_cipher.init(md5(b, n + 4), 16);
				return;
			}
			// a 40-bit key is used as 128 bits, the rest zeros
			byte[] key = new byte[Math.max(16, m_nKeyBytes)];
			System.arraycopy(sha1(b), 0, key, 0, Math.min(m_nKeyBytes, 20));
			m_cipher.init(key, key.length);
		}

		/** Moves the key stream to that position of the stream. */
		void seek(int pos)
		{
			// Position 2500 is block 2, 452 bytes in.
			rekey(pos >> 10);
			m_cipher.cycle(pos & 1023);
			m_pos = pos;
		}

		/** Encrypts or decrypts length bytes at start, the next of the stream; with skip set only moves on. */
		void crypt(byte[] data, int start, int length, boolean skip)
		{
			while (length > 0) {
				// No step crosses a 1024-byte block; on reaching one, the key changes to the next
				// block's.
				int n = Math.min(length, 1024 - (m_pos & 1023));
				if (skip)
					m_cipher.cycle(n);
				else
					m_cipher.encrypt(data, start, start + n);
				m_pos += n;
				start += n;
				length -= n;
				if ((m_pos & 1023) == 0)
					rekey(m_pos >> 10);
			}
		}

		/** Whether the verifier and its hash, as the file holds them encrypted, match: the password is right. */
		boolean verify(byte[] verifier, byte[] hash)
		{
			byte[] v = verifier.clone(), h = hash.clone();
			// Verifier and hash are one run of block 0's key stream; m_pos is left as it was.
			rekey(0);
			m_cipher.decrypt(v, 0, 16);
			m_cipher.decrypt(h, 0, h.length);
			return java.util.Arrays.equals(m_nKeyBytes > 0 ? sha1(v) : md5(v, 16), h);
		}

		/** The salt, a new random verifier and its hash, the last two encrypted, as FILEPASS holds them. */
		byte[] makeVerifier()
		{
			byte[] out = new byte[48];
			System.arraycopy(m_salt, 0, out, 0, 16);
			byte[] v = new byte[16];
			new SecureRandom().nextBytes(v);
			System.arraycopy(v, 0, out, 16, 16);
			System.arraycopy(md5(v, 16), 0, out, 32, 16);
			rekey(0);
			// Bytes 16 to 48, the verifier and its hash, are one run of block 0's key stream; the
			// salt stays clear. encrypt seeks anew afterwards.
			m_cipher.encrypt(out, 16, 48);
			return out;
		}
	}
}
