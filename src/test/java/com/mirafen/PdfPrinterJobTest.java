/*
 * Prints a Printable through PdfPrinterJob into memory and counts the pages of the resulting PDF
 * by reading the bytes back.
 */
package com.mirafen;

import static org.junit.Assert.assertEquals;

import com.lowagie.text.pdf.PdfReader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class PdfPrinterJobTest {

    /** A Printable set alone (page count unknown) prints its pages until it answers NO_SUCH_PAGE. */
    @Test
    public void printableWritesItsPagesOnly() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PdfPrinterJob job = new PdfPrinterJob(out, new PdfOptions());
        job.setPrintable(new Printable() {
            public int print(Graphics g, PageFormat pf, int page) {
                // Pages 0 and 1 exist and page 2 ends the job, so the PDF holds 2 pages.
                if (page > 1)
                    return NO_SUCH_PAGE;
                g.setColor(Color.blue);
                g.fillRect(72, 72, 100, 50);
                return PAGE_EXISTS;
            }
        });
        job.print();
        assertEquals(2, new PdfReader(out.toByteArray()).getNumberOfPages());
    }
}
