package com.mirafen;

import app.util.IteratorUtils;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
  * An implementation of <code>java.awt.print.PrinterJob</code> which generates
  * an PDF file using iText.
  */
public class PdfPrinterJob extends PrinterJob {
    /**
      * Construct a PdfPrinterJob and prepare to write to the output stream
      * specified by <var>dest</var>.
      *
      * @param dest
      *     The destination of the PDF data.
      * @param opts
      *     Parameters to tailor the output to.
      */
    public PdfPrinterJob(OutputStream dest, PdfOptions opts) {
        if (dest == null) {
            throw new IllegalArgumentException("dest must be non-null");
        }
        
        if (opts == null) {
            throw new IllegalArgumentException("opts must be non-null");
        }
        
        output_ = dest;
        options_ = opts;
        
        // Must run after options_ is assigned, because the font directories and encodings are read
        // from it.
        initFontMapper();
    }

    /**
      * {@inheritDoc}
      * Note this method uses the default page format.
      */
    public void setPrintable(Printable painter) {
        // The default format is taken once here and is used for every page.
        setPageable(new PrintableAdapter(defaultPage(), painter));
    }

    /**
      * {@inheritDoc}
      */
    public void setPrintable(Printable painter, PageFormat pg) {
        setPageable(new PrintableAdapter(pg, painter));
    }

    /**
      * {@inheritDoc}
      * @exception NullPointerException
      *     If <var>document</var> is null.
      */
    public void setPageable(Pageable document) throws NullPointerException {
        if (document == null) {
            throw new NullPointerException();
        }
        pageable_ = document;
    }

    /**
      * {@inheritDoc}
      * This method always returns <code>false</code>.
      */
    public boolean printDialog() throws HeadlessException {
        return false;
    }

    /**
      * {@inheritDoc}
      * This method returns <var>page</var> unchanged.
      */
    public PageFormat pageDialog(PageFormat page) throws HeadlessException {
        return page;
    }

    /**
      * {@inheritDoc}
      * This method returns a clone of <var>page</var>.
      */
    public PageFormat defaultPage(PageFormat page) {
        return (PageFormat)page.clone();
    }

    /**
      * {@inheritDoc}
      * This method returns a clone of <var>page</var>.
      */
    public PageFormat validatePage(PageFormat page) {
        return (PageFormat)page.clone();
    }

    /**
      * Finish the current printing job.
      *
      * @exception PrinterException
      *     If something goes wrong.
      */
    public void print() throws PrinterException {
        // Requires setPrintable or setPageable to have been called first.
        if (pageable_ == null) {
            throw new IllegalStateException("nothing to print!");
        }

        if (output_ == null) {
            throw new IllegalStateException("output stream is null!");
        }
        
        Document doc = new Document();

        int                  pageToWrite = 0;
        int                  printRetVal = Printable.PAGE_EXISTS;
        // Page 0's format is read before the document opens so the first page gets its size and
        // margins.
        PageFormat           pageFormat  = pageable_.getPageFormat(pageToWrite);
        ByteArrayOutputStream baos        = null;
        
        try {
            // Size and margins set before open apply to the first page. Later calls only affect
            // pages begun by newPage.
            configurePage(doc, pageFormat);
        	
            // The PDF is built in memory first, so nothing reaches output_ until rendering has
            // finished.
            baos = new ByteArrayOutputStream();
        
            PdfWriter writer = PdfWriter.getInstance(doc, baos);
        
            doc.open();
        
            // Render pages, one by one...
            PdfContentByte cb = writer.getDirectContent();
        
            // Stops when the Printable returns NO_SUCH_PAGE or the page count is reached,
            // whichever comes first.
            while (printRetVal != Printable.NO_SUCH_PAGE && hasPage(pageToWrite)) {
            	Printable obj = pageable_.getPrintable(pageToWrite);
            	
                // With embedding turned off, no font mapper is handed to the graphics.
                DefaultFontMapper   fontMapper = options_.getEmbedFonts() ? fontMapper_ : null;
                Graphics2D          g2d        = cb.createPrinterGraphics(
                                                     (float)pageFormat.getWidth(),
                                                     (float)pageFormat.getHeight(),
                                                     fontMapper, this);
            	printRetVal = obj.print(g2d, pageFormat, pageToWrite);
                // Disposing the graphics writes this page's content, so it must happen before
                // newPage.
                g2d.dispose();
                // A page the Printable refuses leaves no blank page behind.
                if (printRetVal == Printable.NO_SUCH_PAGE) {
                    cb.reset();
                }
                pageToWrite++;
            
                // The next page's format is applied before newPage, because newPage starts a page
                // with the size and margins set at that moment.
                if (printRetVal != Printable.NO_SUCH_PAGE && hasPage(pageToWrite)) {
                    pageFormat = pageable_.getPageFormat(pageToWrite);
        
                    configurePage(doc, pageFormat);
                
                    if (!doc.newPage()) {
                        throw new DocumentException(
                            "com.lowagie.text.Document.newPage returned false."
                        );
                    }
                }
            }
        
            // Close document
            doc.close();
        
            // Copy to the destination
            appendPages(baos.toByteArray(), output_);
        
        } catch (Exception x) {
            // Any failure, including iText and I/O errors, is reported as a PrinterException with
            // the original exception as its cause.
            PrinterException px = new PrinterException(x.getMessage());
            px.initCause(x);
            
            throw px;
        }
    }
    
    /**
      * Whether the pageable may hold page <var>index</var>: with an unknown page count
      * (a {@link PrintableAdapter}) the Printable's NO_SUCH_PAGE ends the document.
      */
    private boolean hasPage(int index) {
        int count = pageable_.getNumberOfPages();
        return count == Pageable.UNKNOWN_NUMBER_OF_PAGES || index < count;
    }

