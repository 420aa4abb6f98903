package color;

/**
 * Static helpers shared by the color classes: hex formatting of packed colors and the sRGB gamma
 * curve between linear and perceptual channel values (both in the range 0..1).
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /** Formats the low 24 bits of a packed color as six hex digits, e.g. "f79646". */
    public static String toHexString6(int rgb) {
        // The mask drops the alpha byte, so 0xfff79646 and 0x00f79646 both give "f79646".
        return String.format("%06x", rgb & 0xffffff);
    }

    /** Formats a packed ARGB color as eight hex digits, e.g. "fff79646". */
    public static String toHexString8(int argb) {
        return String.format("%08x", argb);
    }

    /** Applies the sRGB gamma curve to a linear channel value. */
    public static double linearToPerceptual(double value) {
        // Below 0.0031308 the curve is a straight line that meets the power segment there; 0 maps
        // to 0 and 1 maps to 1.055 - 0.055 = 1.
        return value <= 0.0031308 ? value * 12.92 : 1.055 * Math.pow(value, 1.0 / 2.4) - 0.055;
    }

    /** Removes the sRGB gamma curve from a perceptual channel value. */
    public static double perceptualToLinear(double value) {
        // Inverse of linearToPerceptual: 0.0031308 * 12.92 gives this threshold, 0.04045.
        return value <= 0.04045 ? value / 12.92 : Math.pow((value + 0.055) / 1.055, 2.4);
    }
}
