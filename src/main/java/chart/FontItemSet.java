package chart;

import app.geometry.DrawingContext;

/**
 * Items whose fonts FontFitter shrinks together until their layout fits.
 */
interface FontItemSet {

    int getFontItemCount();

    void initFontItem(DrawingContext dc, int item);

    int getFontItemHeight(int item);

    void setFontItemHeight(int item, int height);

    /** The smallest height a font may be reduced to. */
    int getFontHeightReduceMin();

    boolean isOptimalFontReduction();

    int getOptimalFontReductionPercent();

    void layoutWithCurrentFonts(DrawingContext dc);

    /** True when the current layout does not fit and the fonts should be reduced. */
    boolean doReduceFonts(DrawingContext dc);

    void reduceFontFailed(DrawingContext dc);
}
