package app.geometry;

import app.codec.CopyContext;
import app.codec.ModelBase;

/**
 * Fill settings a DrawingContext paints areas with.
 */
public abstract class Brush extends ModelBase {
    protected Brush() {
    }

    protected Brush(Brush src, CopyContext cx) {
        super(src, cx);
    }

    /** True when areas are left unfilled. */
    public abstract boolean isHollow();

    /** The fill colour: a palette index or a direct colour. */
    public abstract int getFillColor();

    /** The colour of the pattern lines drawn over the fill colour. */
    public abstract int getPatternColor();
}
