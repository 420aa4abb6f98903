package chart;

import app.clipboard.model.ViewAdapter;
import app.drawing.shapes.ContainerView;
import app.drawing.shapes.DrawingModel;
import app.drawing.shapes.DrawingModelImpl;
import app.drawing.shapes.DrawingView;
import app.drawing.shapes.ShapeModel;
import app.drawing.shapes.ShapeView;
import app.geometry.DrawingContext;
import app.geometry.LegendItem;

class ChartDrawingClient implements DrawingClient {
    private DrawingView drawingView;

    /**
     * Returning null leaves model and view creation to the caller's defaults.
     */
    public DrawingModelImpl createDrawingModelImpl(DrawingModel model) {
        return null;
    }

    public ShapeView createShapeView(ShapeModel shapeModel,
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

    public DrawingView getDrawingView(ContainerView parentView,
                                      DrawingModel drawingModel) {
        // The drawing view is created lazily on first request and reused afterwards; later calls
        // ignore the passed parent and model.
        if (this.drawingView == null) {
            this.drawingView = new DrawingView(parentView,
                                               drawingModel);

            // The model's client controller must be a EditableChartPanel or this cast throws.
            EditableChartPanel client = (EditableChartPanel) drawingModel.getClientController();

            this.drawingView.setController(client.createDrawingController(this.drawingView));
        }

        return this.drawingView;
    }

    public void getPreferredSize(DrawingContext drawingcontext,
                                 ShapeModel shapeModel,
                                 LegendItem borderInset) {
    }

    public boolean isAllowSelection() {
        return true;
    }

    public boolean isDrawingClient() {
        return false;
    }
}
