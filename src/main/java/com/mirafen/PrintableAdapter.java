package com.mirafen;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

/**
  * A class that adapts a {@link Printable} to implement {@link Pageable}.
  */
class PrintableAdapter implements Pageable {

    /**
      * Construct a PrintableAdapater.
      *
      * @param pageFormat
      *     The {@link PageFormat} for pages managed by this instance.
      * @param printable
      *     The instance to wrap.
      */
    PrintableAdapter(PageFormat pageFormat, Printable printable) {

        printable_ = printable;
        pageFormat_ = pageFormat;
    }

    /**
     * The page count is reported as unknown, so the wrapped Printable itself marks the end of the
     * document by returning NO_SUCH_PAGE.
     */
    public int getNumberOfPages() {
        return UNKNOWN_NUMBER_OF_PAGES;
    }

    /**
     * Every page index gets the same format and Printable, and pageIndex is not range-checked.
     */
    public PageFormat getPageFormat(int pageIndex) {
        return pageFormat_;
    }

    public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
        return printable_;
    }

    private Printable printable_;
    private PageFormat pageFormat_;
}
