/*
 * Wraps a chart field button as a sheet object: the shape is cast to ChartFieldButton, the chart
 * is read through it, and ChartFieldButton supplies the view and controller.
 */
package R;

import app.clipboard.model.ViewController;
import app.clipboard.model.BaseView2;
import app.clipboard.model.ViewAdapter;

import chart.ChartModel;

/**
* A shape that defines a button.
*/
public class  FieldButtonShape extends SheetObject
{
	public FieldButtonShape(SheetView client, ViewAdapter viewAdapter)
	{
		super(client,  viewAdapter);
	}

	
	public ChartModel getChart()
	{
		return getFcFieldButton().getChart();
	}
	
	public ChartFieldButton getFcFieldButton()
	{
		return (ChartFieldButton)getShape();
	}

	/**
	 * Expects m_view to already hold a ChartFieldButton.View, or the cast fails.
	 */
	ViewController createController(FormControl model)
	{
		return new ChartFieldButton.Controller((ChartFieldButton.View)m_view);
	}


	BaseView2 createView(FormControl model)
	{
		return new ChartFieldButton.View(this);
	}
}
