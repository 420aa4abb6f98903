/*
 * Lays out one Cartesian axis that belongs to an AxisGroup and is paired with the group's other
 * axis through otherAxis. Subclasses convert a value, tick or label index to a pixel along this
 * axis. The methods here use that pixel for one coordinate. They take the other coordinate from
 * the paired axis's segment, the group's label bounds or the group's own bounds. The *ForInit
 * predicates ask the owner group whether this axis overlaps or is adjacent to another and which
 * side its ticks and labels are on. That decides whether the axis, its labels and its title are
 * shown.
 */
package chart;

import app.geometry.DrawingContext;
import app.geometry.IntPoint;
import app.geometry.Line;
import app.geometry.MutableBounds;

abstract class AxisLayoutBase extends AxisInfo {

    AxisGroup owner;

	AxisLayoutBase(AxisGroup owner) {
	    super(owner.plot);
	    this.owner = owner;
	}

    @Override
	public int adjustInsetsForIntersection(int insetsWidth) {
        // For label position type 3, labels sit on the axis line. When the axis is not
        // overlapping, the inset is shifted by the distance between the paired segment's edge and
        // the point where the axes intersect. Example: vertical, ticks not switched, paired x1 =
        // 100, insetsWidth = 40, intersection b = 130, gives 100 + 40 - 130 = 10.
        switch(getLabelPositionType()) {
            case 3:
                AxisLayoutBase aap;
                if (!owner.isOverlapping(this)) {
                    int newInsetsWidth;
                    aap = this.getPairedAxis();
                    int b =  aap.getPointOfIntersection();
                    if (m_bVertical) {
                        if (m_bTickSwitched)
                            newInsetsWidth = b - (aap.m_segment.x2 - insetsWidth);
                        else
                            newInsetsWidth = aap.m_segment.x1 + insetsWidth - b;
                    }
                    else {
                        if (m_bTickSwitched)
                            newInsetsWidth = aap.m_segment.y1 + insetsWidth - b;
                        else
                            newInsetsWidth = b - (aap.m_segment.y2 - insetsWidth);
                    }
                    insetsWidth = newInsetsWidth;
                }
                // Every other label position type, and an overlapping axis, returns the inset
                // unchanged.
                break;
        }
        return insetsWidth;
	}

	@Override
	public Line createSegment() {
	    return new Line();
	}

	@Override
	public AxisTitle2 createTitleInfo() {
	    return new AxisTitle2(this);
	}

	@Override
	public void getAxisLineCoordinates(IntPoint p1, IntPoint p2, double value, boolean isVertical) {
	    setPointCoordinates(p1, p2, getPointOfValueForAxisLine(value));
	}

	@Override
	public void getGridCoordinates(IntPoint p1, IntPoint p2, int major, boolean autoInterval, boolean forMajor) {
	    setPointCoordinates(p1, p2, getPointOfValueForTick(major, forMajor));
	}

    /**
     * Builds a line across the paired axis's segment, fixed at value along this axis. A vertical
     * axis gets a horizontal line from the paired x1 to x2 at y = value, and a horizontal axis
     * gets the transposed line.
     */
    private void setPointCoordinates(IntPoint p1, IntPoint p2, int value) {
        Line aaSegment = bottom();
        if (m_bVertical) {
            p1.x = aaSegment.x1;
            p2.x = aaSegment.x2;
            p2.y = value;
            p1.y = value;
        }
        else {
            p2.x = value;
            p1.x = value;
            p1.y = aaSegment.y1;
            p2.y = aaSegment.y2;
        }
    }

	@Override
	public void getLabelCoordinates(IntPoint position, int major, int minor) {
	    int labelPosition = getPointOfValueForLabel(major, minor);
	    if (m_bVertical)
	        position.y = labelPosition;
	    else
	        position.x = labelPosition;
	    // Types 1 and 2 move the label to the outer edge of the group's label bounds, and type 3
	    // moves it onto this axis line. Any other type leaves the cross coordinate as the caller
	    // passed it.
	    switch(getLabelPositionType()) {
	        case 1:
	        case 2:
	            getLabelPositionOuter(position);
	            break;
	        case 3:
	            if (m_bVertical)
	                position.x = m_segment.x1;
	            else
	                position.y = m_segment.y1;
	            break;
	    }
	}

	@Override
	public void getLabelPositionOuter(IntPoint position) {
        MutableBounds aR = owner.labelBounds;
	    // A vertical axis uses the left edge, or the right edge when labels are switched. A
	    // horizontal axis uses the bottom edge, or the top edge when switched.
	    if (m_bVertical)
	        position.x = m_bLabelsSwitched? aR.right() : aR.x;
	    else
	        position.y = m_bLabelsSwitched? aR.y : aR.bottom();
	}

