package R;

import app.codec.CellArray;
import app.codec.CellValue;
import app.drawing.shapes.Drawing;

import chart.AxesCollection;
import chart.Axis;
import chart.AxisScale;
import chart.Chart3DSettings;
import chart.ChartModel;
import chart.DataLabel2;
import chart.ErrorBar;
import chart.Legend;
import chart.NumericAxis;
import chart.PlotArea;
import chart.PlotGroup;
import chart.Series;
import chart.SeriesSource;
import chart.Title;
import chart.Trendline;

import com.mirafen.CellException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a chart part (c:chartSpace) that a graphic frame of a drawing part refers to into a chart
 * on the sheet (ChartDrawing, made through the form-control factory as the Insert-chart route
 * makes one): its plot groups with their types and settings, each series' references to its cells
 * (or literal values), data labels, markers, trend lines and error bars, the axes with their
 * scales and titles, the title, the legend and the 3D view, as R/ChartXmlWriter writes them.
 */
class ChartXmlReader
{
	private final DomReadDirector m_director;
	private final Sheet m_sheet;
	private final TextBoxParser m_textReader;
	private ChartDrawing m_chart;
	private ChartModel m_model;
	/** The axes by their ids: {axis group, axis type}. */
	private final HashMap m_axes = new HashMap();

	ChartXmlReader(DomReadDirector director, Sheet sheet, TextBoxParser textReader)
	{
		m_director = director;
		m_sheet = sheet;
		m_textReader = textReader;
	}

	/**
	 * Makes the chart at the anchor from the chart part, named as the frame names it; a part that
	 * is missing or holds no chart makes nothing.
	 */
	void readChart(String part, ClientAnchor anchor, String name) throws IOException
	{
		byte[] bytes = m_director.readPartBytes(part);
		if (bytes == null)
			return;
		Element space = m_director.parse(new java.io.ByteArrayInputStream(bytes));
		Element chart = DomReadDirector.child(space, "chart");
		Element plotArea = DomReadDirector.child(chart, "plotArea");
		// A part without a plot area returns before any chart is added to the sheet.
		if (plotArea == null)
			return;
		Drawing drawing = SheetShapeModel.getDrawing(m_sheet);
		SheetView view = ((SheetShapeModel)drawing.getClient()).m_view;
		m_chart = (ChartDrawing)drawing.addFormControl(new FormControlFactory2(view, (short)5), anchor);
		// The factory may make no chart; nothing more is read then.
		if (m_chart == null)
			return;
		if (name.length() > 0)
			m_chart.setName(name);
		m_model = m_chart.getChart();
		// the series are the file's, read from the sheet (not a pivot table the view's active cell may lie in)
		if (m_model.getDataSource() != m_chart.getDataSource())
			m_model.setDataSource(m_chart.getDataSource());
		try {
			readPlotArea(plotArea, chart);
			readTitle(m_model.getTitle(), DomReadDirector.child(chart, "title"));
			// The title is deleted only when there is no title element and autoTitleDeleted is
			// set.
			if (DomReadDirector.child(chart, "title") == null && bool(DomReadDirector.child(chart, "autoTitleDeleted"), false))
				m_model.getTitle().delete();
			readLegend(DomReadDirector.child(chart, "legend"));
			Element blanks = DomReadDirector.child(chart, "dispBlanksAs");
			if (blanks != null)
				m_model.getPlot().setEmptyValuesType((short)DomReadDirector.indexOf(s_blanks, blanks.getAttribute("val"), 0));
			readShapeProperties(m_model.m_label.getFill(), m_model.m_label.getLineStyle(), DomReadDirector.child(space, "spPr"));
			PlotArea area = m_model.getPlot();
			readShapeProperties(area.m_label.getFill(), area.m_label.getLineStyle(), DomReadDirector.child(plotArea, "spPr"));
			readLayout(area.m_label, DomReadDirector.child(plotArea, "layout"));
			readPrintSettings(DomReadDirector.child(space, "printSettings"));
			// a pivot chart's source and formats, kept as their markup (ChartXmlWriter writes them back as they are)
			if (DomReadDirector.child(space, "pivotSource") != null)
				m_model.setPivotSourceText(markup(DomReadDirector.child(space, "pivotSource")));
			if (DomReadDirector.child(chart, "pivotFmts") != null)
				m_model.setPivotFmtsText(markup(DomReadDirector.child(chart, "pivotFmts")));
			Element txPr = DomReadDirector.child(space, "txPr");
			if (txPr != null)
				new RichTextParser(m_sheet.getBook(), m_textReader).ParseRichText(m_model.m_label, txPr);
		}
		catch (CellException e) {
			// The cell error is rethrown as an IOException, with the original as its cause.
			IOException io = new IOException("bad chart part " + part + ": " + e.getDescription());
			io.initCause(e);
			throw io;
		}
		// Called once, after every setting, so the data is read again with all of them in place.
		m_model.invalidateData();
	}

	/** Blank cells as ChartXmlWriter writes them: 0 gap, 1 zero, 2 span. */
	private static final String[] s_blanks = { "gap", "zero", "span" };
	/**
	 * The index in each of these arrays is the model's code, so the order must stay. Here "r" is
	 * 3, the legend's default.
	 */
	private static final String[] s_legendPositions = { "b", "tr", "t", "r", "l" };
	private static final String[] s_markers = { "none", "square", "diamond", "triangle", "x", "star", "dot", "dash", "circle", "plus" };
	private static final String[] s_labelPositions = { "outEnd", "inEnd", "ctr", "inBase", "t", "b", "l", "r", "bestFit" };
	private static final String[] s_tickMarks = { "none", "in", "out", "cross" };
	private static final String[] s_tickLabels = { "none", "low", "high", "nextTo" };
	private static final String[] s_errorValues = { "", "percentage", "fixedVal", "stdDev" };
	private static final String[] s_splitTypes = { "pos", "val", "percent", "cust" };

