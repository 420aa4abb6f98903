/*
 * Colour given as fractional linear red, green and blue, packed by gamma-converting the channels,
 * applying any transform model and reading back the result. The original fractions are kept so
 * clone can rebuild the colour under another model, and they also count in equality and hashing.
 */
package color;

public class FractionalRGBColor extends DirectColor {

    public FractionalRGBColor(double r, double g, double b) {
        this(r, g, b, null);
    }

    public FractionalRGBColor(double r, double g, double b, TransformModel transformModel) {
        super(new ColorValues().setRGB(r, g, b)
                // convert linear channel values to perceptual ones
                .transform(ColorOperation.GAMMA)
                // apply transform model
                .transform(transformModel)
                .getRGBA(),
                transformModel);
        red = r;
        green = g;
        blue = b;
    }

    @Override
    protected ColorImpl clone(TransformModel transformModel) {
        return new FractionalRGBColor(red, green, blue, transformModel);
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o))
            return false;
        final FractionalRGBColor color = (FractionalRGBColor) o;
        return this.red == color.red && this.green == color.green && this.blue == color.blue;

    }

    @Override
    public int hashCode() {
        // Adds each channel's hundredths, truncated: (0.5, 0.25, 1.0) adds 50 + 25 + 100 = 175.
        return super.hashCode() + (int) (100.0 * this.red) + (int) (100.0 * this.green) + (int) (100.0 * this.blue);
    }

    @Override
    public String toString() {
        return "FractionalRGBColor(m_red=" + this.red + ", m_green=" + this.green + ", m_blue=" + this.blue + ") : " + super.toString();
    }

    private final double red;
    private final double green;
    private final double blue;

}
