/*
 * Places and draws the data label of one chart data point. Each layout method (layoutCentered,
 * layoutAt, layoutOutside) first sizes the label and records the spot it would take by default in
 * m_iDefaultX and m_iDefaultY. It then calls view2Model if the label's location is automatic,
 * otherwise model2View. The XY offset helpers convert the gap between the actual and default spot
 * to and from thousandths of the series clip rectangle. An optional polyline joins the label to
 * its point, and layoutLine attaches it to the nearest label edge. Selection calls are forwarded
 * to the DataLabels object and the DataPointInfo.
 */
package chart;

import app.codec.TextResult;
import app.geometry.DrawingContext;
import app.geometry.IntPoint;
import app.geometry.MutableBounds;
import app.geometry.PolylineShape;

import com.mirafen.CellException;

public class PointLabel extends ChartItem
{
    // The data label for this point
    public DataLabels 	m_dataLabel;
    // Indication of the default location of the label
    public int 					m_iDefaultX, m_iDefaultY;

    public DataPointInfo 				m_dataPointInfo;

    // Any line used in automatic layout to connect to a data point
    public PolylineShape 			m_polyline;

    // Linked list information
    public PointLabel 		m_prev, m_next;

    //------------------------------------------------------------------------
    public PointLabel(ChartPainter db, DataPointInfo parent)
    {
        super(db);
        m_dataPointInfo = parent;
    }

    public void computeSize(DrawingContext dc)
    {
        // Updates the font height from the model first, then sizes the label.
        computeSize(dc, true);
    }

    //------------------------------------------------------------------------
    // Compute the size of the layed out label
    public void computeSize(DrawingContext dc, boolean bModel)
    {
        // With bModel false the current fontHeight is kept, which lets a caller size the label
        // without reading the model again.
        if (bModel)
            updateFontHeight();
        drawLabelInRect(dc, 18, 50, fontHeight, true, true);
    }

    public PolylineShape createPolyline()
    {
        return new PolylineShape();
    }

    public void draw(DrawingContext dc)
    {
        // Hidden labels, including those on interpolated plot values, are not drawn.
        if (isVisible())
            drawLabel(dc, fontHeight);
    }

    public double getAngle()  {
        return 0.0;
    }

    public short getCurrentPosition()
    {
        short nPosition = m_dataLabel.getStyle().getPosition();
        // Position 0 means the style has no explicit position, so the data label's default is
        // used.
        if (nPosition == 0)
            nPosition = getDefaultPosition();
        return nPosition;
    }

    //------------------------------------------------------------------------
    // Get the preferred position if it is automatic layout
    public short getDefaultPosition()
    {
        return m_dataLabel.getStyle().getDefaultPosition();
    }

    public int getPointX()
    {
        return 0;
    }

    public  int getPointY()
    {
        return 0;
    }

    public SeriesRenderer getSeriesInfo()
    {
        return m_dataPointInfo.m_seriesInfo;
    }

    //------------------------------------------------------------------------
    public boolean isAutoLocation()
    {
        AutoLayoutRect loc = getModelLocation();
        return loc.isAutoLocation();
    }

    //------------------------------------------------------------------------
    public boolean isPolyline()
    {
        return (m_polyline != null);
    }

    public boolean isVisible()
    {
        // A label is hidden both when its data label is not visible and when its point is an
        // interpolated plot value.
        return (m_dataLabel.isVisible() &&
            !m_dataPointInfo.m_dataPoint.isInterpolatedPlotValue());
    }

    public void layout4PieBestFit(MutableBounds pieRect, boolean applyBestFit)
    {
    }

    //------------------------------------------------------------------------
    // This routine allows derived classes to place the point data label
    // centered over the data point.
    public void layoutCentered(DrawingContext dc,
            int cx, int cy)
    {
        if (isVisible())
        {
            // Sizing must come first, because halfWidth and halfHeight below read the computed
            // size.
            computeSize(dc);
            // Center it
            m_iDefaultX = x = cx - halfWidth();
            // The centred spot is stored as the default, so view2ModelXYOffset measures any move
            // from it.
            m_iDefaultY = y = cy - halfHeight();

            // Automatic labels write their spot back to the model; manual ones take their spot
            // from the model.
            if (isAutoLocation())
                view2Model();
            else
                model2View();
            // Reposition label next to the pie
            layoutLine(cx, cy);
        }
    }

