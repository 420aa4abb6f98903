package chart;

import app.geometry.DrawingContext;
import app.geometry.ImageMapElement;
import app.geometry.Polygon;
import app.geometry.Region;

import com.mirafen.CellException;

/**
 * The drawn state of one data point of a series renderer: the point, its label item, and the
 * selection of the point (type 11) with the renderer's handles for it.
 */
public class DataPointInfo implements SelectableItem {

    public SeriesRenderer m_seriesInfo;
    public DataPoint m_dataPoint;
    public PointLabel labelInfo;

    public DataPointInfo(SeriesRenderer seriesInfo) {
        m_seriesInfo = seriesInfo;
    }

    /**
     * For a point that is not plotted; init must bind the renderer before setDataPoint, which
     * needs it for the label item.
     */
    DataPointInfo() {
    }

    /** Binds a detached info (for a point that is not plotted) to its renderer and point. */
    void init(SeriesRenderer seriesInfo, DataPoint dataPoint) {
        m_seriesInfo = seriesInfo;
        setDataPoint(dataPoint, false);
    }

    /**
     * Binds the info to a point of the series. The label item is made once and follows the
     * point's data label; with bLabelLines the label gets a leader line.
     */
    public void setDataPoint(DataPoint dataPoint, boolean bLabelLines) {
        m_dataPoint = dataPoint;
        // The label item is made once and reused when the info is bound to another point.
        if (labelInfo == null) {
            labelInfo = m_seriesInfo.createDataPointLabelInfo(this);
        }
        labelInfo.assignLabel(dataPoint.getDataLabel(), bLabelLines);
    }

    /** The point's index in its series. */
    public int getIndex() {
        return m_dataPoint.getIndex();
    }

    /** Adds the point's area, with its index, under the current series node of the image map. */
    void addImageMap(DrawingContext dc, Polygon polygon) {
        // A point without a polygon is left out of the image map.
        if (polygon == null) {
            return;
        }
        ImageMapElement node = dc.getImageMap().addChild(ImageMapElement.ePointElement);
        node.setIndexAttribute(getIndex());
        node.setCoordinates(polygon);
    }

    /** "Series s Point p", with the point's value when bValue. */
    public String getDescription(boolean bValue) {
        String series = m_seriesInfo.m_series.getName();
        // Shown counted from 1: the point at index 0 reads as point 1.
        String point = String.valueOf(getIndex() + 1);
        ChartPainter painter = m_seriesInfo.m_painter;
        // The resource with the value takes three arguments, the one without it two.
        return bValue
                ? painter.formatRscString(1073741826, series, point, m_dataPoint.getValueText())
                : painter.formatRscString(1073741825, series, point);
    }

    public short getSelectedType() {
        return 11;
    }

    public void getAPISelectionParams(int[] params) {
        // params must hold at least two entries: the series' index, then the point's.
        params[0] = m_seriesInfo.m_series.getIndex();
        params[1] = getIndex();
    }

    public Object getSelectedItem() {
        return m_dataPoint;
    }

    public String getSelectedTip() {
        return getDescription(true);
    }

    public SeriesFormat getSelectedFormat() throws CellException {
        return m_dataPoint.getFormat();
    }

    public void setSelectedFormat(SeriesFormat format) throws CellException {
        m_dataPoint.setFormat(format);
    }

    /** Deleting a selected point deletes its series. */
    public void delete() {
        m_seriesInfo.delete();
    }

    public void getSelectionRgn(Region region) {
        // The point is located by this info's place in the renderer's info array.
        m_seriesInfo.getSelectionRgn4DataPoint(region, m_seriesInfo.getPointInfoArray().find(this));
    }

    public boolean isSelectionPaintable() {
        return m_seriesInfo.isPaintable();
    }

    public boolean isSelectionDraggable() {
        return m_seriesInfo.isDataPointSelectionDraggable();
    }

    public SelectionDraggable createSelectionDraggable(SelectionTool tool) {
        return m_seriesInfo.createSelectionDraggable(tool, this);
    }
}
