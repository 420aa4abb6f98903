/*
 * Holds a list of polylines for a chart painter and uses it in three ways: drawing each one with
 * the selected pen, hit-testing a point against them, and producing selection handles at their end
 * segments. loadLabels fills the list with the visible label polylines of every series, and
 * setSegmentCount resizes it with empty shapes.
 */
package chart;

import app.geometry.DrawingContext;
import app.geometry.PolylineShape;
import app.geometry.Region;

public class PolylineList extends LinePainterBase {

	public PolylineList(ChartPainter painter, int polylineCount, short flags, boolean selectMid, boolean selectExtent) {
		super(painter, PolylineShape.class, polylineCount, flags, selectMid, selectExtent);
	}

    public PolylineShape getPolyline(int index) {
        return (PolylineShape) segments.getObject(index);
    }

	/**
	 * A null context means hit testing. API mode defers to the base class's matching; otherwise
	 * the first polyline containing the point makes this item the pending selection. Hidden
	 * segments are neither drawn nor hit.
	 */
	void paintOrHitTest(DrawingContext dc, SelectionEvent selection) {
		if (dc == null) {
		    if (selection.isAPIMode()) {
		        checkAPISelection(selection);
		    } else {
    			if (isSegmentVisible()) {
    			    int segmentCount = getSegmentCount();
    				for (int iSegment = 0; iSegment < segmentCount; ++iSegment) {
    				    PolylineShape poly = getPolyline(iSegment);
    					if (poly.contains(selection.m_x, selection.m_y)) {
    						selection.setNewSelectable(getSelectable());
    						break;
    					}
    				}
    			}
		    }
		} else if (isSegmentVisible()) {

			selectPen(dc);

			int segmentCount = getSegmentCount();
			for (int iSegment = 0; iSegment < segmentCount; ++iSegment) {
			    PolylineShape poly = getPolyline(iSegment);
				dc.polyLine(poly.xpoints, poly.ypoints, poly.npoints);
			}
		}
	}

    void setSegmentCount(int nNewCount) {
        int nCurrCount = getSegmentCount();
        if (nCurrCount != nNewCount) {
            // New slots are filled with empty segments. Existing ones are kept when the list
            // grows.
            segments.setSize(nNewCount, true);
            for (int i = nCurrCount; i < nNewCount; ++i) {
                segments.setObject(i, new PolylineShape());
            }
        }
	}

	void loadLabels(PlotInfo trendLines) {
		int polylineCount = trendLines.getSeriesCountSum();
		// Sized to the total series count, then trimmed to the polylines actually found.
		// Any extra labels would overrun this size.
		segments.setSize(polylineCount, true);

		if (polylineCount > 0) {
            int iLine = 0;
		    int seriesCount = trendLines.getSize();

	        for (int iSeries = 0; iSeries < seriesCount; ++iSeries) {
	            SeriesRenderer td = trendLines.getSeriesInfo(iSeries);

	            int pointCount = td.getPointCount();
		        for (int iLabel = 0; iLabel < pointCount; ++iLabel) {
	                PolylineShape poly = td.getPointLabelInfo(iLabel).getVisiblePolyline();
	                // iLine counts only the polylines found, so it ends up as the trimmed size.
	                if (poly != null)
	                    segments.setObject(iLine++, poly);
	            }
	        }
	        segments.setSize(iLine, true);
		}
	}

	/**
	 * Walks the polylines backwards; each adds handles on its first and last segment, using the
	 * line's start and end cap flags.
	 */
	public void getSelectionRgn(Region selRegion) {
	    int segmentCount = getSegmentCount();
		while (segmentCount-- > 0) {
            SelectionEvent.addPolylineRegion(selRegion, getPolyline(segmentCount), startCap, endCap);
		}
	}

}
