/*
 * Presents a chart model as a view inside a drawing host. It listens to the model and hands every
 * change event to a ChartPainter that is built on first use. Layout, painting and printing all go
 * through that painter. Selection lives in one SelectionEvent per view: hit tests call the painter
 * with a null drawing context, while painting draws the chart, then the base view's content, then
 * inverts the selection handles on top. Selection and layout work is batched as bit flags by
 * requestUpdate and run by updateGUI. setScale, print and destroy take the group lock through
 * getLock and give it back with releaseLock.
 */
package chart;

import app.clipboard.model.BaseView2;
import app.clipboard.model.ViewAdapter;
import app.codec.CellSecurityException;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.drawing.shapes.Drawing;
import app.drawing.shapes.DrawingClientView;
import app.drawing.shapes.ShapeSelection;
import app.drawing.shapes.DrawingView;
import app.drawing.shapes.ShapeModel;
import app.drawing.shapes.ShapeSpec;
import app.drawing.shapes.ShapeView;
import app.drawing.shapes.TextboxEditor;
import app.clipboard.model.UndoableEditSupport;
import app.geometry.DrawingContext;
import app.geometry.ImageObserver;
import app.geometry.IntPoint;
import app.geometry.MutableBounds;
import app.geometry.Palette;

import com.mirafen.CellException;

public class ChartView extends BaseView2 implements ChartListener, DrawingClientView {

	private ChartModel chart;

	private ChartPainter painter;

	private SelectionEvent selectionEvent;

	private ViewListenerHolder listenerHolder;

    private boolean attached;

	private ViewFactory viewFactory;

	private UIHelper uiHelper;

	DrawingContext dc;

	private int pendingUpdates;

    private boolean updating;

	/**
	 * Only a view built with an adapter registers as a chart listener; attached records this so
	 * that destroy removes the listener only in that case.
	 */
	public ChartView(ChartModel chartModel, ViewAdapter viewAdapter) {
		super(chartModel, viewAdapter);
        attached = (viewAdapter != null);
		chart = chartModel;
        if (attached)
            chart.addChartListener(this);
	}

	protected Copyable newSharedInstance(CopyContext c) {
	    throw new UnsupportedOperationException();
	}

    protected void copyShared(CopySource source, CopyContext c) {
        throw new UnsupportedOperationException();
    }

    public void clientCopy(CopySource source, CopyContext c) {
        throw new UnsupportedOperationException();
    }

    /**
     * The listener is removed under the group lock, then every reference is dropped; afterwards
     * getPainter would build a new painter over a null chart.
     */
    public void destroy() {
        if (chart != null && attached) {
            getLock();
            chart.removeChartListener(this);
            releaseLock();
        }
        chart = null;
        painter = null;
        selectionEvent = null;
        listenerHolder = null;
        viewFactory = null;
        uiHelper = null;
        super.destroy();
    }

    ChartModel getChart() {
        return chart;
    }

    /**
     * Built on first use and kept until destroy; every drawing, layout and selection path reaches
     * the painter through here.
     */
    ChartPainter getPainter() {
        if (painter == null)
            painter = new ChartPainter(chart, this);
        return painter;
    }

    public Palette getPalette() {
        return getModelSource().getPalette();
	}

    public int getScale() {
        return getPainter().getScale();
    }

    /**
     * A change of scale resets the layout, repaints and marks the model modified; setting the
     * current scale again does nothing.
     */
    public void setScale(int scale) {
        getLock();
        ChartPainter cp = getPainter();
        if (cp.getScale() != scale) {
            cp.setScale(scale);
            refreshView(true);
        }
        releaseLock();
    }

    public void setLayoutResolution(int hresolution, int vresolution) {
        getPainter().setLayoutResolution(hresolution, vresolution);
    }

	public boolean hasUIHelper() {
	    return uiHelper != null;
	}

