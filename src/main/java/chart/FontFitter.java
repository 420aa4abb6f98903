package chart;

import app.geometry.DrawingContext;

class FontFitter {

    // uses FontItemSet to perform auto fit of fonts
    //   valid font sizes computed are in decreasing order
    public void layout(DrawingContext l_, FontItemSet fontItems) {

        // initial layout with preferred font sizes
        initFontItems(l_, fontItems);
        fontItems.layoutWithCurrentFonts(l_);
        // Only the first reduction may use the optimal percentage; later ones step down by a fixed
        // amount.
        boolean applyRatio = fontItems.isOptimalFontReduction();

        // reduce font sizes while the layout asks for it
        while (fontItems.doReduceFonts(l_)) {
            boolean success = doReduceFonts(fontItems, applyRatio);
            // When the fonts cannot shrink further, the set is told so and the loop ends, leaving
            // the last layout.
            if (!success) {
                fontItems.reduceFontFailed(l_);
                break;
            }
            applyRatio = false; // later reductions use the fixed step
            fontItems.layoutWithCurrentFonts(l_);
        }
    }

    private void initFontItems(DrawingContext l_, FontItemSet fontItems) {
        int size = fontItems.getFontItemCount();
        for (int k = 0; k < size; k++) {
            fontItems.initFontItem(l_, k);
        }
    }

    private boolean doReduceFonts(FontItemSet fontItems, boolean applyOptimalReduction) {
        int minFontHeight = getFontHeightReduceMin(fontItems);
        int minFontHeightForFit = fontItems.getFontHeightReduceMin();
        int p = applyOptimalReduction? fontItems.getOptimalFontReductionPercent() : -1;
        // Reduction goes ahead only if the smallest current height, once reduced, is still at
        // least the minimum; each item is then reduced but never below that minimum.
        if (getFontItemCount(minFontHeight,p) >= minFontHeightForFit) {
            int fontCount = fontItems.getFontItemCount();
            for (int k = 0; k < fontCount; k++) {
                fontItems.setFontItemHeight(k, app.math.Numbers.max(getFontItemCount(fontItems.getFontItemHeight(k),p), minFontHeightForFit));
            }
            return true;
        }
        return false;
    }

    private int getFontHeightReduceMin(FontItemSet fontItems) {
        int fontItemCount = fontItems.getFontItemCount();
        if (fontItemCount > 0) {
            int minFontHeight = Integer.MAX_VALUE;
            for (int i = 0; i < fontItemCount; i++) {
                int h = fontItems.getFontItemHeight(i);
                minFontHeight = app.math.Numbers.min(minFontHeight, h);
            }
            return minFontHeight;
        }
        // An empty set gives 0, which normally fails the check above and stops reduction.
        return 0;
    }

    /**
     * Despite its name, this returns a reduced height: 5 less, or percent of the current height,
     * rounded by round5, e.g. 20 at 80 percent gives 16 before rounding.
     */
    private int getFontItemCount(int h, int percent) {
        h = (percent == -1)?
                // use fixed reduction
                h - 5 :
                // otherwise reduce in proportion to current size
                h * percent / 100;
        return app.math.Numbers.round5(h);
    }

}
