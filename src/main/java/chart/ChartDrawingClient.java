/*
 * A ViewFactory that supplies nothing: each create method returns null, the delete and size
 * methods do nothing, selection is allowed and the chart reports that it is no drawing client.
 * Callers must therefore cope with null factories and views.
 */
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

class ChartDrawingClient implements ViewFactory {
    public ShapeFactoryBase createDrawingModelImpl(DrawingHost model) {
        // Returns no shape factory, so no drawing model is built for this chart.
        return null;
    }

    public ShapeView createShapeView(ShapeSpec shapeModel,
            ViewAdapter shapeParent) {
        return null;
    }

    public void deleteAxisTitle(short axisgroup,
                                int axisdirection) {
    }

    public void deleteChart() {
    }

    public void deleteSeries(int index) {
    }

    public void deleteTitle() {
    }

    /**
     * A chart with no sheet is no drawing client (isDrawingClient): it shows no shapes of its
     * own, so it has no drawing view to give.
     */
    public DrawingView getDrawingView(ShapeOwner parentView,
                                      DrawingClientView drawingModel) {
        return null;
    }

    public void getPreferredSize(DrawingContext drawingcontext,
                                 ShapeSpec shapeModel,
                                 LegendItem borderInset) {
    }

    /**
     * Selection stays allowed even though there is no drawing view to select in.
     */
    public boolean isAllowSelection() {
        return true;
    }

    public boolean isDrawingClient() {
        return false;
    }
}