	private void invalidateUIHelper() {
	    if (hasUIHelper())
	        uiHelper.invalidate();
	}

	public ViewFactory getViewSource() {
		return viewFactory;
	}

    public void setViewSource(ViewFactory viewFactory) {
		this.viewFactory = viewFactory;
	}

    /**
     * The painter doubles as the new bounds: getClientRect writes into it, and it is then compared
     * with the rectangle taken beforehand. When the bounds changed, layout and overlays are reset,
     * and shapes drawn on the chart are rescaled by how much the inner area changed; an inner
     * width going from 200 to 300 gives a horizontal factor of 1.5. No rescale happens while the
     * old rectangle is empty, so a first layout leaves drawings alone.
     */
    public void layoutView() {
        super.layoutView();
        prepareLayout();
        ChartPainter painter = getPainter();
        // The point and rectangle are borrowed from the painter and are released at the end of the
        // method.
        IntPoint point = painter.getGlobalPoint();
        painter.getInnerSize(point);
        int innerWidth = point.x;
        int innerHeight = point.y;
        MutableBounds oldRectangle = painter.getGlobalRectangle(painter);
        getClientRect(painter);
        if (!oldRectangle.equals(painter)) {
            painter.resetLayout();
            invalidateOverlays();
            if (hasActiveDrawing() && !oldRectangle.isEmpty()) {
                painter.getInnerSize(point);
                int newWidth = point.x;
                int newHeight = point.y;
                chart.fixupDrawingScale((double) newWidth / innerWidth,
                        (double) newHeight / innerHeight);
            }
        }
        painter.releaseGlobalPoint();
        painter.releaseGlobalRectangle();
    }

    /**
     * Draws the whole chart at the given size into any context, invalidating everything first so
     * nothing drawn at an earlier size is reused.
     */
    public void draw(DrawingContext dc, int width, int height) {
        ChartPainter painter = getPainter();

        painter.setSize(width, height);
        painter.invalidateAll();
        painter.draw(dc);
    }

    public void paint(DrawingContext dc, int originX, int originY, int width, int height) {
        SelectionEvent selection = getSelectionInfo();
        // A view that was never laid out has zero size when printed, so it takes its size from the
        // client rectangle before painting.
        if (dc.isPrinting() && getPainter().width == 0 && getPainter().height
                == 0) {
            getClientRect(getPainter());
        }
        getPainter().paintOrHitTest(dc, selection);
        super.paint(dc, originX, originY, width, height);
        // Handles are inverted last so they sit on top of the chart and of any shapes the base
        // view painted.
        selection.invertSelection(dc);
    }

    /**
     * Prints through a ChartPrinter under the group lock, which is released even if printing
     * throws; the painter is then invalidated so the next screen paint redraws everything.
     */
    public void print(boolean allPages, Object options) throws CellException {
        getLock();
        try {
            new ChartPrinter(chart, getAdapter(), this, options).filePrint(allPages, true);
            getPainter().invalidateAll();
        } finally {
            releaseLock();
        }
    }

	public boolean isChartSelection() {
		return getSelectionInfo().isChartSelection();
	}

	public void setChartSelection() {
		getSelectionInfo().setChartSelection();
	}

    public SelectionEvent getSelectionInfo() {
	    if (selectionEvent == null)
	        selectionEvent = new SelectionEvent(this);
	    return selectionEvent;
	}

    /**
     * Refreshes every ChartView registered on the same chart: the other views reset their layout
     * and repaint, while this one only notifies its listeners and marks the model modified.
     */
    void notifyOtherChartListeners() {
        int listenerCount = chart.getChartListenerCount();
        for (int listenerIndex = 0; listenerIndex < listenerCount; ++listenerIndex) {
            ChartListener listener = chart.getChartListener(listenerIndex);
            if (listener instanceof ChartView) {
                ((ChartView) listener).refreshView(listener != this);
            }
        }
    }

