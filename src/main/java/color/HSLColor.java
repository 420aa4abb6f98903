/*
 * Colour given as hue, saturation and luminance, packed at construction by loading them into
 * ColorValues, applying any transform model and reading back RGB. The inputs are kept so clone can
 * rebuild the colour under another model, and they are compared exactly in equals.
 */
package color;

public class HSLColor extends DirectColor {

    public HSLColor(double h, double s, double l) {
        this(h, s, l, null);
    }

    public HSLColor(double h, double s, double l, TransformModel transformModel) {
        super(new ColorValues().setHSL(h, s, l)
                .transform(transformModel)
                .getRGBA(),
                transformModel);
        hue = h;
        saturation = s;
        luminance = l;
    }

    @Override
    protected ColorImpl clone(TransformModel transformModel) {
        return new HSLColor(hue, saturation, luminance, transformModel);
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o))
            return false;
        final HSLColor color = (HSLColor) o;
        return this.hue == color.hue && this.saturation == color.saturation && this.luminance == color.luminance;
    }

    @Override
    public int hashCode() {
        // Hue runs up to 360, so it dominates: hue 30 alone adds 3000.
        return super.hashCode() + (int) (hue * 100.0) + (int) (saturation * 100.0) + (int) (luminance * 100.0);
    }

    @Override
    public String toString() {
        return "HSLColor(m_hue=" + hue + ", m_saturation=" + saturation + ", m_luminance=" + luminance + ") : " + super.toString();
    }

    private final double hue;
    private final double saturation;
    private final double luminance;

}
