/*
 * A view controller for a chart that adds a selection tool for mouse hits on the chart and
 * forwards dropped objects to an optional execution context. It answers the textbox-editor
 * interface with methods that do nothing, so no textbox is ever edited in place.
 */
package chart;

import app.clipboard.model.MouseTool;
import app.clipboard.model.ViewController;
import app.codec.CopyContext;
import app.codec.Copyable;
import app.drawing.shapes.DrawingView;
import app.drawing.shapes.ShapeTool;
import app.drawing.shapes.TextboxEditor;
import app.geometry.ImageObserver;
import R.TextObject;
import app.ui.ScrollableTextArea;
import app.ui.UiComponent;

public class EditableChartPanel extends ViewController implements TextboxEditor {

private ExecContext controllerSource;
private SelectionTool pickDropTarget;
private ChartView chart;

public EditableChartPanel(ChartView viewAdapter) {
	super(viewAdapter);
	chart = viewAdapter;
	// The selection tool is made once here and reused by selectTool for every hit test.
	pickDropTarget = new SelectionTool(viewAdapter, this);
	}

protected Copyable createCopyInstance(CopyContext cx) {
	// Copying this controller is not supported and always throws.
	throw new UnsupportedOperationException();
	}

/**
 * The tools of the view's overlays come first; then the selection tool takes the mouse over the
 * chart.
 */
protected boolean selectTool(MouseTool[] match) {
	boolean hit = super.selectTool(match);
	if (!hit && pickDropTarget.hit()) {
		// The tool is handed back through the first array slot, so match must have at least one
		// element.
		match[0] = pickDropTarget;
		hit = true;
	}
	return hit;
	}

public ShapeTool createDrawingController(DrawingView view) {
	return new ShapeTool(this, view);
	}

/**
 * Objects dropped on the chart go to the controller source; with no source the drop is refused.
 */
protected boolean dropObjects(Object[] cleared) {
	return controllerSource != null && controllerSource.pickDropTarget(cleared);
	}

public boolean keyPressed(UiComponent source, int keyCode) {
	// Keys are never handled here, so every key press reports false.
	return false;
	}

public void setControllerSource(ExecContext source) {
	controllerSource = source;
	}

/////////////////////////////// TextboxEditor interface

public void endEditTextbox(boolean commit) {
	}

public ScrollableTextArea getEditTextboxArea() {
	return null;
	}

public boolean isEditTextbox(TextObject textbox) {
	return false;
	}

public boolean isEditTextbox(UiComponent source) {
	return false;
	}

public void setEditTextboxBounds(ImageObserver region) {
	}

public void startEditTextbox(TextObject textbox, ImageObserver region) {
	}

}
