package R;

/**
 * What the formula bar's text area tells the panel it sits in (EditBarPanel): that the cell it
 * shows may have changed, and that its button to grow or shrink the bar was pressed.
 */
public interface DrawingClient
{
	/** The active cell or its text may have changed: the cell reference is shown again. */
	void update();

	/** Grows the bar to several rows, or shrinks it back to one. */
	void toggleMinimized();
}
