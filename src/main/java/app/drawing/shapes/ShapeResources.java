/*
 * Supplies localized shape UI strings, with one instance per UI locale. getResources looks first
 * in the given LocaleContext's cache, then in a static cache guarded by a lock, and only then
 * builds a localized instance. If building fails, it falls back to the base class. The result is
 * also stored in the LocaleContext, so later lookups for that locale are served there.
 */
package app.drawing.shapes;

import app.codec.LocaleContext;
import app.codec.CachedLocaleObject;
import app.codec.FormatList;
import app.codec.ChartPainter;
import app.codec.ResourceFile;

public class ShapeResources
        extends ResourceFile
        implements ResourceFile.UIClassGroup {
    /**
     * Holds 19 entries, the same count as resourceValues.
     */
    protected static final String[] resourceKeys = {
        "rscInsertAutoShape", "rscInsertControl", "",
        "rscPaste", "rscClear", "rscMoveObject", "rscResizeObject", "rscRotateObject",
        "rscFormatObject", "rscObjectNotVisible", "rscTooManyObjects",
        "rscNotSupportedByObject", "rscNotSupportedByShapeRange", "rscNotSupportedByGroupedShape",
        "rscRegroupUnavailable", "rscObject", "rscPicture", "rscAutoShape", "rscTextBox",
    };
    protected static final String[] noKeys = {};

    private static final String[] resourceValues = {
        "", "",
        "", "", "", "",
        "", "", "",
        "",
        "", "",
        "",
        "",
        "", "", "",
        "", "",
    };

    public String getResourceData(int resourceID) {
        int idx = lookupIndex(resourceID, 1073741824);
        // A negative index means the id is unknown, so null is returned.
        return idx >= 0 ? resourceValues[idx] : null;
    }

    public ShapeResources() {
        super(s_type);
    }

    /**
     * Allocated once when the class loads, and used as the type key for both caches.
     */
    private static int s_type = allocateId();

    public static ShapeResources getResources(LocaleContext appGroup) {
        // A null context uses UI locale 0, which the next method replaces with the default.
        return getResources(appGroup, appGroup != null ? appGroup.getUILocale() : 0);
    }

    public static ShapeResources getResources(LocaleContext appGroup, int lcidUI) {
        if (lcidUI == 0)
            lcidUI = ChartPainter.getDefault();

        Object obj = null;

        // Look for existing instance which is suitable for the given UI locale
        CachedLocaleObject lobj = appGroup != null ? appGroup.getLocaleObj(s_type, 0, lcidUI) : null;
        ShapeResources res;

        if (lobj == null) {
            // The static cache is shared by all contexts, so the miss check and the insert happen
            // under one lock. Rechecking inside the lock stops two threads from both building and
            // adding an instance for the same locale.
            synchronized (localeCache) {
                // Try again locked now
                CachedLocaleObject cached = localeCache.get(0, lcidUI);

                if (cached == null) {
                    // Construct and add to cache for the given locale
                    try {
                        // The Class is resolved lazily as the component type of a ShapeResources
                        // array, which is ShapeResources.class, and kept in shapeResourcesClass.
                        res = (ShapeResources) uiGroup.createLocalizedInstance(shapeResourcesClass != null ? shapeResourcesClass : (shapeResourcesClass = (new ShapeResources[0]).getClass().getComponentType()), lcidUI);
                    }
                    catch (Throwable thr) {
                        // Any Throwable, including Errors, yields a plain ShapeResources, so a
                        // result is always returned.
                        res = new ShapeResources();
                    }

                    // Tags the instance with the locale it was looked up under, before it becomes
                    // visible in the cache.
                    res.m_lcidUI = lcidUI;
                    localeCache.add(res);
                } else {
                    res = (ShapeResources) cached;
                }
            }

            // Cache the obj in the given app. group (for future queries of the same ui locale)
            if (appGroup != null)
                appGroup.addLocaleObj(res);
        } else {
            res = (ShapeResources) lobj;
        }

        return res;
    }

    private static FormatList localeCache = new FormatList(4);

    static Class shapeResourcesClass = null;
}
