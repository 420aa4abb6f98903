/*
 * Applies a PointFormat's line style, automatic palette index and automatic line width to a
 * drawing context through the painter; setLineStyle must run before selectPen.
 */
package chart;

import app.geometry.DrawingContext;

public class PenStyleSelector extends LinePainterBase {

    void setLineStyle(PointFormat lineStyle) {
        this.lineStyle = lineStyle;
    }

    PenStyleSelector(AxisInfo renderer) {
        super(renderer.m_painter);
    }

    public void selectPen(DrawingContext loginstreamcodec) {
        m_painter.applyLineStyle(loginstreamcodec, lineStyle.getLineStyle(),
                lineStyle.getAutoPaletteIndex(), lineStyle.getAutoLineWidth());
    }

    ChartElement getStyleSource() {
        return lineStyle;
    }

    PointFormat lineStyle;
}
