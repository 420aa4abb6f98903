package color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class RGBColorTest {

    /**
     * 0xF79646 in HSL: r=.9686 g=.5882 b=.2745, so L=(.9686+.2745)/2=.6216, S=.6941/(2-1.2431)=.9171,
     * H=60*(g-b)/(max-min)=27.12 degrees. Luminance modulation .4 gives L=.2486, offset .6 gives .8486.
     * Back to RGB: q=L+S-L*S=.9875, p=2L-q=.7098; R (t=.4087) = q -> 252 (fc), G (t=.0753) =
     * p+(q-p)*6t=.8353 -> 213 (d5), B (t=.7420) = p -> 181 (b5); alpha stays ff.
     */
    @Test
    public void luminanceModulationAndOffsetGiveHandComputedArgb() throws Exception {
        TransformModel trans = new TransformModel();
        // These are added in this order: the modulation scales L to .2486 before the offset raises
        // it to .8486.
        trans.add(ColorOperation.LUMINANCE_MODULATION, 0.4);
        trans.add(ColorOperation.LUMINANCE_OFFSET, 0.6);

        RGBColor result = (RGBColor) new RGBColor(0xf79646).transform(trans);

        // This is alpha ff followed by fc d5 b5, the hand result worked out above.
        assertEquals(0xfffcd5b5, result.getRGBA());
    }

    /** Colours without a transform are equal when their values are, as their hash codes are. */
    @Test
    public void untransformedColoursEqualByValue() {
        assertEquals(new RGBColor(0xf79646), new RGBColor(0xf79646));
        // Different values must give colours that are not equal.
        assertNotEquals(new RGBColor(0xf79646), new RGBColor(0x4f81bd));
    }
}
