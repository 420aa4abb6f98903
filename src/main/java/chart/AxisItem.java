/*
 * Supplies localizable chart resource strings for a UI locale. getResources resolves the locale ID
 * and first asks the caller's LocaleContext for an instance already registered there. If the
 * context has none, it checks a process-wide cache, and it builds a new instance only when both
 * miss. A new instance is created through uiGroup for the AxisItem class, or as a plain AxisItem
 * if that throws; it is stamped with the locale, cached, and then registered with the context.
 * getResourceData maps an index through lookupIndex to a position in addLocaleObj, whose entries
 * line up position for position with resourceKeys.
 */
package chart;

import app.codec.LocaleContext;
import app.codec.FormatList;
import app.codec.ChartPainter;
import app.codec.CachedLocaleObject;
import app.codec.ResourceFile;

/**
    Localizable chart resource strings.
    Instances are cached per UI locale and subsequent
    requests for the same locale are satisfied from
    the cache if it is already loaded.
 */
public class AxisItem extends ResourceFile implements ResourceFile.UIClassGroup {

    /**
     * Returns null when lookupIndex reports a negative position; otherwise it returns the
     * addLocaleObj entry at that position, so any non-negative result must stay below 77, that
     * array's length.
     */
    public String getResourceData(int index) {
        int out = lookupIndex(index, 1073741824);
        if ((out < 0))
            return null;
        else
            return addLocaleObj[out];
    }

    /**
     * Resource key names for indices 0 to 76, aligned position for position with addLocaleObj;
     * adding or removing a key here needs the same change there to keep the two arrays in step.
     */
    protected static final String [] resourceKeys = {
        "rscSeriesFormat", // 0
        "rscPointFormat", // 1
        "rscPointValueFormat", // 2
        "rscMoveFormat", // 3
        "rscResizeFormat", // 4
        "rscDataLabelFormat", // 5
        "rscTrendLineFormat", // 6
        "rscTrendLineTipFormat", // 7
        "rscErrorBarsFormat", // 8
        "rscChart", // 9
        "", // 10
        "rscChartTitle", // 11
        "rscLegend", // 12
        "rscLegendItem", // 13
        "rscDataLabel", // 14
        "rscDropLines", // 15
        "rscSeriesLines", // 16
        "rscHighLowLines", // 17
        "rscMajorGridLines", // 18
        "rscMinorGridLines", // 19
        "rscDataLabelLines", // 20
        "rscValueAxis", // 21
        "rscCategoryAxis", // 22
        "rscCategoryLabels", // 23
        "rscSeriesAxis", // 24
        "rscTimeAxis", // 25
        "rscAxisTitle", // 26
        "", // 27
        "rscDownBars", // 28
        "rscInvalidData", // 29
        "", // 30
        "rscLinear", // 31
        "rscPolynomial", // 32
        "rscExponential", // 33
        "rscLogarithmic", // 34
        "rscPower", // 35
        "rscMovingAverage", // 36
        "", // 37
        "rscFloor", // 38
        "rscWalls", // 39
        "rscOther", // 40
        "", // 41
        "rscPTFieldData", // 42
        "rscPTFieldPage", // 43
        "rscPTFieldSeries", // 44
        "rscUndoFormatChart", // 45
        "rscUndoClear", // 46
        "rscUndoAddTrendLine", // 47
        "rscUndoRemoveTrendLine", // 48
        "rscUndoUnExplode", // 49
        "rscUndoChangePosition", // 50
        "rscUndoAutoLayout", // 51
        "rscUndoReset", // 52
        "rscCustomText0", // 53
        "rscCustomText1", // 54
        "rscCustomText2", // 55
        "rscCustomText3", // 56
        "rscCustomText4", // 57
        "rscCustomText5", // 58
        "rscCustomText6", // 59
        "rscCustomText7", // 60
        "rscCustomText8", // 61
        "rscCustomText9", // 62
        "rscCustomText10", // 63
        "rscCustomText11", // 64
        "rscCustomXML0", // 65
        "rscCustomXML1", // 66
        "rscCustomXML2", // 67
        "rscCustomXML3", // 68
        "rscCustomXML4", // 69
        "rscCustomXML5", // 70
        "rscCustomXML6", // 71
        "rscCustomXML7", // 72
        "rscCustomXML8", // 73
        "rscCustomXML9", // 74
        "rscCustomXML10", // 75
        "rscCustomXML11" // 76
    };

