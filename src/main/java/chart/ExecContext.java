package chart;

/**
 * What takes the objects dropped on a chart view (EditableChartPanel.setControllerSource).
 */
public interface ExecContext {

    /** Takes the dropped objects; false when it takes none of them. */
    boolean pickDropTarget(Object[] objects);
}
