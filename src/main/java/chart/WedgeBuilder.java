package chart;

import app.geometry.MutableBounds;
import app.geometry.Polygon;
import app.math.Numbers;

/**
 * Builds the outline of a pie slice: the centre of the ellipse in the bounds, then points along
 * the arc from the start angle over the sweep (in degrees, clockwise on the screen), one every 5
 * degrees at most. A full circle has no centre point, nor has the arc alone (not withCentre: a
 * doughnut's ring adds its inner arc to it).
 */
class WedgeBuilder {

    static void wedge(Polygon wedge, MutableBounds bounds, double start, double sweep, boolean withCentre) {
        wedge.reset();
        double cx = bounds.x + bounds.width / 2.0;
        double cy = bounds.y + bounds.height / 2.0;
        double rx = bounds.width / 2.0;
        double ry = bounds.height / 2.0;
        // A full circle gets no centre point, so the outline is the ellipse alone.
        boolean full = Math.abs(sweep) >= 360;
        if (!full && withCentre) {
            wedge.addPoint((int) Math.round(cx), (int) Math.round(cy));
        }
        // At least 2 steps, so a tiny sweep still makes an arc. For example, 90 degrees gives 18
        // steps and 19 points. A negative sweep runs the other way.
        int steps = Math.max(2, (int) Math.ceil(Math.abs(sweep) / 5));
        for (int i = 0; i <= steps; i++) {
            double a = start + sweep * i / steps;
            wedge.addPoint((int) Math.round(cx + rx * Numbers.cos(a)), (int) Math.round(cy + ry * Numbers.sin(a)));
        }
    }
}
