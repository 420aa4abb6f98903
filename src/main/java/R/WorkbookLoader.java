/*
 * Loads a book from the Workbook stream of an OLE compound storage. The constructor opens the
 * storage, loadWorkbook builds the book through ItemValue and returns the PivotFieldWriter that
 * build produces, and close releases the storage, which loadWorkbook leaves open.
 */
package R;

import app.codec.RecoverableSource;
import app.util.Closable;
import app.storage.CopyableObject;
import app.util.DataPoint;
import app.util.OleStorage;

import com.mirafen.CellException;

class WorkbookLoader implements RecoverableSource, Closable
{
	DataPointInfo book;
	final LoadOptions options;
	PivotFieldWriter EXCEL_97_WORKBOOK = PivotFieldWriter.EXCEL_97_WORKBOOK;
	final OleStorage storage;

	public WorkbookLoader(final DataPointInfo book, final DataPoint seekableStream, final LoadOptions options) throws Exception
	{
		this.book = book;
		this.options = options;
		// Rewinds first so the storage is read from the start of the stream.
		seekableStream.seek(0L);
		this.storage = CopyableObject.openStorage(seekableStream, 16);
	}

	public Object getFileRecoveryCookie()
	{
		return (this.options.getRecoverableFileException() != null) ? this.options.getRecoverableFileException().getCookie() : null;
	}

	PivotFieldWriter loadWorkbook() throws Exception
	{
		final DataPoint stream = this.EXCEL_97_WORKBOOK();
		ItemValue itemValue = null;
		boolean needsRestore = true;
		try
		{
			this.book.init(false);
			this.book.begin();
			itemValue = new ItemValue(this.book, stream, null, false, this.options, this.storage, this.getFileRecoveryCookie());
			this.EXCEL_97_WORKBOOK = itemValue.build();
			this.book.finish();
			// Cleared only after finish succeeds, so any failure before it resets the book with
			// init(true) in the finally block.
			needsRestore = false;
			if (this.book.file == null && this.book.getWorkingFile() != null)
			{
				// Falls back to the working file's file when the book has none.
				this.book.file = this.book.getWorkingFile().getFile();
			}
            PivotFieldWriter result = this.EXCEL_97_WORKBOOK;
			itemValue.releaseStream();
			return result;
		}
		catch (Exception ex)
		{
			if (itemValue != null)
			{
				itemValue.releaseStream();
			}
			throw ex;
		}
		finally
		{
			if (needsRestore)
			{
				this.book.init(true);
			}
			// Released on success and failure alike.
			stream.release();
		}
	}

	DataPoint EXCEL_97_WORKBOOK() throws Exception
	{
		try
		{
			// Resets the field to the default before opening the stream.
			this.EXCEL_97_WORKBOOK = PivotFieldWriter.EXCEL_97_WORKBOOK;
			return this.storage.openStream("Workbook", 16);
		}
		catch (Exception cause)
		{
			// Any failure to open the stream is wrapped in a CellException with code 12 and the
			// original cause.
			throw new CellException((short)12, cause);
		}
	}

	public void close() throws Exception
	{
		this.storage.release();
	}
}