	@Override
	public void getTickCoordinates(IntPoint p1, IntPoint p2, int major, int minor, short length, boolean isSeriesDomain) {
	    // The tick starts on this axis line at the tick's position, and
	    // getTickCoordinatesCartesian fills p2 from that start and the given length.
	    int position = getPointOfValueForTick(major, isSeriesDomain);
	    if (m_bVertical) {
	        p1.x = m_segment.x1;
	        p1.y = position;
	    }
	    else {
	        p1.x = position;
	        p1.y = m_segment.y1;
	    }
	    getTickCoordinatesCartesian(p1, p2, major, minor, length);
	}

	@Override
	public void getTitleCoordinates(DrawingContext l_, IntPoint position) {
	    // The title sits offset beyond the group bounds on the tick side and is centred along the
	    // segment. Example: a vertical axis with unswitched ticks, owner.x = 50 and offset 12 puts
	    // it at x = 38.
	    int offset = m_titleInfo.getOffsetFromLabels(l_);
	    if (m_bVertical) {
	        position.x = m_bTickSwitched? owner.right() + offset : owner.x - offset;
	        position.y = m_segment.y1 + getLength2D() / 2;
	    }
	    else {
	        position.x = m_segment.x1 + getLength2D() / 2;
	        position.y = m_bTickSwitched? owner.y - offset : owner.bottom() + offset;
	    }
	}

    @Override
	public boolean isCrossBetweenForInit() {
        return m_scale.doCrossBetween();
    }

    @Override
    public boolean isLabelsPaintableForInit() {
        boolean doPaint;
        // When axes overlap, labels are painted only if this axis puts them on a different side
        // from the group's first axis, so two axes never label the same side.
        if (owner.isOverlapping(this))
            doPaint = this.isLabelsSwitchedForInit() != owner.firstAxis.isLabelsSwitchedForInit();
        else
            doPaint = true;
        return doPaint;
    }

    @Override
	public boolean isLabelsSwitchedForInit() {
        return owner.isLabelsSwitched(this);
    }

    @Override
	public boolean isPaintableForInit() {
        boolean doPaint;
        // The same rule as for labels, applied to the tick side, decides whether an overlapping
        // axis is painted at all.
        if (owner.isOverlapping(this))
            doPaint = this.isTickSwitchedForInit() != owner.firstAxis.isTickSwitchedForInit();
        else
            doPaint = true;
        return doPaint;
    }

    @Override
	public boolean isReverseOrderForInit() {
        return m_scale.isReverseOrder();
    }

    @Override
	public boolean isTickSwitchedForInit() {
        return owner.isTickSwitched(this);
    }


    @Override
	public boolean isTitleViewable() {
        // With more than one Y axis, an adjacent axis shows its title only at the ends. Index 0
        // shows it only when ticks are switched, the last index only when they are not, and middle
        // axes never do. Example: three axes, index 1 returns false.
        if (owner.isAdjacentAxis(this)) {

            int ySeriesCount = this.getOwnerLayout().getYAxisCount();
            if (ySeriesCount > 1) {
                int index = owner.getAxisIndex();
                if (0 == index)
                    return this.m_bTickSwitched;
                else if (ySeriesCount - 1 == index)
                    return !this.m_bTickSwitched;
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isVerticalForInit() {
        return m_axis.isVertical();
    }

    @Override
    public boolean isVerticalForTickLabelsForInit() {
        return m_axis.isVertical();
    }

    @Override
    public boolean isVisibleForInit() {
        boolean visible = m_axis.isVisible();
        // A visible adjacent axis stays visible only if the paired axis's model allows adjacent
        // axes to show.
        if (visible && this.owner.isAdjacentAxis(this)) {
            AxisLayoutBase pair = this.getPairedAxis();
            visible = pair.m_axis.isShowAdjacentForLayout();
        }
        return visible;
    }

    /**
     * Subclass hooks that return pixel positions or lengths along this axis, used by the
     * coordinate methods above.
     */
    abstract int getLengthOfDivision(double number);
    abstract int getNumTrendLinePoints();
    abstract int getPointOfDivision(double number);
    abstract int getPointOfIntersection();
    abstract int getPointOfValue(double value, boolean pad);
    abstract int getPointOfValueForLabel(int major, int minor);
    abstract int getPointOfValueForTick(int major, boolean minor);
    abstract int getPointOfValueForAxisLine(double value);

    MultiAxisSeries getOwnerLayout() {
        return this.owner.getChartModel();
    }

    private AxisLayoutBase getPairedAxis() {
        return this.owner.otherAxis(this);
    }

    /**
     * Returns the paired axis's segment, which supplies the cross extent for grid and axis lines.
     */
    private Line bottom() {
        AxisLayoutBase aap = this.getPairedAxis();
        return aap.m_segment;
    }
}
