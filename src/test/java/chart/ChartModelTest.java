/*
 * Builds a chart of two series of literal values, Ants and Bees, with a chart title and an axis
 * title, all through a ChartDataSource. The tests cover labels, data validation, undo and redo of
 * deletes, the automatic title and palette indexes, chart type changes, and pie-of-pie splits.
 * JUnit creates a new instance for each test method, so each test starts from the full model the
 * constructor builds.
 */
package chart;

import static org.junit.Assert.*;

import app.codec.CellArray;
import app.codec.LocaleContext;

import org.junit.Test;

/**
 * A chart of literal values: deleting its title, an axis title or a series, and undoing that
 * with a SwapUndoableEdit.
 */
public class ChartModelTest
{
	private final ChartModel model = new ChartModel(new LocaleContext());
	private final ChartDataSource source = new ChartDataSource(model);

	public ChartModelTest()
	{
		model.setDataSource(source);
		model.getPlot().setSeriesCount(2);
		for (int s = 0; s < 2; s++)
		{
			CellArray values = new CellArray();
			values.setSize(1, 3);
			for (int i = 0; i < 3; i++)
				values.getValue(0, i).setValue(10 * (s + 1) + i);
			model.getPlot().getSeries(s).getSource().setValueArray(SeriesSource.eValues, values);
			model.getPlot().getSeries(s).getSource().setName(s == 0 ? "Ants" : "Bees");
		}
		model.getTitle().setText("Insects");
		model.getPlot().getAxesImpl(0).setAxisTitle(1, "Count");
	}

	/** A point's label shows the parts its style asks for, the series' name first. */
	@Test
	public void labelShowsSeriesNameAndValue()
	{
		DataLabels labels = model.getPlot().getSeries(1).getDataLabel();
		// Style bits 1 | 4 make 5; the expected text puts the series name first, then point 1's
		// value, 20 + 1.
		labels.getStyle().m_sType = 1 | 4;
		assertEquals("Bees, 21", labels.valueToBuffer(1).toString());
	}

	@Test
	public void dataValidatesForLayoutOnlyWithSeries()
	{
		// validateData returns 1 while series exist and 0 once none are left.
		assertEquals(1, model.validateData());
		assertEquals("12", model.getPlot().getSeries(0).getDataPoint(2).getValueText());
		// Index 0 twice removes both, since the remaining series moves down to index 0.
		source.deleteSeries(0);
		source.deleteSeries(0);
		assertEquals(0, model.validateData());
	}

	@Test
	public void deletesAreUndoneAndRedone()
	{
		Legend legend = model.getLegend();
		legend.setVisible(true);
		legend.validate();
		assertEquals(2, legend.getItemCount());
		// The edit is made before the deletes; undo and redo swap between that state and the later
		// one.
		SwapUndoableEdit edit = new SwapUndoableEdit(model, "Delete");
		source.deleteTitle();
		source.deleteAxisTitle((short)0, 1);
		source.deleteSeries(0);
		assertFalse(model.getTitle().isVisible());
		assertNull(source.getAxisTitleValue((short)1, 0));
		assertEquals(1, source.getSeriesCount());
		assertEquals("Bees", model.getPlot().getSeries(0).getName());
		// After Ants goes, Bees is renumbered to index 0 as well as moved.
		assertEquals(0, model.getPlot().getSeries(0).getIndex());
		legend.validate();
		assertEquals(1, legend.getItemCount());

		edit.undo();
		assertEquals("Insects", model.getTitle().getText());
		assertTrue(model.getTitle().isVisible());
		assertEquals("Count", source.getAxisTitleValue((short)1, 0).m_text.toString());
		assertEquals(2, source.getSeriesCount());
		assertEquals("Ants", model.getPlot().getSeries(0).getName());
		// Undo restores the values too: Ants' point 2 is 12 again.
		assertEquals(12.0, model.getPlot().getSeries(0).getPlotValues().getValue(2).getYValue(), 0);
		// The restored series is linked to the model's current plot.
		assertSame(model.getPlot(), model.getPlot().getSeries(1).getPlotGroup().getPlot());

		edit.redo();
		assertEquals(1, source.getSeriesCount());
		assertFalse(model.getTitle().isVisible());
	}

