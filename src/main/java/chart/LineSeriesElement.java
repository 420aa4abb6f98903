/*
 * Draws and selects the line segments of one Trendline. The pen comes from the trendline's style,
 * palette index and width. Selection marks every formatRscString-th segment start plus the final
 * end point. The tooltip joins the owning renderer's tip with the trendline's index shown as
 * 1-based.
 */
package chart;

import app.geometry.DrawingContext;
import app.geometry.Line;
import app.geometry.Region;

class LineSeriesElement extends LinePainterBase
{
    private SeriesRenderer owner;
    
    Trendline lineFormat;
    private short formatRscString;

	LineSeriesElement(SeriesRenderer mf)
	{
		super(mf.m_painter);
		owner = mf;
		initSegments(true);
	}

	public void selectPen(DrawingContext dc)
	{
		m_painter.selectLinePen(dc, lineFormat.getLineStyle(), lineFormat.getAutoPaletteIndex(), lineFormat.getAutoLineWidth());
	}

	ChartElement getLineFormat() {
		return lineFormat;
	}
	
	/**
	 * The format value is stored as a short and used as the step in getSelectionRgn. A step of 3
	 * marks the starts of segments 0, 3, 6 and so on.
	 */
	void setStyle(int lineResource, int format)
	{
	    super.setLineResource(lineResource);
	    formatRscString = (short)format;
	}
	
	void setLineFormat(Trendline lf) {
		this.lineFormat = lf;
	}

    public void getAPISelectionParams(int p[])
    {
        // p must hold at least two entries: it receives the series index, then the trendline
        // index.
        p[0] = lineFormat.getSeriesIndex();
        p[1] = lineFormat.getIndex();
    }

    public void getSelectionRgn(Region rgn)
    {
        int j = getSegmentCount();

        if (j > 0)
        {
            // mark every formatRscString-th segment start, then the end of the last one
            for (int i = 0; i < j; i += formatRscString)
            {
                Line s = getSegment(i);
                SelectionEvent.addPointRect(rgn, s.x1, s.y1);
            }

            Line s = getSegment(j - 1);
            SelectionEvent.addPointRect(rgn, s.x2, s.y2);
        }
    }

    public String getSelectedTip()
    {
        return m_painter.formatRscString(1073741831, owner.getSelectedTip(), String.valueOf(lineFormat.getIndex() + 1));
    }

    public short getSelectedType()
    {
        return 19;
    }
}
