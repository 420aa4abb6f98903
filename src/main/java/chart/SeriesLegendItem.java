/*
 * Legend entry for a series that takes each visual setting (fill, line, marker, auto palette
 * index, line width) and its text from one DataPoint, so the key matches how that point is drawn.
 * Beyond that reference it holds no state, and copy carries the reference over unchanged.
 */
package chart;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.TextResult;

public class SeriesLegendItem extends LegendItem {
    private DataPoint dataPoint;

    public int getAutoLineWidth() {
        return this.dataPoint.getAutoLineWidth();
    }

    public int getAutoMarkerIndex() {
        return this.dataPoint.getAutoMarkerIndex();
    }

    public int getAutoPaletteIndex() {
        return this.dataPoint.getAutoPaletteIndex();
    }

    public int getIndexForFile() {
        return this.dataPoint.getIndex();
    }

    public Fill getFill() {
        return this.dataPoint.getBackDropImpl().m_fill;
    }

    public Legend getLegend() {
        return this.dataPoint.getLegend();
    }

    public Marker getMarker() {
        return this.dataPoint.getMarker();
    }

    public BorderStyle getLineStyle() {
        return this.dataPoint.getBackDropImpl().m_line;
    }

    public short getType() {
        return 1;
    }

    public boolean isKeyLine() {
        return this.dataPoint.series.usesLineDisplay();
    }

    /**
     * A wide key needs both a line display for the series and a non-null line style; a line series
     * with no line gets a normal key.
     */
    public boolean isKeyWide() {
        return this.isKeyLine() && !this.getLineStyle().isNull();
    }

    public boolean usesMarkers() {
        return true;
    }

    public TextResult valueToBuffer(TextResult buffer) {
        return this.dataPoint.getLegendBuffer(buffer);
    }

    public SeriesLegendItem(SeriesLegendItem orig, CopyContext context) {
        super(orig,
              context);
    }

    SeriesLegendItem(DataPoint datapoint) {
        this.dataPoint = datapoint;
    }

    public Copyable newInstance(CopyContext context) {
        return new SeriesLegendItem(this, context);
    }

    public void copy(CopySource source, CopyContext context) {
        SeriesLegendItem orig = (SeriesLegendItem) source;

        super.copy(source,
                   context);

        // The copy points at the same DataPoint, not a copy of it.
        this.dataPoint = orig.dataPoint;
    }
}
