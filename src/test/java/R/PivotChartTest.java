package R;

import static org.junit.Assert.*;

import app.codec.CellValue;
import app.codec.LocaleContext;
import app.codec.NestedArray;
import app.codec.TextBuffer;

import chart.ChartModel;
import chart.Series;

import pivot.PageField;
import pivot.PivotCache;

import org.junit.Test;

/**
 * A chart inserted with the active cell in a pivot table is a pivot chart (R/ChartTitles): the
 * table's row items are its categories, its column items its series.
 */
public class PivotChartTest
{
	@Test
	public void chartOverPivotTableTakesItsItemsAndSums() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Sheet data = book.addSheet("Data");
		String[] names = { "Region", "Product", "Month", "Sales" };
		String[][] records = { { "East", "Apples", "Jan" }, { "West", "Pears", "Jan" }, { "East", "Pears", "Feb" },
			{ "North", "Apples", "Feb" }, { "West", "Apples", "Mar" }, { "East", "Apples", "Mar" } };
		for (int c = 0; c < 4; c++)
			data.setText(0, c, names[c]);
		for (int r = 0; r < records.length; r++) {
			for (int c = 0; c < 3; c++)
				data.setText(r + 1, c, records[r][c]);
			// Sales are 10, 20, ..., 60 in record order.
			data.setNumber(r + 1, 3, 10 * (r + 1));
		}
		Sheet out = book.addSheet("Pivot");
		// The cache covers the header and six records, A1:D7, and the table starts at A1 of Pivot.
		pivot.PivotTable table = new pivot.PivotTable(new PivotCache(data, new CellRange(0, 0, records.length, 3)), out, 0, 0);
		table.setFieldArea(table.getField("Region"), PageField.eRow);
		table.setFieldArea(table.getField("Product"), PageField.eColumn);
		table.addDataField(table.getField("Sales"), 0).setName(new TextBuffer("Sum of Sales"));
		table.layout();

		// The range lies in the laid-out table, which makes the chart a pivot chart.
		ChartDrawing chart = ChartOnRange.insert(out, 3, 1, 3, 1);
		ChartModel model = chart.getChart();
		assertTrue(chart.isPivotGraph());
		// Series are read only after validateData.
		model.validateData();

		assertEquals(2, model.getPlot().getSeriesCount());
		Series apples = model.getPlot().getSeries(0), pears = model.getPlot().getSeries(1);
		assertEquals("Apples", apples.getName());
		assertEquals("Pears", pears.getName());
		// East 10+60, North 40, West 50 apples; East 30, West 20 pears, none in the north
		assertEquals(70, apples.getValue(0, 0).getNumber(), 0);
		assertEquals(40, apples.getValue(1, 0).getNumber(), 0);
		assertEquals(50, apples.getValue(2, 0).getNumber(), 0);
		// Pears have no North record, so that value is empty, not 0.
		assertTrue(pears.getValue(1, 0).isEmpty());
		NestedArray levels = new NestedArray(NestedArray.class);
		model.getDataSource().getAxisScaleValues((short)0, (short)0, levels);
		NestedArray labels = (NestedArray)levels.getObject(0);
		// Categories are sorted East, North, West, not kept in record order, which puts North at
		// index 1.
		assertEquals(3, labels.getSize());
		assertEquals("North", ((CellValue)labels.getObject(1)).m_text.toString());

