/*
 * Places values along an axis of type 1 by mapping scale percentages onto the span from the start
 * point to the end point, using y when the axis is vertical and x otherwise. getPointOfValue does
 * the mapping for every caller: major ticks, minor ticks, labels, the axis line and the
 * intersection. Results are always clamped to the span, whatever bBound says. Any non-zero label
 * position type is reported as 3.
 */
package chart3d;

import chart.AxisDelegate;
import chart.AxisLabelLayout;
import geometry.Facet;
import geometry.Point3;
import geometry.RenderContext;
import app.math.Numbers;

class PivotStyle extends AxisRenderer {

	PivotStyle(Plot3D plot) {
		super(plot);
	}

	public boolean checkType(short axisType) {
		return axisType == 1;
	}

	public AxisDelegate createDelegate() {
		return new AxisLabelLayout(this);
	}

	public short getLabelPositionType() {
		short t = super.getLabelPositionType();
		// A superclass value of 0 is passed through, and every other value becomes 3.
		return (t == 0) ? t : (short) 3;
	}

	public boolean isTitleViewable() {
		return m_bVisible;
	}

	public boolean isVerticalForTickLabelsForInit() {
		return m_axis.isVertical();
	}

	void adjustParallelPosition(Point3 p, float l) {
		if (m_bVertical)
			p.y = l;
		else
			p.x = l;
	}

	void afterWorldPosition(boolean anchorChanged) {
		if (anchorChanged && isBackFaceVisible()
			&& !updateVerticalForTickLabels()) {
			// Both switch flags are set to the same value, which is true only when the layout
			// index is negative.
			m_bTickSwitched = m_bLabelsSwitched = (getLayoutIndex() < 0);
		}
	}

	void checkIntersection(RenderContext rc) {
	}

	Point3 getGridVertex2(Facet axisFacet, boolean axisVertical) {
		// Vertex 1 is used only when this axis is vertical and the given one is not; every other
		// combination uses vertex 3.
		return (!axisVertical && m_bVertical) ? axisFacet.getVertex(1) : axisFacet
			.getVertex(3);
	}

	float getLengthOfDivision(double val) {
		return 0;
	}

	float getMin() {
		Point3 min = getStartPoint();
		return m_bVertical ? min.y : min.x;
	}

	float getMax() {
		Point3 max = getEndPoint();
		return m_bVertical ? max.y : max.x;
	}

	float getPointOfDivision(double minDiv) {
		// The fractional part of minDiv is dropped, and the result is used as a major tick index.
		return getPointOfValueForTick((int) minDiv, true);
	}

	float getPointOfIntersection() {
		return getPointOfValue(m_scale.getIntersectionForLayout(), true);
	}

	// the value is always placed and bounded as if bBound were set
	float getPointOfValue(double val, boolean bBound) {
		// Example: length 200 and percent 0.25 give rc 50; with min 10 and max 210 this gives 60,
		// or 160 when reversed.
		float rc = (float) (getLength() * m_scale.getPercentOfValue(val, true));
		float lMin = getMin();
		float lMax = getMax();
		rc = m_bReversed ? lMax - rc : lMin + rc;
		return (float) Numbers.bound(lMin, rc, lMax);
	}

	float getPointOfValueForLabel(int index, int level) {
		return getPointOfValueForTick(index, true);
	}

	float getPointOfValueForTick(int index, boolean bMajor) {
		// Major ticks read level 0 of the scale, and minor ticks read the minor value list.
		return getPointOfValue(bMajor ? m_scale.getValue(0, index).getNumber()
			: m_scale.getMinorValues().getValue(index), true);
	}

	float getPointOfValueForAxisLine(double val) {
		return getPointOfValue(val, true);
	}
}
