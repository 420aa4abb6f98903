package chart;

import shape.ShapeProperties;

/**
 * The fill and line of a chart element (a backdrop, a label's box, a point) taken together as the
 * shape properties a file writes; either may be absent (null). The shadow is the line's.
 */
public class FillLineFormat implements ShapeProperties {
    private ChartModel chart;
    private Fill fill;
    private BorderStyle line;

    public FillLineFormat(ChartModel chart, Fill fill, BorderStyle line) {
        this.chart = chart;
        this.fill = fill;
        this.line = line;
    }

    public ChartModel getChart() {
        return chart;
    }

    public boolean isFillUsed() {
        return fill != null;
    }

    public Fill getFill() {
        return fill;
    }

    public boolean isLineUsed() {
        return line != null;
    }

    public BorderStyle getPen() {
        return line;
    }

    public boolean isShadow() {
        // Without a line there is no shadow.
        return line != null && line.isShadow();
    }

    public boolean isDefaultFormat() {
        // Default only when each part present is automatic and there is no shadow; an absent part
        // counts as default.
        return (fill == null || fill.isAuto()) && (line == null || line.isAuto()) && !isShadow();
    }
}
