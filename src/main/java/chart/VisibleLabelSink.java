/*
 * Collects the visible point labels of one series and stands for all of them as one selection of
 * type 10. The selection methods read the series through the renderer set by setSeriesInfo, which
 * must be called before them. Deletion and the selection region go over every collected label.
 */
package chart;

import app.codec.ListBase;
import app.geometry.Region;

import com.mirafen.CellException;

/**
 * The visible data labels of one series, selected together (type 10): a click on a label first
 * selects all of its series' labels.
 */
class VisibleLabelSink implements SelectableItem {

    /**
     * Null until setSeriesInfo is called; the selection methods dereference it.
     */
    private SeriesRenderer m_seriesInfo;
    private final ListBase m_labels = new ListBase(PointLabel.class);

    void setSeriesInfo(SeriesRenderer seriesInfo) {
        m_seriesInfo = seriesInfo;
    }

    ListBase getLabels() {
        return m_labels;
    }

    private PointLabel getLabel(int i) {
        return (PointLabel) m_labels.getObject(i);
    }

    public short getSelectedType() {
        return 10;
    }

    /**
     * Only the first slot is written, with the series' index in the chart.
     */
    public void getAPISelectionParams(int[] params) {
        params[0] = m_seriesInfo.m_series.getIndex();
    }

    public Object getSelectedItem() {
        return m_seriesInfo.m_series.getDataLabel();
    }

    public String getSelectedTip() {
        return m_seriesInfo.m_painter.formatRscString(1073741829, m_seriesInfo.getSelectedTip());
    }

    public SeriesFormat getSelectedFormat() throws CellException {
        return m_seriesInfo.m_series.getDataLabel().getFormat();
    }

    public void setSelectedFormat(SeriesFormat format) throws CellException {
        m_seriesInfo.m_series.getDataLabel().setFormat(format);
    }

    /** Deletes the labels of all points of the series. */
    public void delete() {
        for (int i = 0, n = m_labels.getSize(); i < n; i++) {
            getLabel(i).delete();
        }
    }

    /**
     * The region is built from each label's rectangle, so an empty list gives an empty region.
     */
    public void getSelectionRgn(Region region) {
        for (int i = 0, n = m_labels.getSize(); i < n; i++) {
            SelectionEvent.addRectMid(region, getLabel(i));
        }
    }

    /**
     * A series whose labels are all hidden has none collected, so there is no selection to paint.
     */
    public boolean isSelectionPaintable() {
        return m_labels.getSize() > 0;
    }

    /**
     * Labels selected together are never dragged, so no draggable is created below.
     */
    public boolean isSelectionDraggable() {
        return false;
    }

    public SelectionDraggable createSelectionDraggable(SelectionTool tool) {
        return null;
    }
}
