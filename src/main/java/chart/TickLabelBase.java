package chart;

import app.geometry.MutableBounds;

/**
 * The box of a piece of a chart laid out on the chart: a tick label, an axis group, an item
 * such as the title or the legend.
 */
public class TickLabelBase extends MutableBounds {

    /**
     * Stands for "the default" where a font offset or an alignment is asked: the label's own
     * font, the label's own alignment.
     */
    static final int labelRect = -1;
}
