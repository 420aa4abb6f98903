package chart;

import app.geometry.DrawingContext;
import app.geometry.MutableBounds;
import app.geometry.Polygon;

/**
 * Sizes and draws the markers of line, scatter and radar points. A marker's style is one of
 * MarkerFormat's (1 square, 2 diamond, 3 triangle, 4 x, 5 star, 6 short bar, 7 long bar,
 * 8 circle, 9 plus, 10 down triangle, 11 bar to the left); an automatic marker takes the style
 * and the colours of its automatic index (the series) from the Marker. A colour of -1 is none.
 */
class MarkerPainter {

    private final ChartPainter m_painter;
    /**
     * A single polygon is reused by every draw, and shape() resets it, so one painter draws one
     * marker at a time.
     */
    private final Polygon m_shape = new Polygon();

    MarkerPainter(ChartPainter painter) {
        m_painter = painter;
    }

    /** An interpolated point has no marker: an empty box at the point. */
    static void sizeEmpty(MutableBounds rect, int x, int y) {
        rect.setBounds(x, y, 0, 0);
    }

    /**
     * A box of the marker's size (in twips; or of the given size when it is not negative)
     * centred on the point; a marker of no style has an empty box.
     */
    static void size(DrawingContext dc, Marker marker, MutableBounds rect, int autoIndex, int x, int y, int size) {
        // A none marker gets an empty box, which draw then skips.
        if (marker.isNone()) {
            sizeEmpty(rect, x, y);
            return;
        }
        int twips = size >= 0 ? size : marker.getSize();
        // The box is at least 3 device units each way so a tiny marker stays visible. Halving
        // rounds down: a 7-wide box at x 10 spans from 7.
        int w = Math.max(3, dc.twips2DeviceX(twips));
        int h = Math.max(3, dc.twips2DeviceY(twips));
        rect.setBounds(x - w / 2, y - h / 2, w, h);
    }

    void draw(DrawingContext dc, Marker marker, MutableBounds r, int autoIndex) {
        // An empty box (no marker, or an interpolated point) draws nothing and sets no pen or
        // fill.
        if (r.width == 0 || r.height == 0) {
            return;
        }
        short style = marker.getStyle(autoIndex);
        int fore = marker.getForeground(autoIndex);
        int back = marker.getBackground(autoIndex);
        // Here only -1 turns the pen off, and any other value is passed on as a colour.
        if (fore == -1) {
            dc.setNullPen();
        }
        else {
            dc.setPen(1, 0, fore);
        }
        if (back == -1) {
            dc.setNullFill();
        }
        else {
            dc.setFill(back);
        }
        int x = r.x;
        int y = r.y;
        int right = r.right() - 1;
        int bottom = r.bottom() - 1;
        int mx = r.midX();
        int my = r.midY();
        // Styles 1 and 8 fill and frame the same box. Styles 4, 5, 6, 7, 9 and 11 draw lines only,
        // so the background does not show for them.
        switch (style) {
            case 1:
                dc.fillRect(x, y, r.width, r.height);
                dc.frameRect(x, y, r.width, r.height);
                break;
            case 2:
                shape(new int[] {mx, y, right, my, mx, bottom, x, my});
                ChartPainter.drawPolygon(dc, m_shape);
                break;
            case 3:
                shape(new int[] {mx, y, right, bottom, x, bottom});
                ChartPainter.drawPolygon(dc, m_shape);
                break;
            case 10:
                shape(new int[] {x, y, right, y, mx, bottom});
                ChartPainter.drawPolygon(dc, m_shape);
                break;
            case 4:
                dc.drawLine(x, y, right, bottom);
                dc.drawLine(x, bottom, right, y);
                break;
            case 5:
                dc.drawLine(x, y, right, bottom);
                dc.drawLine(x, bottom, right, y);
                dc.drawLine(mx, y, mx, bottom);
                break;
            case 6:
                // Style 6 runs from the middle to the right edge, style 7 across the whole box,
                // and style 11 from the left edge to the middle.
                dc.drawLine(mx, my, right, my);
                break;
            case 7:
                dc.drawLine(x, my, right, my);
                break;
            case 8:
                dc.fillOval(x, y, r.width, r.height);
                dc.frameOval(x, y, r.width, r.height);
                break;
            case 9:
                dc.drawLine(x, my, right, my);
                dc.drawLine(mx, y, mx, bottom);
                break;
            case 11:
                dc.drawLine(x, my, mx, my);
                break;
            // Style 0 and any style not listed draw nothing.
            default:
                break;
        }
    }

    private void shape(int[] xy) {
        m_shape.reset();
        // xy must hold whole x, y pairs, because each step reads two entries.
        for (int i = 0; i < xy.length; i += 2) {
            m_shape.addPoint(xy[i], xy[i + 1]);
        }
    }
}
