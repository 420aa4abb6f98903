package chart;

import app.math.Numbers;

/**
 * A category axis: the categories (1, 2, ...) share its length in equal divisions. With the
 * value axis crossing between categories (bars) each category takes a division and sits in its
 * middle; otherwise the categories sit on the divisions' ends.
 */
class CategoryAxis extends AxisLayoutBase {

    CategoryAxis(AxisGroup group) {
        super(group);
    }

    public boolean checkType(short type) {
        return type != 1;
    }

    public AxisDelegate createDelegate() {
        return new AxisLabelPainter(this);
    }

    /** The point of a position along the axis, counted in divisions from its start. */
    private int pointOfDivisions(double divisions) {
        int count = m_scale.getMajorDivisionsForLayout();
        // Adding half the divisor rounds to the nearest point. Example: length 300, 4 divisions,
        // 1.5 divisions gives (450 + 2) / 4 = 113.
        int amount = (int) ((divisions * getLength2D() + count / 2) / count);
        if (m_bVertical) {
            // A vertical axis counts up from y2, the bottom, unless it is reversed; a horizontal
            // one counts from x1 unless reversed.
            return m_bReversed ? m_segment.y1 + amount : m_segment.y2 - amount;
        }
        return m_bReversed ? m_segment.x2 - amount : m_segment.x1 + amount;
    }

    private double crossOffset() {
        return m_bCrossBetween ? 0.5 : 0;
    }

    int getLengthOfDivision(double category) {
        // Whole points only: 300 over 4 divisions gives 75.
        return getLength2D() / m_scale.getMajorDivisionsForLayout();
    }

    int getNumTrendLinePoints() {
        return m_scale.getValueCount();
    }

    /**
     * Where the category's division starts, in the axis' order (the left of a column, the bottom
     * of a bar; the other side on a reversed axis).
     */
    int getPointOfDivision(double category) {
        // Example: category 1 between categories gives 0 divisions, the axis' start; on the
        // categories it gives -0.5, half a division before the start.
        return pointOfDivisions(category - 1 + crossOffset() - 0.5);
    }

    /** Where the value axis crosses, between or on the categories. */
    int getPointOfIntersection() {
        return pointOfDivisions(m_scale.getIntersectionForLayout());
    }

    int getPointOfValue(double category, boolean clamp) {
        // Example: category 1 between categories gives 0.5 divisions, the middle of the first
        // division.
        int point = pointOfDivisions(category - 1 + crossOffset());
        if (clamp) {
            // With clamp, the point is bounded by the segment's ends.
            point = m_bVertical ? Numbers.bound(m_segment.y1, point, m_segment.y2)
                    : Numbers.bound(m_segment.x1, point, m_segment.x2);
        }
        return point;
    }

    /** The middle of a label that takes span categories from the given one. */
    int getPointOfValueForLabel(int index, int span) {
        // Example: a label spanning 3 categories from index 2 is centred at 3.5 divisions when
        // between categories.
        return pointOfDivisions(index + (m_bCrossBetween ? span / 2.0 : 0));
    }

    int getPointOfValueForTick(int index, boolean major) {
        return pointOfDivisions(index);
    }

    int getPointOfValueForAxisLine(double category) {
        return getPointOfValue(category, true);
    }
}