    /**
      * Initialize <code>fontMapper_</code> with the font metrics we will need to
      * render the PDF.
      */
    private void initFontMapper() {
        fontMapper_ = new DefaultFontMapper();
        List fontDir = options_.getFontDirectories();
        
        if (fontDir == null) {
            fontDir = options_.getDefaultFontDirectories();
        }
        
        // Insert the font directories in reverse order
        
        Object wasSet = null;
        // insertDirectory replaces an existing entry of the same font name. Inserting in reverse
        // therefore lets the earliest directory in the list win when a font appears in several.
        for (IteratorUtils.ReverseIterator p = new IteratorUtils.ReverseIterator(fontDir); p.hasNext();) {
            String dir = (String)p.next();
            fontMapper_.insertDirectory(dir);
        }

        // Apply the configured encoding to each mapped font, defaulting to Identity-H
        
        Map fontName = options_.getFontEncodings();
        
        // Runs after all directories are inserted so every mapped font gets an encoding. Names
        // missing from the map get Identity-H.
        for (Iterator p = fontMapper_.getMapper().keySet().iterator(); p.hasNext();) {
            String                          name = (String)p.next();
            DefaultFontMapper.BaseFontParameters bfp  = fontMapper_.getBaseFontParameters(name);
            String                          enc  = fontName == null ? null : (String)fontName.get(name);
            
            bfp.encoding = (enc == null ? "Identity-H" : enc);
        }
    }
    
    /**
      * Copy pages from the source document to <var>dest</var>.
      */
    private void appendPages(byte[] bytes, OutputStream dest)
                throws IOException, DocumentException {
        PdfReader         reader = new PdfReader(bytes);
        
        // Selects every page, e.g. "1-3" for a three-page document, so the whole buffer is copied.
        reader.selectPages("1-" + reader.getNumberOfPages());
        
        // The stamper writes the copy to dest when it is closed. The wrapper stops that close from
        // closing dest, so the caller still owns the stream.
        new PdfStamper(reader, new NoCloseWrapper(dest)).close();
        reader.close();
    }
    
    /**
      * Set up the page size and margins.
      */
    private void configurePage(Document doc, PageFormat pf)
                throws DocumentException {
        Rectangle ps = new Rectangle(
                            (float)pf.getWidth(),
                            (float)pf.getHeight()
        			   );
        // PageFormat and PDF both measure in points of 1/72 inch, so the values pass through
        // unconverted.
        float     ml = (float)pf.getImageableX();
        // The right margin is whatever the left margin and imageable width leave. For example,
        // width 612, imageable X 72 and imageable width 468 give 612 - 468 - 72 = 72.
        float     mr = (float)(pf.getWidth() - pf.getImageableWidth() - ml);
        float     mt = (float)pf.getImageableY();
        // The bottom margin is derived the same way from the height, imageable Y and imageable
        // height.
        float     mb = (float)(pf.getHeight() - pf.getImageableHeight() - mt);
        
        if (!doc.setPageSize(ps)) {
            throw new DocumentException(
                "com.lowagie.text.Document.setPageSize returned false."
            );
        }
            
        if (!doc.setMargins(ml, mr, mt, mb)) {
            throw new DocumentException(
                "com.lowagie.text.Document.setMargins returned false."
            );
        }
    }
    
    /**
      * {@inheritDoc}
      * This method does nothing; we always print only one copy.
      */
    public void setCopies(int copies) {
    }
    
    /**
      * {@inheritDoc}
      * This method always returns 1; we always print only one copy.
      */
    public int getCopies() {
        // setCopies discards its argument, so this is always 1.
        return 1;
    }
    
    /**
      * {@inheritDoc}
      * This method returns the system property "user.name".
      */
    public String getUserName() {
        return System.getProperty("user.name");
    }
    
    /**
      * {@inheritDoc}
      * @exception NullPointerException
      *     if <var>name</var> is <code>null</code>.
      */
    public void setJobName(String name) {
        if (name == null) {
            throw new NullPointerException("jobName cannot be null");
          }

        // jobName_ stays null until this is called.
        jobName_ = name;
    }

    /**
      * {@inheritDoc}
      */
    public String getJobName() {
        return jobName_;
    }
    
    /**
      * {@inheritDoc}
      * This method does nothing.
      */
    public void cancel() {
    }
    
    /**
      * {@inheritDoc}
      * This method always returns false.
      */
    public boolean isCancelled() {
        return false;
    }
    
    /**
      * Value returned by {@link #getJobName()}.
      */
    private String jobName_;
    
    /**
      * Value set by {@link #setPrintable} and {@link #setPageable}.
      */
    private Pageable pageable_;
    
    /**
      * Value set in the constructor; the destination of the output.
      */
    private OutputStream output_;
    
    /**
      * Value set in the constructor; the parameters that control the output.
      */
    private PdfOptions options_;
    
    /**
      * The iText font mapper that holds the font metrics and can provide fonts
      * to the AWT painter.
      */
    private DefaultFontMapper fontMapper_;
    
    /**
      * A wrapper for an {@link OutputStream} that does not close the
      * underlying stream; closing only flushes it.
      */
    private static class NoCloseWrapper extends OutputStream {
        public void write(int b) throws IOException { wrapped_.write(b); }
        public void write(byte[] bytes) throws IOException { wrapped_.write(bytes); }
        public void write(byte[] bytes, int pos, int cnt) throws IOException { wrapped_.write(bytes, pos, cnt); }
        public void flush() throws IOException { wrapped_.flush(); }
        public void close() throws IOException { wrapped_.flush(); }
    
        NoCloseWrapper(OutputStream wrapped) { wrapped_ = wrapped; }
    
        private final OutputStream wrapped_;
    }
}