	@Test
	public void aChartOfOneSeriesIsTitledWithItsNameAndTheTypeChangesForAll()
	{
		// With no title and one series left, the series' name becomes the title.
		model.getTitle().setText(null);
		assertNull(model.getTitle().getText());
		source.deleteSeries(1);
		assertEquals("Ants", model.getTitle().getText());

		// Columns take the fill colours in turn, lines the line colours; no fill is a hollow brush.
		Fill fill = new Fill(model);
		// The first column series takes fill palette index 24; as a line it takes 32.
		assertEquals(24, fill.getBrush(model.getPlot().getSeries(0).getAutoPaletteIndex()).getFillColor());
		fill.setNone();
		// After setNone, any palette index gives a hollow brush.
		assertTrue(fill.getBrush(24).isHollow());
		// An automatic line is drawn, also after none (as an axis shown again takes one).
		BorderStyle line = new BorderStyle();
		line.setNone();
		line.setAuto();
		assertFalse(line.isNone());

		// Making series 0 a line beside a column series yields two plot groups, each with its own
		// axes.
		model.getPlot().setSeriesType(0, (short)1, 1);
		assertEquals(32, model.getPlot().getSeries(0).getAutoPaletteIndex());
		assertEquals(2, model.getPlot().getPlotGroupCount());
		assertEquals(2, model.getPlot().getAxesCount());
		// Type 6 merges everything into one group without axes, and each point gets its own
		// palette index.
		model.setChartType((short)6);
		assertEquals(1, model.getPlot().getPlotGroupCount());
		assertEquals(6, model.getPlot().getSeries(0).getType());
		assertFalse(model.usesAxes());
		assertTrue(model.getPlot().getSeries(0).getDataPoint(1).getAutoPaletteIndex() != model.getPlot().getSeries(0).getDataPoint(0).getAutoPaletteIndex());
	}

	@Test
	public void pieOfPieSplitsByPositionValueOrPercent()
	{
		// Type 10 by default puts the last point in the second pie: "ffT".
		model.setChartType((short)10);
		Series s = model.getPlot().getSeries(0);
		PlotGroup g = s.getPlotGroup();
		assertEquals("ffT", split(s));
		// The split value 11.5 takes 10 and 11, which lie below it. With split 2 and 33, only 10
		// goes (10/33 is about 30%, 11/33 is about 33.3%). Split 3 takes the points marked custom.
		g.setBOPPOPSplit(1, 11.5);
		assertEquals("TTf", split(s));
		g.setBOPPOPSplit(2, 33);
		assertEquals("Tff", split(s));
		g.setBOPPOPSplit(3, 0);
		g.setCustomSplit(1, true);
		assertEquals("fTf", split(s));
		// the first pie draws the others and a last slice standing for the second pie's
		assertEquals("10.0 12.0 11.0", values(s.getPlotValues(true)));
		// The second pie holds only point 1, value 11.
		assertEquals("11.0", values(s.getPlotValues(false)));
		// The first pie draws three points: 10, 12, and the slice standing for the second pie.
		assertEquals(3, s.getPlottableDataPoints(true).getSize());
	}

	/**
	 * Joins the Y values with spaces, written as Java doubles such as "10.0".
	 */
	private static String values(ValueList v)
	{
		String r = "";
		for (int i = 0; i < v.getValueCount(); i++)
			r += (i > 0 ? " " : "") + v.getValue(i).getYValue();
		return r;
	}

	/**
	 * One letter per point, T where the point goes to the second pie.
	 */
	private static String split(Series s)
	{
		String r = "";
		for (int i = 0; i < s.getDataPointCount(); i++)
			r += s.getDataPoint(i).isSecondaryValue() ? "T" : "f";
		return r;
	}
}
