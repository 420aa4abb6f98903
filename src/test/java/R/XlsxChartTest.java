package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.codec.ChartPainter;
import app.codec.LocaleContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import chart.ChartModel;
import chart.Series;

import org.junit.Test;

/**
 * A column chart on a sheet is saved to xlsx as a chart part that the sheet's drawing refers to,
 * well-formed when the sheet's name holds a markup character; saved charts are read back.
 */
public class XlsxChartTest {
    private static final int EN_US = ChartPainter.makeLocaleID("en", "US", (short) 0);

    @Test
    public void columnChartIsSavedAsChartPart() throws Exception {
        DataPointInfo book = new DataPointInfo(new LocaleContext(EN_US, EN_US));
        Sheet sheet = book.addSheet("R&D");
        ChartDrawing chart = ChartOnRange.insert(sheet, ChartOnRange.SALES_BY_MONTH);
        chart.getClientAnchor().setPosition(3, 1, 9, 15);
        sheet.getDrawingImpl().addShape(chart);

        ZipFile zip = saveAsZip(book);
        try {
            String drawing = read(zip, "xl/drawings/drawing1.xml");
            String rels = read(zip, "xl/drawings/_rels/drawing1.xml.rels");
            assertTrue(drawing, drawing.contains("<c:chart ") && drawing.contains("r:id=\"rId1\""));
            assertTrue(rels, rels.contains("../charts/chart1_1.xml"));
            String part = read(zip, "xl/charts/chart1_1.xml");
            assertTrue(part, part.contains("<c:barChart><c:barDir val=\"col\" />"));
            assertTrue(part, part.contains("R&amp;D'!$B$2:$B$4</c:f>"));
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(part.getBytes("UTF-8")));
            assertTrue(part, part.contains("<c:catAx>") && part.contains("<c:valAx>"));
        } finally {
            zip.close();
        }
    }

    /**
     * A series' trend line is written with its line before its type, and a 3D chart's series axis
     * without the auto flag that only category and date axes have, as the chart schema orders them.
     */
    @Test
    public void trendLineAndSeriesAxisAreWrittenInSchemaOrder() throws Exception {
        DataPointInfo book = new DataPointInfo(new LocaleContext(EN_US, EN_US));
        Sheet sheet = book.addSheet("Data");
        ChartDrawing chart = ChartOnRange.insert(sheet, ChartOnRange.SALES_BY_MONTH);
        chart.getChart().getPlot().set3Dimensional(true);
        chart.getChart().validateData();
        chart.getChart().getPlot().getSeries(0).addTrendLine();
        sheet.getDrawingImpl().addShape(chart);

        ZipFile zip = saveAsZip(book);
        try {
            String part = read(zip, "xl/charts/chart1_1.xml");
            assertTrue(part, part.contains("<c:trendline><c:spPr>"));
            String seriesAxis = part.substring(part.indexOf("<c:serAx>"), part.indexOf("</c:serAx>"));
            assertFalse(seriesAxis, seriesAxis.contains("<c:auto "));
        } finally {
            zip.close();
        }
    }

    /**
     * A 3D column chart in perspective over A1:C5 stacked to 100% with a title and a legend at the bottom, and a pie of B2:B5, saved
     * and read again: the same types, series, references, title and legend.
     */
    @Test
    public void chartsSurviveRoundTrip() throws Exception {
        DataPointInfo book = new DataPointInfo(new LocaleContext(EN_US, EN_US));
        Sheet sheet = book.addSheet("Data");
        String[][] rows = { { "", "North", "South" }, { "Q1", "10", "4" }, { "Q2", "20", "8" }, { "Q3", "30", "6" }, { "Q4", "25", "9" } };
        ChartDrawing column = ChartOnRange.insert(sheet, rows);
        column.getClientAnchor().setPosition(4, 1, 10, 15);
        column.getChart().getPlot().getPrimaryPlotGroup().setGrouping(chart.PlotGroup.ePercent);
        column.getChart().getPlot().set3Dimensional(true);
        column.getChart().getPlot().getThreed().m_bUsePerspective = true;
        column.getChart().getTitle().setText("Sales");
        column.getChart().getLegend().setVisible(true);
        column.getChart().getLegend().setPlacement((short) 0);
        sheet.getDrawingImpl().addShape(column);
        ChartDrawing pie = ChartOnRange.insert(sheet, 1, 1, 4, 1);
        pie.getClientAnchor().setPosition(4, 16, 10, 28);
        pie.getChart().setChartType((short) 6);
        sheet.getDrawingImpl().addShape(pie);
        ChartDrawing line = ChartOnRange.insert(sheet, 1, 1, 4, 1);
        line.getClientAnchor().setPosition(12, 1, 18, 15);
        line.getChart().setChartType((short) 1);
        line.getChart().getPlot().getPrimaryPlotGroup().setGrouping(chart.PlotGroup.ePercent);
        sheet.getDrawingImpl().addShape(line);

        DataPointInfo read = XlsxFileTest.saveAndRead(book);

        Sheet s = read.getSheet(0);
        assertEquals(3, s.getDrawingImpl().getShapeCount());
        ChartModel c = ((ChartDrawing) s.getDrawingImpl().getShapeImpl(0)).getChart();
        assertEquals(0, c.getChartType());
        assertEquals(chart.PlotGroup.ePercent, c.getPlot().getPrimaryPlotGroup().getGrouping());
        assertTrue(c.getPlot().is3Dimensional() && c.getPlot().getThreed().m_bUsePerspective);
        assertEquals(2, c.getPlot().getSeriesCount());
        Series south = c.getPlot().getSeries(1);
        assertEquals("Data!$C$1", south.getSource().getReference(0).getFormula(true));
        assertEquals("Data!$C$2:$C$5", south.getSource().getReference(1).getFormula(true));
        assertEquals("Data!$A$2:$A$5", south.getSource().getReference(2).getFormula(true));
        assertEquals("Sales", c.getTitle().getText());
        assertTrue(c.getLegend().isVisible());
        assertEquals(0, c.getLegend().getPlacement());
        assertEquals(4, ((ChartDrawing) s.getDrawingImpl().getShapeImpl(0)).getClientAnchorReadOnly().getCol1());

        c = ((ChartDrawing) s.getDrawingImpl().getShapeImpl(1)).getChart();
        assertEquals(6, c.getChartType());
        assertEquals(1, c.getPlot().getSeriesCount());
        assertEquals("Data!$B$2:$B$5", c.getPlot().getSeries(0).getSource().getReference(1).getFormula(true));
        assertFalse(c.getLegend().isVisible());
        c.validateData();
        assertEquals(20, c.getPlot().getSeries(0).getValue(1, 0).getNumber(), 0);
        // a line stacked to 100% is no stock chart
        c = ((ChartDrawing) s.getDrawingImpl().getShapeImpl(2)).getChart();
        assertEquals(chart.PlotGroup.ePercent, c.getPlot().getPrimaryPlotGroup().getGrouping());
    }

    /** A chart's title in the automatic colour is read back in it, not in the grey of index 23. */
    @Test
    public void automaticTextColourSurvivesRoundTrip() throws Exception {
        DataPointInfo book = new DataPointInfo(new LocaleContext(EN_US, EN_US));
        ChartDrawing chart = ChartOnRange.insert(book.addSheet("Data"), ChartOnRange.SALES_BY_MONTH);
        chart.getChart().getTitle().setText("Sales");
        book.getSheet(0).getDrawingImpl().addShape(chart);

        DataPointInfo read = XlsxFileTest.saveAndRead(book);

        ChartModel c = ((ChartDrawing) read.getSheet(0).getDrawingImpl().getShapeImpl(0)).getChart();
        assertEquals(read.getDefaultFont().getColor().getIndex(), c.getTitle().getFont().getColor().getIndex());
    }

    /**
     * A bar chart and a line chart put on a sheet by openpyxl 3.0.9 open with their series over the
     * cells, titles and legends.
     */
    @Test
    public void chartsOfOpenpyxlOpen() throws Exception {
        DataPointInfo book = new DataPointInfo(new LocaleContext(EN_US, EN_US));
        book.read(new File(getClass().getResource("openpyxl-charts.xlsx").toURI()));
        Sheet s = book.getSheet(0);
        assertEquals(2, s.getDrawingImpl().getShapeCount());
        ChartModel bar = ((ChartDrawing) s.getDrawingImpl().getShapeImpl(0)).getChart();
        assertEquals(0, bar.getChartType());
        assertEquals(2, bar.getPlot().getSeriesCount());
        assertEquals("'Sheet1'!$C$2:$C$5", bar.getPlot().getSeries(1).getSource().getReference(1).getFormula(true));
        assertEquals("Sales and costs", bar.getTitle().getText());
        assertEquals("Euro", bar.getPlot().getYAxis(0).getTitle().getText());
        bar.validateData();
        assertEquals("Costs", bar.getPlot().getSeries(1).getName());
        assertEquals(18, bar.getPlot().getSeries(1).getValue(2, 0).getNumber(), 0);
        ChartModel line = ((ChartDrawing) s.getDrawingImpl().getShapeImpl(1)).getChart();
        assertEquals(1, line.getChartType());
        assertEquals(1, line.getPlot().getSeriesCount());
        assertEquals(0, line.getLegend().getPlacement());
    }

    /** Saves the book as an xlsx file in a temporary file, opened as a zip. */
    private static ZipFile saveAsZip(DataPointInfo book) throws Exception {
        File file = File.createTempFile("chart", ".xlsx");
        file.deleteOnExit();
        DocumentSaver saver = book.getDocumentSaver();
        saver.save(file, saver.getDocumentSaveOptions());
        return new ZipFile(file);
    }

    private static String read(ZipFile zip, String name) throws Exception {
        ZipEntry e = zip.getEntry(name);
        assertTrue(name, e != null);
        InputStream in = zip.getInputStream(e);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0;)
            out.write(b, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
