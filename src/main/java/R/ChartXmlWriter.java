/*
 * Serializes a chart drawing into a DrawingML chart part (a c:chartSpace document) by appending
 * XML text to a StringWriter. SerializeChart is the only public entry point. It caches the
 * workbook, the data source and the drawing in fields, prepares the data, and then walks chart,
 * plot area, plot groups, series and their points, labels, trendlines and error bars, followed by
 * axes and legend. All shape formatting (fills, lines, shadows) goes through writeSpPr, and every
 * color is resolved through the drawing's palette, so chartObj must be set before any color is
 * written. Text bodies are handed to a DrawingTextWriter that is given this writer and the cached
 * book, and small mapping helpers turn the model's integer codes into schema attribute values.
 */
package R;

import chart.AxesCollection;
import chart.Axis;
import chart.AxisLabelStyle;
import chart.AxisScale;
import chart.BackDrop;
import chart.CategoryScale;
import chart.CategoryScale2;
import chart.Chart3DSettings;
import chart.ChartElement;
import chart.AutoLayoutRect;
import chart.Title;
import chart.ChartDataSource;
import chart.BorderStyle;
import chart.Fill;
import chart.DataLabels;
import chart.DataPoint;
import chart.DataSource;
import chart.DateAxisScale;
import chart.ErrorBar;
import chart.FillLineFormat;
import chart.Legend;
import chart.LegendItem;
import chart.Marker;
import chart.NumericAxis;
import chart.OpenCloseBars;
import chart.PlotArea;
import chart.PlotGroup;
import chart.FloorFormat;
import chart.PrintSetup;
import chart.Series;
import chart.Trendline;

import app.codec.AbstractCollection;
import app.codec.CellFormat3;
import app.codec.CellValue;
import app.codec.LocaleContext;
import app.codec.TextBuffer;
import app.codec.CellArray;
import app.codec.XmlCharEscaper;


import shape.ShapeProperties;

import com.mirafen.CellException;

import java.io.StringWriter;

/**
 * Writes a chart as DrawingML chart XML (c:chartSpace).
 */
public class ChartXmlWriter {

    /**
     * Drawing being serialized. SerializeChart assigns it, and getColorHex later reads its
     * palette, so no fill or line color can be written before it is set.
     */
    private ChartDrawing chartObj;

    /**
     * Data source of the current drawing. It is cast to ChartDataSource wherever series names,
     * reference formulas, literal values or value types are read.
     */
    private DataSource dataSource;

    /**
     * Workbook of the sheet that owns the drawing. It is handed to every DrawingTextWriter that
     * writeText creates.
     */
    private DataPointInfo book;

    /**
     * Axis selectors for writeAxes, writeAxis and getAxisPosition. The values match the switch
     * cases in writeAxis and getAxisId: 1 is the x axis, 2 the y axis and 3 the z axis.
     */
    static int AXIS_X = 1, AXIS_Y = 2, AXIS_Z = 3;

    protected static double maxSize = 60000.0;

