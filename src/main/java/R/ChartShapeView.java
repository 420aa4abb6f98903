/*
 * Shows a chart, embedded in a sheet or as a chart sheet, as a sheet shape and acts as the factory
 * for its chart view, its controller and the shapes inside it. createView wraps the form control's
 * chart model in a ChartView, createController drives it with an EditableChartPanel, and
 * getChartModel keeps the chart document bound to that view. Deleting titles or series records the
 * view's properties before the change and fires them as an undoable edit after it. Selection
 * inside the chart decides whether the shape paints on top and how sizer hits are tested.
 */
package R;

import app.clipboard.model.BaseView2;
import app.clipboard.model.ViewController;
import app.clipboard.model.SavedState;
import app.clipboard.model.ViewAdapter;
import app.drawing.shapes.DrawingClientView;
import app.drawing.shapes.DrawingHost;
import app.drawing.shapes.DrawingView;
import app.drawing.shapes.PaneContext;
import app.drawing.shapes.ShapeFactoryBase;
import app.drawing.shapes.ShapeOwner;
import app.drawing.shapes.ShapeSelection;
import app.drawing.shapes.ShapeSpec;
import app.drawing.shapes.ShapeView;
import app.geometry.DrawingContext;
import app.geometry.ImageObserver;
import app.geometry.LegendItem;

import chart.ChartDataSource;
import chart.ChartModel;
import chart.ChartDocument;
import chart.ChartView;
import chart.ChartViewListener;
import chart.EditableChartPanel;
import chart.SelectionEvent;
import chart.ViewFactory;

public class ChartShapeView extends SheetObject implements ViewFactory 
{
	DrawingView drawingView;

	public ChartShapeView(SheetView sheetView, ViewAdapter viewAdapter) {
		super(sheetView, viewAdapter);
	}

	public void clearPrivateState() {
		// Any failure while clearing is swallowed, so this never throws.
		try {
			SelectionEvent selectionInfo = this.getSelectionInfo2();
			selectionInfo.clearSelections(true);
			selectionInfo.clearDrawingSelections();
		} 
		catch (Throwable throwable) {}
	}

	@Override
	public boolean isPrivateState() 
	{
		// True for a chart sheet or while anything inside the chart is selected; isPaintOnTop
		// reuses this.
		return this.getFcChartImpl().isChartSheet() || this.getSelectionInfo2().isSelection();
	}

	public ChartModel getChart() {
		return this.getFcChartImpl().chartModel;
	}

	public ChartDocument getChartModel() {
		ChartDocument interactiveChartModel = this.getFcChartImpl().getChartModel();
		ChartView chartView = this.getChartView();
		// Rebinds the document to the current view on each call whenever a view exists.
		if (chartView != null) {
			interactiveChartModel.setChartView(chartView);
		}
		return interactiveChartModel;
	}

	public ChartDrawing getFcChartImpl() {
		return (ChartDrawing)super.getShape();
	}

	@Override
	public short hitSizers(int x, int y) {
		// A chart sheet has no sizers, so 0 is returned.
		if (this.getFcChartImpl().isChartSheet()) {
			return 0;
		}
		// With a chart selection active, the point is made relative to the shape's top-left corner
		// before the chart's own sizers are tested; e.g. (120, 80) in a shape at (100, 50) is
		// tested as (20, 30).
		return this.getChartView().isChartSelection() ? this.getSelectionInfo2().hitSizers(x - this.getRC().left, y - this.getRC().top, true) : super.hitSizers(x, y);
	}

	@Override
	public boolean isPaintOnTop() {
		return this.isPrivateState();
	}

	@Override
	public void init(ShapeSpec shapeSpec, boolean initFlag, PaneContext shapePainter, ImageObserver shapeContext) 
	{
		super.init(shapeSpec, initFlag, shapePainter, shapeContext);
		// A listener added here is removed in uninit, which must get the same listener for the
		// pair to match.
		ChartViewListener chartViewListener = this.getClientAdapter().getChartViewListener();
		if (chartViewListener != null) {
			this.getChart().addViewListener(chartViewListener);
		}
	}

	@Override
	public void uninit() {
		ChartViewListener chartViewListener = this.getClientAdapter().getChartViewListener();
		if (chartViewListener != null) {
			this.getChart().removeViewListener(chartViewListener);
		}
		// The listener is removed before the base class tears down.
		super.uninit();
	}

	public void viewScaleChanged() 
	{
		// Pushes the pane's scale to the chart view and, once cached, to the drawing view.
		int viewScale = this.getPainter().m_view.getViewScale();
		this.getChartView().setScale(viewScale);
		if (this.drawingView != null) {
			this.drawingView.viewScaleChanged();
		}
	}

	ViewController createController(FormControl formControl) {
		EditableChartPanel interactiveChartController = new EditableChartPanel(this.getChartView());
		// The controller is also installed on the chart view, so m_view must already be a
		// ChartView.
		this.getChartView().setController(interactiveChartController);
		return interactiveChartController;
	}

