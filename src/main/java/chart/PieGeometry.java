package chart;

import app.math.Numbers;

/**
 * Places pie labels along the rays of a pie, angles in degrees, clockwise on the screen.
 */
public class PieGeometry {

    /** The horizontal part of a ray of the given length at the angle. */
    public static double getAdjacent(double length, double angle) {
        return length * Numbers.cos(angle);
    }

    /** The vertical part (downwards) of a ray of the given length at the angle. */
    public static double getOpposite(double length, double angle) {
        return length * Numbers.sin(angle);
    }

    /** The angle of the ray from (x0, y0) to (x, y). */
    public static double getAngle(int x, int y, int x0, int y0) {
        // atan2 gives -180 to 180 degrees. With y down the screen, a negative angle points above
        // the centre, as inTopQuadrant reads it.
        return Math.toDegrees(Math.atan2(y - y0, x - x0));
    }

    /** The distance between the two points. */
    public static double getRadius(int x1, int y1, int x2, int y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * Puts into p1 and p2 the ends of the line of the given length through (x, y) across the
     * ray at the angle, centred on the point: a tick mark on a radar spoke.
     */
    static void getPerpendicularLine(int x, int y, int length, double angle, app.geometry.IntPoint p1, app.geometry.IntPoint p2) {
        // Adding 90 degrees turns the ray across itself. At angle 0 with length 10, the ends are
        // (x, y - 5) and (x, y + 5).
        double dx = getAdjacent(length / 2.0, angle + 90);
        double dy = getOpposite(length / 2.0, angle + 90);
        p1.set((int) Math.round(x - dx), (int) Math.round(y - dy));
        p2.set((int) Math.round(x + dx), (int) Math.round(y + dy));
    }

    /**
     * Puts the label box just outside the point (px, py) at the end of a ray from (x0, y0) at
     * the angle (a pie's edge, a radar spoke's end), so that the box does not cover the ray: the
     * box stands beyond the line across the ray at the point, its nearest corner or side on it.
     */
    static void positionOutside(app.geometry.MutableBounds label, int x0, int y0, int px, int py, int radius,
            double angle) {
        double cos = Numbers.cos(angle);
        double sin = Numbers.sin(angle);
        // t is how far the box centre goes along the ray so the box clears the cross line: a 40 by
        // 20 box goes 20 along a ray at 0 degrees and 10 along one at 90.
        double t = label.width / 2.0 * Math.abs(cos) + label.height / 2.0 * Math.abs(sin);
        int cx = (int) Math.round(px + t * cos);
        int cy = (int) Math.round(py + t * sin);
        label.setLocation(cx - label.width / 2, cy - label.height / 2);
    }

    /** Whether the ray at the angle points up the screen (the far half of a 3D pie). */
    public static boolean inTopQuadrant(double angle) {
        // Java's % keeps the sign, so -90 becomes 270. An angle of exactly 180 does not count as
        // the top.
        double a = angle % 360;
        if (a < 0)
            a += 360;
        return a > 180;
    }

    /**
     * The 3D pie's form: the pie is an ellipse of the given half axes on the device, so the label
     * stands beyond the ellipse's tangent at the point (px, py) on the ellipse round (x0, y0) (along
     * the device ray from the centre when the ellipse is flat), or along the ellipse's ray at the
     * angle where the two points meet.
     */
    public static void positionOutside(app.geometry.MutableBounds label, int x0, int y0, int px, int py, float radius,
                                       double angle, int halfHeight, int halfWidth) {
        double dx = px - x0, dy = py - y0;
        if (halfWidth > 0 && halfHeight > 0) {
            // Scaling each part by the square of the other half axis gives the ellipse's normal at
            // the point, that is (dx/a², dy/b²) times a²b².
            dx *= (double) halfHeight * halfHeight;
            dy *= (double) halfWidth * halfWidth;
        }
        // A point at the centre gives no direction, so the ellipse's ray at the angle is used
        // instead.
        if (dx == 0 && dy == 0) {
            dx = getAdjacent(halfWidth, angle);
            dy = getOpposite(halfHeight, angle);
        }
        double len = Math.hypot(dx, dy);
        // With no direction even then (both axes 0), the circle form is used.
        if (len == 0) {
            positionOutside(label, x0, y0, px, py, (int) radius, angle);
            return;
        }
        double t = (label.width / 2.0 * Math.abs(dx) + label.height / 2.0 * Math.abs(dy)) / len;
        int cx = (int) Math.round(px + t * dx / len);
        int cy = (int) Math.round(py + t * dy / len);
        label.setLocation(cx - label.width / 2, cy - label.height / 2);
    }

    /**
     * Puts into pa and pb the ends of the outer tangent from the circle at (x1, y1) of radius r1
     * to the circle at (x2, y2) of radius r2 (a radius of 0 is a point): the line on the left of
     * the way from the first circle to the second when left is set (the upper line to a second
     * circle at the right, on the screen), else the other (pie of pie's lines from the pie to the
     * second pie or bar).
     */
    static void getTangentLineBetween2Circles(int x1, int y1, int x2, int y2, int r1, int r2, boolean left,
            app.geometry.IntPoint pa, app.geometry.IntPoint pb) {
        double d = Math.hypot(x2 - x1, y2 - y1);
        // Coincident centres have no tangent, and pa and pb are left as they were.
        if (d == 0)
            return;
        double ux = (x2 - x1) / d, uy = (y2 - y1) / d;
        // For u = (1, 0), left gives p = (0, -1), which points up the screen.
        double px = left ? uy : -uy, py = left ? -ux : ux;
        // The value is clamped so the square root stays real when one circle holds the other; n
        // then lies along the centre line. With equal radii, cos is 0 and n is p.
        double cos = Math.max(-1, Math.min(1, (r1 - r2) / d));
        double sin = Math.sqrt(1 - cos * cos);
        double nx = cos * ux + sin * px, ny = cos * uy + sin * py;
        pa.set((int) Math.round(x1 + r1 * nx), (int) Math.round(y1 + r1 * ny));
        pb.set((int) Math.round(x2 + r2 * nx), (int) Math.round(y2 + r2 * ny));
    }

    /**
     * Whether (x, y) lies beyond the tangent at (px, py) of the ellipse of the given width and
     * height centred on (cx, cy), on the side away from the centre.
     */
    static boolean onOutsideOfTangentLine(int px, int py, int x, int y, int cx, int cy, int width, int height) {
        double a = width / 2.0, b = height / 2.0;
        // A flat ellipse gives no normal, so no point counts as outside.
        if (a == 0 || b == 0)
            return false;
        double nx = (px - cx) / (a * a), ny = (py - cy) / (b * b);
        // A positive dot product with the normal means the far side of the tangent from the
        // centre.
        return (x - px) * nx + (y - py) * ny > 0;
    }
}
