package chart;

/**
 * Told of the changes of a chart model; the event's flags say what is to be laid out and
 * repainted.
 */
public interface ChartListener {
    /**
     * ChartModel hands every listener the one event object it reuses, so its flags hold only
     * during the call.
     */
    void axisChanged(ChartUpdateEvent event);

    void chartChanged(ChartUpdateEvent event);

    void dataChanged(ChartUpdateEvent event);

    void dataPointChanged(ChartUpdateEvent event);

    void legendChanged(ChartUpdateEvent event);

    void plotChanged(ChartUpdateEvent event);

    void seriesChanged(ChartUpdateEvent event);

    void titleChanged(ChartUpdateEvent event);

    /** The model changed in a way that needs no new layout (a format, a name). */
    void modified();
}
