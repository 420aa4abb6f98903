/*
 * Adds a column chart over the SALES_BY_MONTH rows of a new sheet through the form control API and
 * prints its view to a PDF job. Printed into memory and read back with PdfReader, the result must
 * be one landscape page with several filled paths. Printed into a stream whose every write throws,
 * the failure must surface as a CellException and the book's lock count must fall back to zero.
 */
package chart;

import static org.junit.Assert.*;

import app.codec.LocaleContext;
import app.drawing.shapes.DrawingView;

import com.lowagie.text.pdf.PdfReader;
import com.mirafen.CellException;
import com.mirafen.GRObject;
import com.mirafen.PdfOptions;
import com.mirafen.PdfPrinterJob;
import com.mirafen.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;

import R.ChartDrawing;
import R.ChartOnRange;
import R.DataPointInfo;
import R.FormControlApi;

/** A chart added on a sheet prints, through its view, as one landscape page of a PDF. */
public class ChartPrinterTest
{
	/** The view of a column chart added on the book's first sheet. */
	private static ChartView addChart(DataPointInfo book) throws Exception
	{
		ChartOnRange.enterRows(book.addSheet("Data"), ChartOnRange.SALES_BY_MONTH);
		View view = new View(book);
		view.getSSView().getSelection().setSelection(0, 0, 3, 1, 0, 0, 0, 0);
		FormControlApi api = view.getFormControlAPI();
		// The anchor runs from cell (3, 1) to (9, 15).
		GRObject chart = (GRObject)api.addChart(api.createShapeAnchor(3, 1, 9, 15));
		((DrawingView)view.getSSView().getOverlay(0)).getPainter(0, 3);
		return ((ChartDrawing)chart.getShapeImpl()).getChartModel().getChartView();
	}

	@Test
	public void chartViewPrintsOnePdfPage() throws Exception
	{
		ChartView chartView = addChart(new DataPointInfo(new LocaleContext()));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		chartView.print(true, new PdfPrinterJob(out, new PdfOptions()));
		PdfReader pdf = new PdfReader(out.toByteArray());
		assertEquals(1, pdf.getNumberOfPages());
		assertTrue(pdf.getPageSize(1).getWidth() > pdf.getPageSize(1).getHeight());
		// the chart area, the plot and the three columns are filled paths
		String content = new String(pdf.getPageContent(1), "ISO-8859-1");
		// Splitting on the fill operator's line gives more than five pieces only if the page fills
		// at least five paths.
		assertTrue(content.split("\nf\n").length > 5);
	}

	@Test
	public void failedPrintGivesTheLockBack() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		ChartView chartView = addChart(book);
		// Every byte written throws, so printing fails at its first output.
		OutputStream full = new OutputStream() {
			public void write(int b) throws IOException
			{
				throw new IOException("disk full");
			}
		};
		try {
			chartView.print(true, new PdfPrinterJob(full, new PdfOptions()));
			fail();
		}
		catch (CellException e) {
		}
		// Zero means the lock taken for printing was released on the failure path.
		assertEquals(0, book.getGroup().unwindLock());
	}
}
