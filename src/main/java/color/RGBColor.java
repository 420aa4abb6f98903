/*
 * Colour given as a 24-bit RGB integer, packed with full alpha, or run through the transform model
 * when there is one.
 */
package color;

public class RGBColor extends DirectColor {

    public RGBColor(int rgb) {
        this(rgb, null);
    }

    @Override
    public int getRGB() {
        return this.rgb;
    }

    public RGBColor(int rgb, TransformModel transformModel) {
        // Without a model the ColorValues round trip is skipped and alpha is forced to 0xff.
        super(transformModel != null ? new ColorValues().setRGB(rgb).transform(transformModel).getRGBA() : rgb | 0xff000000,
                transformModel);
        this.rgb = rgb;
    }

    @Override
    protected ColorImpl clone(TransformModel transformModel) {
        return new RGBColor(rgb, transformModel);
    }

    @Override
    public String toString() {
        return "RGBColor(m_rgb=0x" + ColorUtils.toHexString6(this.rgb) + ") : " + super.toString();
    }

    public static void main(String[] args) {
        RGBColor color = new RGBColor(0xf79646);

        TransformModel trans = new TransformModel();
        try {
            trans.add(ColorOperation.LUMINANCE_MODULATION, 0.4);
            trans.add(ColorOperation.LUMINANCE_OFFSET, 0.6);

            // color has no model and trans is still writable, so transform copies trans into a new
            // read-only model and clone returns another RGBColor.
            RGBColor afterTrans = (RGBColor) color.transform(trans);
            System.out.println(afterTrans.getRGBA());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final private int rgb;

}