    //------------------------------------------------------------------------
    // Connect the first segment of the polyline from the given point to the
    // nearest edge of the label (or to the point itself if it lies inside).
    //------------------------------------------------------------------------
    public void layoutLine(int ptx, int pty)
    {
        if (isPolyline())
        {
            int x1 = midX(), y1 = midY();
            // Horizontal tests come first. A point left of the label attaches to the left edge at
            // mid-height, and a point to its right to the right edge. Only when the point lies
            // within the label's x range are the top and bottom edges used, at mid-width. Example:
            // a label over x 100..200 and y 50..80 with point (150, 20) gives (150, 50).
            if (ptx < x)
            {
                x1 = x;
            }
            else
            if (ptx > right())
                x1 = right();
            else
            if (pty < y)
                y1 = y;
            else
            if (pty > bottom())
                y1 = bottom();
            else {
                // A point inside the label gives a segment of zero length on the point.
                x1 = ptx;
                y1 = pty;
            }
            m_polyline.setFirstSegment(ptx, pty, x1, y1);
        }
    }


    //------------------------------------------------------------------------
    public void layoutLine4BestFit(boolean bModel)
    {
    }

    public void layoutLine4Stacked(
    boolean bReverseOrder,
    int xEndPoint,
    int yEndPoint,
    PolylineShape polyline)
    {
    }

    //------------------------------------------------------------------------
    public void model2ViewXYOffset( AutoLayoutRect loc)
    {
        IntPoint pt = loc.getOffset();
        int xPercent = pt.x;
        int yPercent = pt.y;
        // Offsets are stored in thousandths of the clip rectangle; zero in both skips the clip
        // lookup.
        if (xPercent != 0 || yPercent != 0)
        {
            MutableBounds rcClip = getSeriesInfo().getClipRect();
            int size = rcClip.width;
            // Rounds half away from zero before the integer division: 250 thousandths of width 800
            // gives (200000 + 500) / 1000 = 200, and -250 gives -200.
            x += (xPercent * size +
                ((xPercent >= 0)?1000:-1000)/2)/1000;

            size = rcClip.height;
            y += (yPercent * size + ((yPercent >= 0)?1000:-1000)/2)/1000;
        }
    }

    //------------------------------------------------------------------------
    public void reset(MutableBounds rect)
    {
    }

    //------------------------------------------------------------------------
    public void view2ModelXYOffset( AutoLayoutRect loc)
    {
        int xPercent = 0;
        int yPercent = 0;

        // Automatic labels always store a zero offset.
        if (!loc.isAutoLocation())
        {
            int distanceX = x - m_iDefaultX;
            int distanceY = y - m_iDefaultY;
            // The offset is the distance from the default spot only, and the clip size is read
            // only when that distance is non-zero.
            if (distanceX != 0 || distanceY != 0)
            {
                MutableBounds rcClip = getSeriesInfo().getClipRect();
                int width = rcClip.width;
                int height = rcClip.height;
                // Inverse of model2ViewXYOffset with the same half-away-from-zero rounding: a 200
                // unit move on width 800 gives (200000 + 400) / 800 = 250 thousandths.
                xPercent = (distanceX*1000 + ((distanceX >= 0)?width:-width)/2)/width;
                yPercent = (distanceY*1000 + ((distanceY >= 0)?height:-height)/2)/height;
            }
        }
        loc.setOffset(xPercent, yPercent);
    }



    //========================================================================
    // Point label implementation shared among all chart types
    //========================================================================

    //------------------------------------------------------------------------
    void assignLabel(DataLabels dataLabel, boolean bPolyline)
    {
        m_dataLabel = dataLabel;
        if (bPolyline)
        {
            // An existing polyline is kept and reused; only a missing one is created, and turning
            // the line off drops it.
            if (m_polyline == null)
                m_polyline = createPolyline();
        }
        else
            m_polyline = null;
    }

    //------------------------------------------------------------------------
    PointLabel()
    {
        super(null);
        // null is passed as the painter and the label starts with zero size at (-1000, -1000);
        // bind supplies the point and data label later.
        setBounds(-1000, -1000, 0, 0);
    }

    //------------------------------------------------------------------------
    void bind(DataPointInfo dataPointInfo, DataLabels dataLabel)
    {
        m_dataPointInfo = dataPointInfo;
        m_dataLabel = dataLabel;
    }

    //------------------------------------------------------------------------
    // Add in the bounding box of the label
    void addPolylineBounds(MutableBounds bounds)
    {
        if (isPolyline())
        {
            // The painter's global rectangle is borrowed, grown by m_iX72 and m_iY72, added to
            // bounds and then released, so it must not be kept past this block.
            MutableBounds r = m_painter.getGlobalRectangle(m_polyline.getBounds());
            r.grow(
                m_painter.m_iX72,
                m_painter.m_iY72);
            bounds.add(r);
            m_painter.releaseGlobalRectangle();
        }
    }

    //------------------------------------------------------------------------
    void layoutPolylineStart()
    {
        // Rebuilds the first segment from the polyline's first point, so the line follows the
        // label after it moves.
        if (isPolyline())
            layoutLine(m_polyline.xpoints[0],m_polyline.ypoints[0]);
    }

    //------------------------------------------------------------------------
    protected BackDrop getBackDrop() {
        return getLabel();
    }

    protected AxisLabelStyle getLabel() {
        return m_dataLabel.getLabel();
    }

