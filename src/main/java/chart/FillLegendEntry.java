/*
 * A legend entry for a trendline, keyed as a wide line in the trendline's line style with no fill
 * and no marker. Its line width, palette index, legend and text all come from the trendline.
 * Copying maps the trendline reference through the copy context.
 */
package chart;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.TextResult;

/**
 * Legend entry for a trend line (the fill series: a series' trend line).
 */
public class FillLegendEntry extends LegendItem {
    /**
     * The trendline this entry describes; it is null in a copy until copy runs.
     */
    private Trendline series;

    FillLegendEntry( Trendline series) {
        this.series = series;
    }

    public FillLegendEntry( FillLegendEntry from, CopyContext context) {
        super( from, context);
    }

    public Copyable newInstance( CopyContext context) {
        return new FillLegendEntry( this, context);
    }

    public void copy( CopySource src, CopyContext context) {
        FillLegendEntry from = (FillLegendEntry) src;
        super.copy( from, context);
        // The trendline is mapped to its copy in the same context, so the copied entry follows the
        // copied trendline.
        series = (Trendline) ChartLimits.getDstCopy( from.series, context);
    }

    public int getAutoLineWidth() {
        return series.getAutoLineWidth();
    }

    public int getAutoMarkerIndex() {
        // A trendline entry has no automatic marker index.
        return -1;
    }

    public int getAutoPaletteIndex() {
        return series.getAutoPaletteIndex();
    }

    public int getIndexForFile() {
        // This entry has no index of its own for the file.
        return -1;
    }

    public Fill getFill() {
        return null;
    }

    public Legend getLegend() {
        return series.getLegend();
    }

    public Marker getMarker() {
        return null;
    }

    public BorderStyle getLineStyle() {
        return series.m_line;
    }

    public short getType() {
        // Type 3 tells trendline entries apart from series entries, which are type 0.
        return 3;
    }

    public boolean isKeyLine() {
        return true;
    }

    public boolean isKeyWide() {
        return true;
    }

    public boolean usesMarkers() {
        return false;
    }

    public TextResult valueToBuffer( TextResult buffer) {
        return series.getLegendBuffer( buffer);
    }

}
