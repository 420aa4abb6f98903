package R;

import com.mirafen.CellException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DocumentSaver
{
	private DataPointInfo book;
	private PivotFieldWriter fileType;
	private DocumentSaveOptions group;

	DocumentSaver(DataPointInfo book)
	{
		this.book = book;
		this.fileType = PivotFieldWriter.forFileType(book.getReadResults().getFileType());
		// Options start from what was read, including the open password.
		this.group  = new DocumentSaveOptions(book.getReadResults(), book.getReadResults().getOpenPassword(), null);
	}

	public DocumentSaveOptions getDocumentSaveOptions()
	{
		// Returns a new options object bound to the book's group on every call.
		return new DocumentSaveOptions(book.getGroup(), group);
	}

	/**
	 * Writes the book to file in the file type of options (null: the type the book was read
	 * in); the book then belongs to that file.
	 */
	public void save(File file, DocumentSaveOptions options) throws CellException, IOException
	{
		PivotFieldWriter type = options != null ? PivotFieldWriter.forFileType(options.getFileType()) : fileType;
		OutputStream out = new FileOutputStream(file);
		try {
			save(out, type, options != null ? options : group);
		}
		finally {
			out.close();
		}
		book.file = file;
		book.getReadResults().fileType = type.getFileType();
		book.modified(false);
	}

	/** Writes the book to out in the file type given; out stays open. */
	public void save(OutputStream out, PivotFieldWriter type) throws CellException, IOException
	{
		save(out, type, group);
	}

	/**
	 * Writes the book to out in the file type given, with the options' passwords: an xls file
	 * with an open password is encrypted.
	 */
	public void save(final OutputStream out, PivotFieldWriter type, FileOptions options) throws CellException, IOException
	{
		if (type == PivotFieldWriter.EXCEL_97_WORKBOOK) {
			app.util.SourceStream sink = new app.util.SourceStream() {
				public void write(byte[] buffer, int start, int length) throws IOException
				{
					out.write(buffer, start, length);
				}

				public void flush() throws IOException
				{
					out.flush();
				}

				public boolean isSeekable()
				{
					return false;
				}

				public int release()
				{
					return 0;
				}
			};
			try {
				StorageWorkbookWriter writer = new StorageWorkbookWriter(book, sink, options);
				try {
					writer.write();
				}
				finally {
					writer.close();
				}
			}
			catch (CellException e) {
				throw e;
			}
			catch (IOException e) {
				throw e;
			}
			catch (Exception e) {
				throw new CellException((short)12, e);
			}
			return;
		}
		if (type != PivotFieldWriter.EXCEL_2007_WORKBOOK)
			throw new CellException((short)12, new IOException("files of type " + type + " are not written"));
		book.getLock();
		try {
			// the file keeps the formulas' results, as WorkbookBase.write computes them for xls
			book.checkRecalc(true);
			new WorkbookXmlWriter(book).write(out);
		}
		finally {
			book.releaseLock();
		}
	}
}