    //------------------------------------------------------------------------
    TextResult getLabelBuffer()
    {
        TextResult buff = m_painter.getGlobalBuffer();
        // The returned buffer is the painter's global buffer, filled by the data label.
        return m_dataLabel.valueToBuffer(buff);
    }

    //------------------------------------------------------------------------
    // Called to get the polyline for this.  It will be null if the label is not
    // visible or there
    // is no line to be shown.
    PolylineShape getVisiblePolyline()
    {
        // Returns null for hidden labels even when a polyline exists.
        return (isVisible())?m_polyline:null;
    }

    //------------------------------------------------------------------------
    protected AutoLayoutRect getModelLocation() {
        return getLabel().getLocation();
    }

    //------------------------------------------------------------------------
    // This routine allows derived classes to place the point data label
    // away from the data point.
    void layoutAt(DrawingContext dc, int ptx, int pty, int additionalGap)
    {
        if (isVisible())
        {
            computeSize(dc);

            // Default spot: to the right of the point by m_iX72 plus the extra gap, centred
            // vertically on it.
            m_iDefaultX = x = ptx + m_painter.m_iX72 + additionalGap;
            m_iDefaultY = y = pty - halfHeight();

            if (isAutoLocation())
            {
                // Handle when using automatic label position
                switch(getCurrentPosition())
                {
                // Position 3 centres the label on the point.
                case 3:
                    x = ptx - halfWidth();
                    y = pty - halfHeight();
                    break;

                // Position 6 puts it below the point, centred horizontally.
                case 6:
                    x = ptx - halfWidth();
                    y = pty + m_painter.m_iY72 + additionalGap;
                    break;
                // Position 5 puts it above the point, by its height plus the gap.
                case 5:
                    x = ptx - halfWidth();
                    y = pty - height - m_painter.m_iY72 - additionalGap;
                    break;
                // Position 7 puts it to the left; any other position keeps the default spot on the
                // right.
                case 7:
                    x = ptx - width - m_painter.m_iX72 - additionalGap;
                    y = pty - halfHeight();
                    break;
                }
                // Only the automatic case consults the position; a manual label takes its spot
                // from the model regardless of it.
                view2Model();
            }
            else
                model2View();

            layoutLine(ptx, (additionalGap <= 0)?pty-3:pty);
        }
    }

    //------------------------------------------------------------------------
    void layoutOutside(DrawingContext dc, int cx, int cy, int inx, int iny, double angle)
    {
        if (isVisible())
        {
            computeSize(dc);

            // PieGeometry sets x and y from the centre, the inner point, a radius computed from
            // those same points, and the angle.
            PieGeometry.positionOutside(this, cx, cy, inx, iny, (int) PieGeometry.getRadius(cx, cy, inx, iny), angle);
            // iDefaultX, iDefaultY prevent the rectangle from moving
            // around while auto resizing
            m_iDefaultX = x;
            m_iDefaultY = y;

            if (isAutoLocation())
                view2Model();
            else
            model2View();

            // Reposition label next to the pie
            layoutLine(inx, iny);
        }
    }


    //------------------------------------------------------------------------
    // Set the label auto location flag
    void setAutoLocation2(boolean autoLocation)
    {
        // createLabel runs first because getModelLocation reads the data label's label object.
        m_dataLabel.createLabel();
        getModelLocation().setAutoLocation(autoLocation);
    }

    //------------------------------------------------------------------------
    // Set the label auto size flag
    void setAutoSize2(boolean autoSize)
    {
        m_dataLabel.createLabel();
        getModelLocation().setAutoSize(autoSize);
    }


    //========================================================================
    // Selection Implementation
    //========================================================================

    //------------------------------------------------------------------------
    public void delete()
    {
        // delete and the format getter and setter go to m_dataLabel; the selection parameters come
        // from the data point.
        m_dataLabel.delete();
    }

    //------------------------------------------------------------------------
    public void getAPISelectionParams(int[] params)
    {
        m_dataPointInfo.getAPISelectionParams(params);
    }

    //------------------------------------------------------------------------
    public SeriesFormat getSelectedFormat() {
        return m_dataLabel.getFormat();
    }

    //------------------------------------------------------------------------
    public Object getSelectedItem() {
        return m_dataLabel;
    }

    //------------------------------------------------------------------------
    public String getSelectedTip()
    {
        // The tip is a resource string formatted with the point's description.
        return m_painter.formatRscString(
            1073741829,
            m_dataPointInfo.getDescription(false));
    }

    //------------------------------------------------------------------------
    public short getSelectedType()
    {
        return 12;
    }

    //------------------------------------------------------------------------
    public boolean isSelectionDraggable()
    {
        return true;
    }

    //------------------------------------------------------------------------
    public void setSelectedFormat(SeriesFormat seriesFormat) throws CellException
    {
        m_dataLabel.setFormat(seriesFormat);
    }
}