	/**
	 * The holder exists only when view listeners are registered; the UI helper is invalidated
	 * either way.
	 */
	void notifySelectionChanged() {
	    if (ensureListenerHolder()) {
            int listenerCount = chart.getViewListenerCount();
            for (int listenerIndex = 0; listenerIndex < listenerCount; ++listenerIndex) {
                ((ChartViewListener) chart.getViewListener(listenerIndex)).selectionChanged(listenerHolder);
            }
	    }
		invalidateUIHelper();
	}

	void notifyViewChanged() {
        if (ensureListenerHolder()) {
            int listenerCount = chart.getViewListenerCount();
            for (int listenerIndex = 0; listenerIndex < listenerCount; ++listenerIndex) {
                ((ChartViewListener) chart.getViewListener(listenerIndex)).viewChanged(listenerHolder);
            }
        }
	}

	/**
	 * Returns false when no view listener is registered, so no holder is allocated.
	 */
	private boolean ensureListenerHolder() {
        if (chart.getViewListenerCount() > 0) {
            if (listenerHolder == null)
                listenerHolder = new ViewListenerHolder(this);
            return true;
        }
        return false;
	}

	private void prepareLayout() {
	}

	private ChartHost getModelSource() {
		return chart.getModelSource();
	}

	/**
	 * With reset the layout is rebuilt and the view repainted; view listeners and the model's
	 * modified mark are notified in both cases.
	 */
	private void refreshView(boolean reset) {
		if (reset) {
			getPainter().resetLayout();
			invalidate();
		}
		notifyViewChanged();
		getModelSource().modified();
	}

	void releaseDC() {
		if (dc != null) {
			release(dc);
			dc = null;
		}
	}

	/**
	 * Caches one drawing context in dc, scaled to the view; a successful call is paired with
	 * releaseDC, as SelectionEvent's handle inversion does. Returns false when no context is
	 * available.
	 */
	boolean ensureDC() {
		if (dc == null) {
			if ((dc = getDC()) != null)
			    dc.setScale(getScale());
		}
		return dc != null;
	}

	/**
	 * The updating flag turns a nested call made from inside these steps into a no-op. For
	 * example, pendingUpdates of 5 commits the pending selection and then refreshes the painter,
	 * skipping the selection rects.
	 */
	public void updateGUI() {
	    if (updating == false) {
	        updating = true;
	        super.updateGUI();

	        // 1: commit the pending selection, 2: repaint changed selection rects, 4: refresh the painter
	        if ((pendingUpdates & 1) != 0)
	            getSelectionInfo().commitSelection(true);
	        if ((pendingUpdates & 2) != 0)
	            getSelectionInfo().updateSelectionRects();
	        if ((pendingUpdates & 4) != 0)
	            getPainter().refreshLayout();
	        // Flags are cleared only by the outermost call, after its steps ran.
	        updating = false;
	        pendingUpdates = 0;
	    }
	}

    /**
     * Bits accumulate until the next updateGUI, so several requests made before it collapse into
     * one run.
     */
    void requestUpdate(int updatePlan) {
		pendingUpdates |= updatePlan;
		super.updateGUILater();
	}

	/**
	 * Interactive hit test: mode 1 makes the painter match by point, and the null context means
	 * nothing is drawn. Whatever item was hit becomes the committed selection, with no listener
	 * notification or handle repaint. The passed object is reused and returned.
	 */
	SelectionEvent
		createSelection(int x, int y, SelectionEvent selection) {
		selection.reset(x, y, (short)1);
		getPainter().paintOrHitTest(null, selection);
		selection.commitPending();
		return selection;
	}

	// START VIEW IMPLEMENTATION

	public boolean canEditPasteShapes() {
		return false;
	}

    public void checkAllowSelection(ShapeSpec target, short flags) throws
            CellSecurityException {
    }

    public Drawing getActiveDrawing() {
	    return chart.getDrawing();
	}