	/**
	 * The plot groups in the order of the file: the first sets the chart's type, the series of
	 * the others go into groups of their own on the axes they name; then the axes.
	 */
	private void readPlotArea(Element plotArea, Element chart) throws CellException
	{
		PlotArea plot = m_model.getPlot();
		ArrayList groups = new ArrayList();
		ArrayList types = new ArrayList();
		boolean threeD = false;
		for (Node n = plotArea.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			int type = groupType((Element)n);
			if (type < 0)
				continue;
			groups.add(n);
			types.add(Integer.valueOf(type));
			// A group counts as 3D when "3D" appears after the start of its name, as in
			// bar3DChart.
			threeD |= n.getLocalName().indexOf("3D") > 0;
		}
		if (groups.isEmpty())
			return;
		// the series the factory made of the view's selection go; those of the file take their place
		while (plot.getSeriesCount() > 0)
			plot.deleteSeries(plot.getSeriesCount() - 1);
		ArrayList firstSeries = new ArrayList();
		for (int i = 0; i < groups.size(); i++) {
			ArrayList list = DomReadDirector.children((Element)groups.get(i), "ser");
			firstSeries.add(Integer.valueOf(plot.getSeriesCount()));
			for (int k = 0; k < list.size(); k++)
				readSeriesSource(plot.addSeries(), (Element)list.get(k));
		}
		// A closing entry is added so that group i's series run from firstSeries[i] up to, but not
		// including, firstSeries[i + 1]. For example, groups of 2 and 3 series give [0, 2, 5].
		firstSeries.add(Integer.valueOf(plot.getSeriesCount()));
		// The chart's type comes from the first group, and it is set after all series exist.
		m_model.setChartType(((Integer)types.get(0)).shortValue());
		plot.set3Dimensional(threeD);
		Element view3D = DomReadDirector.child(chart, "view3D");
		if (view3D != null)
			read3DView(plot.getThreed(), view3D);
		// 3D columns or bars side by side (clustered), else one behind another (standard)
		plot.getThreed().m_bClustered = "clustered".equals(val(DomReadDirector.child((Element)groups.get(0), "grouping")));
		ArrayList primaryIds = axisIds((Element)groups.get(0));
		for (int i = 0; i < groups.size(); i++) {
			Element e = (Element)groups.get(i);
			ArrayList ids = axisIds(e);
			// A group goes on axis group 0 when it is the first group, names no axes, or names the
			// same ids as the first group. Otherwise it goes on axis group 1.
			int axisGroup = i == 0 || ids.isEmpty() || ids.equals(primaryIds) ? 0 : 1;
			short type = ((Integer)types.get(i)).shortValue();
			int from = ((Integer)firstSeries.get(i)).intValue(), to = ((Integer)firstSeries.get(i + 1)).intValue();
			PlotGroup g = plot.getPrimaryPlotGroup();
			// Each series of a later group is retyped one by one, and g ends as the group of its
			// last series. A later group with no series is skipped entirely: its axes are not
			// registered and its settings are not read.
			if (i > 0 && from < to) {
				for (int k = from; k < to; k++)
					g = plot.setSeriesType(k, type, axisGroup);
			}
			else if (i > 0)
				continue;
			// Only the first three axis ids are mapped, and the position in the list gives the
			// axis type: 0, 1, 2.
			for (int k = 0; k < ids.size() && k < 3; k++)
				m_axes.put(ids.get(k), new int[] { axisGroup, k });
			readGroup(g, e);
			ArrayList list = DomReadDirector.children(e, "ser");
			// a 3D bar's shape: the group's, or (as ChartXmlWriter writes it) its first series'
			Element shape = DomReadDirector.child(e, "shape");
			if (shape == null && list.size() > 0)
				shape = DomReadDirector.child((Element)list.get(0), "shape");
			if (shape != null)
				g.setBarShape((short)(val(shape).startsWith("cylinder") || val(shape).startsWith("cone") ? 1
					: val(shape).startsWith("pyramid") ? 2 : 0));
			// The group's series are read in file order, matched to the series added for them.
			for (int k = from; k < to; k++)
				readSeries(plot.getSeries(k), (Element)list.get(k - from), DomReadDirector.child(e, "dLbls"));
		}
		// Axes are read only after every plot group, because m_axes must already hold all ids; an
		// axis looks up the axis it crosses by id, and that axis may come later in the file.
		for (Node n = plotArea.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getLocalName().endsWith("Ax"))
				readAxis((Element)n);
		}
	}

	/** The chart type of a plot group element (see PlotGroup), or -1 for another element. */
	private static int groupType(Element e)
	{
		String name = e.getLocalName();
		if (name.equals("barChart") || name.equals("bar3DChart"))
			return "bar".equals(val(DomReadDirector.child(e, "barDir"))) ? 4 : 0;
		if (name.equals("lineChart") || name.equals("line3DChart") || name.equals("stockChart"))
			return 1;
		if (name.equals("areaChart") || name.equals("area3DChart"))
			return 2;
		if (name.equals("pieChart") || name.equals("pie3DChart"))
			return 6;
		if (name.equals("doughnutChart"))
			return 7;
		if (name.equals("scatterChart"))
			return 8;
		if (name.equals("bubbleChart"))
			return 9;
		if (name.equals("ofPieChart"))
			return 10;
		if (name.equals("radarChart"))
			return "filled".equals(val(DomReadDirector.child(e, "radarStyle"))) ? 12 : 11;
		if (name.equals("surfaceChart") || name.equals("surface3DChart"))
			return 13;
		// Elements that are no plot group, such as axes or layout, give -1 and are skipped.
		return -1;
	}

	private static ArrayList axisIds(Element group)
	{
		ArrayList ids = new ArrayList();
		ArrayList list = DomReadDirector.children(group, "axId");
		for (int i = 0; i < list.size(); i++)
			ids.add(val((Element)list.get(i)));
		return ids;
	}

	/** The settings of a plot group: grouping, colours by point, gaps, angles, pie of pie, stock parts. */
	private void readGroup(PlotGroup g, Element e)
	{
		String grouping = val(DomReadDirector.child(e, "grouping"));
		// Any other grouping, including clustered or none at all, becomes standard.
		if (grouping.equals("stacked"))
			g.setGrouping(PlotGroup.eStacked);
		else if (grouping.equals("percentStacked"))
			g.setGrouping(PlotGroup.ePercent);
		else
			g.setGrouping(PlotGroup.eStandard);
		// no varyColors: false (ChartXmlWriter leaves a false flag out)
		g.setVaryColors(bool(DomReadDirector.child(e, "varyColors"), false));
		if (DomReadDirector.child(e, "gapWidth") != null)
			g.setGapWidth(integer(DomReadDirector.child(e, "gapWidth"), 150));
		// The file's overlap is stored negated. For example, an overlap of 25 gives a gap ratio of
		// -25.
		if (DomReadDirector.child(e, "overlap") != null)
			g.setBarGapRatio(-integer(DomReadDirector.child(e, "overlap"), 0));
		if (DomReadDirector.child(e, "firstSliceAng") != null)
			g.setStartAngle(integer(DomReadDirector.child(e, "firstSliceAng"), 0));
		if (DomReadDirector.child(e, "holeSize") != null)
			g.setDoughnutPercent(integer(DomReadDirector.child(e, "holeSize"), 50));
		if (DomReadDirector.child(e, "gapDepth") != null)
			g.setGapDepth(integer(DomReadDirector.child(e, "gapDepth"), 150));
		if (DomReadDirector.child(e, "secondPieSize") != null)
			g.setBOPPOPSizePercent(integer(DomReadDirector.child(e, "secondPieSize"), 75));
		if (DomReadDirector.child(e, "bubbleScale") != null)
			g.setBubbleSize(integer(DomReadDirector.child(e, "bubbleScale"), 100));
		if (g.getType() == 10) {
			g.setBOPPOPTypeBar("bar".equals(val(DomReadDirector.child(e, "ofPieType"))));
			int split = DomReadDirector.indexOf(s_splitTypes, val(DomReadDirector.child(e, "splitType")), -1);
			Element pos = DomReadDirector.child(e, "splitPos");
			// Split types 0..2 take the splitPos value (0 when absent); type 3 marks each
			// secondPiePt index as custom.
			if (split >= 0 && split < 3)
				g.setBOPPOPSplit(split, pos != null ? number(pos, 0) : 0);
			else if (split == 3) {
				g.setBOPPOPSplit(3, 0);
				ArrayList points = DomReadDirector.children(DomReadDirector.child(e, "custSplit"), "secondPiePt");
				for (int i = 0; i < points.size(); i++)
					g.setCustomSplit(integer((Element)points.get(i), 0), true);
			}
		}
		String[] lines = { "dropLines", "hiLowLines", "serLines" };
		// This array must stay in the same order as lines.
		chart.ChartElement[] elements = { g.getStockDropLines(), g.getStockHighLowLines(), g.getSeriesLines() };
		for (int i = 0; i < lines.length; i++) {
			if (DomReadDirector.child(e, lines[i]) != null) {
				elements[i].setVisible(true);
				readShapeProperties(null, elements[i].getRWLine(), DomReadDirector.child(DomReadDirector.child(e, lines[i]), "spPr"));
			}
		}
		Element bars = DomReadDirector.child(e, "upDownBars");
		if (bars != null) {
			g.setStockOpenCloseBarsVisible(true);
			Element up = DomReadDirector.child(DomReadDirector.child(bars, "upBars"), "spPr");
			Element down = DomReadDirector.child(DomReadDirector.child(bars, "downBars"), "spPr");
			readShapeProperties(g.getStockUpBars().getFill(), g.getStockUpBars().getLineStyle(), up);
			readShapeProperties(g.getStockDownBars().getFill(), g.getStockDownBars().getLineStyle(), down);
		}
	}

	/**
	 * The references of a series as the series' source: its name (tx), categories or x values
	 * (cat, xVal), values (val, yVal) and bubble sizes, each a formula or literal values.
	 */
	private void readSeriesSource(Series s, Element ser)
	{
		SeriesSource source = s.getSource();
		Element tx = DomReadDirector.child(ser, "tx");
		// Name and name formula are cleared first, so a tx of neither kind leaves the series with
		// no name.
		source.setName(null);
		source.setFormula(SeriesSource.eName, null);
		if (DomReadDirector.child(tx, "v") != null)
			source.setName(DomReadDirector.text(DomReadDirector.child(tx, "v")));
		else if (tx != null)
			readData(source, SeriesSource.eName, tx);
		readData(source, SeriesSource.eCategories, DomReadDirector.child(ser, "cat"));
		// cat and xVal share a coordinate; when both are present, the xVal read later wins.
		readData(source, SeriesSource.eCategories, DomReadDirector.child(ser, "xVal"));
		readData(source, SeriesSource.eValues, DomReadDirector.child(ser, "val"));
		readData(source, SeriesSource.eValues, DomReadDirector.child(ser, "yVal"));
		readData(source, SeriesSource.eSizes, DomReadDirector.child(ser, "bubbleSize"));
	}

	/** A coordinate's reference (strRef, numRef, multiLvlStrRef) or literal values (numLit, strLit). */
	private static void readData(SeriesSource source, int coordinate, Element e)
	{
		if (e == null)
			return;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			String name = n.getLocalName();
			if (name.endsWith("Ref") && DomReadDirector.child((Element)n, "f") != null)
				source.setFormula(coordinate, DomReadDirector.text(DomReadDirector.child((Element)n, "f")).trim());
			else if (name.equals("numLit") || name.equals("strLit")) {
				ArrayList points = DomReadDirector.children((Element)n, "pt");
				CellArray values = new CellArray();
				// The array is sized to the larger of ptCount and the number of pt elements. For
				// example, ptCount 3 with 2 points gives 3 cells, and the missing cell stays
				// empty.
				values.setSize(1, Math.max(integer(DomReadDirector.child((Element)n, "ptCount"), 0), points.size()));
				for (int i = 0; i < points.size(); i++) {
					Element pt = (Element)points.get(i);
					int idx = Integer.parseInt(pt.getAttribute("idx"));
					String v = DomReadDirector.text(DomReadDirector.child(pt, "v"));
					// A point whose idx lies past the array is dropped.
					if (idx >= values.m_rows[0].length)
						continue;
					if (name.equals("numLit"))
						values.m_rows[0][idx].setValue(Double.parseDouble(v));
					else
						values.m_rows[0][idx].setText(v);
				}
				source.setValueArray(coordinate, values);
			}
		}
	}

	/** A series' own settings: inverted negatives, explosion, marker, data labels, trend lines, error bars. */
	private void readSeries(Series s, Element ser, Element groupLabels) throws CellException
	{
		readShapeProperties(s.getBackDrop().getFill(), s.getBackDrop().getLineStyle(), DomReadDirector.child(ser, "spPr"));
		if (bool(DomReadDirector.child(ser, "invertIfNegative"), false))
			s.getBackDrop().getFill().setInvertNegative(true);
		if (DomReadDirector.child(ser, "explosion") != null)
			s.setExplosion(integer(DomReadDirector.child(ser, "explosion"), 0));
		// a point's own explosion, marker, fill and line, inverted negatives
		ArrayList points = DomReadDirector.children(ser, "dPt");
		for (int i = 0; i < points.size(); i++) {
			Element pt = (Element)points.get(i);
			int index = integer(DomReadDirector.child(pt, "idx"), 0);
			if (DomReadDirector.child(pt, "marker") != null)
				readMarker(s.getPointMarker(index, true), DomReadDirector.child(pt, "marker"));
			if (DomReadDirector.child(pt, "explosion") != null)
				s.setPointExplosion(index, integer(DomReadDirector.child(pt, "explosion"), 0));
			if (DomReadDirector.child(pt, "spPr") != null || DomReadDirector.child(pt, "invertIfNegative") != null) {
				chart.BackDrop own = s.getPointBackDrop(index, true);
				readShapeProperties(own.getFill(), own.getLineStyle(), DomReadDirector.child(pt, "spPr"));
				if (DomReadDirector.child(pt, "invertIfNegative") != null)
					own.getFill().setInvertNegative(bool(DomReadDirector.child(pt, "invertIfNegative"), true));
			}
		}
		readMarker(s.m_marker, DomReadDirector.child(ser, "marker"));
		// the series' labels, else those of its group (as other programs write them for all its series), then the points' own
		Element labels = DomReadDirector.child(ser, "dLbls") != null ? DomReadDirector.child(ser, "dLbls") : groupLabels;
		if (labels != null)
			readLabels(s.getDataLabel(), labels);
		ArrayList pointLabels = DomReadDirector.children(labels, "dLbl");
		for (int i = 0; i < pointLabels.size(); i++) {
			Element e = (Element)pointLabels.get(i);
			chart.DataLabels own = s.getPointDataLabel(integer(DomReadDirector.child(e, "idx"), 0));
			if (bool(DomReadDirector.child(e, "delete"), false))
				own.delete();
			else
				readLabels(own, e);
		}
		ArrayList trendlines = DomReadDirector.children(ser, "trendline");
		for (int i = 0; i < trendlines.size(); i++) {
			Trendline t = s.addTrendLine();
			readTrendline(t, (Element)trendlines.get(i));
			readShapeProperties(null, t.getRWLine(), DomReadDirector.child((Element)trendlines.get(i), "spPr"));
		}
		ArrayList bars = DomReadDirector.children(ser, "errBars");
		for (int i = 0; i < bars.size(); i++)
			readErrorBars(s, (Element)bars.get(i));
	}

	/** A marker's symbol, size (points, the model's twips) and colours (its fill the background, its line the foreground; none -1). */
	private void readMarker(chart.Marker m, Element marker)
	{
		if (marker == null || DomReadDirector.child(marker, "symbol") == null)
			return;
		// An unknown symbol leaves the marker's style as it was.
		int style = DomReadDirector.indexOf(s_markers, val(DomReadDirector.child(marker, "symbol")), -1);
		if (style >= 0)
			m.setStyle((short)style);
		if (DomReadDirector.child(marker, "size") != null)
			m.setSize(integer(DomReadDirector.child(marker, "size"), 5) * 20);
		Element spPr = DomReadDirector.child(marker, "spPr");
		Element ln = DomReadDirector.child(spPr, "ln");
		if (DomReadDirector.child(spPr, "noFill") != null)
			m.setBackground(-1);
		else if (color(DomReadDirector.child(spPr, "solidFill")) >= 0)
			m.setBackground(color(DomReadDirector.child(spPr, "solidFill")));
		if (DomReadDirector.child(ln, "noFill") != null)
			m.setForeground(-1);
		else if (color(DomReadDirector.child(ln, "solidFill")) >= 0)
			m.setForeground(color(DomReadDirector.child(ln, "solidFill")));
	}

	/**
	 * The data labels of a series (dLbls) or of one point (dLbl) into their own style: what they
	 * show, position, separator, a point's own text, number format and text style, leader lines.
	 */
	private void readLabels(chart.DataLabels labels, Element e)
	{
		DataLabel2 style = labels.createStyle();
		int type = 0;
		String[] flags = { "showSerName", "showCatName", "showVal", "showPercent", "showBubbleSize" };
		for (int i = 0; i < flags.length; i++) {
			if (bool(DomReadDirector.child(e, flags[i]), false))
				type |= 1 << i;
		}
		style.setType((short)type);
		Element pos = DomReadDirector.child(e, "dLblPos");
		if (pos != null)
			style.m_sPosition = (short)(DomReadDirector.indexOf(s_labelPositions, val(pos), -1) + 1);
		if (DomReadDirector.child(e, "separator") != null)
			style.m_separator = DomReadDirector.text(DomReadDirector.child(e, "separator"));
		if (DomReadDirector.child(e, "tx") != null && titleText(e) != null)
			style.setTextDirect(titleText(e), false);
		Element format = DomReadDirector.child(e, "numFmt"), txPr = DomReadDirector.child(e, "txPr");
		if (format != null || txPr != null) {
			labels.createLabel();
			readNumberFormat(labels.getLabelImpl(), format);
			if (txPr != null)
				new RichTextParser(m_sheet.getBook(), m_textReader).ParseRichText(labels.getLabelImpl(), txPr);
		}
		if (bool(DomReadDirector.child(e, "showLeaderLines"), false)) {
			m_model.getPlot().setDataLabelLines(true);
			readShapeProperties(null, labels.getLeaderLines().getRWLine(), DomReadDirector.child(DomReadDirector.child(e, "leaderLines"), "spPr"));
		}
	}

	private static void readTrendline(Trendline t, Element e)
	{
		String type = val(DomReadDirector.child(e, "trendlineType"));
		// the types as ChartXmlWriter codes them: 0 to 4 in this order, linear -1
		String[] types = { "poly", "exp", "log", "power", "movingAvg" };
		t.setType((short)DomReadDirector.indexOf(types, type, -1));
		if (DomReadDirector.child(e, "order") != null)
			t.setOrder(integer(DomReadDirector.child(e, "order"), 2));
		if (DomReadDirector.child(e, "period") != null)
			t.setPeriod(integer(DomReadDirector.child(e, "period"), 2));
		t.setForecast(number(DomReadDirector.child(e, "forward"), 0), number(DomReadDirector.child(e, "backward"), 0));
		if (DomReadDirector.child(e, "intercept") != null)
			t.setIntercept(number(DomReadDirector.child(e, "intercept"), 0));
		t.setDisplayRSquared(bool(DomReadDirector.child(e, "dispRSqr"), false));
		t.setDisplayEquation(bool(DomReadDirector.child(e, "dispEq"), false));
		if (DomReadDirector.child(e, "name") != null)
			t.setName(DomReadDirector.text(DomReadDirector.child(e, "name")));
	}

	/** The error bars of a direction: plus, minus or both shown, their kind of value, the value, the end caps. */
	private void readErrorBars(Series s, Element e) throws CellException
	{
		boolean x = "x".equals(val(DomReadDirector.child(e, "errDir")));
		String type = val(DomReadDirector.child(e, "errBarType"));
		// The x direction uses bars 0 (plus) and 1 (minus), the y direction bars 2 and 3.
		ErrorBar plus = s.getErrorBarsImpl(x ? 0 : 2), minus = s.getErrorBarsImpl(x ? 1 : 3);
		// Any errBarType other than plus or minus, including none, shows both bars.
		ErrorBar[] shown = type.equals("plus") ? new ErrorBar[] { plus } : type.equals("minus") ? new ErrorBar[] { minus }
			: new ErrorBar[] { plus, minus };
		int source = DomReadDirector.indexOf(s_errorValues, val(DomReadDirector.child(e, "errValType")), 2);
		for (int i = 0; i < shown.length; i++) {
			shown[i].setVisible(true);
			shown[i].setSource((short)source);
			if (DomReadDirector.child(e, "val") != null)
				shown[i].setValue(number(DomReadDirector.child(e, "val"), 0));
			shown[i].setShowEndCap(!bool(DomReadDirector.child(e, "noEndCap"), false));
			readShapeProperties(null, shown[i].getRWLine(), DomReadDirector.child(e, "spPr"));
		}
	}

	/**
	 * An axis by its id: its scale (orientation, logarithmic, minimum, maximum, units, where the
	 * crossing axis crosses), whether it is shown, gridlines, title, label format, ticks.
	 */
	private void readAxis(Element e) throws CellException
	{
		int[] where = (int[])m_axes.get(val(DomReadDirector.child(e, "axId")));
		// An axis whose id no read group registered is ignored.
		if (where == null)
			return;
		AxesCollection axes = m_model.getPlot().getAxesImpl(where[0]);
		Axis axis = axes.getAxisImpl(where[1]);
		// A date axis changes the scale type only for axis type 0.
		if (e.getLocalName().equals("dateAx") && where[1] == 0)
			axis.updateScaleType((short)2);
		Element scaling = DomReadDirector.child(e, "scaling");
		AxisScale scale = axis.getScale();
		scale.setReverseOrder("maxMin".equals(val(DomReadDirector.child(scaling, "orientation"))));
		if (scale instanceof NumericAxis) {
			NumericAxis value = (NumericAxis)scale;
			if (DomReadDirector.child(scaling, "logBase") != null)
				value.setLogarithmic(true);
			if (DomReadDirector.child(scaling, "max") != null) {
				value.setAutoMaximum(false);
				value.setMaximum(number(DomReadDirector.child(scaling, "max"), 0));
			}
			if (DomReadDirector.child(scaling, "min") != null) {
				value.setAutoMinimum(false);
				value.setMinimum(number(DomReadDirector.child(scaling, "min"), 0));
			}
			if (DomReadDirector.child(e, "majorUnit") != null) {
				value.setAutoMajorUnit(false);
				value.setMajorUnit(number(DomReadDirector.child(e, "majorUnit"), 0));
			}
			if (DomReadDirector.child(e, "minorUnit") != null) {
				value.setAutoMinorUnit(false);
				value.setMinorUnit(number(DomReadDirector.child(e, "minorUnit"), 0));
			}
		}
		axis.setVisible(!bool(DomReadDirector.child(e, "delete"), false));
		axis.getMajorGrid().setVisible(DomReadDirector.child(e, "majorGridlines") != null);
		axis.getMinorGrid().setVisible(DomReadDirector.child(e, "minorGridlines") != null);
		readShapeProperties(null, axis.getMajorGrid().getRWLine(), DomReadDirector.child(DomReadDirector.child(e, "majorGridlines"), "spPr"));
		readShapeProperties(null, axis.getMinorGrid().getRWLine(), DomReadDirector.child(DomReadDirector.child(e, "minorGridlines"), "spPr"));
		readShapeProperties(null, axis.getRWLine(), DomReadDirector.child(e, "spPr"));
		Element title = DomReadDirector.child(e, "title");
		if (title != null) {
			String text = titleText(title);
			axes.setAxisTitle(where[1], text != null ? text : "");
			readTitle(axis.getTitle(), title);
		}
		readNumberFormat(axis.getLabels(), DomReadDirector.child(e, "numFmt"));
		if (DomReadDirector.child(e, "majorTickMark") != null)
			axis.getMajorTick().m_sStyle = (short)DomReadDirector.indexOf(s_tickMarks, val(DomReadDirector.child(e, "majorTickMark")), 2);
		if (DomReadDirector.child(e, "minorTickMark") != null)
			axis.getMinorTick().m_sStyle = (short)DomReadDirector.indexOf(s_tickMarks, val(DomReadDirector.child(e, "minorTickMark")), 0);
		if (DomReadDirector.child(e, "tickLblPos") != null)
			axis.getMajorTick().m_sLabelPosition = (short)DomReadDirector.indexOf(s_tickLabels, val(DomReadDirector.child(e, "tickLblPos")), 3);
		if (DomReadDirector.child(e, "txPr") != null)
			new RichTextParser(m_sheet.getBook(), m_textReader).ParseRichText(axis.getLabels(), DomReadDirector.child(e, "txPr"));
		// where this axis crosses the axis it names is told by the crossed axis' scale
		int[] crossed = (int[])m_axes.get(val(DomReadDirector.child(e, "crossAx")));
		// The crossing settings are stored on the crossed axis' scale, not on this one. They apply
		// only when both axes are in the same axis group.
		if (crossed != null && crossed[0] == where[0]) {
			AxisScale other = axes.getAxisImpl(crossed[1]).getScale();
			String crosses = val(DomReadDirector.child(e, "crosses"));
			other.m_bCrossMax = crosses.equals("max");
			other.m_bCrossMin = crosses.equals("min");
			if (crosses.equals("autoZero"))
				other.m_bAutoIntersection = true;
			if (DomReadDirector.child(e, "crossesAt") != null)
				other.setIntersection(number(DomReadDirector.child(e, "crossesAt"), 0), false);
			if (other instanceof chart.CategoryScale2 && DomReadDirector.child(e, "crossBetween") != null)
				((chart.CategoryScale2)other).setCrossBetween(!"midCat".equals(val(DomReadDirector.child(e, "crossBetween"))));
		}
		if (scale instanceof chart.CategoryScale) {
			chart.CategoryScale categories = (chart.CategoryScale)scale;
			if (DomReadDirector.child(e, "tickLblSkip") != null)
				categories.setTickLabelFrequency(integer(DomReadDirector.child(e, "tickLblSkip"), 1));
			if (DomReadDirector.child(e, "tickMarkSkip") != null)
				categories.setTickFrequency(integer(DomReadDirector.child(e, "tickMarkSkip"), 1));
			if (DomReadDirector.child(e, "lblOffset") != null)
				categories.setOffset(integer(DomReadDirector.child(e, "lblOffset"), 100));
		}
	}

	/** A number format (c:numFmt) of axis or data labels; General linked to the cells (the default) changes nothing. */
	private void readNumberFormat(chart.AxisLabelStyle label, Element format)
	{
		boolean linked = format != null && "1".equals(format.getAttribute("sourceLinked"));
		// A General format linked to the cells is the model's default, so it is not set.
		if (format == null || linked && format.getAttribute("formatCode").equalsIgnoreCase("General"))
			return;
		app.codec.CellFormat3 code = ChartModel.createFormat(format.getAttribute("formatCode"), m_model.getGroup());
		// A code the model cannot make is skipped, leaving the labels' format unchanged.
		if (code != null) {
			label.setValueFormat(code);
			label.setValueFormatLinked(linked);
		}
	}

	/**
	 * A title element: its text (rich text, or the cell its reference names), the style of its
	 * text. No title element leaves the title as it is (automatic).
	 */
	private void readTitle(Title title, Element e) throws CellException
	{
		if (e == null)
			return;
		Element rich = DomReadDirector.child(DomReadDirector.child(e, "tx"), "rich");
		if (rich != null)
			new RichTextParser(m_sheet.getBook(), m_textReader).ParseRichText(title, rich);
		readLayout(title, DomReadDirector.child(e, "layout"));
		readShapeProperties(title.getFill(), title.getLineStyle(), DomReadDirector.child(e, "spPr"));
		// Only the chart title takes its text here; readAxis sets an axis' text with setAxisTitle.
		// A title with no text of its own is shown as automatic.
		if (title == m_model.getTitle()) {
			String text = titleText(e);
			if (text != null)
				title.setText(text);
			else
				title.setVisible(true);
		}
	}

	/**
	 * The text of a title: its paragraphs' runs, one line a paragraph, or the value of the cell
	 * its reference names (the value kept with the reference when the cell gives none); null for
	 * an automatic title.
	 */
	private String titleText(Element title)
	{
		Element tx = DomReadDirector.child(title, "tx");
		Element rich = DomReadDirector.child(tx, "rich");
		if (rich != null) {
			StringBuffer sb = new StringBuffer();
			ArrayList paragraphs = DomReadDirector.children(rich, "p");
			for (int i = 0; i < paragraphs.size(); i++) {
				// Paragraphs are joined with '\n'. For example, paragraphs "Sales" and "East" give
				// "Sales\nEast".
				if (i > 0)
					sb.append('\n');
				for (Node n = ((Element)paragraphs.get(i)).getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n instanceof Element && (n.getLocalName().equals("r") || n.getLocalName().equals("fld")))
						sb.append(DomReadDirector.text(DomReadDirector.child((Element)n, "t")));
				}
			}
			return sb.toString();
		}
		Element ref = DomReadDirector.child(tx, "strRef");
		if (ref == null)
			return null;
		String formula = DomReadDirector.text(DomReadDirector.child(ref, "f")).trim();
		try {
			// The reference is evaluated relative to the sheet's first cell. An empty value or a
			// parse failure falls through to the value kept in strCache.
			app.formula2.CellValue v = m_sheet.getBook().getCalcEngine().evaluate(formula, m_sheet, 0, 0, true, null);
			if (v != null && !v.isEmpty()) {
				app.codec.TextBuffer text = new app.codec.TextBuffer();
				v.getText(text, m_model.getGroup());
				return text.toString();
			}
		}
		catch (FormulaParseException ex) {
			// the text kept with the reference stays
		}
		Element pt = DomReadDirector.child(DomReadDirector.child(ref, "strCache"), "pt");
		return pt != null ? DomReadDirector.text(DomReadDirector.child(pt, "v")) : null;
	}

	/** The legend: shown when the element is there (and not deleted), at its position (right by default). */
	private void readLegend(Element e)
	{
		Legend legend = m_model.getLegend();
		if (e == null || bool(DomReadDirector.child(e, "delete"), false)) {
			legend.setVisible(false);
			return;
		}
		legend.setVisible(true);
		Element pos = DomReadDirector.child(e, "legendPos");
		// A missing or unknown position falls back to 3, right.
		legend.setPlacement((short)DomReadDirector.indexOf(s_legendPositions, pos != null ? val(pos) : "r", 3));
		readLayout(legend, DomReadDirector.child(e, "layout"));
		readShapeProperties(legend.getFill(), legend.getLineStyle(), DomReadDirector.child(e, "spPr"));
		Element txPr = DomReadDirector.child(e, "txPr");
		if (txPr != null)
			new RichTextParser(m_sheet.getBook(), m_textReader).ParseRichText(legend, txPr);
	}

	/**
	 * A manual layout (c:layout/c:manualLayout) at the chart's edges as the element's place in
	 * model units (4000 the chart's width and height), which ChartXmlWriter writes back in parts of
	 * the chart's size; a layout by offsets from the automatic place (the factor mode) is left
	 * automatic.
	 */
	private static void readLayout(chart.AxisLabelStyle label, Element layout)
	{
		Element manual = DomReadDirector.child(layout, "manualLayout");
		// Only the edge mode of x is checked; the y mode is taken to match it.
		if (manual == null || !"edge".equals(val(DomReadDirector.child(manual, "xMode"))))
			return;
		Element x = DomReadDirector.child(manual, "x"), y = DomReadDirector.child(manual, "y");
		Element w = DomReadDirector.child(manual, "w"), h = DomReadDirector.child(manual, "h");
		if (x != null && y != null)
			label.getLocation().setLocation((int)Math.round(number(x, 0) * 4000), (int)Math.round(number(y, 0) * 4000));
		if (w != null && h != null)
			label.getLocation().setSize((int)Math.round(number(w, 0) * 4000), (int)Math.round(number(h, 0) * 4000));
	}

	/**
	 * The page of the chart printed alone: margins, paper (Letter when not given), orientation
	 * (landscape when not given), first page number, resolution.
	 */
	private void readPrintSettings(Element e)
	{
		Element margins = DomReadDirector.child(e, "pageMargins"), setup = DomReadDirector.child(e, "pageSetup");
		chart.PrintSetup print = m_model.getPrintInfo();
		if (margins != null)
			print.setMargins(attribute(margins, "l", 0.7), attribute(margins, "r", 0.7), attribute(margins, "t", 0.75),
				attribute(margins, "b", 0.75), attribute(margins, "header", 0.3), attribute(margins, "footer", 0.3));
		if (setup == null)
			return;
		print.setPaperSize((short)attribute(setup, "paperSize", chart.PrintSetup.kPaperLetter));
		// Any orientation other than "portrait", including none, is landscape.
		print.m_bLandscape = !"portrait".equals(setup.getAttribute("orientation"));
		if ("1".equals(setup.getAttribute("useFirstPageNumber")))
			print.setPageNumbering(false, (int)attribute(setup, "firstPageNumber", 1));
		print.m_sRes = (short)attribute(setup, "horizontalDpi", 0);
		print.m_sVRes = (short)attribute(setup, "verticalDpi", 0);
	}

	private static double attribute(Element e, String name, double def)
	{
		// The DOM gives "" for a missing attribute, so an empty value means the default.
		return e.getAttribute(name).length() > 0 ? Double.parseDouble(e.getAttribute(name)) : def;
	}

	/** The 3D view: elevation, rotation, height and depth, perspective (none with right-angle axes) and its distance. */
	private static void read3DView(Chart3DSettings settings, Element e)
	{
		settings.m_iElevation = integer(DomReadDirector.child(e, "rotX"), 15);
		settings.m_iRotation = integer(DomReadDirector.child(e, "rotY"), 20);
		settings.m_iHeightRatio = integer(DomReadDirector.child(e, "hPercent"), 100);
		settings.m_iDepthRatio = integer(DomReadDirector.child(e, "depthPercent"), 100);
		// rAngAx with no val counts as true, which turns perspective off.
		settings.m_bUsePerspective = !bool(DomReadDirector.child(e, "rAngAx"), false);	// right-angle axes: no perspective
		if (DomReadDirector.child(e, "perspective") != null)
			settings.m_iDistance = integer(DomReadDirector.child(e, "perspective"), settings.m_iDistance);
	}

	/** The dash styles of lines as ChartXmlWriter codes them (1 solid to 9). */
	private static final String[] s_dashes = { "", "solid", "dot", "sysDash", "dash", "dashDot", "lgDash", "lgDashDot",
		"lgDashDotDot", "sysDashDotDot" };

	/**
	 * The fill and line of an element's shape properties (c:spPr): a solid fill or none, a line's
	 * colour, width and dash or none, the colours as the nearest of the palette; what is not
	 * given (or another kind of fill) stays automatic.
	 */
	private void readShapeProperties(chart.Fill fill, chart.BorderStyle line, Element spPr)
	{
		if (spPr == null)
			return;
		// fill is null for elements that have only a line; line must be non-null when the element
		// has an ln.
		if (fill != null && DomReadDirector.child(spPr, "noFill") != null)
			fill.setNone();
		else if (fill != null && color(DomReadDirector.child(spPr, "solidFill")) >= 0)
			fill.setSolid(color(DomReadDirector.child(spPr, "solidFill")), color(DomReadDirector.child(spPr, "solidFill")));
		Element ln = DomReadDirector.child(spPr, "ln");
		if (ln == null)
			return;
		if (DomReadDirector.child(ln, "noFill") != null)
			line.setNone();
		else if (color(DomReadDirector.child(ln, "solidFill")) >= 0) {
			line.setAuto(false);
			line.setColor(color(DomReadDirector.child(ln, "solidFill")));
			// Math.max keeps the dash style at 1 (solid) or above, even when the lookup gives 0 or
			// less.
			line.setStyle(Math.max(1, DomReadDirector.indexOf(s_dashes, val(DomReadDirector.child(ln, "prstDash")), 1)));
			if (ln.getAttribute("w").length() > 0)
				line.setWidthEMUs(Integer.parseInt(ln.getAttribute("w")));
		}
	}

	/** The palette index nearest to the colour of a solid fill, or -1 when it gives none. */
	private int color(Element solidFill)
	{
		int rgb = solidFill != null ? m_textReader.readSolidFill(solidFill) : 0;
		// A fill that reads as 0 counts as no colour and gives -1.
		return rgb != 0 ? m_chart.getPalette().asPaletteIndex(rgb) : -1;
	}

	/** The markup of an element, without an XML declaration. */
	private static String markup(Element e) throws IOException
	{
		java.io.StringWriter sw = new java.io.StringWriter();
		try {
			javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
			// The declaration is left out so the markup can be stored and written back inside
			// another document.
			t.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.transform(new javax.xml.transform.dom.DOMSource(e), new javax.xml.transform.stream.StreamResult(sw));
		}
		catch (javax.xml.transform.TransformerException ex) {
			IOException io = new IOException("bad chart markup: " + ex.getMessage());
			io.initCause(ex);
			throw io;
		}
		return sw.toString();
	}

	/** The val attribute of an element; "" for none. */
	private static String val(Element e)
	{
		return e != null ? e.getAttribute("val") : "";
	}

	/** A boolean val: an element with no val is true (the schema's default). */
	private static boolean bool(Element e, boolean def)
	{
		if (e == null)
			return def;
		String v = e.getAttribute("val");
		// Only "1", "true", or an empty val count as true. For example, <c:delete/> is true and
		// val="0" is false.
		return v.length() == 0 || v.equals("1") || v.equalsIgnoreCase("true");
	}

	private static int integer(Element e, int def)
	{
		// The value is parsed as a double and then cut toward zero. For example, "12.7" gives 12
		// and "-3.5" gives -3.
		return e != null && e.getAttribute("val").length() > 0 ? (int)Double.parseDouble(e.getAttribute("val")) : def;
	}

	private static double number(Element e, double def)
	{
		// A missing element or an empty val gives def.
		return e != null && e.getAttribute("val").length() > 0 ? Double.parseDouble(e.getAttribute("val")) : def;
	}
}
