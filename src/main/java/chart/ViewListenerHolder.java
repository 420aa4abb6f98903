package chart;

/**
 * What a chart view listener is told about: the view, its selection and its scale.
 */
public class ViewListenerHolder {

    private final ChartView m_view;

    ViewListenerHolder(ChartView view) {
        m_view = view;
    }

    public ChartView getView() {
        return m_view;
    }

    /** The model object selected in the view (the chart, a series, a title...), or null. */
    public Object getSelectedItem() {
        // Read from the view on each call, so it reflects the selection at that moment.
        return m_view.getSelectionInfo().getSelectedItem();
    }

    /** The type of the selection (1 chart area, 2 title, 3 plot, 4 legend, 9 series...). */
    public short getSelectedType() {
        return m_view.getSelectionInfo().getCurSelectedType();
    }

    /**
     * The view's current scale, read on each call.
     */
    public int getScale() {
        return m_view.getScale();
    }
}
