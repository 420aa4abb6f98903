package app.ui;

/**
 * A scroll pane that shows whole rows of one height, such as the list of a drop-down;
 * ScrollPaneLayoutEx keeps its viewport a whole number of rows high.
 */
public interface RowScrollPane {
	/** The height of one row in pixels; never zero. */
	int getRowHeight();
}
