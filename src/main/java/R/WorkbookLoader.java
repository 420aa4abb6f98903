package R;

import app.codec.RecoverableSource;
import app.util.Closable;
import app.util.CompoundStorage;
import app.util.SeekableStream;
import storage.StorageFactory;

import com.mirafen.CellException;

/**
 * Loads a workbook from the "Workbook" stream of a compound storage.
 */
class WorkbookLoader implements RecoverableSource, Closable
{
	DataPointInfo book;
	final LoadOptions options;
	PivotFieldWriter EXCEL_97_WORKBOOK = PivotFieldWriter.EXCEL_97_WORKBOOK;
	final CompoundStorage storage;

	public WorkbookLoader(final DataPointInfo book, final SeekableStream seekableStream, final LoadOptions options) throws Exception
	{
		this.book = book;
		this.options = options;
		// The stream is rewound so the storage is read from its start.
		seekableStream.seek(0L);
		this.storage = StorageFactory.openStorage(seekableStream, 16);
	}

	public Object getFileRecoveryCookie()
	{
		return (this.options.getRecoverableFileException() != null) ? this.options.getRecoverableFileException().getCookie() : null;
	}

	PivotFieldWriter loadWorkbook() throws Exception
	{
		final SeekableStream stream = this.EXCEL_97_WORKBOOK();
		ItemValue itemValue = null;
		// Cleared only after finish(); any earlier failure re-inits the book with init(true).
		boolean needsRestore = true;
		try
		{
			this.book.init(false);
			this.book.begin();
			itemValue = new ItemValue(this.book, stream, null, false, this.options, this.storage, this.getFileRecoveryCookie());
			this.EXCEL_97_WORKBOOK = itemValue.build();
			this.book.finish();
			needsRestore = false;
			if (this.book.file == null)
			{
				this.book.file = this.book.getWorkingFile();
			}
            PivotFieldWriter result = this.EXCEL_97_WORKBOOK;
			// On success the builder's stream is released here; on failure the catch block
			// releases it.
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
			// The workbook stream is released on both success and failure.
			stream.release();
		}
	}

	SeekableStream EXCEL_97_WORKBOOK() throws Exception
	{
		try
		{
			// The format field is reset before the stream is opened.
			this.EXCEL_97_WORKBOOK = PivotFieldWriter.EXCEL_97_WORKBOOK;
			return this.storage.openStream("Workbook", 16);
		}
		catch (Exception cause)
		{
			// Any failure to open the stream is rethrown as a CellException with code 12.
			throw new CellException((short)12, cause);
		}
	}

	void close() throws Exception
	{
		this.storage.release();
	}
}
