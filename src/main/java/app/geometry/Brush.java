package app.geometry;

import app.codec.CopyContext;
import app.codec.ModelBase;

/**
 * Fill settings a DrawingContext paints areas with.
 */
public abstract class Brush extends ModelBase {
    /**
     * Subclasses only. Brush declares no fields, so only subclasses hold state.
     */
    protected Brush() {
    }

    /**
     * Copy constructor for subclasses. It passes source and context to ModelBase, and each
     * subclass copies its own fields after this call, as FillStyle does.
     */
    protected Brush(Brush src, CopyContext cx) {
        super(src, cx);
    }

    /** True when areas are left unfilled. */
    public abstract boolean isHollow();

    /** The fill colour: a palette index or a direct colour. */
    public abstract int getFillColor();

    /** The colour of the pattern lines drawn over the fill colour. */
    public abstract int getPatternColor();

    /** True when areas are filled with the fill colour alone. */
    public abstract boolean isSolid();

    /** Makes the fill a plain fill colour. */
    public abstract void setSolid();

    /** Swaps the fill and pattern colours. */
    public abstract void invert();

    /** Sets the fill colour; true when it changed. */
    public abstract boolean setFillColor(int color);

    /** Sets the pattern colour; true when it changed. */
    public abstract boolean setPatternColor(int color);

    /** True when the pattern colour is drawn in a pattern over the fill colour. */
    public abstract boolean isPattern();

    /** True when areas are filled with a colour gradient. */
    public abstract boolean isGradient();

    /** True when areas are filled with a texture picture. */
    public abstract boolean isTexture();

    /** The texture picture of a texture fill, or null when the fill has none. */
    public abstract Object getTexture();
}
