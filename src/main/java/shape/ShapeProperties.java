package shape;

import chart.BorderStyle;
import chart.Fill;

/**
 * The fill, line and shadow of a chart element as a file writes its shape properties: which of
 * them are used, and whether all are at their defaults.
 */
public interface ShapeProperties {
    boolean isFillUsed();

    Fill getFill();

    boolean isLineUsed();

    BorderStyle getPen();

    /**
     * For the shadow, only whether there is one is kept.
     */
    boolean isShadow();

    /** Fill and line automatic and no shadow: nothing to write. */
    boolean isDefaultFormat();
}
