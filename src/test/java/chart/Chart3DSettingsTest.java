package chart;

import static org.junit.Assert.assertEquals;

import app.codec.LocaleContext;

import org.junit.Test;

import R.ChartDrawing;
import R.ClientAnchor;
import R.DataPointInfo;

/**
 * A chart's 3D view angles are brought within the limits of its type when the type is set: a
 * column chart may look from 315 through 0 to 44 degrees round, a 3D bar chart only from 0 to 44
 * and down from at most 44 degrees, a pie from 10 to 80 degrees above.
 */
public class Chart3DSettingsTest
{
	@Test
	public void chartTypeBoundsTheViewAngles() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		ChartDrawing drawing = new ChartDrawing(book.addSheet("Data"), (ClientAnchor)null);
		drawing.setDefaults();
		ChartModel model = drawing.getChart();
		Chart3DSettings view = model.getPlot().getThreed();
		// The fields are set directly, so only setChartType adjusts them.
		view.m_iRotation = 330;
		view.m_iElevation = 60;
		model.setChartType((short)0);
		// A rotation of 330 lies in the range from 315 round to 44, and 60 is allowed for columns,
		// so both stay.
		assertEquals(330, view.getRotation());
		assertEquals(60, view.getElevation());
		model.setChartType((short)4);
		// For the 3D bar chart, 330 is outside 0 to 44 and becomes 44; the elevation of 60 is
		// lowered to 44.
		assertEquals(44, view.getRotation());
		assertEquals(44, view.getElevation());
		view.m_iElevation = 0;
		model.setChartType((short)6);
		// For the pie, an elevation of 0 is raised to the minimum of 10.
		assertEquals(10, view.getElevation());
	}
}
