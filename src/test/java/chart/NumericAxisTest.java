package chart;

import static org.junit.Assert.*;

import app.codec.CellArray;
import app.codec.LocaleContext;
import app.codec.TextResult;

import org.junit.Test;

/**
 * The value axis of a column chart takes its scale from the values when the chart's data are read:
 * from 0 to a round step past the greatest value, labelled at each step.
 */
public class NumericAxisTest
{
	@Test
	public void valueAxisScalesToRoundStepsOfTheValues()
	{
		ChartModel model = new ChartModel(new LocaleContext());
		ChartDataSource source = new ChartDataSource(model);
		model.setDataSource(source);
		model.getPlot().setSeriesCount(1);
		CellArray values = new CellArray();
		values.setSize(1, 3);
		for (int i = 0; i < 3; i++)
			values.getValue(0, i).setValue(10 * (i + 1));
		model.getPlot().getSeries(0).getSource().setValueArray(SeriesSource.eValues, values);

		model.validateData();
		NumericAxis scale = model.getPlot().getYAxis(0).getValueScale();
		assertEquals(0, scale.m_dMinimum, 0);
		// The greatest value is 30, so the axis ends one step of 5 past it, at 35.
		assertEquals(35, scale.m_dMaximum, 0);
		assertEquals(5, scale.m_dMajorUnit, 0);
		// The labels are 0, 5, ..., 35, which makes 8 of them.
		assertEquals(8, scale.getLabelCountForLayout());
		// Label 7, the last one, reads the maximum.
		assertEquals("35", scale.valueToBufferForLayout(0, 7, new TextResult()).toString());
		// There is one category per value.
		assertEquals(3, model.getPlot().getXAxis(0).getCategoryScale().getCategoryCount());
	}
}