	public ShapeModel getActiveDrawingClient() {
	    // The shape model of the chart's drawing: the client it was given.
	    return getActiveDrawing().getClient();
	}

	/**
	 * The view has a single pane, numbered 3, consistent with getPane and isVisiblePane.
	 */
	public int getActivePane() {
		return 3;
	}

	/**
	 * The pane argument is ignored; the one painter is pointed at this view and returned.
	 */
	public ChartPainter
		getClientPainter(int pane) {
		ChartPainter chart = getPainter();
		chart.setView(this);
		return chart;
	}

    /**
     * The cast fails unless the controller is an EditableChartPanel.
     */
    public TextboxEditor getClientController() {
	    return (EditableChartPanel)getController();
	}

	public ShapeSelection getDrawingSelection() {
		return getSelectionInfo().getSelectionParams();
	}

    public DrawingView getDrawingView() {
        // Throws if no view source was set.
        return viewFactory.getDrawingView(getModelSource().getDrawingGroupImpl(), this);
	}

    public void getLock() {
	    getGroup().getLock();
	}

    public int getPane(int x, int y) {
		return getPane(x, y, false);
	}

    public int getPane(int x, int y, boolean boundsOnly) {
		return 3;
	}

	/**
	 * Pane bounds always start at the origin and take the painter's current size.
	 */
	public void getPaneBounds(int pane, ImageObserver result) {
	    ChartPainter painter = getPainter();
		result.set(0, 0, painter.width, painter.height);
	}

	public UndoableEditSupport getUndoableObject() {
		return null;
	}

	public int getViewScale() {
		return getScale();
	}

    /**
     * Needs a view source; true only when that source serves drawing clients and the chart has a
     * drawing.
     */
    public boolean hasActiveDrawing() {
	    return viewFactory.isDrawingClient() && chart.hasDrawing() == true;
	}

    public boolean isHSplit() {
	    return false;
	}

    public boolean isVSplit() {
	    return false;
	}

	public boolean isScrollable() {
		return false;
	}

    public boolean isVisiblePane(int pane) {
		return pane == 3;
	}

    public ShapeView newShapeView(ShapeSpec model,
			ViewAdapter viewHandler) {
        return viewFactory.createShapeView(model, viewHandler);
	}

	public void release(ShapeView shape) {
	}

    public void releaseLock() {
	    getGroup().releaseLock();
	}

    public void setActivePane(int pane) {
	}

	public Object saveViewState() {
		return getPainter().saveState();
	}

	/**
	 * Expects the object returned by saveViewState; anything else fails the cast.
	 */
	public void restoreViewState(
			Object viewState) {
		getPainter().restoreState((SelectionState) viewState);
	}

	// END VIEW IMPLEMENTATION

	// START CHARTLISTENER IMPLEMENTATION

	public void axisChanged(ChartUpdateEvent arg) {
		// Every chart event except modified is passed unchanged to the painter's handleEvent.
		getPainter().handleEvent(arg);
	}

	public void chartChanged(ChartUpdateEvent arg) {
		getPainter().handleEvent(arg);
	}

	public void dataChanged(ChartUpdateEvent arg) {
		getPainter().handleEvent(arg);
	}

	public void dataPointChanged(ChartUpdateEvent arg) {
		getPainter().handleEvent(arg);
	}

	public void legendChanged(ChartUpdateEvent arg) {
		getPainter().handleEvent(arg);
	}

	public void modified() {
	    // A bare modification only invalidates the UI helper, when there is one.
	    invalidateUIHelper();
	}

	public void plotChanged(ChartUpdateEvent arg) {
		getPainter().handleEvent(arg);
	}

	public void seriesChanged(ChartUpdateEvent arg) {
		getPainter().handleEvent(arg);
	}

	public void titleChanged(ChartUpdateEvent arg) {
		getPainter().handleEvent(arg);
	}
}
