package chart;

import app.clipboard.model.ViewAdapter;
import app.drawing.shapes.DrawingClientView;
import app.drawing.shapes.DrawingHost;
import app.drawing.shapes.DrawingView;
import app.drawing.shapes.ShapeFactoryBase;
import app.drawing.shapes.ShapeOwner;
import app.drawing.shapes.ShapeSpec;
import app.drawing.shapes.ShapeView;
import app.geometry.DrawingContext;
import app.geometry.LegendItem;

/**
 * What a chart view asks of the place it is shown in (the sheet's chart shape): the deletions
 * made from the chart (they go through the place, with undo), whether selecting is allowed, and
 * the views of the drawing shapes inside the chart.
 */
public interface ViewFactory {

    /**
     * Deletions go through the place the chart is shown in, so they can be undone there.
     */
    void deleteTitle();

    /** Deletes the title of the axis of the given type (0 category, 1 value, 2 series) and group. */
    void deleteAxisTitle(short axisType, int axisIndex);

    /**
     * The index of the series in the chart.
     */
    void deleteSeries(int seriesIndex);

    void deleteChart();

    /**
     * False stops the chart view from selecting its items.
     */
    boolean isAllowSelection();

    /** Whether the chart holds drawing shapes of its own. */
    boolean isDrawingClient();

    ShapeFactoryBase createDrawingModelImpl(DrawingHost session);

    ShapeView createShapeView(ShapeSpec shape, ViewAdapter adapter);

    DrawingView getDrawingView(ShapeOwner group, DrawingClientView session);

    void getPreferredSize(DrawingContext dc, ShapeSpec shape, LegendItem size);
}
