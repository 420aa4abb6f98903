/*
 * Supplies a self-contained ChartHost for one ChartModel. It owns a default palette, a sans-serif
 * font, a "General" value format, a ChartDataSource built from the model and a lazily made
 * ShapeOwner, all tied to one LocaleContext. The constructor builds these while holding that
 * context's lock. The getters then hand them out, and makeFont and makeValueFormat reuse them when
 * an equal value comes in. Most host queries return fixed answers, the shape callbacks do nothing
 * and shared copying is refused.
 */
package chart;

import app.codec.CellFormat3;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.LocaleContext;
import app.codec.LocaleFormat;
import app.codec.NestedArray;
import app.codec.SharedCopyable;
import app.codec.TextBuffer;
import app.drawing.shapes.ShapeOwner;
import app.drawing.shapes.InsertDeleteShapeEdit;
import app.drawing.shapes.ShapeSpec;
import app.geometry.Font2;
import app.geometry.Palette;
import R.ChartTitles;
import app.clipboard.model.UndoableEditListener;

class ChartObject extends SharedCopyable implements ChartHost
{

    /**
     * Shared copying is not supported: both copy hooks throw UnsupportedOperationException, so
     * this host cannot be duplicated through a CopyContext.
     */
    public Copyable newSharedInstance(CopyContext copycontext)
    {
        throw new UnsupportedOperationException();
    }

    public void copyShared(CopySource copysource, CopyContext copycontext)
    {
        throw new UnsupportedOperationException();
    }

    public ChartModel getChart()
    {
        return chart;
    }

    public Palette getPalette()
    {
        return palette;
    }

    public Font2 getDefaultFont()
    {
        return font;
    }

    public CellFormat3 getDefaultValueFormat()
    {
        return valueFormat;
    }

    public LocaleContext getGroup()
    {
        return group;
    }

    /**
     * Created on the first request with this host's locale context and reused afterwards, so every
     * caller gets the same ShapeOwner.
     */
    public ShapeOwner getDrawingGroupImpl()
    {
        if(drawingGroup == null)
            drawingGroup = new ShapeOwner(group, null);
        return drawingGroup;
    }

    public int getValueFormatCount()
    {
        return 1;
    }

    public String[] getValueFormats(int i, LocaleFormat localeformat)
    {
        // The element class is resolved once and cached in the static textBufferClass. Only the
        // single valueFormat is examined. It is listed when it is not hidden and i is either 0,
        // which matches any type, or equal to its type, so the result holds zero or one string.
        // Example: a format of type 3 yields one string for i = 0 or 3 and none for i = 5.
        NestedArray nestedarray = new NestedArray(textBufferClass != null ? textBufferClass : (textBufferClass = new TextBuffer[0].getClass().getComponentType()));
        int j = getValueFormatCount();
        for(int k = 0; k < j; k++)
        {
            CellFormat3 cellformat3 = valueFormat;
            if(!cellformat3.isHidden() && (i == 0 || i == cellformat3.getType()))
            {
                TextBuffer textbuffer = new TextBuffer();
                cellformat3.unparse(getGroup(), localeformat, textbuffer);
                nestedarray.add(textbuffer);
            }
        }

        int l = nestedarray.getSize();
        String as[] = new String[l];
        for(int index = 0; index < l; index++)
            as[index] = ((TextBuffer)nestedarray.getObject(index)).toString();

        return as;
    }

    public boolean isResizable()
    {
        return true;
    }

    public boolean isChartSheet()
    {
        return false;
    }

    public boolean isPivotGraph()
    {
        return false;
    }

    public boolean isDrawingClient()
    {
        return false;
    }

    public boolean isPlotVisibleValuesOnly()
    {
        return false;
    }

    public void setPlotVisibleValuesOnly(boolean flag)
    {
    }

    public boolean isSizeWithWindow()
    {
        return false;
    }

    public void setSizeWithWindow(boolean flag)
    {
    }

    public ChartDocument getChartModel()
    {
        return null;
    }

    public Object getChartModelLink()
    {
        return null;
    }

    public ChartTitles getPivotGraphSource()
    {
        return null;
    }

    /**
     * Only a ChartDataSource is accepted, because the cast throws ClassCastException for other
     * DataSource types. Chart data is invalidated only when a different reference arrives, so
     * setting the same source again does no work.
     */
    public void setDataSource(DataSource datasource)
    {
        if(dataSource != datasource)
        {
            dataSource = (ChartDataSource)datasource;
            chart.invalidateData();
        }
    }

    public DataSource getDataSource()
    {
        return dataSource;
    }

    public UndoableEditListener getUndoClient(InsertDeleteShapeEdit insertdeleteshapeedit)
    {
        return null;
    }

    public void modified()
    {
    }

    /**
     * Returns the stored font when the argument is the same object or equal to it, and otherwise
     * the argument itself. Equal fonts therefore collapse onto one shared instance, and the stored
     * font itself is never replaced.
     */
    public Font2 makeFont(Font2 font2)
    {
        if(font != font2 && !font.equals(font2))
            return font2;
        else
            return font;
    }

    /**
     * Same rule as makeFont, applied to value formats: an equal format maps to the stored
     * valueFormat.
     */
    public CellFormat3 makeValueFormat(CellFormat3 cellformat3)
    {
        if(valueFormat != cellformat3 && !valueFormat.equals(cellformat3))
            return cellformat3;
        else
            return valueFormat;
    }

    public void onAddShape(ShapeSpec shapespec)
    {
    }

    public void onDeleteShape(ShapeSpec shapespec)
    {
    }

    public void onPlacedShape(ShapeSpec shapespec)
    {
    }

    public void onPlacingShape(ShapeSpec shapespec)
    {
    }

    public void onGroupShape(ShapeSpec shapespec)
    {
    }

    public void onUngroupShape(ShapeSpec shapespec)
    {
    }

    public void initNewShape(ShapeSpec shapespec)
    {
    }

    ChartObject(ChartModel chartmodel, LocaleContext localecontext)
    {
        chart = chartmodel;
        group = localecontext;
        // All defaults are built between getLock and releaseLock on the context; the palette gets
        // its default colours before any getter can return it.
        localecontext.getLock();
        dataSource = new ChartDataSource(chartmodel);
        palette = new Palette();
        palette.setDefaultRGBs();
        font = Font2.getLocalSansSerif(localecontext, 200, false, false);
        valueFormat = ChartModel.createFormat("General", localecontext);
        localecontext.releaseLock();
    }

    private ChartModel chart;

    private LocaleContext group;

    private Palette palette;

    private Font2 font;

    private CellFormat3 valueFormat;

    private ChartDataSource dataSource;

    private ShapeOwner drawingGroup;

    static Class textBufferClass;
}
