/*
 * Bundles a chart drawing with its model, plot area and palette. It also keeps one painter, one
 * layout rectangle and one bounds object for reuse. Each accessor resets its object before
 * returning it, so callers get the same instance in a reset state.
 */
package R;

import app.geometry.MutableBounds;
import app.geometry.Palette;
import chart.AutoLayoutRect;
import chart.ChartModel;
import chart.ChartPainter;
import chart.PlotArea;

class PlotState implements SheetMarker
{
	ChartDrawing control;
	PlotArea plot;
	ChartModel view;
	Palette palette;
	boolean visible;

	private ChartPainter layout;
	private AutoLayoutRect layoutRect;
	private MutableBounds bounds;

	PlotState(ChartDrawing control, boolean visible)
	{
		this.control = control;
		this.visible = visible;
		
		view = control.chartModel;
		plot = view.m_plot;
		palette = view.getModelSource().getPalette();
		
		layout = new ChartPainter(view, null);
		layoutRect = new AutoLayoutRect();
		bounds = new MutableBounds();
	}
	
	ChartPainter getLayout()
	{
		layout.invalidateAll();
		return layout;
	}
	
     AutoLayoutRect location()
    {
        layoutRect.init(false);
        return layoutRect;
    }
	
	MutableBounds getPalette2()
	{
		// All four values are zeroed; bounds left at 10, 10, 50, 50 by an earlier caller come back
		// as 0, 0, 0, 0.
		bounds.setBounds(0, 0, 0, 0);
		return bounds;
	}
}
