/*
 * A legend entry for a series, whose key is drawn from the series' own fill, line and marker. The
 * key is a line when the series uses line display, and it is wide only when that line is also not
 * null. Text, palette index, line width and legend come from the series, and copying maps the
 * series reference through the copy context.
 */
package chart;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.TextResult;

/**
 * Legend entry for a series.
 */
public class MarkerLegendEntry extends LegendItem {
    private Series series;

    MarkerLegendEntry( Series series) {
        this.series = series;
    }

    public MarkerLegendEntry( MarkerLegendEntry from, CopyContext context) {
        super( from, context);
    }

    public Copyable newInstance( CopyContext context) {
        return new MarkerLegendEntry( this, context);
    }

    public void copy( CopySource src, CopyContext context) {
        MarkerLegendEntry from = (MarkerLegendEntry) src;
        super.copy( from, context);
        // The series is mapped to its copy in the same context, so the copied entry follows the
        // copied series.
        series = (Series) ChartLimits.getDstCopy( from.series, context);
    }

    public int getAutoLineWidth() {
        return series.getAutoLineWidth();
    }

    public int getAutoMarkerIndex() {
        // Automatic markers are chosen by the series' index.
        return series.getIndex();
    }

    public int getAutoPaletteIndex() {
        return series.getAutoPaletteIndex();
    }

    public int getIndexForFile() {
        return -1;
    }

    public Fill getFill() {
        // This reads the series-level fill, not a single point's.
        return series.m_backDrop.m_fill;
    }

    public Legend getLegend() {
        return series.getLegend();
    }

    public Marker getMarker() {
        return series.m_marker;
    }

    public BorderStyle getLineStyle() {
        return series.m_backDrop.m_line;
    }

    public short getType() {
        return 0;
    }

    public boolean isKeyLine() {
        return series.usesLineDisplay();
    }

    public boolean isKeyWide() {
        // A line key with a null line style is drawn narrow.
        return isKeyLine() && !getLineStyle().isNull();
    }

    public boolean usesMarkers() {
        return true;
    }

    public TextResult valueToBuffer( TextResult buffer) {
        return series.getLegendBuffer( buffer);
    }

}