	BaseView2 createView(FormControl formControl) 
	{
		ChartModel ChartModel = (ChartModel)formControl.getModel();
		ChartView interactiveChartView = new ChartView(ChartModel, m_adapter);
		interactiveChartView.setViewSource(this);
		interactiveChartView.setScale(this.getPainter().m_view.getViewScale());
		// The new view starts with a chart selection only when this shape is the only selected
		// shape.
		if (this.checkAllowSelection()) {
			interactiveChartView.setChartSelection();
		}
		this.getChartModel().setChartView(interactiveChartView);
		return interactiveChartView;
	}

	private SelectionEvent getSelectionInfo2() {
		return this.getChartView().getSelectionInfo();
	}

	private ChartView getChartView() {
		return (ChartView)this.m_view;
	}

	public Object getAPIObject(Object o) {
		// Hands out the chart document only for the controller; any other argument gets null.
		return o != this.m_controller ? null : this.getChartModel();
	}

	private SavedState createPropertiesEdit(int n) {
		// Returns null when the controller wants no undoable edit; addViewListener still passes
		// that on to fireUndoableEdit.
		if (this.m_controller.wantsUndoableEdit()) 
		{
			return this.getPainter().m_view.getPropertiesEdit(n);
		}
		return null;
	}

	private void addViewListener(SavedState savedState) {
		this.m_controller.fireUndoableEdit(savedState);
	}

	private boolean checkAllowSelection() {
		ShapeSelection shapeSelection = this.getPainter().m_view.getSelection();
		return shapeSelection.getSelectionCount() == 1 && shapeSelection.getSelection(0) == this.getShape();
	}

	public void deleteAxisTitle(short s, int n) {
		try {
			// Uses the same edit code as the other delete methods; any Throwable is swallowed, and
			// then no undoable edit is fired.
			SavedState savedState = this.createPropertiesEdit(1073741828);
			this.getChart().getAxisAPI(s, n).getTitle().delete();
			this.getFcChartImpl().getDataSource().deleteAxisTitle(s, n);
			this.addViewListener(savedState);
		} 
		catch (Throwable throwable) {}
	}

	public void deleteTitle() 
	{
		// Unlike deleteAxisTitle, failures here propagate to the caller.
		SavedState savedState = this.createPropertiesEdit(1073741828);
		this.getChart().getTitle().delete();
		this.getFcChartImpl().getDataSource().deleteTitle();
		this.addViewListener(savedState);
	}

	public void deleteChart() {
		try {
			// A chart sheet is not deleted this way; an embedded chart is removed by deleting the
			// pane's selection.
			if (!this.getFcChartImpl().isChartSheet()) {
				this.getPainter().m_view.deleteSelection();
			}
		} 
		catch (Throwable throwable) {}
	}

	public void deleteSeries(int n) {
		ChartDrawing fcChartImpl = this.getFcChartImpl();
		ChartDataSource chartDataSource = fcChartImpl.getDataSource();
		// The last remaining series is never deleted, and pivot charts are left unchanged.
		if (chartDataSource.getSeriesCount() > 1 && !fcChartImpl.isPivotGraph()) {
			SavedState savedState = this.createPropertiesEdit(1073741828);
			chartDataSource.deleteSeries(n);
			this.addViewListener(savedState);
		}
	}

	public ShapeFactoryBase createDrawingModelImpl(DrawingHost drawingSession) {
		return new FormControlFactory(drawingSession);
	}

	public ShapeView createShapeView(ShapeSpec shapeSpec, ViewAdapter viewAdapter) {
		short s = ((FormControl)shapeSpec).m_eControl;
		switch (s) {
		// The field button code (eControlFieldButton) gets its own shape; every other control
		// becomes a plain SheetObject.
		case 32767: {
			return new FieldButtonShape(m_ssView, viewAdapter);
		}
		}
		return new SheetObject(m_ssView, viewAdapter);
	}

	public DrawingView getDrawingView(ShapeOwner drawingGroup, DrawingClientView drawingSession) 
	{
		// The shapes of a chart on a sheet are shown and edited in the drawing view of the sheet's
		// pane, whose tools keep their controller.
		if (this.drawingView == null) 
		{
			this.drawingView = this.getPainter().m_view;
		}
		return this.drawingView;
	}

	/**
	 * shapeSpec must be a ChartFieldButton, or the cast fails.
	 */
	public void getPreferredSize(DrawingContext drawingContext, ShapeSpec shapeSpec, LegendItem sizeInfo) {
		((ChartFieldButton)shapeSpec).getPreferredSize(drawingContext, sizeInfo);
	}

	public boolean isAllowSelection() {
		try {
			// Allowed unless the shape model's check throws; the thrown value is discarded.
			this.m_ssView.getShapeModel().checkAllowSelection(this.getFcChartImpl(), (short)0);
			return true;
		} catch (Throwable throwable) {
			return false;
		}
	}

	@Override
	public boolean isDrawingClient() {
		return true;
	}
}
