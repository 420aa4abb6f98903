package chart;

import app.math.Numbers;

/**
 * Places pie labels along the rays of a pie, angles in degrees, clockwise on the screen.
 */
class PieGeometry {

    /** The horizontal part of a ray of the given length at the angle. */
    static double getAdjacent(double length, double angle) {
        return length * Numbers.cos(angle);
    }

    /** The vertical part (downwards) of a ray of the given length at the angle. */
    static double getOpposite(double length, double angle) {
        return length * Numbers.sin(angle);
    }

    /**
     * Puts the label just outside the point (px, py) of the pie's edge, on the ray from the
     * centre (x0, y0) at the angle, so that the box does not cover the pie.
     */
    static void positionOutside(PointLabel label, int x0, int y0, int px, int py, int radius, double angle) {
        int gapX = label.m_painter.m_iX72;
        int gapY = label.m_painter.m_iY72;
        double cos = Numbers.cos(angle);
        double sin = Numbers.sin(angle);
        int cx = (int) Math.round(px + (label.width / 2.0 + gapX) * cos);
        int cy = (int) Math.round(py + (label.height / 2.0 + gapY) * sin);
        label.setLocation(cx - label.width / 2, cy - label.height / 2);
    }
}
