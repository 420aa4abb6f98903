/*
 * Maps scale values to pixel positions along an axis segment for scale type 1. Tick values come
 * from level 0 of the scale or from its minor values.
 */
package chart;

import app.math.Numbers;

class LinearAxisLayout extends AxisLayoutBase {
    LinearAxisLayout(AxisGroup group) {
        super(group);
    }

    public boolean checkType(short type) {
        return (type == 1);
    }

    public AxisDelegate createDelegate() {
        return new AxisLabelLayout(this);
    }

    int getLengthOfDivision(double difference) {
        return 0;
    }

    int getNumTrendLinePoints() {
        return 20;
    }

    /**
     * flPos is truncated to a major tick index before lookup.
     */
    int getPointOfDivision(double flPos) {
        return getPointOfValueForTick((int) flPos, true);
    }

    /** Returns point of axis value corresponding to other axis */
    int getPointOfIntersection() {
        return getPointOfValue(m_scale.getIntersectionForLayout(), true);
    }

    /**
     * The scale's percent times the 2D length is rounded to pixels. Vertical axes measure up from
     * y2 unless reversed; horizontal ones measure from x1 unless reversed. Percent 0.25 on length
     * 200 gives 50, so y1 100 and y2 300 yield 250.
     */
    int getPointOfValue(double value, boolean clamp) {
        final double pcnt = m_scale.getPercentOfValue(value, clamp);
        final int length = (int) (pcnt * getLength2D() + 0.5);
        int point = 0;

        if (m_bVertical) {
            point = (m_bReversed) ? (m_segment.y1 + length) : (m_segment.y2 - length);
            if (clamp) {
                point = Numbers
                        .bound(m_segment.y1, point, m_segment.y2);
            }
        }
        else {
            point = (m_bReversed) ? (m_segment.x2 - length) : (m_segment.x1 + length);
            if (clamp) {
                point = Numbers
                        .bound(m_segment.x1, point, m_segment.x2);
            }
        }
        return point;
    }

    int getPointOfValueForLabel(int index, int plane) {
        return getPointOfValueForTick(index, true);
    }

    int getPointOfValueForTick(int index, boolean major) {
        double nValue = (major)
                ? m_scale.getValue(0, index).getNumber()
                : m_scale.getMinorValues().getValue(index);
        return getPointOfValue(nValue, true);
    }

    int getPointOfValueForAxisLine(double flPos) {
        return getPointOfValue(flPos, true);
    }
}
