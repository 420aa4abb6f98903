/*
 * What the chart layer needs from the environment that holds a chart. This covers the chart and
 * document models, the data source and its options, the drawing group that owns shapes, and value
 * formats, fonts and the palette. The host is also notified as shapes are added, placed, grouped,
 * ungrouped or deleted, and it supplies undo listeners for shape edits. modified reports a change
 * to the host. Pivot-graph queries let the chart tell whether its data comes from a pivot source.
 */
package chart;

import app.codec.CellFormat3;
import app.codec.Copyable2;
import app.codec.LocaleContext;
import app.codec.LocaleFormat;
import app.drawing.shapes.ShapeOwner;
import app.drawing.shapes.InsertDeleteShapeEdit;
import app.drawing.shapes.ShapeSpec;
import app.geometry.Font2;
import app.geometry.Palette;
import R.ChartTitles;
import app.clipboard.model.UndoableEditListener;

/**
 * The interface by which the chart layer communicates with its environment.
 */
public interface ChartHost extends Copyable2 {

    ChartModel getChart();

    boolean isChartSheet();

    ShapeOwner getDrawingGroupImpl();

    DataSource getDataSource();

    void setDataSource( DataSource dataSource);

    boolean isSizeWithWindow();

    void setSizeWithWindow( boolean bSizeWithWindow);

    boolean isResizable();

    Object getChartModelLink();

    void onAddShape( ShapeSpec spec);

    ChartDocument getChartModel();

    UndoableEditListener getUndoClient( InsertDeleteShapeEdit edit);

    CellFormat3 getDefaultValueFormat();

    void initNewShape( ShapeSpec spec);

    int getValueFormatCount();

    String[] getValueFormats( int countryCode, LocaleFormat valueParser);

    CellFormat3 makeValueFormat( CellFormat3 format);

    LocaleContext getGroup();

    Palette getPalette();

    void modified();

    boolean isPlotVisibleValuesOnly();

    void setPlotVisibleValuesOnly( boolean b);

    void onDeleteShape( ShapeSpec spec);

    boolean isDrawingClient();

    void onGroupShape( ShapeSpec spec);

    void onUngroupShape( ShapeSpec spec);

    ChartTitles getPivotGraphSource();

    boolean isPivotGraph();

    void onPlacedShape( ShapeSpec spec);

    void onPlacingShape( ShapeSpec spec);

    Font2 getDefaultFont();

    Font2 makeFont( Font2 font2);

}
