/*
 * Supplies localized pivot-table strings by resource id and caches one instance per UI locale.
 * getResources looks first in the caller's LocaleContext, then in a class-wide cache under a lock,
 * where it creates an instance through featureGroup for the locale and falls back to a plain
 * instance if that throws. New instances go into the shared cache and, when a context is given,
 * are registered with it. getResourceData maps an id through lookupIndex to a position in
 * localeValues.
 */
package app.pivot.resources;

import app.codec.CachedLocaleObject;
import app.codec.FormatList;
import app.codec.LocaleContext;
import app.codec.ChartPainter;
import app.codec.ResourceFile;

/*
 * Localized resources for pivot tables.
 */
public class PivotResources
    extends ResourceFile
    implements ResourceFile.FeatureClassGroup
{
    /**
     * Positions 0 to 43 line up one to one with localeValues below.
     */
    protected static final String[] resourceKeys = new String[]
    {
        //Pivot
        //---------------------------------------------------------------------
        /*  0*/ "rscDefaultField",
        /*  1*/ "rscDefaultFormula",
        /*  2*/ "rscMemberBlank",
        /*  3*/ "",
        /*  4*/ "rscEmptyAreaGT",
        /*  5*/ "rscMultiDataGT",
        /*  6*/ "",
        /*  7*/ "",
        /*  8*/ "rscMultiDataST",
        /*  9*/ "rscCalculatedField",
        /* 10*/ "rscCalculatedItem",
        /* 11*/ "rscSolveOrder",
        /* 12*/ "rscField",
        /* 13*/ "",
        /* 14*/ "rscFormula",
        /* 15*/ "",
        /* 16*/ "",
        /* 17*/ "",
        /* 18*/ "",
        /* 19*/ "",
        /* 20*/ "",
        /* 21*/ "",
        /* 22*/ "",
        /* 23*/ "",
        /* 24*/ "rscDataString",
        /* 25*/ "rscSubtotalAreaTitles",
        /* 26*/ "rscSummarySumTitle",
        /* 27*/ "rscSummaryCountTitle",
        /* 28*/ "rscSummaryAverageTitle",
        /* 29*/ "rscSummaryMaxTitle",
        /* 30*/ "rscSummaryMinTitle",
        /* 31*/ "rscSummaryProductTitle",
        /* 32*/ "rscSummaryCountATitle",
        /* 33*/ "rscSummaryStdDevTitle",
        /* 34*/ "rscSummaryStdDevpTitle",
        /* 35*/ "rscSummaryVarTitle",
        /* 36*/ "rscSummaryVarpTitle",
        /* 37*/ "rscOlapMinutesMask",
        /* 38*/ "rscOlapHoursMask",
        /* 39*/ "rscOlapDaysMask",
        /* 40*/ "rscOlapMonthsMask",
        /* 41*/ "rscOlapQuartersMask",
        /* 42*/ "rscOlapYearsMask",
        /* 43*/ "rscOlapGroupMask",
        //---------------------------------------------------------------------
    };

    protected static final String[] none = new String[0];

    private static final String[] localeValues = new String[] {
        /* 0*/ "",
        /* 1*/ "",
        /* 2*/ "",
        /* 3*/ "",
        /* 4*/ "",
        /* 5*/ "",
        /* 6*/ "",
        /* 7*/ "",
        /* 8*/ "",
        /* 9*/ "",
        /*10*/ "",
        /*11*/ "",
        /*12*/ "",
        /*13*/ "",
        /*14*/ "",
        /*15*/ "",
        /*16*/ "",
        /*17*/ "",
        /*18*/ "",
        /*19*/ "",
        /*20*/ "",
        /*21*/ "",
        /*22*/ "",
        /*23*/ "",
        /*24*/ "",
        /*25*/ "",
        /*26*/ "",
        /*27*/ "",
        /*28*/ "",
        /*29*/ "",
        /*30*/ "",
        /*31*/ "",
        /*32*/ "",
        /*33*/ "",
        /*34*/ "",
        /*35*/ "",
        /*36*/ "",
        /*37*/ "",
        /*38*/ "",
        /*39*/ "",
        /*40*/ "",
        /*41*/ "",
        /*42*/ "",
        /*43*/ "",
    };

  public String getResourceData(int id) {
    // A negative index from lookupIndex means an unknown id, for which null is returned.
    int index = lookupIndex(id, 1073741824);

    return (index >= 0) ? localeValues[index] : null;
  }

  public PivotResources() {
      super(localizedInstance);
  }

  /**
   * Allocated once when the class is initialized; the same id keys this class's objects in every
   * LocaleContext.
   */
  private static int localizedInstance = allocateId();

    /**
     * Retrieves cached results in the context scope
     * or default cache and creates PivotResources, if necessary.
     *
     * @param c context
     * @return the resources
     */
  public static PivotResources getResources(LocaleContext c)  {
    // A null context passes locale 0, which the other overload replaces with the default.
    return getResources(c, (c != null ? c.getUILocale() : 0));
  }

    /**
      * Retrieves cached results in the context scope
      * or default cache and creates PivotResources, if necessary.
      *
      * @param c context
      * @return the resources
    */
  public static PivotResources getResources(LocaleContext c, int lcidUI) {
      CachedLocaleObject rs = null;
  
      if (lcidUI == 0) {
          // Locale 0 stands for the default and is swapped for it before any lookup.
          lcidUI = ChartPainter.getDefault();
      }
  
      if (c != null) {
          // The per-context lookup comes first and needs no lock.
          rs = (CachedLocaleObject)c.getLocaleObj(localizedInstance, 0, lcidUI);
      }
  
      if (rs == null) {
          // Lookup and insertion happen under one lock on cache, so concurrent callers for the
          // same locale share a single instance.
          synchronized (cache) {
              rs = cache.get(0, lcidUI);
  
              if (rs == null) {
                  PivotResources created;
  
                  try {
                      // The Class object is derived from an empty array's component type and kept
                      // in pivotResourcesClass for later calls.
                      created = (PivotResources)featureGroup.createLocalizedInstance(
                                                                                                                                  pivotResourcesClass != null ?
                                                                                                                                  pivotResourcesClass :
                                                                                                                                  (pivotResourcesClass = (new PivotResources[0]).getClass().getComponentType()),
                                                                                                                                  lcidUI);
                  } catch (Throwable t) {
                      // Any Throwable, errors included, falls back to a plain, non-localized
                      // instance.
                      created = new PivotResources();
                  }
  
                  // The locale is set before cache.add, so the entry carries the value that later
                  // lookups ask for.
                  created.m_lcidUI = lcidUI;
                  cache.add(created);
                  rs = created;
              }
          }
  
          // Whether found in the shared cache or newly made, the instance is registered so the
          // context finds it directly next time.
          if (c != null) {
              c.addLocaleObj(rs);
          }      
      }
  
      return (PivotResources)rs;
  }
  
  static Class pivotResourcesClass;
  /**
   * Shared by all threads; getResources reads and adds to it only while synchronized on it.
   */
  private static FormatList cache = new FormatList(4);
}
