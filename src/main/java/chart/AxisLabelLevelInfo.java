package chart;

import app.codec.NestedArray;
import app.geometry.IntPoint;

/**
 * The tick labels of one level of an axis, with the largest label size and the part of the
 * ticks the labels stand off the axis by.
 */
class AxisLabelLevelInfo {

    ChartPainter painter;
    AxisInfo ticks;
    /** The widest and the tallest label. */
    IntPoint maxLabelSize = new IntPoint();
    int tickLength;
    private final NestedArray labels = new NestedArray(TickLabel.class);

    AxisLabelLevelInfo(AxisInfo axis) {
        ticks = axis;
        painter = axis.m_painter;
    }

    /** Makes the level hold count labels, keeping those it has. */
    void setCount(int count) {
        int old = labels.getSize();
        // Shrinking drops the labels past count.
        labels.setSize(count, true);
        // Only the new slots get a fresh TickLabel; the kept labels keep their text and boxes.
        for (int i = old; i < count; i++) {
            labels.setObject(i, new TickLabel(this));
        }
    }

    int getAxisLabelInfoCount() {
        return labels.getSize();
    }

    TickLabel getAxisLabelInfo(int i) {
        return (TickLabel) labels.getObject(i);
    }

    /** The shortest distance between the middles of two neighbouring labels along the axis. */
    int getLabelSpacing() {
        return least(true);
    }

    /** The narrowest free room between two neighbouring labels along the axis. */
    int getSpan() {
        return least(false);
    }

    /**
     * The least, over neighbouring labels with text, of the distance between their middles
     * (middles) or of the free room between them.
     */
    private int least(boolean middles) {
        // Stays at Integer.MAX_VALUE when fewer than two labels have text.
        int least = Integer.MAX_VALUE;
        boolean vertical = ticks.m_bVerticalForTickLabels;
        TickLabel previous = null;
        for (int i = 0, n = getAxisLabelInfoCount(); i < n; i++) {
            TickLabel label = getAxisLabelInfo(i);
            // Labels without text are skipped, so neighbours are the nearest labels that do have
            // text.
            if (label.textBuffer == null) {
                continue;
            }
            if (previous != null) {
                int d;
                if (middles) {
                    // Example: middles at 30 and 70 give 40.
                    d = Math.abs(vertical ? label.midY() - previous.midY() : label.midX() - previous.midX());
                }
                else if (vertical) {
                    // Works in either order of the labels. Overlap gives a negative room: a
                    // previous label from 10 to 30 and a label at 25 give -5.
                    d = label.y >= previous.y ? label.y - previous.bottom() : previous.y - label.bottom();
                }
                else {
                    d = label.x >= previous.x ? label.x - previous.right() : previous.x - label.right();
                }
                least = Math.min(least, d);
            }
            previous = label;
        }
        return least;
    }
}
