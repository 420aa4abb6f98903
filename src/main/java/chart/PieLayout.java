package chart;

import app.geometry.DrawingContext;
import app.geometry.MutableBounds;

/**
 * Shares the plot of a pie chart among its pies: a pie chart shows each series as a pie in a
 * tile of its own, a doughnut chart all its series as rings of one pie. Each pie takes the
 * largest square of its tile that leaves room for the labels outside it.
 */
public class PieLayout {

    private final PlotInfo m_plot;
    private final MutableBounds m_original = new MutableBounds();
    private int m_columns = 1;
    private int m_rows = 1;

    public PieLayout(PlotInfo plot) {
        m_plot = plot;
    }

    public void init() {
        // Chart type 7, or a single series, uses one tile, and there is at least one tile even
        // with no series.
        int count = isSingleTile() ? 1 : Math.max(1, getSeriesInfoCount());
        // a pie of pie's second pie or bar stands right of its first: its tiles are rows
        m_columns = m_plot.getChartType() == 10 ? 1 : (int) Math.ceil(Math.sqrt(count));
        m_rows = (count + m_columns - 1) / m_columns;
    }

    public boolean isPaintable() {
        if (m_plot.width <= 0 || m_plot.height <= 0) {
            return false;
        }
        for (int i = 0, n = getSeriesInfoCount(); i < n; i++) {
            if (m_plot.getSeriesInfo(i).isPaintable()) {
                return true;
            }
        }
        return false;
    }

    /** Keeps the plot as laid out, before the pies take their squares of it. */
    public void tile() {
        m_original.setBounds(m_plot);
    }

    /**
     * In an automatic layout the plot of one pie is made square, in the middle of the room it
     * has (a pie of pie keeps the room for its two pies).
     */
    public void preLayoutAutoLast() {
        // a pie of pie's rows (a series each) are as wide as one row's pies
        int rows = m_plot.getChartType() == 10 ? Math.max(1, m_plot.getPrimaryPlotGroup().getSeriesCount()) : 1;
        if (isSingleTile() || rows > 1) {
            // fit may write into the bounds it reads, because it reads all the values before
            // setBounds.
            fit(m_plot, m_plot, getWidthShare() / rows);
            m_plot.view2Model(false);
        }
    }

    /**
     * The width the pies of a tile take, in two hundredths of the first pie's side: 200 for a
     * pie; a pie of pie adds the gap (a quarter of the gap ratio before a bar) and the second pie
     * or bar (its size percent of the first, as ExtraPieSeriesInfo lays it out).
     */
    int getWidthShare() {
        if (m_plot.getChartType() != 10) {
            return 200;
        }
        PlotGroup group = m_plot.getPrimaryPlotGroup();
        // For example, a gap ratio of 100 before a bar and a size percent of 75 give 200 + 50 +
        // 150 = 400.
        int gap = group.getBOPPOPGapRatio() / (group.isBOPPOPTypeBar() ? 2 : 1);
        // The second pie or bar counts at most as wide as the first.
        return 200 + gap + 2 * Math.min(100, group.getBOPPOPSizePercent());
    }

    public boolean isSingleTile() {
        return m_plot.getChartType() == 7 || getSeriesInfoCount() <= 1;
    }

    /** Whether the painter lays the plot out itself (else the plot keeps the place it was given). */
    public boolean isAutoLayout() {
        return m_plot.m_painter.m_bAutoLayout;
    }

    int getSeriesInfoCount() {
        return m_plot.getSize();
    }

    public MutableBounds getOriginalPlotRectangle() {
        return m_original;
    }

    /** The pie of a doughnut's rings: the whole plot. */
    void getSingleTile(PieDelegate pie) {
        square(m_plot, pie.m_rect);
    }

    /**
     * The pie of the series in its own tile, less the room its outside labels need: the square
     * in the middle of it.
     */
    public void getTile(PieDelegate pie, DrawingContext dc) {
        MutableBounds tile = pie.m_rect;
        if (isSingleTile()) {
            tile.setBounds(m_plot);
        }
        else {
            int index = 0;
            for (int i = 0, n = getSeriesInfoCount(); i < n; i++) {
                // The last match wins, and a pie not found gets tile 0.
                if (m_plot.getSeriesInfo(i).getPieDelegate() == pie) {
                    index = i;
                }
            }
            // Integer division leaves a remainder unused: a plot 1000 wide in 3 columns gives
            // tiles 333 wide.
            int w = m_plot.width / m_columns;
            int h = m_plot.height / m_rows;
            tile.setBounds(m_plot.x + (index % m_columns) * w, m_plot.y + (index / m_columns) * h, w, h);
        }
        // The room for labels is capped at a quarter of the tile's width and height.
        int dx = Math.min(pie.m_labelWidth, tile.width / 4);
        int dy = Math.min(pie.m_labelHeight, tile.height / 4);
        tile.grow(-dx, -dy);
        // a pie of pie (10) puts its pie at the left of the tile and the second pie or bar right
        // of it itself (a bar up to the plot's right side): its tile is the first pie's share
        if (m_plot.getChartType() != 10) {
            square(tile, tile);
        }
        else {
            // A share of 400 keeps half the tile's width for the first pie.
            tile.width = tile.width * 200 / getWidthShare();
        }
    }

    /** The largest square centred in the bounds. */
    private static void square(MutableBounds bounds, MutableBounds square) {
        fit(bounds, square, 200);
    }

    /** The largest rectangle centred in the bounds whose width is share two hundredths of its height. */
    private static void fit(MutableBounds bounds, MutableBounds fitted, int share) {
        // A share of 200 gives a square: bounds of 300 by 200 give a 200 by 200 box at x + 50.
        // Negative bounds give a side of 0.
        int side = Math.max(0, Math.min(bounds.width * 200 / share, bounds.height));
        int width = side * share / 200;
        fitted.setBounds(bounds.x + (bounds.width - width) / 2, bounds.y + (bounds.height - side) / 2, width, side);
    }
}
