package app.geometry;

import app.codec.CopyContext;
import app.codec.ModelBase;

/**
 * Line settings a DrawingContext frames shapes with.
 */
public abstract class Pen extends ModelBase {
    protected Pen() {
    }

    /**
     * The copying constructor for subclasses; Pen holds no fields of its own to copy.
     */
    protected Pen(Pen src, CopyContext cx) {
        super(src, cx);
    }

    /** True when no line is drawn. */
    public abstract boolean isNull();

    /** The line colour: a palette index or a direct colour. */
    public abstract int getColor();
}
