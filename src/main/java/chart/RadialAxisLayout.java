/*
 * Lays out an axis drawn as a spoke from the centre of its group's bounds. The spoke's length is
 * half the group's width, and its direction comes from the radius field through PieGeometry.
 * Values become pixel distances along the spoke from the scale's percentage and are then projected
 * to x and y. Grid and axis lines join the same value on this spoke and on the adjacent spoke from
 * the group. setRadius sets the segment's start, so it must run before any point is computed. This
 * axis has no title.
 */
package chart;

import app.geometry.DrawingContext;
import app.geometry.IntPoint;
import app.geometry.Line;
import app.geometry.MutableBounds;

class RadialAxisLayout extends AxisInfo {

    private YAxisLayer group;
    double radius;

	RadialAxisLayout(YAxisLayer group) {
	    super(group.painter);
	    this.group = group;
	}

    @Override
	public void add2PlotPaintRect(MutableBounds plotPaintRect) {
        super.add2PlotPaintRect(plotPaintRect);
        // The paint area grows to include the last major tick segment, padded by the painter's
        // m_iX72 and m_iY72 margins.
        if (m_bVisible) {
            Line aaSegment = this.getLastTickSegment();
            if (aaSegment != null) {
                MutableBounds rect = m_painter.getGlobalRectangle();
                aaSegment.getBounds(rect);
                rect.grow(m_painter.m_iX72, m_painter.m_iY72);
            	plotPaintRect.add(rect);
        		m_painter.releaseGlobalRectangle();
            }
        }
	}

	@Override
    public boolean checkType(short type) {
        return (type == 1);
    }

	@Override
	public AxisDelegate createDelegate() {
	    return new AxisLabelLayout(this);
	}

	@Override
	public Line createSegment() {
	    return new Line();
	}

	@Override
	public AxisTitle2 createTitleInfo() {
	    return null;
	}

	@Override
	public void getAxisLineCoordinates(IntPoint p1, IntPoint p2, double value, boolean isVertical) {
	    computePoint(p1, value, true);
        // The axis line for a value joins its point on this spoke to the same value's point on the
        // adjacent spoke.
        RadialAxisLayout group1 = group.getAdjacentAxis(this);
	    group1.computePoint(p2, value, true);
	}

	@Override
	public void getGridCoordinates(IntPoint p1, IntPoint p2, int major, boolean autoInterval, boolean forMajor) {
	    computeTickPoint(p1, major, forMajor);
        RadialAxisLayout group1 = group.getAdjacentAxis(this);
	    group1.computeTickPoint(p2, major, forMajor);
	}

	@Override
	public void getLabelCoordinates(IntPoint position, int major, int minor) {
	    computeTickPoint(position, major, true); // info always computed for major tick
	}

	@Override
	public int getLabelOffset(DrawingContext l_) {
        // Labels sit one tick length plus m_iX72 away from the tick point.
        return getTickLength(l_, true) + m_painter.m_iX72;
	}

    @Override
    public int getLength2D() {
        return group.bounds.halfWidth();
    }

    @Override
	public void getTickCoordinates(IntPoint p1, IntPoint p2, int major, int minor, short length, boolean isSeriesDomain) {
        computeTickPoint(p1, major, isSeriesDomain);
        // Only ticks with major > 0 and a nonzero length get a perpendicular stroke. Any other
        // tick collapses to a zero-length line at p1.
        if (major > 0 && length != 0) {
            PieGeometry.getPerpendicularLine(p1.x, p1.y, minor, this.radius, p1, p2);
        }
        else {
            p2.set(p1.x, p1.y);
        }
	}

	@Override
	public void getTitleCoordinates(DrawingContext l_, IntPoint position) {
	}

    @Override
	public boolean isCrossBetweenForInit() {
        return false;
    }

    @Override
	public boolean isLabelsSwitchedForInit() {
        return this.isTickSwitchedForInit();
    }


    @Override
    public boolean isLabelsVisibleForInit() {
        return super.isLabelsVisibleForInit() && group.showsLabels(this);
    }

    @Override
	public boolean isReverseOrderForInit() {
	    return false;
	}

    @Override
	public boolean isTicksVisible(boolean major) {
	    ChartElement grid = major?
	        m_axis.getMajorGrid() :
	            m_axis.getMinorGrid();
	    // Ticks are hidden whenever the matching major or minor gridlines are visible.
	    return super.isTicksVisible(major) && !grid.isVisible(); // suppress ticks if gridlines are visible
	}

    @Override
    public boolean isTickSwitchedForInit() {
        // Ticks are switched when the group's tick side is not the default, and labels follow the
        // same side.
        return !group.isTickSideDefault();
    }

    @Override
	public boolean isTitleViewable() {
        return false;
    }

    @Override
    public boolean isVerticalForInit() {
        return true;
    }

    @Override
    public boolean isVerticalForTickLabelsForInit() {
        return true;
    }


    @Override
    public boolean isVisibleForInit() {
        return m_axis.isVisible();
    }

    Line getLastTickSegment() {
        int n = this.getMajorTickCount();
        return (n <= 0)?
                null :
                this.getMajorTickSegment(n - 1);
    }

    void computePoint(IntPoint position, double value,boolean log) {
        // Example: a scale percent of 0.5 on a spoke of length 200 gives 100.5, truncated to 100
        // pixels. When log is true, the point is clamped to the segment's bounding box.
        double scalePercent = m_scale.getPercentOfValue(value,log);
        int pixels = (int) (scalePercent * getLength2D() + 0.5);
        int x = this.getXCoordinate(pixels);
        int y = this.add(pixels);
        if (log) {
            x = app.math.Numbers.bound(m_segment.minX(), x, m_segment.maxX());
            y = app.math.Numbers.bound(m_segment.minY(), y, m_segment.maxY());
        }
        position.x = x;
        position.y = y;
    }

    void setRadius(double r) {
        this.radius = r;
        // The start is fixed at the centre of the group's bounds, and the end lies half the
        // bounds' width away along the new radius value.
        MutableBounds rect = group.bounds;
        int spokeLength = rect.halfWidth();
        m_segment.x1 = rect.midX();
        m_segment.y1 = rect.midY();
        m_segment.x2 = this.getXCoordinate(spokeLength);
        m_segment.y2 = this.add(spokeLength);
    }

    boolean isBounded() {
        return false;
    }



    /**
     * Major ticks read the scale's value at index major, while minor ticks read the minor values
     * list. Both are clamped to the segment.
     */
    private void computeTickPoint(IntPoint position, int major, boolean forMajor) {
        this.computePoint(position,
                forMajor?
                  m_scale.getValue(0, major).getNumber() :
                  m_scale.getMinorValues().getValue(major), true);
    }

    private int getXCoordinate(int r) {
        // The x offset is PieGeometry's adjacent component of r for this axis's radius value,
        // added to the start and rounded.
        double dX = PieGeometry.getAdjacent(r, this.radius);
        return (int)(this.m_segment.x1 + dX + 0.5);
    }


    private int add(int r) {
        // The y offset is the opposite component, added to the start and rounded.
        double dY = PieGeometry.getOpposite(r, this.radius);
        return (int)(this.m_segment.y1 + dY + 0.5);
    }


}
