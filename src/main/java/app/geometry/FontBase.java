package app.geometry;

import app.codec.LocaleContext;

import java.io.Serializable;

/**
 * Base of the font metrics calculators: the current font, the scale and resolution it is set
 * for, and its ascent, descent and height in device pixels.
 */
public abstract class FontBase implements Serializable {
    /**
     * All state is transient. A deserialized instance has no group or font, and its resolutions
     * and metrics are 0 until they are set again.
     */
    protected transient LocaleContext group;
    protected transient Font2 baseFont;
    protected transient int xResolution;
    protected transient int yResolution;
    protected transient int ascent;
    protected transient int descent;
    protected transient int height;

    protected FontBase(LocaleContext group) {
        this.group = group;
    }

    /**
     * Called when another font is set. The metrics are kept: a subclass replaces them when it
     * measures the new font. This base holds no device font to let go of.
     */
    protected void releaseFont() {
    }
}
