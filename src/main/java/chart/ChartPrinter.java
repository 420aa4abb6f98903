/*
 * Prints a chart model on one page. Under the model's lock it derives the printable area in twips
 * from the margins and sizes and places the chart by the print-size setting. It then paints the
 * chart through its own ChartPainter before the base printer's pass.
 */
package chart;

import app.clipboard.model.PagePrinter;
import app.clipboard.model.ViewAdapter;
import app.geometry.DrawingContext;
import app.geometry.ImageObserver;
import app.geometry.IntPoint;
import app.geometry.MutableBounds;

public class ChartPrinter extends PagePrinter {
	private ChartModel chartSource;
	private ChartPainter chartView;

	public ChartPrinter(ChartModel model, ViewAdapter viewAdapter, ChartView chart, Object z) {
		super(viewAdapter, chart, model.getPrintInfo(), false, z);
		this.chartSource = model;
		this.chartView = new ChartPainter(model, chart);
	}

	public void getLock() {
		this.chartSource.getLock();
	}

	public int getNumPages(DrawingContext dc) {
		getLock();
		int x = 1;
		releaseLock();
		return x;
	}

	public ImageObserver getPrintRect() {
		return new ImageObserver(this.chartView);
	}

	public ImageObserver getPrintClipRect() {
		return getPrintRect();
	}

	// converts twips to device pixels
	private int toPixelsX(DrawingContext dc, int x) {
		// Rounds to the nearest pixel. For example, at 96 pixels per inch, 720 twips give
		// 96*720/1440 + 0.5 = 48.5, which truncates to 48.
		return (int) (dc.getActualPixelsX() * (double) x / 1440.0D + 0.5D);
	}

	private int toPixelsY(DrawingContext dc, int y) {
		return (int) (dc.getActualPixelsY() * (double) y / 1440.0D + 0.5D);
	}

	public void print(DrawingContext dc, int pageNum) {
		getLock();
		int top = convertPointstoTwips(getTopMargin());
		int left = convertPointstoTwips(getLeftMargin());
		int width = convertPointstoTwips(getPaperWidth() - getLeftMargin() - getRightMargin());
		int height = convertPointstoTwips(getPaperHeight() - getTopMargin() - getBottomMargin());
		// With no positive area left after the margins nothing is drawn, but the lock is still
		// released.
		if (width > 0 && height > 0) {
			PrintSetup data = this.chartSource.getPrintInfo();
			short sizeSetting = data.m_sPrintSize;
			int pw, ph;
			boolean hCenter = false;
			boolean vCenter = false;
			// Size setting 2 fits the chart's twips size into the area, keeping its aspect ratio,
			// and centres it both ways. Setting 3 stretches it to the full area. Any other value
			// uses the chart's own size, cut to the area, with the centring flags from the print
			// setup.
			switch (sizeSetting) {
			case 2: {
				IntPoint rect = new IntPoint(width, height);
				MutableBounds r = this.chartSource.getTwipsCoordinates();
				MutableBounds.getAspectDimensions(rect, r.width, r.height);
				pw = rect.x;
				ph = rect.y;
				vCenter = true;
				hCenter = true;
				break;
			}
			case 3:
				pw = width;
				ph = height;
				break;
			default: {
				MutableBounds r = this.chartSource.getTwipsCoordinates();
				pw = Math.min(width, r.width);
				ph = Math.min(height, r.height);
				vCenter = data.m_bVCenter;
				hCenter = data.m_bHCenter;
				break;
			}
			}

			if (hCenter)
				left += (width - pw) / 2;
			if (vCenter)
				top += (height - ph) / 2;

			dc.setViewportOrg(toPixelsX(dc, left), toPixelsY(dc, top));

			this.chartView.invalidateAll();
			this.chartView.setSize(toPixelsX(dc, pw), toPixelsY(dc, ph));
			this.chartView.draw(dc);

			super.print(dc, pageNum);
		}
		releaseLock();
	}

	public void releaseLock() {
		this.chartSource.releaseLock();
	}

}
