package R;

import static org.junit.Assert.*;

import app.codec.LocaleContext;
import app.storage.CopyableObject;
import app.util.DataPoint;
import app.util.OleStorage;
import app.util.PagedByteBuffer;
import app.util.SourceStream;

import org.junit.Test;

/**
 * The xls file: a book written as the records of the binary form in an OLE storage, and read back.
 */
public class XlsFileTest
{
	/** Writes the book as an xls file into a buffer, with the file options given. */
	static PagedByteBuffer save(DataPointInfo book, FileOptions options) throws Exception
	{
		PagedByteBuffer file = new PagedByteBuffer();
		OleStorage storage = CopyableObject.createStorage(file, 0x12);
		SourceStream stream = storage.createStream("Workbook", 0x12);
		WorkbookSerializer ws = new WorkbookSerializer(book, storage, stream, false, false, false, options);
		ws.serialize();
		ws.releaseStream();
		stream.release();
		storage.release();
		file.seek(0);
		return file;
	}

	/** Reads an xls file into a new book. */
	static DataPointInfo load(DataPoint file, String password) throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		OleStorage storage = CopyableObject.openStorage(file, 0x10);
		ItemValue reader = new ItemValue(book, storage.openStream("Workbook", 0x10), null, false,
			new LoadOptions(password), storage, null);
		reader.read();
		reader.releaseStream();
		storage.release();
		return book;
	}

	@Test
	public void roundTrip() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Sheet s1 = book.addSheet("Data");
		Sheet s2 = book.addSheet("Sums");
		s1.setNumber(0, 0, 2.5);
		s1.setText(1, 0, "apples");
		s1.setNumber(2, 0, 4);
		s2.enter(null, 0, 1, "=SUM(Data!A1:A3)*2");
		s2.enter(null, 1, 1, "=IF(B1>10,\"big\",\"small\")");
		s2.enter(null, 2, 1, "=Data!A1+$B$1");
		book.getCalcEngine().recalc(book, true, false);

		DataPointInfo back = load(save(book, book.getReadResults()), null);
		assertEquals(2, back.getSheetCount());
		Sheet b1 = back.getSheet(0), b2 = back.getSheet(1);
		assertEquals("Sums", b2.getName());
		assertEquals(2.5, b1.getNumber(0, 0), 0);
		assertEquals("apples", b1.getText(1, 0));
		assertEquals(13.0, b2.getNumber(0, 1), 0);
		assertEquals("big", b2.getText(1, 1));
		assertEquals(15.5, b2.getNumber(2, 1), 0);
		assertEquals("=SUM(Data!A1:A3)*2", formula(b2, 0, 1));
		assertEquals("=IF(B1>10,\"big\",\"small\")", formula(b2, 1, 1));
		assertEquals("=Data!A1+$B$1", formula(b2, 2, 1));
	}

	static String formula(Sheet sheet, int row, int col)
	{
		app.codec.TextBuffer text = new app.codec.TextBuffer();
		sheet.getCellText(row, col, false, text);
		return text.toString();
	}
}
