/*
 * Provides localized default names for the workbook viewer, with the same lookup scheme as
 * PivotResources: the caller's context first, then a class-wide cache under a lock, registering
 * the result with the context. Unlike PivotResources, new instances are always built directly with
 * the constructor.
 */
package app.workbook.resources;

import app.codec.CachedLocaleObject;
import app.codec.FormatList;
import app.codec.LocaleContext;
import app.codec.ChartPainter;
import app.codec.ResourceFile;

/*
 * Localized object for the workbook viewer
 */
public class WorkbookResources
    extends ResourceFile
    implements ResourceFile.FeatureClassGroup
{
    /**
     * Positions 0 to 3 line up one to one with localeValues below.
     */
    protected static final String[] resourceKeys = new String[]
    {
        //Workbook
        //---------------------------------------------------------------------
        /* 0*/ "rscDefaultWorkbookName",
        /* 1*/ "rscDefaultSheetName",
        /* 2*/ "rscDefaultChartName",
        /* 3*/ "rscChartName",
        //---------------------------------------------------------------------
    };

    protected static final String[] none = new String[0];

    private static final String[] localeValues = new String[] {
        /* 0*/ "",
        /* 1*/ "",
        /* 2*/ "",
        /* 3*/ "",
    };

  public String getResourceData(int id) {
    // A negative index from lookupIndex means an unknown id, for which null is returned.
    int index = lookupIndex(id, 1073741824);

    return (index >= 0) ? localeValues[index] : null;
  }

  public WorkbookResources() {
      super(localizedInstance);
  }

  /**
   * Allocated once when the class is initialized and used as this class's key in every
   * LocaleContext.
   */
  private static int localizedInstance = allocateId();

    /**
     * Retrieves cached results in the context scope
     * or default cache and creates WorkbookResources, if necessary.
     *
     * @param c context
     * @return the resources
     */
  public static WorkbookResources getResources(LocaleContext c)  {
    return getResources(c, (c != null ? c.getUILocale() : 0));
  }

    /**
      * Retrieves cached results in the context scope
      * or default cache and creates WorkbookResources, if necessary.
      *
      * @param c context
      * @return the resources
    */
  public static WorkbookResources getResources(LocaleContext c, int lcidUI) {
      CachedLocaleObject rs = null;
  
      if (lcidUI == 0) {
          // Locale 0 stands for the default and is swapped for it before any lookup.
          lcidUI = ChartPainter.getDefault();
      }
  
      if (c != null) {
          rs = (CachedLocaleObject)c.getLocaleObj(localizedInstance, 0, lcidUI);
      }
  
      if (rs == null) {
          // Lookup and insertion share one lock, so concurrent callers for a locale get a single
          // instance.
          synchronized (defaultCache) {
              rs = defaultCache.get(0, lcidUI);
  
              if (rs == null) {
                  WorkbookResources created;
  
                  try {
                      // No localized subclass is looked up, and the catch builds the same plain
                      // instance.
                      created = new WorkbookResources();
                  } catch (Throwable t) {
                      created = new WorkbookResources();
                  }
  
                  // The locale is set before defaultCache.add, so the entry carries the value
                  // later lookups ask for.
                  created.m_lcidUI = lcidUI;
                  defaultCache.add(created);
                  rs = created;
              }
          }
  
          // Registers the instance so the context finds it without the lock next time.
          if (c != null) {
              c.addLocaleObj(rs);
          }      
      }
  
      return (WorkbookResources)rs;
  }
  
  /**
   * Shared by all threads; getResources touches it only while synchronized on it.
   */
  private static FormatList defaultCache = new FormatList(4);
}
