package chart;

/**
 * Listens to the views of a chart: told when a view's selection or its view state (such as its
 * scale) changed.
 */
public interface ChartViewListener extends java.util.EventListener {

    /**
     * Called with the view whose selection changed; changes of scale or other view state go to
     * viewChanged.
     */
    void selectionChanged(ViewListenerHolder view);

    void viewChanged(ViewListenerHolder view);
}