    protected static final String [] add = {

    };
    /**
     * Holds 77 entries, one per resourceKeys slot; getResourceData reads its results from this
     * array.
     */
    private static final String [] addLocaleObj = {
        "", // 0
        "", // 1
        "", // 2
        "", // 3
        "", // 4
        "", // 5
        "", // 6
        "", // 7
        "", // 8
        "", // 9
        "", // 10
        "", // 11
        "", // 12
        "", // 13
        "", // 14
        "", // 15
        "", // 16
        "", // 17
        "", // 18
        "", // 19
        "", // 20
        "", // 21
        "", // 22
        "", // 23
        "", // 24
        "", // 25
        "", // 26
        "", // 27
        "", // 28
        "", // 29
        "", // 30
        "", // 31
        "", // 32
        "", // 33
        "", // 34
        "", // 35
        "", // 36
        "", // 37
        "", // 38
        "", // 39
        "", // 40
        "", // 41
        "", // 42
        "", // 43
        "", // 44
        "", // 45
        "", // 46
        "", // 47
        "", // 48
        "", // 49
        "", // 50
        "", // 51
        "", // 52
        "", // 53
        "", // 54
        "", // 55
        "", // 56
        "", // 57
        "", // 58
        "", // 59
        "", // 60
        "", // 61
        "", // 62
        "", // 63
        "", // 64
        "", // 65
        "", // 66
        "", // 67
        "", // 68
        "", // 69
        "", // 70
        "", // 71
        "", // 72
        "", // 73
        "", // 74
        "", // 75
        "" // 76
    };

    /**
     * Taken from allocateId once, at class initialisation; every AxisItem passes it to the
     * ResourceFile constructor, and getResources uses it as the key for the context's locale
     * object cache.
     */
    private static int createLocalizedInstance = allocateId();
    /**
     * Shared by all contexts and threads; every use in getResources happens inside synchronized
     * (localeCache).
     */
    private static FormatList localeCache = new FormatList(4);
    /**
     * Filled lazily with the AxisItem Class the first time getResources has to build an instance.
     */
    static Class axisItemClass;

    /**
     * Passes the shared class identifier to ResourceFile; getResources sets the locale separately
     * after construction.
     */
    public AxisItem() {
        super(createLocalizedInstance);
    }

    public static AxisItem getResources(LocaleContext context) {
        // A null context yields locale 0, which the two-argument overload replaces with
        // ChartPainter.getDefault().
        return getResources(context, (null != context? context.getUILocale() : 0));
    }

    public static AxisItem getResources(LocaleContext context, int lcidUI) {
        if (0 == lcidUI)
            lcidUI = ChartPainter.getDefault();
        // The context is consulted without taking the lock; a null context skips straight to the
        // shared cache.
        AxisItem rsc = context != null ? (AxisItem) context.getLocaleObj(
                            createLocalizedInstance, 0, lcidUI) :
                        null;
        if (null == rsc) {
            // Come up with a default implementation.
            synchronized (localeCache) {
                // The lookup and the later add run under one lock, so two threads that miss the
                // same locale cannot both create and add an instance.
                CachedLocaleObject cachedObj = localeCache.get(0, lcidUI);
                if (null == cachedObj) {
                    try {
                        // The class object comes from the component type of an empty AxisItem
                        // array and is kept in axisItemClass for later calls.
                        rsc = (AxisItem)
                            uiGroup.createLocalizedInstance((axisItemClass == null ? (axisItemClass = (new AxisItem[0]).getClass().getComponentType()) : axisItemClass), lcidUI);
                    }
                    catch (Throwable e) {
                        // Any Throwable from creation, Errors included, falls back to a plain
                        // AxisItem, so this path still produces an instance.
                        rsc = new AxisItem();
                    }
                    // The new instance is stamped with the resolved locale before it is added to
                    // the shared cache.
                    rsc.m_lcidUI = lcidUI;
                    localeCache.add(rsc);
                }
                else { // the resource is already cached
                    rsc = (AxisItem) cachedObj;
                }
            }
            // register it with the context's locale object cache
            if (null != context)
                context.addLocaleObj(rsc);
        }

        return rsc;
    }

}
