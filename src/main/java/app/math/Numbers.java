package app.math;

/**
 * Integer geometry helpers.
 */
public final class Numbers {
    /** How far, in units, a point may be from a line and still be on it. */
    private static final int LINE_TOLERANCE = 2;

    private Numbers() {
    }

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    public static double fabs(double d) {
        return Math.abs(d);
    }

    public static double floor(double d) {
        return Math.floor(d);
    }

    public static double ceil(double d) {
        return Math.ceil(d);
    }

    /** The value rounded up to the next whole number, as a pixel size that must not come out short. */
    public static double roundUp(double d) {
        return Math.ceil(d);
    }

    public static double log10(double d) {
        return Math.log10(d);
    }

    /** 10 to the power n. */
    public static double pow10(int n) {
        return MathUtil.pow10(n);
    }

    /** A font height in twips rounded to the nearest multiple of 5 (a quarter point), halves up. */
    public static int round5(double height) {
        // Example: 117 gives floor(23.9) * 5 = 115, and 118 gives floor(24.1) * 5 = 120.
        return (int) Math.floor(height / 5 + 0.5) * 5;
    }

    public static int round5(int height) {
        return round5((double) height);
    }

    /** The least of the three values. */
    public static int min(int a, int b, int c) {
        return Math.min(Math.min(a, b), c);
    }

    /**
     * True when the point px,py is on the segment from x1,y1 to x2,y2, within two units of it,
     * for hit tests on outlines.
     */
    public static boolean isPointOnLine(int x1, int y1, int x2, int y2, int px, int py) {
        // Worked in doubles so squared lengths of large coordinates cannot overflow int.
        double dx = x2 - x1;
        double dy = y2 - y1;
        double lengthSq = dx * dx + dy * dy;
        // t is where the nearest point lies along the segment, 0 at x1,y1 and 1 at x2,y2. A
        // zero-length segment measures from x1,y1.
        double t = lengthSq == 0 ? 0 : ((px - x1) * dx + (py - y1) * dy) / lengthSq;
        // Clamping makes points beyond either end measure from that end.
        t = Math.max(0, Math.min(1, t));
        double ex = x1 + t * dx - px;
        double ey = y1 + t * dy - py;
        // Squares are compared, so no square root is taken: within 2 units means a squared
        // distance of at most 4.
        return ex * ex + ey * ey <= LINE_TOLERANCE * LINE_TOLERANCE;
    }

    /** The value rounded to the given number of significant digits, so that near-whole quotients become whole. */
    public static double fudgeSlow(double value, int digits) {
        // BigDecimal cannot hold NaN or infinity. Zero is returned as is, so -0.0 keeps its sign.
        if (value == 0 || Double.isNaN(value) || Double.isInfinite(value))
            return value;
        // new BigDecimal(double) takes the exact binary value: 0.30000000000000004 to 15 digits
        // becomes 0.3. digits 0 means unlimited precision, and a negative digits throws.
        return new java.math.BigDecimal(value).round(new java.math.MathContext(digits)).doubleValue();
    }

    /** Orders two numbers: negative, 0 or positive. */
    public static int compare(double a, double b) {
        // NaN on either side gives 0.
        return a < b ? -1 : a > b ? 1 : 0;
    }

    /** The value held within low and high. */
    public static int bound(int low, int value, int high) {
        // low is tested first, so if low exceeds high, values below low still give low.
        return value < low ? low : value > high ? high : value;
    }

    /** The value held within low and high. */
    public static double bound(double low, double value, double high) {
        return value < low ? low : value > high ? high : value;
    }

    /** The sine of an angle in degrees. */
    public static double sin(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    /** The cosine of an angle in degrees. */
    public static double cos(double degrees) {
        return Math.cos(Math.toRadians(degrees));
    }
}
