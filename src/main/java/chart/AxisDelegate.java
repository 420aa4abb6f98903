package chart;

import app.codec.TextBuffer;
import app.geometry.DrawingContext;
import app.geometry.IntPoint;
import app.geometry.Line;
import app.geometry.MutableBounds;
import app.geometry.TextBodyStyle;

/**
 * Lays out the tick labels of an axis: how many there are (scaleForLayout picks the scale or the
 * label frequency that leaves them room), their text, their size and their place against the
 * axis. A value axis and a category axis each have their own rules in a subclass.
 */
public abstract class AxisDelegate {

    AxisInfo axis;
    private final TextPainter textPainter = new TextPainter();

    AxisDelegate(AxisInfo axis) {
        this.axis = axis;
    }

    /** Along a vertical axis, how far the end labels stand past the axis' ends. */
    abstract int adjustInsetsForVertical(int halfLabelHeight);

    abstract void scaleForLayout(DrawingContext dc);

    /** Sets the alignment and wrapping the labels are drawn with. */
    abstract void initTextStyleInfo(TextPainter textPainter);

    /** The room a label of the given index, spanning the given slots, may take. */
    abstract void sizeLabelMax(MutableBounds size, int labelIndex, int span);

    abstract String getSelectedTip();

    ChartPainter getPainter() {
        return axis.m_painter;
    }

    AxisScale getScale() {
        return axis.m_scale;
    }

    /**
     * Returns the same scale as getScale.
     */
    AxisScale getAxisScale() {
        return axis.m_scale;
    }

    Line getAxisLine() {
        return axis.m_segment;
    }

    /** The bounds the labels must stay within: the chart. */
    MutableBounds getLabelBounds() {
        // The painter is itself the bounds, so labels are kept within the chart's area.
        return getPainter();
    }

    /** The text style of the labels, as initTextStyleInfo set it from the axis' labels. */
    TextBodyStyle getTextStyle() {
        return textPainter.getTextFormat();
    }

    /**
     * Gives every label its text at the current scale, sizes it in the font selected, and puts
     * it against its point of the axis, outside the outer ticks.
     */
    void layoutLabels(DrawingContext dc) {
        // The labels' style is copied first and the subclass then adjusts it. In the reverse order
        // the copy would undo the alignment.
        textPainter.copyTextFormat(axis.getLabels().getTextStyle());
        initTextStyleInfo(textPainter);
        AxisLabelLevelInfo level = axis.getMainAxisLabelLevelInfo();
        AxisScale scale = getScale();
        int count = scale.getLabelCountForLayout();
        level.setCount(count);
        // The positions array is reused while the label count stays the same, and replaced when it
        // changes.
        if (axis.labelPositions == null || axis.labelPositions.length != count) {
            axis.labelPositions = new int[count];
        }
        // The largest label size is reset so the sizing below measures afresh.
        level.maxLabelSize.x = 0;
        level.maxLabelSize.y = 0;
        level.tickLength = axis.getLabelOffset(dc);
        // one layout pass, position 0: every slot gets its text, and a label spans the slots
        // after it that got none
        for (int i = 0; i < count; i++) {
            level.getAxisLabelInfo(i).updateLabel(0, i);
        }
        // Extending and sizing wait until every slot has its text, since a label spans the empty
        // slots after it.
        for (int i = 0; i < count; i++) {
            TickLabel label = level.getAxisLabelInfo(i);
            label.extendLabel(0);
            label.computeLabelSize();
            label.size(dc, this);
        }
        // Labels are placed in a separate pass, after every label has been sized.
        for (int i = 0; i < count; i++) {
            level.getAxisLabelInfo(i).positionLabel(dc);
        }
    }

    /**
     * Sizes a label box to its text; a label turned by a right angle swaps width and height.
     * Empty text gives an empty box.
     */
    void size(DrawingContext dc, MutableBounds box, TextBuffer text) {
        if (text == null || text.getLength() == 0) {
            box.setSize(0, 0);
            return;
        }
        int w = dc.getTextExtentX(text);
        int h = dc.getTextHeight();
        int orientation = getTextStyle().getOrientationType();
        // Orientations 2 and 3 turn the text by a right angle, so a 40 by 12 text gives a 12 by 40
        // box.
        if (orientation == 2 || orientation == 3) {
            box.setSize(h, w);
        }
        else {
            box.setSize(w, h);
        }
    }
}