		// A source value changed and the table refreshed: the chart reads the new sums.
		data.setNumber(4, 3, 45);
		table.refresh();
		model.validateData();
		assertEquals(45, model.getPlot().getSeries(0).getValue(1, 0).getNumber(), 0);
	}

	/** Product dragged from the columns to the rows: the chart has one series, and its legend lists only it. */
	@Test
	public void legendListsTheSeriesLeftAfterAFieldMoves() throws Exception
	{
		pivot.PivotTable table = juiceAndTeaTable();
		ChartModel model = ChartOnRange.insert(table.getSheet(), 2, 5, 2, 5).getChart();
		model.validateData();
		// The legend is validated before its items are counted.
		model.getLegend().validate();
		assertEquals(2, model.getLegend().getItemCount());

		// Product moves to the rows at position 1, after Region. The columns then hold no field,
		// and one series is left.
		table.moveField(table.getField("Product"), PageField.eRow, 1);
		table.layout();
		model.validateData();
		model.getLegend().validate();
		assertEquals(1, model.getPlot().getSeriesCount());
		assertEquals(1, model.getLegend().getItemCount());
	}

	/**
	 * A pivot chart laid out in the view holds a field button for each of the table's fields by
	 * the place it shows them: row fields 0, data fields 1, page fields 2, column fields 3.
	 */
	@Test
	public void layoutMakesFieldButtonsByArea() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Sheet data = book.addSheet("Data");
		String[][] rows = { { "Region", "Product", "Month", "Sales" }, { "East", "Apples", "Jan", "10" }, { "West", "Pears", "Feb", "20" } };
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < 4; c++)
				data.enter(null, r, c, rows[r][c]);
		pivot.PivotTable table = new pivot.PivotTable(new PivotCache(data, new CellRange(0, 0, 2, 3)), data, 5, 0);
		table.setFieldArea(table.getField("Region"), PageField.eRow);
		table.setFieldArea(table.getField("Product"), PageField.eColumn);
		table.setFieldArea(table.getField("Month"), PageField.ePage);
		table.addDataField(table.getField("Sales"), 0).setName(new TextBuffer("Sum of Sales"));
		table.layout();
		com.mirafen.View view = new com.mirafen.View(book);
		// The selection at row 10, column 1 lies in the table placed at row 5, so the chart added
		// next is a pivot chart.
		view.getSSView().getSelection().setSelection(10, 1, 10, 1, 10, 1, 10, 1);
		view.getFormControlAPI().addChart(view.getFormControlAPI().createShapeAnchor(6, 1, 13, 18));
		((ChartDrawing)data.getDrawingImpl().getShapeImpl(0)).getChart().getLegend().setVisible(true);
		((app.drawing.shapes.DrawingView)view.getSSView().getOverlay(0)).getPainter(0, 3);
		// The chart's view exists once the shape layer's painter has been fetched.
		chart.ChartView chartView = (chart.ChartView)((SheetObject)data.getDrawingImpl().getShapeImpl(0).getShapeViewRef().get()).getView();

		chart.LabelFieldCache buttons = draw(chartView);
		String[] names = { "Region", "Sum of Sales", "Month", "Product" };
		for (int type = 0; type < 4; type++) {
			assertEquals(1, buttons.getFieldCount(type));
			ChartFieldButton button = (ChartFieldButton)buttons.getField(type, 0);
			assertEquals(names[type], button.getFieldName());
			// Only the data field button has no arrow.
			assertEquals(type != 1, button.isShowArrow());
			assertTrue(((chart.ChartClientAnchor)button.getClientAnchor()).getWidth() > 0);
		}
		((ChartDrawing)data.getDrawingImpl().getShapeImpl(0)).getChart().getPivotSource().m_bHideFieldButtons = true;
		// With the buttons hidden, no page field button is made.
		assertEquals(0, draw(chartView).getFieldCount(2));
	}

	/**
	 * The titles set on a pivot chart's category and series axes are the ones its axes show, and a
	 * copy of the chart's titles keeps them.
	 */
	@Test
	public void axisTitlesAreShownAndCopied() throws Exception
	{
		ChartModel model = ChartOnRange.insert(juiceAndTeaTable().getSheet(), 2, 5, 2, 5).getChart();
		ChartTitles titles = model.getPivotSource();
		titles.setTitle("Sales");
		titles.setAxisTitle((short)0, 0, "Regions");
		titles.setAxisTitle((short)2, 0, "Products");
		model.validateData();
		assertEquals("Regions", model.getPlot().getAxisImpl((short)0, 0).m_title.getText());
		assertEquals("Products", model.getPlot().getAxisImpl((short)2, 0).m_title.getText());

		ChartTitles copy = (ChartTitles)titles.clone(new app.codec.CopyContext());
		assertEquals("Sales", copy.getTitle());
		assertEquals("Regions", copy.getAxisTitle((short)0, 0));
		titles.setAxisTitle((short)0, 0, "Areas");
		// The copy does not share its titles with the source: changing the source leaves
		// "Regions".
		assertEquals("Regions", copy.getAxisTitle((short)0, 0));
	}

	/**
	 * Region, Product and Sales of juice in the east and tea in the west, with a pivot table at E1
	 * of the same sheet: regions in the rows, products in the columns, sales summed.
	 */
	private static pivot.PivotTable juiceAndTeaTable() throws Exception
	{
		Sheet data = ChartOnRange.enterRows(new DataPointInfo(new LocaleContext()).addSheet("Data"),
			new String[][] { { "Region", "Product", "Sales" }, { "East", "Juice", "10" }, { "West", "Tea", "20" } });
		// Row 0, column 4 is E1.
		pivot.PivotTable table = new pivot.PivotTable(new PivotCache(data, new CellRange(0, 0, 2, 2)), data, 0, 4);
		table.setFieldArea(table.getField("Region"), PageField.eRow);
		table.setFieldArea(table.getField("Product"), PageField.eColumn);
		table.addDataField(table.getField("Sales"), 0);
		table.layout();
		return table;
	}

	/** Paints the chart view and gives its painter's field buttons. */
	private static chart.LabelFieldCache draw(chart.ChartView chartView)
	{
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(400, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		app.ui.GraphicsDrawingContext dc = new app.ui.GraphicsDrawingContext(g);
		dc.init(null, g, null, true, new LocaleContext());
		dc.setPixelRes(96, 96);
		// The painter is taken before drawing; its field buttons are read after draw has filled
		// them.
		chart.ChartPainter painter = chartView.getClientPainter(3);
		chartView.draw(dc, 400, 300);
		g.dispose();
		return painter.getFieldData();
	}
}
