package chart;

import app.geometry.Region;

import com.mirafen.CellException;

/**
 * An element of a chart that can be selected: the chart area, plot, title, legend, a series, a
 * data point or label, a line set. A SelectionEvent keeps the current one and asks it for its
 * handles, its tip and its API coordinates.
 */
public interface SelectableItem {

    /** The selection type (1 chart area, 2 title, 3 plot, 4 legend, 9 series...). */
    short getSelectedType();

    /** Stores the two API coordinates (such as the series and point index) in params. */
    void getAPISelectionParams(int[] params);

    Object getSelectedItem();

    String getSelectedTip();

    SeriesFormat getSelectedFormat() throws CellException;

    /**
     * Applying a format can fail with a CellException, which is passed on to the caller.
     */
    void setSelectedFormat(SeriesFormat format) throws CellException;

    void delete();

    /** Adds the rectangles of the selection handles to the region. */
    void getSelectionRgn(Region region);

    boolean isSelectionPaintable();

    boolean isSelectionDraggable();

    /**
     * The SelectionTool drives the returned drag through startDrag, drag and endDrag.
     */
    SelectionDraggable createSelectionDraggable(SelectionTool tool);
}