    /**
     * Writes one complete chartSpace document into writer. The instance fields are filled first,
     * so the instance holds state for a single chart at a time. Because every later write depends
     * on that state, two charts cannot be serialized on the same instance at the same moment.
     */
    public void SerializeChart(final StringWriter writer, final ChartDrawing obj) {

        // The book is found through the sheet that hosts the drawing's client. It is needed only
        // when text bodies are written.
        this.book = Sheet.fromDrawingClient(obj.m_dg.getClient()).getBook();

        this.dataSource = obj.getDataSource();
        ChartDataSource cds = (ChartDataSource) dataSource;
        // The shared data source is prepared before any series reference, literal array or value
        // type is read in writeSeries and writeDataRef.
        cds.prepare();

        // The chart data is validated before serialization starts, and chartObj is assigned before
        // the first fill, because getColorHex depends on it.
        obj.getChart().validateData();
        chartObj = obj;

        // The root declares the c, a and r namespace prefixes that every element and attribute
        // below uses.
        writer.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        writer.write("<c:chartSpace xmlns:c=\"http://schemas.openxmlformats.org/drawingml/2006/chart\" " +
        		"xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" " +
        		"xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">");

        // STYLE
        int n = obj.getStyle();
        // A style number of 0 means no style was set, so the element is left out.
        if (n != 0)
            writer.write("<c:style val=\"" + n + "\" />");

        // Children of chartSpace come in a fixed order: pivot source, chart, the chart-level spPr
        // and txPr from the chart label, printSettings, userShapes, and finally the pivot
        // extension list.
        writePivotSourceText(obj, writer);
        writeChart(obj, writer);
        // writeTextFormat turns the chart label's fill and line style into the chartSpace-level
        // c:spPr.
        writeTextFormat(obj.getChart().m_label, writer);
        writeTxPr(obj.getChart().m_label, writer);
        writePrintSettings(obj.getChart().getPrintInfo(),writer);

        writeUserShapes(obj, writer);

        // c14:pivotOptions
        writePivotExtLst(obj, writer);

        writer.write("</c:chartSpace>");
    }
    
    /**
     * The reference always uses relationship id rId1, so the relationship part written for the
     * user shapes has to use that same id.
     */
    private void writeUserShapes(ChartDrawing obj, StringWriter writer) {
        if(obj.getChart().getUserShapeRel()!=null)
            writer.write("<c:userShapes r:id=\"rId1\"/>");
    }

    /**
     * Pre-built pivot source markup is copied as it is, without escaping. A null value writes
     * nothing.
     */
    private void writePivotSourceText(ChartDrawing obj, StringWriter writer) {
        String s = obj.getChart().getPivotSourceText();
        if (s != null) {
            writer.write(s);
        }

    }

    /**
     * Pivot options are written only for charts with a pivot source, and every drop-zone flag is
     * switched on.
     */
    private void writePivotExtLst(ChartDrawing obj, StringWriter writer) {
        if (obj.getChart().getPivotSource() != null) {
            writer.write("<c:extLst>" +
            		"<c:ext uri=\"{781A3756-C4B2-4CAC-9D66-4F8BD8637D16}\" " +
            		"xmlns:c14=\"http://schemas.microsoft.com/office/drawing/2007/8/2/chart\">" +
            		"<c14:pivotOptions>" +
            		"<c14:dropZoneFilter val=\"1\" />" +
            		"<c14:dropZoneCategories val=\"1\" />" +
            		"<c14:dropZoneData val=\"1\" />" +
            		"<c14:dropZoneSeries val=\"1\" />" +
            		"<c14:dropZonesVisible val=\"1\" />" +
            		"</c14:pivotOptions>" +
            		"</c:ext>" +
            		"</c:extLst>");
        }

    }

    private void writePivotFormats(ChartDrawing obj, StringWriter writer) {
        // Pre-built pivot formats are written verbatim after c:autoTitleDeleted.
        String s = obj.getChart().getPivotFmtsText();
        if (s != null) {
            writer.write(s);
        }
    }

    /**
     * printSettings is always written, even when all values are defaults: margins first, then page
     * setup.
     */
    private void writePrintSettings(PrintSetup ps, StringWriter writer) {
        writer.write("<c:printSettings>");
        writePageMargins(ps,writer);
        writePageSetup(ps,writer);
        writer.write("</c:printSettings>");
    }

    /**
     * Each margin is appended in Java's default string form of the getter's value, so a margin of
     * 0.75 is written as b="0.75".
     */
    private void writePageMargins(PrintSetup ps, StringWriter writer) {
        writer.write("<c:pageMargins ");
        writer.write("b=\""+ps.getBottomMargin()+"\" ");
        writer.write("l=\""+ps.getLeftMargin()+"\" ");
        writer.write("r=\""+ps.getRightMargin()+"\" ");
        writer.write("t=\"" +ps.getTopMargin()+"\" ");
        writer.write("header=\""+ps.getHeaderMargin()+"\" ");
        writer.write("footer=\""+ps.getFooterMargin()+"\" ");
        writer.write("/>");
    }

    /**
     * Attributes are written only when they differ from what is assumed by default. For example,
     * letter paper, start page 1, landscape, color, automatic numbering, no resolution and one
     * copy produce an empty <c:pageSetup />.
     */
    private void writePageSetup(PrintSetup ps, StringWriter writer) {
        writer.write("<c:pageSetup ");
        //c:paperSize
        short paperSize=ps.getPaperSize();
        if(paperSize!=PrintSetup.kPaperLetter) //default
            writer.write("paperSize=\""+paperSize+"\" ");

        //c:firstPageNumber
        int startPageNumber=ps.getStartPageNumber();
        // A start page of 1 or lower is not written, so a stored 0 gives the same output as 1.
        if(startPageNumber>1) //default is 1
            writer.write("firstPageNumber=\""+startPageNumber+"\" ");

        //c:orientation
        if(!ps.isLandscape())
            writer.write("orientation=\"portrait\" ");

        //c:blackAndWhite
        if(ps.isNoColor())
            writer.write("blackAndWhite=\"1\" ");

        //c:useFirstPageNumber
        if(!ps.isAutoPageNumbering())
            writer.write("useFirstPageNumber=\"1\" ");

        //horizDpi
        short horizDPI= ps.m_sRes;
        // A resolution of 0 or below counts as unset, and the same holds for the vertical
        // resolution.
        if(horizDPI>0)
            writer.write("horizontalDpi=\""+horizDPI+"\" ");

        //vertDpi
        short vertDPI= ps.m_sVRes;
        if(vertDPI>0)
            writer.write("verticalDpi=\""+vertDPI+"\" ");

        //c:copies
        int copies = ps.getNumCopies();
        // A copy count of 0 or 1 is left out, so only 2 or more appears in the output.
        if(copies >1)
            writer.write("copies=\""+copies+"\" ");
        writer.write("/>");
    }

    /**
     * Builds c:chart in a fixed order: title, autoTitleDeleted, pivot formats, the 3D view with
     * floor and walls, plot area, legend, plotVisOnly and dispBlanksAs.
     */
    private void writeChart(ChartDrawing obj, StringWriter writer) {

        // OPEN CHART ELEMENT
        writer.write("<c:chart>");

        // TITLE
        writeTitle(obj.getChart().getTitle(), writer);
        //<c:autoTitleDeleted
        // The pivot title comes from the pivot chart's source (its ChartTitles). An absent or
        // empty pivot title marks the automatic title as deleted.
        PivotTable pt = obj.getChart().getPivotSource();
        if(pt == null || AbstractCollection.isNullOrEmpty(pt.getTitle(), false))
            writer.write("<c:autoTitleDeleted val=\"1\"/>");

        writePivotFormats(obj, writer);

        // 3D
        if (obj.getChartModel().do3Dimensional()) {
            // The view, floor and walls are written only when the chart model reports three
            // dimensions. A 2D chart therefore has no c:view3D, even if the plot keeps 3D
            // settings.
            Chart3DSettings settings = obj.getChart().getPlot().getThreed();
            write3DView(settings, writer);
            // FLOOR
            writer.write("<c:floor>");
            writeBackDropFormat(obj.getChart().getPlot().getFloor(), writer);
            writer.write("</c:floor>");
            // WALL
            writer.write("<c:sideWall>");
            // The side wall and the back wall both take their formatting from the same getWalls()
            // backdrop, so they are always written identically.
            writeBackDropFormat(obj.getChart().getPlot().getWalls(), writer);
            writer.write("</c:sideWall>");
            // WALL
            writer.write("<c:backWall>");
            writeBackDropFormat(obj.getChart().getPlot().getWalls(), writer);
            writer.write("</c:backWall>");
        }

        // PLOT AREA
        writePlotArea(obj.getChart().getPlot(), writer);

        // LEGEND
        writeLegend(obj.getChart().getLegend(), writer);

        // PLOT SHOW ONLY VISIBLE
        if (obj.getChartModel().isPlotVisibleValuesOnly()) 
            writer.write("<c:plotVisOnly val=\"1\"/>");
        

        // DISPLAY BLANKS AS
        int n = obj.getChartModel().getPlotEmptyValuesType();
        // The empty-value type is mapped to text by getDispBlanksAs. For example, type 2 writes
        // dispBlanksAs val="span".
        String val = getDispBlanksAs(n);
        writer.write("<c:dispBlanksAs val=\"" + val + "\"/>");
        // CLOSE CHART ELEMENT
        writer.write("</c:chart>");
    }

    /**
     * Maps the blank-cell mode: 0 is gap, 1 is zero and 2 is span. Any other code gives null.
     */
    private String getDispBlanksAs(int n) {
        switch (n) {
        case 2:
            return "span";
        case 1:
            return "zero";
        case 0:
            return "gap";
        default:
            return null;
        }
    }

    /**
     * An invisible title writes nothing at all. A visible one writes rich text, then its layout,
     * then a spPr built from its fill and line style.
     */
    private void writeTitle(Title title, StringWriter writer) {
        if (title.isVisible()) {
            writer.write("<c:title>");
            writeRichText(title,writer);
            writeLayout(title,writer);
            writeTextFormat(title,writer);
            writer.write("</c:title>");
        }
    }

    /**
     * Writes the plot area: first its layout, then one chart-type element per plot group in group
     * order, then the axes collections, then the plot area's own spPr.
     */
    private void writePlotArea(PlotArea plotArea, StringWriter writer) {
        writer.write("<c:plotArea>");
        writeLayout(plotArea.m_label,writer);
        int n = plotArea.getPlotGroups().getSize();
        // useAxes is shared across all groups. As soon as any group is pie, doughnut or of-pie it
        // becomes false, and no axes are written for the whole plot area.
        boolean useAxes = true;
        for (int i = 0; i < n; i++) {
            PlotGroup g = (PlotGroup) plotArea.getPlotGroups().getObject(i);
            // Group type codes: 0 is a column chart (barDir col), 4 a horizontal bar chart, 1
            // line, 2 and 3 area, 6 pie, 7 doughnut, 8 scatter, 9 bubble, 10 of-pie, and 11 and 12
            // radar. Other codes write no element.
            switch (g.getType()) {
            case 2:
            case 3:
                writeAreaChart(g, writer);
                break;
            case 0:
            case 4:
                writeBarChart(g, writer,g.getType() == 0);
                break;
            case 7:
                useAxes = false;
                writeDoughnutChart(g,writer);
                break;
            case 1:
                writeLineChart(g,writer);
                break;
            case 6:
                writePieChart(g,writer);
                useAxes = false;
                break;
            case 10:
                useAxes = false;
                writeOfPieChart(g,writer);
                break;
            case 9:
                writeBubbleChart(g,writer);
                break;
            case 8:
                writeScatterChart(g, writer);
                break;
            case 11:
            case 12:
                writeRadarChart(g, writer);
                break;
            default:
                break;
            }
        }

        // pie, doughnut and pie-of-pie charts have no axes
        if (useAxes) {
            // Axes collection 0 is written first. Collection 1 follows only when the plot area
            // reports more than one.
            AxesCollection args = plotArea.getAxesImpl(0);
            writeAxes(args, writer);
            if (plotArea.getAxesCount() > 1) {
                args = plotArea.getAxesImpl(1);
                writeAxes(args, writer);
            }
        }

        AxisLabelStyle label =  plotArea.m_label;
        // The plot area's spPr is written only when its label backdrop is not the default format,
        // checked with the argument true.
        if(!label.isDefaultBackDropFormat(true))
            writeTextFormat(plotArea.m_label,writer);
        writer.write("</c:plotArea>");
    }

    /**
     * c:layout is always written. manualLayout is added only when the location or the size is not
     * automatic. In offset mode only x and y follow. Otherwise, for example with automatic
     * location and manual size, the output is xMode and yMode edge, x, y, w and h.
     */
    private void writeLayout(AxisLabelStyle label, StringWriter writer) {
        writer.write("<c:layout>");
        //<c:manualLayout>
        boolean doDelete = label.checkLocation();
        AutoLayoutRect.RWLocation ml=label.getLocation().getRWLocation();
        if(!ml.isAutoLocation() || !ml.isAutoSize()){
            writer.write("<c:manualLayout>"); 
            
            // In offset mode only the x and y offsets are written. No layoutTarget, edge modes, w
            // or h are written in that case.
            if(ml.usesOffset()){
                writer.write("<c:x val=\""+ml.getXOffset()+"\"/>");
                writer.write("<c:y val=\""+ml.getYOffset()+"\"/>");
            }
            else{
                //<c:layoutTarget val="inner"/>
                if(ml.isInner())
                    writer.write("<c:layoutTarget val=\"inner\"/>");
                //<c:xMode val="edge"/>
                //<c:yMode val="edge"/>
                if(!ml.isAutoLocation() || !ml.isAutoSize()){
                    writer.write("<c:xMode val=\"edge\"/>");
                    writer.write("<c:yMode val=\"edge\"/>");
                
                    writer.write("<c:x val=\"" + ml.getX() + "\"/>");
                    writer.write("<c:y val=\"" + ml.getY() + "\"/>");
                }
                //<c:w/>
                //<c:h/>
                if(!ml.isAutoSize()){
                    writer.write("<c:w val=\"" + ml.getWidth() + "\"/>");
                    writer.write("<c:h val=\"" + ml.getHeight() + "\"/>");
                }
            }
                
            
            writer.write("</c:manualLayout>");
        }

        // Side effect: when checkLocation returned false, the label's stored location is cleared
        // after its layout has been written.
        if(!doDelete)
            label.clearLocation();
        writer.write("</c:layout>");
    }


    /**
     * The scatter style is always lineMarker, whatever the group settings are. Axis ids follow the
     * series.
     */
    private void writeScatterChart(PlotGroup g, StringWriter writer) {
        writer.write("<c:scatterChart>");
        writer.write("<c:scatterStyle val=\"lineMarker\"/>");
        //varyColors
        writeVaryColors(g,writer);
        writeSeriesList(g, writer);
        writeAxIds(g,writer);
        writer.write("</c:scatterChart>");
    }

    /**
     * Radar groups of both types use the same series and axis-id layout, and differ only in
     * radarStyle.
     */
    private void writeRadarChart(PlotGroup g, StringWriter writer) {
        writer.write("<c:radarChart>");
        // Type 12 is a filled radar; type 11 draws its lines with markers.
        writer.write("<c:radarStyle val=\"" + (g.getType() == 12 ? "filled" : "marker") + "\"/>");
        writeVaryColors(g,writer);
        writeSeriesList(g, writer);
        writeAxIds(g,writer);
        writer.write("</c:radarChart>");
    }

    /**
     * Doughnut groups write no axis ids. The first slice angle and the hole size come after the
     * series.
     */
    private void writeDoughnutChart(PlotGroup g, StringWriter writer) {
        writer.write("<c:doughnutChart>");
        //<c:varyColors val="1"/>
        writeVaryColors(g,writer);
        writeSeriesList(g, writer);
        //	<c:firstSliceAng/>
        writer.write("<c:firstSliceAng val=\"" + g.getStartAngle() + "\"/>");
		
        // 		<c:holeSize/>
        writer.write("<c:holeSize val=\""+g.getDoughnutPercent()+"\"/>");
        writer.write("</c:doughnutChart>");
    }



    /**
     * bubbleScale comes from getBubbleSize, and showNegBubbles is always written as 1.
     */
    private void writeBubbleChart(PlotGroup g, StringWriter writer) {
        writer.write("<c:bubbleChart>");
        //<c:varyColors val="1"/>
        writeVaryColors(g,writer);
        writeSeriesList(g, writer);
        //<c:bubbleScale/>
        writer.write("<c:bubbleScale val=\""+g.getBubbleSize()+"\"/>");
        //<c:showNegBubbles val="1"/>
        writer.write("<c:showNegBubbles val=\"1\"/>");
        writeAxIds(g,writer);
        writer.write("</c:bubbleChart>");
    }

    /**
     * Writes a pie-of-pie or bar-of-pie group: the type, varyColors, series, gap width, the split
     * settings, the second pie size and the series lines.
     */
    private void writeOfPieChart(PlotGroup g, StringWriter writer) {
        boolean auto= g.isBOPPOPAutoSplit();
        
        writer.write("<c:ofPieChart>");
        //<c:ofPieType val="pie"></c:ofPieType>
        String ofPieType;
        // Only the bar flag selects "bar". Every other group is written as "pie".
        if(g.isBOPPOPTypeBar())
            ofPieType="bar";
        else
            ofPieType="pie";
        writer.write("<c:ofPieType val=\""+ofPieType+"\"></c:ofPieType>");
		
		 //<c:varyColors val="1"></c:varyColors>
        writeVaryColors(g,writer);

        writeSeriesList(g, writer);
        
        //<c:gapWidth/>
        writeGapWidth(g,writer);

        //<c:splitType/>
        int type=g.getBOPPOPSplitType();
        String splitType;
        // With an automatic split, splitType is "auto" and no split position or custom split list
        // is written.
        if(auto)
            splitType="auto";
        else
            splitType=getSplitTypeName(type);
        writer.write("<c:splitType val=\""+splitType+"\"></c:splitType>");
        if (!auto) {
            // Each manual split code reads its own getter: 0 uses position, 1 value and 2 percent,
            // and 3 lists the points that go to the second pie.
            switch (type) {
            case 0:
                writer.write("<c:splitPos val=\""+g.getBOPPOPSplitPosition()+"\"></c:splitPos>");
                break;
            case 1:
                writer.write("<c:splitPos val=\""+g.getBOPPOPSplitValue()+"\"></c:splitPos>");
                break;
            case 2:
                writer.write("<c:splitPos val=\""+g.getBOPPOPSplitPercent()+"\"></c:splitPos>");
                break;
            case 3:
                writer.write("<c:custSplit>");
                // Custom split points are counted from the first series only. For example, with 5
                // points of which 3 and 4 are marked, two secondPiePt elements are written, with
                // val 3 and val 4.
                int size = g.getSeries(0).getDataPointCount();
                for (int i = 0; i < size ; i++) {
                    if(g.isCustomSplit(i))
                        writer.write("<c:secondPiePt val=\""+i+"\"></c:secondPiePt>");
                }
                writer.write("</c:custSplit>");
                break;
            default: break;
            }
        }
        
        // secondPieSize is always written, from the group's size percentage.
        writer.write("<c:secondPieSize val=\""+g.getBOPPOPSizePercent()+"\"></c:secondPieSize>");
        // <c:serLines />
        writeLineElement("c:serLines", g.getSeriesLines(), writer);
        writer.write("</c:ofPieChart>");
    }

    private String getSplitTypeName(int type) {
        switch (type) {
        case 0:
            return "pos";
        case 1:
            return "val";
        case 2:
            return "percent";
        case 3:
            return "cust";
        }
        return null;
    }

    /**
     * Pie groups write no axis ids. The 3D variant also leaves out firstSliceAng.
     */
    private void writePieChart(PlotGroup g, StringWriter writer) {
        boolean is3D= g.do3Dimensional();
		
        String s =is3D ? "<c:pie3DChart>" : "<c:pieChart>";
        
        writer.write(s);
        //<c:varyColors val="1"></c:varyColors>
        writeVaryColors(g,writer);

        writeSeriesList(g, writer);

        if (!is3D) {
            // <c:firstSliceAng/>
            writer.write("<c:firstSliceAng val=\"" + g.getStartAngle() + "\"></c:firstSliceAng>");
        }

        s = is3D ? "</c:pie3DChart>" : "</c:pieChart>";
        writer.write(s);
    }

    private void writeLineChart(PlotGroup g, StringWriter writer) {
        boolean is3D= g.do3Dimensional();
        // A group with stock parts is written as a stock chart, which skips grouping, varyColors
        // and the marker element.
        boolean isStock = g.hasStockOptions();
        // Stock takes priority over 3D when the root element is chosen, so a 3D group with stock
        // options is still written as c:stockChart.
        String s = isStock ? "<c:stockChart>" : is3D ? "<c:line3DChart>" : "<c:lineChart>";
        writer.write(s);
        if (!isStock)
            writeGrouping(g, writer);

        // <c:varyColors val="1"></c:varyColors>
        if (!isStock)
            writeVaryColors(g, writer);
        
        writeSeriesList(g, writer);
        
        //<c:dropLines />
        writeLineElement("c:dropLines",g.getStockDropLines(),writer);

        if (is3D) {
            //<c:gapDepth/>
            writer.write("<c:gapDepth val=\""+g.getGapDepth()+"\"></c:gapDepth>");
        }

        // High-low lines are written only for 2D groups. This is the same test as is3D, queried
        // again.
        if (!g.do3Dimensional()) {
            writeLineElement("c:hiLowLines",g.getStockHighLowLines(),writer);
        }

        // writeUpDownBars checks the 3D and visibility conditions itself, so this call can be made
        // unconditionally.
        writeUpDownBars(g,writer);

        // Only a plain 2D line chart gets the group-level marker flag. 3D and stock charts leave
        // it out.
        if (!is3D && !isStock) {
            writer.write("<c:marker val=\"1\"></c:marker>");
        }

        writeAxIds(g,writer);

        s = isStock ? "</c:stockChart>" : is3D ? "</c:line3DChart>" : "</c:lineChart>";
        writer.write(s);
    }

    /**
     * Writes a 2D or 3D area group. grouping comes from writeGrouping, which never produces
     * "clustered".
     */
    private void writeAreaChart(PlotGroup g, StringWriter writer) {
        boolean is3D= g.do3Dimensional();
        String s = is3D? "<c:area3DChart>" : "<c:areaChart>";
        writer.write(s);

		//<c:grouping/>
        writeGrouping(g, writer);

        //<c:varyColors val="1"></c:varyColors>
        writeVaryColors(g,writer);
        writeSeriesList(g, writer);
        //<c:dropLines />
        writeLineElement("c:dropLines",g.getStockDropLines(),writer);

        if (is3D) {
            //<c:gapDepth/>
            writer.write("<c:gapDepth val=\""+g.getGapDepth()+"\"></c:gapDepth>");
        }

        writeAxIds(g,writer);

        s = is3D? "</c:area3DChart>" : "</c:areaChart>";
        writer.write(s);
    }

    /**
     * isColumn is true only for group type 0. It selects barDir "col" instead of "bar", and the 3D
     * flag selects bar3DChart.
     */
    private void writeBarChart(PlotGroup g, StringWriter writer, boolean isColumn) {
        boolean is3D = g.do3Dimensional();
        String ch = (is3D ? "<c:bar3DChart>" : "<c:barChart>");
        writer.write(ch);

        String barDir= isColumn ? "<c:barDir val=\"col\"" : "<c:barDir val=\"bar\"";
        writer.write(barDir+" />");

        //<c:grouping val="clustered" />
        String s;
        // For example, stacked and percent give percentStacked. Not stacked and not clustered
        // gives standard.
        if (g.isStacked()) 
            s = g.isPercent() ? "percentStacked" : "stacked";
         else
            s = g.isClustered() ? "clustered" : "standard";
        writer.write("<c:grouping val=\""+s+"\" />");

        //<c:varyColors val="1"></c:varyColors>
        writeVaryColors(g,writer);
        writeSeriesList(g, writer);

        writeGapWidth(g,writer);
        
        if (is3D) {
            //<c:gapDepth/>
            writer.write("<c:gapDepth val=\""+g.getGapDepth()+"\"></c:gapDepth>");
        }
        
        //<c:overlap/>
        int overlap = g.getBarGapRatio();
        if(overlap!=0){
            writer.write("<c:overlap val=\""+-overlap+"\"></c:overlap>");
        }
        //c:serLines
        writeLineElement("c:serLines",g.getSeriesLines(),writer);
        writeAxIds(g,writer);
        if (is3D)
            writer.write("</c:bar3DChart>");
        else
            writer.write("</c:barChart>");
    }

    /**
     * Only a true flag is written. A false varyColors is expressed by leaving the element out.
     */
    private void writeVaryColors(PlotGroup g, StringWriter writer) {
        boolean varyColors = g.isVaryColors();
        if(varyColors)
            writer.write("<c:varyColors val=\"1\"></c:varyColors>");
    }

    /**
     * A gap width of 150 is treated as the default and left out. For example, 100 writes gapWidth
     * val="100".
     */
    private void writeGapWidth(PlotGroup g, StringWriter writer) {
        int n = g.getGapWidth();
        if(n!=150)
            writer.write("<c:gapWidth val=\"" + n +  "\"></c:gapWidth>");
    }

    /**
     * Series are written in the group's own index order. c:order carries each series' display
     * order separately.
     */
    private void writeSeriesList(PlotGroup g, StringWriter writer) {
        int count = g.getSeriesCount();
        for (int j = 0; j < count; j++) {
            Series ser = g.getSeries(j);
            writeSeries(ser, writer);
        }
    }

    /**
     * Writes one c:ser in this order: idx, order, tx, spPr, type-specific flags, dPt, dLbls,
     * trendlines, y and x error bars, category or x values, values or y values, bubble sizes and
     * shape.
     */
    private void writeSeries(Series s, StringWriter writer) {
        short type = s.getType();
        writer.write("<c:ser>");
        int n = s.getIndex();
        writer.write("<c:idx val=\"" + n + "\"/>");
        n = s.getDisplayOrder();
        writer.write("<c:order val=\"" + n + "\"/>");
        ChartDataSource ds = ((ChartDataSource) dataSource);
        // The series name comes either from reference 0 of the series source (a formula) or from
        // the source's literal name.
        String ref = ds.getSeriesSource(s.getIndex()).getReference(0).getFormula(true);
        String title = ds.getSeriesSource(s.getIndex()).getName();
        // tx is written when either the formula or the name is non-empty. A null formula falls
        // back to the escaped name inside c:v. Otherwise the formula is written as a strRef.
        if (AbstractCollection.isNotNullOrEmpty(ref, false) || AbstractCollection.isNotNullOrEmpty(title, false)) {
            writer.write("<c:tx>");
            if (ref == null) {
                writer.write("<c:v>" + XmlCharEscaper.escapeString(title) + "</c:v>");
            } else {
                writeStrRef(ref, writer);
            }
            writer.write("</c:tx>");

        }
        writeBackDropFormat(s.getBackDrop(), writer);

        // Series type codes: 0, 4 and 9 may carry invertIfNegative, 6 and 7 may carry an
        // explosion, and 1 and 8 may carry a marker.
        switch (type) {
        case 0:
        case 4:
        case 9:
            if (s.isInvertNegative()) {
                writer.write("<c:invertIfNegative val=\"1\"></c:invertIfNegative>");
            }
            break;
        case 6:
            if (!s.isDefaultExplosion()) {
                n = s.getExplosion();
                writer.write("<c:explosion val=\"" + n + "\"></c:explosion>");
            }
            break;
        case 7:
            if (!s.isDefaultExplosion()) {
                n = s.getExplosion();
                writer.write("<c:explosion val=\"" + n + "\"></c:explosion>");
            }
            break;
        case 1:
        case 8:
            // Line and scatter series write a marker only when it is not the default. Falling
            // through to default then just breaks.
            if (!s.isDefaultMarker()) {
                writeMarker(s.m_marker, writer, s.getIndex());
            }
        default:
            break;
        }
        // <c:dPt />
        writeDataPoints(s, writer);
        // <c:dLbls />

        writeDataLabels(s, writer);

        // <c:trendline />
        int trendLineCount = s.getTrendLineCount();
        for (int i = 0; i < trendLineCount; i++) {
            writeTrendline(s.getTrendLineImpl(i), writer);
        }

        // <c:errBars />
        ErrorBar min = s.getErrorBarsImpl(3);
        ErrorBar max = s.getErrorBarsImpl(2);
        writeErrBars(max, min, "y", writer);

        min = s.getErrorBarsImpl(1);
        max = s.getErrorBarsImpl(0);
        writeErrBars(max, min, "x", writer);

        // <c:cat />

        String dataRefType = (type != 8 && type != 9) ? "c:cat" : "c:xVal";
        // The value type for each coordinate is looked up with series index 0, whatever index this
        // series has.
        String valueType = ds.getValueType(0, 2);
        writeDataRef(s, dataRefType, 2, valueType, writer);
        // <c:val />
        dataRefType = (type != 8 && type != 9) ? "c:val" : "c:yVal";
        valueType = ds.getValueType(0, 1);
        writeDataRef(s, dataRefType, 1, valueType, writer);

        // Bubble sizes are written only for bubble series, after the y values.
        if (type == 9) {
            dataRefType = "c:bubbleSize";
            valueType = ds.getValueType(0, 3);
            writeDataRef(s, dataRefType, 3, valueType, writer);
        }

        // <c:shape />
        boolean d = s.isCylinder();
        boolean p = s.isPyramid();
        if (d || p) {
            String shape;
            if (d && p)
                shape = "cone";
            else
                shape = d ? "cylinder" : "pyramid";

            writer.write("<c:shape val=\"" + shape + "\"></c:shape>");
        }



        writer.write("</c:ser>");
    }

    /**
     * A string reference holds only the escaped formula, with no cached values.
     */
    private void writeStrRef(String ref, StringWriter writer) {
        writer.write("<c:strRef>");
        writer.write("<c:f>" + XmlCharEscaper.escapeString(ref) + "</c:f>");
        writer.write("</c:strRef>");
    }

    /**
     * An automatic marker writes nothing. The series index selects the marker variant through
     * getRWMarker, both for series markers and for point markers.
     */
    private void writeMarker(Marker m, StringWriter writer, int index) {
        Marker.RWMarkerImpl rw = m.getRWMarker(index);
        if (!rw.isAuto()) {
            writer.write("<c:marker>");
            String sy = getMarkerSymbol(rw.getStyle());
            writer.write("<c:symbol val=\"" + sy + "\"/>");
            // style 0 is "none": no size or format
            if (rw.getStyle() != 0) {
                // Size and spPr are written only for visible symbols. A non-default format goes
                // through the same writeSpPr as other shapes.
                int n = rw.getSize();
                writer.write("<c:size val=\"" + n + "\"/>");
                if (!rw.isDefaultFormat()) {
                    writeSpPr(rw,writer);
                }
            }
            writer.write("</c:marker>");
        }
    }

    /**
     * Maps marker style codes to symbol names. Codes 7 and 11 both give dash, 3 and 10 both give
     * triangle, and unknown codes give null.
     */
    private String getMarkerSymbol(int style) {
        switch (style) {
        case 8:
            return "circle";
        case 7:
            return "dash";
        case 2:
            return "diamond";
        case 0:
            return "none";
        case 9:
            return "plus";
        case 1:
            return "square";
        case 3:
            return "triangle";
        case 4:
            return "x";
        case 5:
            return "star";
        case 6:
            return "dot"; 
        case 11:
            return "dash";
        case 10:
            return "triangle";
        default:
            return null;
        }
    }

    /**
     * A dPt is written only for points that have their own backdrop and at least one of:
     * explosion, invert flag, own marker, or a fill or line that is not the default. The idx is
     * the point position.
     */
    private void writeDataPoints(Series s, StringWriter writer) {
        int count = s.getDataPointCount();
        for (int i = 0; i < count; i++) {
            DataPoint point = s.getDataPoint(i);
            if (point.hasUniqueBackDrop()) {
                // This wrapper is used only to test isDefaultFormat. The output later comes from
                // writeBackDropFormat, which builds its own wrapper.
                ShapeProperties dd =  new FillLineFormat(null,point.getBackDropImpl().getFill(),point.getBackDropImpl().getLineStyle());
                if (point.hasExplosion() || point.hasInvertNegative() || point.hasUniqueMarker() || !dd.isDefaultFormat()) {
                    writer.write("<c:dPt>");
                    writer.write("<c:idx val=\"" + i + "\"/>");
                    if (point.hasInvertNegative()) {
                        int n = point.isInvertNegative() ? 1 : 0;
                        writer.write("<c:invertIfNegative val=\"" + n + "\"/>");
                    }
                    if (point.hasUniqueMarker()) {
                        writeMarker(point.getMarker(), writer, s.getIndex());
                    }
                    if (point.hasExplosion()) {
                        int n = point.getExplosion();
                        writer.write("<c:explosion val=\"" + n + "\"/>");
                    }
                    writeBackDropFormat(point.getBackDropImpl(), writer);
                    writer.write("</c:dPt>");
                }
            }
        }
    }

    /**
     * dLbls is written when the series label style type is non-zero, or when any point has its own
     * label or style. A series with neither writes nothing.
     */
    private void writeDataLabels(Series s, StringWriter writer) {

        DataLabels dl = s.getDataLabel();
        boolean dls = (dl.getStyleImpl().m_sType != 0);
        
        int dpc = s.getDataPointCount();
        if (!dls) {
            for (int i = 0; i < dpc; i++) {
                DataPoint dp = s.getDataPointImpl(i);
                if (dp.getDataLabel().hasLabel() || dp.getDataLabel().hasStyle()) {
                    dls = true;
                    break;
                }
            }
        }
        if (dls) {
            writer.write("<c:dLbls>");
            
            // Each point position is offered to writeDataLabel, which writes a dLbl only for
            // points with their own label or style.
            for (int i = 0; i < dpc; i++) {
                writeDataLabel(s, i, writer);
            }
            
            // With a series-level style, the shared flags follow, plus leader lines when the plot
            // allows them and they are visible. Without one, c:delete hides the series-level
            // labels and keeps the per-point dLbl elements.
            if (dl.getStyleImpl().m_sType != 0) {
                writeDataLabelFlags(dl, writer);
                if (s.getPlotGroup().getPlot().doDataLabelLines() && dl.getLeaderLines().isVisible()) {
                    writer.write("<c:showLeaderLines val=\"1\"></c:showLeaderLines>");
                    writeLineElement("c:leaderLines",dl.getLeaderLines(),writer);
                }
            }
            else
                writeDelete(writer);

            writer.write("</c:dLbls>");
        }
    }

    /**
     * Invisible elements write nothing. Visible ones wrap the element's line format in spPr under
     * the given tag.
     */
    private void writeLineElement(String tag, ChartElement le, StringWriter writer) {
        if(le.isVisible()) {
            writer.write("<" + tag + ">");
            writeSpPr(le.getRWLine(),writer);
            writer.write("</" + tag + ">");
        }
    }

    /**
     * Writes one point label with its idx. Layout and rich text are written only when the point
     * has its own label object, and rich text is skipped when the label uses automatic text.
     */
    private void writeDataLabel(Series s, int pos, StringWriter writer) {
        DataPoint dp = s.getDataPointImpl(pos);

        if (dp.getDataLabel().hasLabel() || dp.getDataLabel().hasStyle()) {
            writer.write("<c:dLbl>");
            writer.write("<c:idx val=\"" + pos + "\"></c:idx>");
           
            if(dp.getDataLabel().hasLabel()){
                writeLayout(dp.getDataLabel().getLabelImpl(),writer);
                if (!dp.getDataLabel().getStyleImpl().isAutoText()) 
                    writeRichText(dp.getDataLabel().getLabelImpl(), writer);
            }
            
            writeDataLabelFlags(dp.getDataLabel(), writer);
            writer.write("</c:dLbl>");
        }
    }
    
    /**
     * Indexed by position minus 1. Position 1 gives outEnd and position 9 gives bestFit. Position
     * 0 is never looked up.
     */
    private final static String[] dataLabelPositions ={"outEnd",
        "inEnd",
        "ctr",
        "inBase",
        "t", 
        "b", 
        "l",
        "r",
        "bestFit"};

    /**
     * Writes the number format and txPr for an existing label, then the position, the show flags
     * and the separator. It serves both series-level and point-level labels.
     */
    private void writeDataLabelFlags(DataLabels labels, StringWriter writer) {
        if(labels.hasLabel()){
            writeNumberFormat(labels.getLabelImpl(), writer);
            writeTxPr(labels.getLabelImpl(), writer);
        }
        
        // position 0 means the default position
        short position=labels.getStyleImpl().getPosition();
        if(position!=0){
            writer.write("<c:dLblPos val=\""+dataLabelPositions[position-1]+"\"/>");
        }
        
        if (labels.hasLabel()||labels.hasStyle()) {
            // Bit flags: 1 series name, 2 category name, 4 value, 8 percent and 0x10 bubble size.
            // For example, type 6 writes showVal and showCatName.
            int s = labels.getStyleImpl().m_sType;
            if ((s & 4) != 0)
                writer.write("<c:showVal val=\"1\"></c:showVal>");
            if ((s & 2) != 0)
                writer.write("<c:showCatName val=\"1\"></c:showCatName>");
            if ((s & 1) != 0) {
                writer.write("<c:showSerName val=\"1\"></c:showSerName>");
            }
            if ((s & 8) != 0)
                writer.write("<c:showPercent val=\"1\"></c:showPercent>");
            if ((s & 0x10) != 0)
                writer.write("<c:showBubbleSize val=\"1\"></c:showBubbleSize>");

            String sep = labels.getStyleImpl().m_separator;
            // the separator is only written when it differs from the default for the label type
            if (sep != null) {
                boolean add = false;
                // Type 10 is category name plus percent, whose default separator is a newline. For
                // example, type 10 with "\n" writes nothing, while type 4 with ";" writes the
                // separator.
                if (s == 10) {
                    add = !"\n".equals(sep);
                } else
                    add = !",".equals(sep);
                if (add)
                    writer.write("<c:separator>" + XmlCharEscaper.escapeString(sep) + "</c:separator>");
            }
        }
    }



    /**
     * Only a non-default value format is written. The format is turned back into text with the
     * label's locale context, escaped, and flagged as linked to the source or not.
     */
    private void writeNumberFormat(AxisLabelStyle al, StringWriter writer) {
        //<c:numFmt formatCode="GENERAL" sourceLinked="1"/>
        if(!al.isDefaultValueFormat()){
            
            writer.write("<c:numFmt ");
            CellFormat3 cf = al.m_valueFormat;
            TextBuffer localizedBuffer = new TextBuffer();
            LocaleContext c = al.getGroup();
            cf.unparse(c,c.getBasicLocaleInfo(), localizedBuffer);
            
            localizedBuffer.toString();
            writer.write("formatCode=\""+XmlCharEscaper.escapeString(localizedBuffer.toString())+"\" ");
            writer.write("sourceLinked=\""+(al.m_bValueFormatLinked?"1":"0")+"\"");

            writer.write("/>");
        }
    }

    private void writeDelete(StringWriter writer) {
        writer.write("<c:delete val=\"1\"/>");
    }


    /**
     * x and y ids are always written, and a z id is added for 3D groups. They come from the same
     * getAxisId that writeAxis uses, so each group points to the axes written later.
     */
    private void writeAxIds(PlotGroup g, StringWriter writer) {
        AxesCollection axes = g.getAxes();
        int x = getAxisId(axes, 1);
        writer.write("<c:axId val=\"" + x + "\"/>");
        int y = getAxisId(axes, 2);
        writer.write("<c:axId val=\"" + y + "\"/>");
        boolean z = g.do3Dimensional();
        if (z) {
            int z2 = getAxisId(axes, 3);
            writer.write("<c:axId val=\"" + z2 + "\"/>");
        }
    }

    // axis ids are the axes' hash codes; the x axis of a secondary axis group gets id 1
    private int getAxisId(AxesCollection axes, int i) {
        // For example, the x axis of a secondary collection gets id 1, and writeAxis then adds
        // c:delete for it. Selector 4 or any other gives -1.
        switch (i) {
        case 1:
            if (axes.isPrimary())
                return axes.getXAxis().hashCode();
            return 1;
        case 2:
            return axes.getYAxis().hashCode();
        case 3:
            return axes.getZAxis().hashCode();
        default:
            return -1;
        }
    }

    /**
     * Maps trendline type codes: -1 linear, 0 polynomial, 1 exponential, 2 logarithmic, 3 power
     * and 4 moving average. Unknown codes give an empty string.
     */
    private String getTrendlineType(int type) {
        switch (type) {
        case 1:
            return "exp";
        case -1:
            return "linear";
        case 2:
            return "log";
        case 4:
            return "movingAvg";
        case 0:
            return "poly";
        case 3:
            return "power";
        default:
            return "";
        }
    }

    /**
     * Writes name, spPr, type, order or period, forecast, intercept and the display flags, in that
     * order.
     */
    private void writeTrendline(Trendline att, StringWriter writer) {
        writer.write("<c:trendline>");
        String name = att.getName();
        // A trend line without a name of its own takes the automatic one: no c:name.
        if (name != null)
            writer.write("<c:name>" + XmlCharEscaper.escapeString(name) + "</c:name>");
        writeSpPr(att.getRWLine(),writer);
        short type = att.getType();
        String s = getTrendlineType(type);
        writer.write("<c:trendlineType val=\"" + s + "\"/>");

        // Only polynomial lines (0) carry an order and only moving averages (4) a period. Other
        // types write neither.
        switch (type) {
        case 0:
            writer.write("<c:order val=\"" + att.getOrder() + "\"/>");
            break;
        case 4:
            writer.write("<c:period val=\"" + att.getPeriod() + "\"/>");
            break;

        default:
            break;
        }

        // A zero forecast is left out. A non-zero one is written in Java's double form, so 2
        // becomes val="2.0".
        double d = att.getForecastForward();
        if (d != 0)
            writer.write("<c:forward val=\"" + d + "\"/>");
        d = att.getForecastBackward();
        if (d != 0)
            writer.write("<c:backward val=\"" + d + "\"/>");

        // intercept only for exponential, linear and polynomial trendlines
        boolean allowed = type == 1 || type == -1 || type == 0;

        if (allowed && !att.isAutoIntercept()) {
            writer.write("<c:intercept val=\"" + att.getIntercept() + "\"/>");
        }

        if (att.isDisplayRSquared())
            writer.write("<c:dispRSqr val=\"1\"/>");
        if (att.isDisplayEquation())
            writer.write("<c:dispEq val=\"1\"/>");

        
        writer.write("</c:trendline>");
    }

    /**
     * Maps the error value source: 1 percentage, 2 fixed value and 3 standard deviation. Any other
     * code gives null.
     */
    private String getErrValType(int sourceType) {
        switch (sourceType) {
        case 2:
            return "fixedVal";
        case 1:
            return "percentage";
        case 3:
            return "stdDev";
        default:
            return null;
        }
    }

    /**
     * One errBars element covers both sides. The bar type comes from which sides are visible, and
     * value type, end cap, value and line come from the plus bar when it is visible, otherwise
     * from the minus bar.
     */
    private void writeErrBars(ErrorBar max, ErrorBar min, String dir, StringWriter writer) {

        boolean pVis = max.isVisible();
        boolean mVis = min.isVisible();
        if(pVis||mVis){
            writer.write("<c:errBars>");
            
            writer.write("<c:errDir val=\""+dir+"\"></c:errDir>");
            String s;
            // For example, with only the minus bar visible, errBarType is "minus" and all settings
            // are read from min.
            if(pVis&&mVis)
                s="both";
            else
                s=pVis ? "plus": "minus";
            writer.write("<c:errBarType val=\""+s+"\"></c:errBarType>");
            ErrorBar bar = pVis ? max : min;
            s = getErrValType(bar.getSource());
            writer.write("<c:errValType val=\""+s+"\"></c:errValType>");
            //c:noEndCap
            if(!bar.isTeeTop())
                writer.write("<c:noEndCap val=\"1\"></c:noEndCap>");

            writer.write("<c:val val=\""+bar.getValue()+"\"></c:val>");
            
           //<c:spPr>
            if(pVis){
                writeSpPr(max.getRWLine(),writer);
            }
            else
                writeSpPr(min.getRWLine(),writer);
            writer.write("</c:errBars>");
        }
    }

    /**
     * Literal values take priority. Without them, the coordinate's reference formula is written: a
     * multi-level formula as multiLvlStrRef, the "text" type as strRef, and anything else as
     * numRef. A null formula writes nothing.
     */
    private void writeDataRef(Series s, String n, int coordinate, String numberFormat, StringWriter writer) {
        int index = s.getIndex();

        if (!writeLiteral(s, n, index, coordinate, numberFormat, writer)) {
            ChartDataSource sds = ((ChartDataSource) dataSource);
            String formula = sds.getSeriesSource(index).getReference(coordinate).getFormula(true);
            
            if (formula != null) {
                writer.write("<" + n + ">");
               
                if (sds.isMultiLevelFormula(index, coordinate)) {
                    writeMultiLevelStrRef(formula, writer);
                }
                else if (numberFormat.equalsIgnoreCase("text")) {
                    writeStrRef(formula, writer);
                } else {
                    writeNumRef(formula, writer);
                }

                writer.write("</" + n + ">");
            }
        }
    }
    

    private void writeMultiLevelStrRef(String formula, StringWriter writer) {
        writer.write("<c:multiLvlStrRef>");
        writer.write("<c:f>"+XmlCharEscaper.escapeString(formula)+"</c:f>");
        writer.write("</c:multiLvlStrRef>");
    }


    /**
     * The numeric reference carries an empty numCache, so the values come from the formula alone.
     */
    private void writeNumRef(String formula, StringWriter writer) {
        writer.write("<c:numRef>");
        writer.write("<c:f>"+XmlCharEscaper.escapeString(formula)+"</c:f>");
        writer.write("<c:numCache/>");
        writer.write("</c:numRef>");
    }

    // writes literal values when the data source holds them; returns false if there are none
    private boolean writeLiteral(Series s, String n, int index, int coordinate, String numberFormat, StringWriter writer) {
        // Literal arrays are found by series index and coordinate. A null array means the caller
        // falls back to the reference formula.
        CellArray values = ((ChartDataSource) dataSource).getValueArray(index, coordinate);
        if (values != null) {
            writer.write("<" + n + ">");
            // Only the "numeric" type gives numLit. Every other type gives strLit, and for types
            // other than "numeric" or "text" each c:v stays empty.
            String lit = numberFormat.equalsIgnoreCase("numeric") ? "c:numLit" : "c:strLit";
            writer.write("<" + lit + ">");
            // ptCount is the column count, but values are read from row 0 only. Columns beyond
            // that row's length are counted but get no c:pt.
            int count = values.getColCount();
            writer.write("<c:ptCount val=\"" + count + "\"></c:ptCount>");
            for (int i = 0; i < count; i++) {
                // values are taken from the first row only
                if (i < values.m_rows[0].length) {
                    writer.write("<c:pt ");
                    writer.write("idx=\"" + i);
                    writer.write("\">");
                    writer.write("<c:v>");
                    CellValue value = values.m_rows[0][i];
                    if (numberFormat.equalsIgnoreCase("numeric")) {
                        writer.write(String.valueOf(value.getNumber()));
                    } else if (numberFormat.equalsIgnoreCase("text")) {
                        TextBuffer text = new TextBuffer();
                        // Text values are formatted with the data source's format context before
                        // they are escaped.
                        value.getText(text, ((ChartDataSource) dataSource).getFormatContext());
                        writer.write(XmlCharEscaper.escapeString(text.toString()));
                    }
                    writer.write("</c:v>");
                    writer.write("</c:pt>");
                }
            }
            writer.write("</" + lit + ">");
            writer.write("</" + n + ">");
            return true;
        }
        return false;
    }

    /**
     * Maps legend placement: 0 bottom, 1 top right, 2 top, 3 right and 4 left. Other codes give
     * null.
     */
    private String getLegendPosition(int placement) {
        switch (placement) {
        case 0:
            return "b";
        case 4:
            return "l";
        case 3:
            return "r";
        case 2:
            return "t";
        case 1:
            return "tr";
        default:
            return null;
        }
    }

    /**
     * An invisible legend writes nothing. A visible one writes position, entries, layout, spPr and
     * txPr.
     */
    private void writeLegend(Legend legend, StringWriter writer) {
        if (legend.isVisible()) {
            writer.write("<c:legend>");

            String position = getLegendPosition(legend.getPlacement());
            writer.write("<c:legendPos val=\"" + position + "\"></c:legendPos>");

            int itemCount = legend.getItemCount();
            for (int i = 0; i < itemCount; i++) {
                LegendItem item = legend.getItemImpl(i);
                writeLegendEntry(item,i,writer);
            }

            writeLayout(legend,writer);
            writeTextFormat(legend,writer);
            writeTxPr(legend,writer);
            
            writer.write("</c:legend>");
        }
    }

    /**
     * An entry is written only for hidden items, which get c:delete, or for items with their own
     * label, which get a txPr. The idx is the item's position in the legend.
     */
    private void writeLegendEntry(LegendItem item, int index, StringWriter writer) {

        if(!item.isVisible() || item.hasLabel()){
            writer.write("<c:legendEntry>");
            writer.write("<c:idx val=\""+index+"\"></c:idx>");

            if(!item.isVisible())
                writeDelete(writer);
            if(item.hasLabel()){
                writeTxPr(item.getLabelImpl(), writer);
            }
            writer.write("</c:legendEntry>");
        }
    }

    /**
     * The backdrop's fill and line style are wrapped in a FillLineFormat with a null first
     * argument, so writeSpPr can serve backdrops and shape properties alike.
     */
    protected void writeBackDropFormat(BackDrop d, StringWriter writer) {
        FillLineFormat dd = new FillLineFormat(null,d.getFill(),d.getLineStyle());
        writeSpPr(dd,writer);
    }

    protected void writeTextFormat(AxisLabelStyle label, StringWriter writer) {
        FillLineFormat dd = new FillLineFormat(null,label.getFill(),label.getLineStyle());
        writeSpPr(dd,writer);
    }

    /**
     * spPr is always written, even when nothing inside is used. Fill, line and shadow follow in
     * that order.
     */
    protected void writeSpPr(ShapeProperties nc, StringWriter writer) {
        writer.write("<c:spPr>");
        boolean isFill = nc.isFillUsed();
        if (isFill) {
            Fill fill = nc.getFill();
            writeFill(fill,writer);
        }
        boolean isLine = nc.isLineUsed();
        if (isLine) {
            BorderStyle line = nc.getPen();
            writeLine(line,writer);
        }
        writeShadow(nc, writer);

        writer.write("</c:spPr>");
    }

    /**
     * A shadowed shape gets a fixed black outer shadow. Distance, direction and alignment do not
     * depend on the model.
     */
    private void writeShadow(ShapeProperties nc, StringWriter writer) {
        if (nc.isShadow()) {
            writer.write("<a:effectLst>"
                    + "<a:outerShdw dist=\"35921\" dir=\"2700000\" algn=\"br\">\n"
                    + "<a:srgbClr val=\"000000\" />\n"
                    + "</a:outerShdw>\n"
                    + "</a:effectLst>");
        }
    }

    /**
     * An automatic fill writes nothing, so the consumer's default applies. Solid, pattern and
     * transparent are checked in that order, and any other kind also writes nothing.
     */
    private void writeFill(Fill fill, StringWriter writer) {
        
        if(fill.isAuto())
            return;
        if(fill.isSolid())
            writeColorFill(fill,writer);
        else if(fill.isPattern())
            writePatternFill(fill, writer);
        else if (fill.isTransparent())
            writeNoFill(writer);

    }

    private void writeNoFill(StringWriter writer) {
        writer.write("<a:noFill/>");
    }

    /**
     * A stored gradient string is written as it is and replaces the solid fill. Only without one
     * is the foreground color written.
     */
    protected void writeColorFill(Fill fill, StringWriter writer) {
        String gs = fill.getGradientString();
        if(gs!=null){
            writer.write(gs);
            return;
        }
        int c = fill.getForegroundColor();
        writeSolidFill(c,writer);
    }

    protected void writeSolidFill(int c, StringWriter writer) {
        writer.write("<a:solidFill>");
        String s=getColorHex(c);
        writer.write("<a:srgbClr val=\"" + s + "\"/>");
        writer.write("</a:solidFill>");
    }

    private void writeColorElement(String s,int c,StringWriter writer) {
        writer.write("<"+s+">");
        String sc=getColorHex(c);
        writer.write("<a:srgbClr val=\"" + sc + "\"/>");
        writer.write("</"+s+">");
    }

    /**
     * Turns a palette index into RGB through the drawing's palette and formats it with 6 as the
     * digit count passed to appendHex. It depends on chartObj having been set.
     */
    private String getColorHex(int c) {
        int rgb = chartObj.getPalette().getRGB(c);
        TextBuffer sb = new TextBuffer();
        sb.appendHex(rgb, 6);
        String s=sb.toString();
        return s;
    }

    /**
     * Pattern fills write the preset name, then the foreground and background colors, each
     * resolved through the palette.
     */
    private void writePatternFill(Fill fill, StringWriter writer) {
        writer.write("<a:pattFill prst=\"");
        int pattern = fill.getPattern();
        String name = getPatternName(pattern);
        writer.write(name+"\">");
        int c = fill.getForegroundColor();
        writeColorElement("a:fgClr",c,writer);
        c = fill.getBackgroundColor();
        writeColorElement("a:bgClr",c,writer);
        writer.write("</a:pattFill>");
    }

    /**
     * Maps the model's pattern codes to DrawingML preset names. Unknown codes give null.
     */
    private String getPatternName(int pattern) {
        switch (pattern) {
        case 0:
            return "pct5";
        case 8:
            return "pct10";
        case 16:
            return "pct20";
        case 24:
            return "pct25";
        case 32:
            return "pct30";
        case 40:
            return "pct40";
        case 1:
            return "pct50";
        case 9:
            return "pct60";
        case 17:
            return "pct70";
        case 25:
            return "pct75";
        case 33:
            return "pct80";
        case 41:
            return "pct90";
        case 18:
            return "dkDnDiag";
        case 43:
            return "dkHorz";
        case 26:
            return "dkUpDiag";
        case 35:
            return "dkVert";
        case 4:
            return "dashDnDiag";
        case 20:
            return "dashHorz";
        case 12:
            return "dashUpDiag";
        case 28:
            return "dashVert";
        case 21:
            return "diagBrick";
        case 6:
            return "divot";
        case 22:
            return "dotDmnd";
        case 14:
            return "dotGrid";
        case 11:
            return "horz";
        case 29:
            return "horzBrick";
        case 31:
            return "lgCheck";
        case 44:
            return "lgConfetti";
        case 15:
            return "lgGrid";
        case 2:
            return "ltDnDiag";
        case 10:
            return "ltUpDiag";
        case 27:
            return "narHorz";
        case 19:
            return "narVert";
        case 39:
            return "openDmnd";
        case 45:
            return "plaid";
        case 30:
            return "shingle";
        case 23:
            return "smCheck";
        case 36:
            return "smConfetti";
        case 7:
            return "smGrid";
        case 47:
            return "solidDmnd";
        case 46:
            return "sphere";
        case 38:
            return "trellis";
        case 3:
            return "vert";
        case 13:
            return "wave";
        case 37:
            return "weave";
        case 34:
            return "wdDnDiag";
        case 42:
            return "wdUpDiag";
        case 5:
            return "zigZag";
        }
        return null;
    }

    /**
     * An automatic line writes nothing. Otherwise the width is written only when non-zero, and a
     * transparent line gets noFill in place of a color and dash.
     */
    private void writeLine(BorderStyle line, StringWriter writer) {
        if(!line.isAuto()){
            writer.write("<a:ln ");
            
            // The width is already in EMUs as returned by getWidthEMUs. A width of 0 leaves the
            // attribute out.
            int w = line.getWidthEMUs();
            if(w!=0)
                writer.write("w=\""+w+"\"");
            writer.write(">");
            if(line.isTransparent()){
                writeNoFill(writer);
            }
            else{
                if(!line.isAuto()){
                    int c = line.getColor();
                    writeSolidFill(c,writer);
                }
                // style 1 is a solid line, the default
                short n = (short) line.getStyle();
                if(n!=1){
                    String s = getDashName(n);
                    writer.write("<a:prstDash val=\""+s+"\"></a:prstDash>");
                }
            }
            writer.write("</a:ln>");
        }
    }

    /**
     * Maps dash style codes to preset dash names. Unknown codes give null.
     */
    private String getDashName(int n) {
        switch (n) {
        case 4:
            return "dash";
        case 5:
            return "dashDot";
        case 2:
            return "dot";
        case 6:
            return "lgDash";
        case 7:
            return "lgDashDot";
        case 1:
            return "solid";
        case 3:
            return "sysDash";
        case 8:
            return "lgDashDotDot";
        case 9:
            return "sysDashDotDot";
        }
        return null;
    }

    /**
     * A primary collection writes x (crossing y), then y (crossing x), then z when used. A
     * secondary collection writes y first, then x. A CellException is printed, and the elements
     * already written stay in the output.
     */
    private void writeAxes(AxesCollection axes, StringWriter writer) {
        try {
            if (axes.isPrimary()) {
                writeAxis(axes, AXIS_X, AXIS_Y, writer);
                writeAxis(axes, AXIS_Y, AXIS_X, writer);
                if (axes.usesZAxis()) {
                    writeAxis(axes, AXIS_Z, AXIS_Y, writer);
                }
            } else {
                writeAxis(axes, AXIS_Y, AXIS_X, writer);
                writeAxis(axes, AXIS_X, AXIS_Y, writer);
            }
        } catch (CellException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes one axis element chosen by its scale type: id, scaling, delete, position, gridlines,
     * title, number format, tick marks, label position, spPr, txPr, crossing settings, then the
     * unit or category settings.
     */
    private void writeAxis(AxesCollection axes, int axisNo, int crossAxisNo, StringWriter writer) throws CellException {
        Axis a = null;
        switch (axisNo) {
        case 1:
            a = axes.getXAxis();
            break;
        case 2:
            a = axes.getYAxis();
            break;
        case 3:
            a = axes.getZAxis();
            break;
        default:
            break;
        }

        // Only x or y can be the crossing axis. The z axis is written crossing y.
        Axis ca = null;
        switch (crossAxisNo) {
        case 1:
            ca = axes.getXAxis();
            break;
        case 2:
            ca = axes.getYAxis();
            break;
        default:
            break;
        }

        AxisScale rwAxis = a.getScale();
        // Scale type 0 gives catAx, 1 valAx, 2 dateAx and 3 serAx. Unknown codes fall back to
        // catAx.
        short scaleType = a.getScale().getType();
        String ls = null;
        switch (scaleType) {
        case 2:
            ls = "c:dateAx";
            break;
        case 1:
            ls = "c:valAx";
            break;
        case 3:
            ls = "c:serAx";
            break;
        case 0:
        default:
            ls = "c:catAx";
            break;
        }

        writer.write("<" + ls + ">");

        int axisId = getAxisId(axes, axisNo);
        writer.write("<c:axId val=\"" + axisId + "\"/>");
        writer.write("<c:scaling>");

        // Value and date scales write their own scaling. Category and series scales write only the
        // orientation.
        switch (scaleType) {
        case 1:
            writeValueScaling(a.getValueScaleImpl(), writer);
            break;
        case 2:
            
            writeDateScaling(a.getTimeScaleImpl(), writer);
            break;
        case 3:
        case 0:
            writeOrientation(rwAxis,writer);
            break;
        default:
            break;
        }

        writer.write("</c:scaling>");

        
        // A hidden axis gets c:delete, and so does the secondary x axis, because its id is 1.
        if (axisId ==1 || !a.isVisible())
            writeDelete(writer);
        
       
        String axisPosition = getAxisPosition(axes, axisNo);
        writer.write("<c:axPos val=\"" + axisPosition + "\"/>");

        //majorGridlines
        ChartElement grid = a.getMajorGrid();
        String majorGridlines = "c:majorGridlines";
        writeLineElement(majorGridlines, grid, writer);

        //minorGridlines
        grid = a.getMinorGrid();
        String tag = "c:minorGridlines";
        writeLineElement(tag, grid, writer);
        
        //title
        Title title = a.getTitle();
        writeTitle(title, writer);
        
        //numFmt ->axis labels
        writeNumberFormat(a.getLabels(), writer);

       //majorTickMark
        if (!a.getMajorTick().isDefaultStyle()) {
            writer.write("<c:majorTickMark val=\"" + getTickMark(a.getMajorTick().getStyle()) + "\"/>");
        }
        
        //minorTickMark
        if (!a.getMinorTick().isDefaultStyle()) {
            writer.write("<c:minorTickMark val=\"" + getTickMark(a.getMinorTick().getStyle()) + "\"/>");
        }
        int n=a.getMajorTick().getLabelPosition();
        writer.write("<c:tickLblPos val=\""+getTickLabelPosition(n)+"\"/>");
        // c:spPr
        writeSpPr(a.getRWLine(), writer);
       //	<c:txPr>
        AxisLabelStyle labels = a.getLabels();
        writeTxPr(labels, writer);

        //crossAx
        writer.write("<c:crossAx val=\"" + getAxisId(axes, crossAxisNo) + "\"/>");
        //crosses and crossbetween
        writeCrosses(ca, axes.isPrimary(), writer);

        if (scaleType == 1) {
            NumericAxis rwValue = a.getValueScaleImpl();
            // Manual major and minor units are written as stored. Automatic units are left out.
            if(!rwValue.isAutoMajorUnit())
                writer.write("<c:majorUnit val=\""+rwValue.getMajorUnit()+"\"/>");
            if(!rwValue.isAutoMinorUnit())
                writer.write("<c:minorUnit val=\""+rwValue.getMinorUnit()+"\"/>");
            
            // -1 marks a custom display unit
            if(rwValue.displayUnit!=0){
                if(rwValue.displayUnit==-1)
                    writer.write("<c:dispUnits><c:custUnit val=\""+rwValue.displayUnitValue+"\" /></c:dispUnits>");
                else{
                    // Display unit codes 1 to 9 map to hundreds through trillions.
                    String s = getDisplayUnitName(rwValue.displayUnit);
                    writer.write("<c:dispUnits><c:builtInUnit val=\""+s+"\" /></c:dispUnits>");
                }
            }
        } else {
            
            // Category and date axes are always marked auto.
            if (scaleType != 3)
                writer.write("<c:auto val=\"1\"/>");
          
            if(scaleType ==0){
                // A label offset of -1 means unset and is left out.
                int offset = a.getSeriesScale().getOffset();
                if(offset!=-1)
                    writer.write("<c:lblOffset val=\""+offset+"\"/>");
            }
            if(scaleType==2){
                DateAxisScale rwDateScale = a.getTimeScaleImpl();
                // A manual major unit on a date axis writes the interval and its time unit name
                // together.
                if(!rwDateScale.isAutoMajorUnit()){
                    writer.write("<c:majorUnit val=\""+rwDateScale.getMajorUnitInterval()+"\"></c:majorUnit>");
                    String s = getTimeUnitName(rwDateScale.getMajorUnitType());
                    writer.write("<c:majorTimeUnit val=\""+s+"\"></c:majorTimeUnit>");
                }
            }
            else if(scaleType==0 || scaleType == 3){
                // Category and series axes always write both skip values, even when they are 1.
                CategoryScale ds = a.getSeriesScale();
                
                                //<c:tickLblSkip/>
                writer.write("<c:tickLblSkip val=\""+ds.getTickLabelFrequency()+"\"/>");

                                //<c:tickMarkSkip/>
                writer.write("<c:tickMarkSkip val=\""+ds.getTickFrequency()+"\"/>");

            }
        }
        writer.write("</" + ls + ">");
    }

    /**
     * Maps display units: 1 hundreds, 2 thousands, 3 ten thousands, 4 hundred thousands, 5
     * millions, 6 ten millions, 7 hundred millions, 8 billions and 9 trillions.
     */
    private String getDisplayUnitName(int unit) {
        switch (unit) {
        case 6:
            return "tenMillions";
        case 2:
            return "thousands";
        case 7:
            return "hundredMillions";
        case 1:
            return "hundreds";
        case 4:
            return "hundredThousands";
        case 3:
            return "tenThousands";
        case 5:
            return "millions";
        case 8:
            return "billions";
        case 9:
            return "trillions";
        default:
            return null;
        }
    }

    /**
     * Time unit codes 0 to 4 give days, 5 and 6 give months, and 7 gives years. Other codes give
     * null.
     */
    private String getTimeUnitName(int type) {
        switch (type) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
            return "days";
        case 5:
        case 6:
            return "months";
        case 7:
            return "years";
        default:
            return null;
        }
    }

    /**
     * A reversed scale writes maxMin. Otherwise minMax is written.
     */
    private void writeOrientation(AxisScale rwAxis, StringWriter writer) {
        String v= rwAxis.isReverseOrder() ? "maxMin" : "minMax";
        writer.write("<c:orientation val=\"" + v + "\"/>");
    }

    /**
     * A logarithmic scale always uses base 10. Manual max and min follow the orientation. A
     * CellException is printed, and the elements already written stay in the output.
     */
    private void writeValueScaling(NumericAxis rwAxis, StringWriter writer) {
        try {
            if (rwAxis.isLogarithmic()) {
                writer.write("<c:logBase val=\"10\"/>");
            }
            writeOrientation(rwAxis,writer);
            
            if (!rwAxis.isAutoMaximum()) {
                writer.write("<c:max val=\"" + rwAxis.getMaximum() + "\"/>");
            }

            if (!rwAxis.isAutoMinimum()) {
                writer.write("<c:min val=\"" + rwAxis.getMinimum() + "\"/>");
            }

        } catch (CellException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes orientation and manual bounds for a date scale. A CellException is printed, and the
     * elements already written stay in the output.
     */
    private void writeDateScaling(DateAxisScale rwAxis, StringWriter writer) {
        try {
            writeOrientation(rwAxis,writer);
            if (!rwAxis.isAutoMaximum()) {
                writer.write("<c:max val=\"" + rwAxis.getMaximum() + "\"></c:max>");
            }
            if (!rwAxis.isAutoMinimum()) {
                writer.write("<c:min val=\"" + rwAxis.getMinimum() + "\"></c:min>");
            }
        } catch (CellException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Maps tick label positions: 0 none, 1 low, 2 high and 3 next to the axis. Other codes give
     * null.
     */
    private String getTickLabelPosition(int n) {
        switch (n) {
        case 2:
            return "high";
        case 1:
            return "low";
        case 3:
            return "nextTo";
        case 0:
            return "none";
        default:
            return null;
        }
    }
    /**
     * Maps tick mark styles: 0 none, 1 inside, 2 outside and 3 crossing. Other codes give null.
     */
    private String getTickMark(int style) {
        switch (style) {
        case 3:
            return "cross";
        case 1:
            return "in";
        case 0:
            return "none";
        case 2:
            return "out";
        default:
            return null;
        }
    }


    /**
     * A y axis is placed by its own orientation and by whether its collection is primary. For
     * example, a vertical secondary y axis gives "r". An x axis gives l or b from its orientation
     * alone.
     */
    private String getAxisPosition(AxesCollection axes, int axisNo) {
        if (axisNo == AXIS_Y) {
            final boolean primary = axes.isPrimary();
            Axis y = axes.getYAxis();
            return y.isVertical() ? (primary ? "l" : "r") : (primary ? "b" : "t");
        }
        Axis x = axes.getXAxis();
        return x.isVertical() ? "l" : "b";
    }

    /**
     * a is the crossing axis. When that axis has type 0 (AXIS_X - 1) in a secondary collection,
     * crosses is forced to max. Otherwise a named value or crossesAt with the intersection is
     * written.
     */
    private void writeCrosses(Axis a, boolean isPrimary, StringWriter writer) throws CellException {
        AxisScale rwAxis = a.getScale();

        String cross = getCrossesValue(rwAxis);
        if (a.getType() == AXIS_X - 1 && !isPrimary) {
            writer.write("<c:crosses val=\"max\"></c:crosses>");
        } else if (cross != null) {
            writer.write("<c:crosses val=\"" + cross + "\"></c:crosses>");
        } else {
            writer.write("<c:crossesAt val=\"" + rwAxis.getIntersection() + "\"></c:crossesAt>");
        }

        // crossBetween is written only when the crossing axis has a category scale (type 0).
        if (rwAxis.getType() == 0) {
            CategoryScale2 rwCat = a.getCategoryScaleImpl();
            String crossBehaviour = rwCat.isCrossBetween() ? "between" : "midCat";
            writer.write("<c:crossBetween val=\"" + crossBehaviour + "\"></c:crossBetween>");
        }
    }

    /**
     * The checks are ordered max, min, then autoZero. A null result makes writeCrosses write
     * crossesAt with the explicit intersection.
     */
    private String getCrossesValue(AxisScale axis) {
        if (axis.isCrossMax())
            return "max";
        if (axis.m_bCrossMin)
            return "min";
        if (axis.m_bAutoIntersection)
            return "autoZero";
        return null;
    }

    /**
     * The rich text body sits inside c:tx, as used by titles and point labels.
     */
    private void writeRichText(AxisLabelStyle label, StringWriter writer) {
        writer.write("<c:tx>");
        writer.write("<c:rich>");
        writeText(label, writer);
        writer.write("</c:rich>");
        writer.write("</c:tx>");
    }

    private void writeTxPr(AxisLabelStyle label, StringWriter writer) {
        writer.write("<c:txPr>");
        writeText(label, writer);
        writer.write("</c:txPr>");
    }
    
    /**
     * A new DrawingTextWriter is created for each text body, with the cached book and this writer.
     */
    private void writeText(AxisLabelStyle label, StringWriter writer) {
        DrawingTextWriter txw = new DrawingTextWriter(this.book,this);
        txw.writeTextContainer(label,writer);
    }
    
    /**
     * Unlike writeBarChart, this grouping never writes "clustered". Unstacked groups are written
     * as standard.
     */
    private void writeGrouping(PlotGroup g, StringWriter writer) {
        String s;
        if (g.isStacked()) {
            s = g.isPercent() ? "percentStacked" : "stacked";
        } else
            s = "standard";
        writer.write("<c:grouping val=\"" + s + "\"/>");
    }

 // PLOT VIEW OPTIONS
    private void write3DView(Chart3DSettings settings, StringWriter writer) {
        writer.write("<c:view3D>");

        // Defaults are left out: elevation 15, height 100% and rotation 20. depthPercent is left
        // out only when perspective is on and the depth is 100.
        boolean perspective = settings.doUsePerspective();
        int n = settings.getElevation();
        if (n != 15)
            writer.write("<c:rotX val=\"" + n + "\"></c:rotX>");
        n = settings.getHeightRatio();
        if (n != 100)
            writer.write("<c:hPercent val=\"" + n + "\"></c:hPercent>");
        n = settings.getRotation();
        if (n != 20)
            writer.write("<c:rotY val=\"" + n + "\"></c:rotY>");
        n = settings.getDepthRatio();
        if (!perspective || n != 100)
            writer.write("<c:depthPercent val=\"" + n + "\"></c:depthPercent>");
        // Right-angle axes (rAngAx) are a view without perspective; with perspective, perspective
        // holds getDistance().
        if (!perspective)
            writer.write("<c:rAngAx val=\"1\"></c:rAngAx>");
        else {
            writer.write("<c:perspective val=\"" + settings.getDistance() + "\"></c:perspective>");
        }
        writer.write("</c:view3D>");
    }

    /**
     * Up/down bars are written only for 2D groups with visible open/close bars, with a fixed gap
     * width of 150 and the up bars before the down bars.
     */
    private void writeUpDownBars(PlotGroup g, StringWriter writer) {
        if (!g.do3Dimensional() && g.isStockOpenCloseBarsVisible()) {
            writer.write("<c:upDownBars>");

                writer.write("<c:gapWidth val=\"" + 150 + "\"></c:gapWidth>");
                writeUpBars(g, writer);
                writeDownBars(g, writer);

            writer.write("</c:upDownBars>"); 
        }

    }

    private void writeUpBars(PlotGroup g, StringWriter writer) {
        // Call only after checking isStockOpenCloseBarsVisible(), or this throws AssertionError.
        // writeDownBars has the same rule.
        if (g.isStockOpenCloseBarsVisible()) {
            writer.write("<c:upBars>");

                OpenCloseBars bars = g.getStockUpBars();
                writeBackDropFormat(bars, writer);
            
            writer.write("</c:upBars>"); 
        } else
            throw new AssertionError(); 
            

    }

    /**
     * Down bars take their spPr from the group's down-bar backdrop.
     */
    private void writeDownBars(PlotGroup g, StringWriter writer) {
        if (g.isStockOpenCloseBarsVisible()) {
                writer.write("<c:downBars>"); 
                OpenCloseBars bars = g.getStockDownBars();
                writeBackDropFormat(bars, writer);
            writer.write("</c:downBars>");
        } else
            throw new AssertionError();
    }

}
