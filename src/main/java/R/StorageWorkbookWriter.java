/*
 * Writes a workbook into an OLE compound storage built on the given stream, first wrapping the
 * stream in a paged byte buffer when it cannot be used directly. write runs the base write and,
 * when a template and working file exist, copies the template's other storage elements into the
 * new storage. It then serializes the book into a new Workbook stream. close releases the storage
 * and any buffer this class created, so it must follow write.
 */
package R;

import app.storage.CopyableObject;
import app.util.DataPoint;
import app.util.OleStorage;
import app.util.PagedByteBuffer;
import app.util.ResourceLocator;
import app.util.SelectionDraggable;
import app.util.SourceStream;

/**
 * @exclude
 * Our OLE file serializer.
 */
public class StorageWorkbookWriter extends WorkbookBase
{
  final OleStorage storage;
  final SelectionDraggable seekableStream;

  public StorageWorkbookWriter(DataPointInfo dataPointInfo, SourceStream stream, FileOptions formatCondition)
    throws Exception
  {
    super(dataPointInfo, formatCondition);
    
    SourceStream imageStream;
    // The caller's stream is used as is only when it is seekable and a SelectionDraggable, because
    // the storage is built on a SelectionDraggable.
    if (stream.isSeekable() && stream instanceof SelectionDraggable) 
      imageStream = stream;
    else 
      imageStream = new PagedByteBuffer(stream);
    
    storage = CopyableObject.createStorage((SelectionDraggable)imageStream, 0x12);
    // Only a buffer created here is kept, so close never releases the caller's own stream.
    seekableStream = (imageStream != stream)? (SelectionDraggable)imageStream: null;
    
  }
  
  public boolean write() throws Exception
  {
    // the result of the base write is passed on as the VBA project flag unless a template decides it
    boolean bHasVBAProject = super.write();
    OleStorage excelTemplateStorage = null;
    SourceStream workbookStream;
    
    // Do we need to copy stuff from an Excel template?
    if (m_book.m_templateFile != null &&
        m_book.m_templateFile.isExist() &&
        m_book.getWorkingFile() != null && 
        m_book.getWorkingFile().isExist()) 
    {
      DataPoint excelTemplateStream = ResourceLocator.getSeekableInputStream(m_book.getWorkingFile(), m_book.getExcelTemplate(true));
      try
      {
        excelTemplateStorage = CopyableObject.openStorage(excelTemplateStream, 0x10);
        // Opening and releasing the Workbook stream makes a template without one fail, and the
        // catch below turns that failure into a TemplateException.
        excelTemplateStorage.openStream("Workbook", 0x10).release();
        // Copy anything else but *Book* stream elements 
        try {
          // A template decides the VBA flag: true when it has a _VBA_PROJECT_CUR storage, false
          // otherwise.
          excelTemplateStorage.openStorage("_VBA_PROJECT_CUR", 0x10).release();
          bHasVBAProject = true;
        } catch (Exception e) {
          bHasVBAProject = false;
        }
        String [] storageElements = excelTemplateStorage.getElementNames();
        for (int i=0; i<storageElements.length; i++) {
          String elementName = storageElements[i];
          // Skips the Book, Workbook, _SX_DB and _SX_DB_CUR elements, ignoring case; every other
          // element is moved into the new storage.
          if (!elementName.equalsIgnoreCase("Book") &&
              !elementName.equalsIgnoreCase("Workbook") &&
              !elementName.equalsIgnoreCase("_SX_DB") &&
              !elementName.equalsIgnoreCase("_SX_DB_CUR")) 
          {
            excelTemplateStorage.moveElementTo(elementName, storage, elementName, 1);
          }
        }
      } 
      catch (Exception e)
      {
        if (m_book.m_templateFile != null)
          throw new TemplateException(TemplateException.eBadOrMissingExcelTemplate, e);
      }
      finally
      {
        // Both template handles are released on success and on failure.
        if (excelTemplateStorage != null)
          excelTemplateStorage.release();
        if (excelTemplateStream != null)
          excelTemplateStream.release();
      }
    }
    workbookStream = storage.createStream("Workbook", 0x12);
    WorkbookSerializer wrb = new WorkbookSerializer(m_book, storage, workbookStream, false, false, bHasVBAProject, m_format);
    wrb.serialize();
    // Returns false when the serializer reports lost data, even though the Workbook stream has
    // still been written.
    boolean successful = !wrb.lostData();
    wrb.releaseStream();
    workbookStream.release();
    return successful;
  }
  
  public void close() throws Exception
  {
    storage.release();
    if (seekableStream != null)
      seekableStream.release();
  }
}
