/*
 * Provides pivot resource strings looked up by index, with one instance per UI locale.
 * getResources checks the context's locale objects first, then a shared cache guarded by
 * synchronization, and only then creates an instance through the localized factory; the result is
 * registered in the context so that later calls on it can be served directly. The resourceId taken
 * once at class load ties instances to these lookups.
 */
package pivot;

import app.codec.CachedLocaleObject;
import app.codec.LocaleContext;
import app.codec.FormatList;
import app.codec.ChartPainter;
import app.codec.ResourceFile;

public class PivotResources extends ResourceFile implements ResourceFile.UIClassGroup
{
  protected static final String[] resourceKeys = { "rscPivot", "rscDefaultName",
																									 "rscPartialChange", "rscNoNullName",
																									 "rscNoFormulasAllowed", "rscCannotChangeThisPart", "", "rscCannotMoveDataToPage", 
																									 "rscIllegalPivot", "rscDataFieldNotAvailable", "rscDuplicateFieldName", "rscDuplicateItemName",
																									 "rscInvalidFieldName", "rscInvalidItemName", "rscEndingLessThanStart", "rscIncrementNotPositive",
																									 "rscMustBeFieldGrid", "rscAllItemsHidden", "rscPageWrapCountInvalid", "rscDuplicateName", "rscInvalidName",
																									 "rscErrorMustUngroup", "rscDuplicateCalcName", "", "rscNoCustomTotalsAndCalcItems",
																									 "rscNoComplexSummariesAndCalcItems", "rscTwiceEnteredFieldsAndCalcItems", "rscNoMultipleFields", "rscFieldRequired", 
																									 "rscInvalidF1DataSource", "rscExternalQueryFailed", "rscCannotGroup", "rscCannotUngroup", "rscCannotShowHideDetail",
                                                   "rscCannotReorder", "rscCannotHide", "rscTooManyItems", "rscTooManyColumnItems", "rscDateRangeSeparator",
                                                   "rscCannotAddCalcItems", "rscCannotUseCustomSubtotals", "rscFieldUsedMultipleTimes", "rscInvalidPivotRange",
																									 "rscTooManyRowsColumns", "rscCircularFields", "rscItemFormulaWithIndexName", "rscFieldNotInPageArea",
																									 "rscFieldNotCalcField", "rscFieldNotCalcItem", "rscInvalidSourceReference", "rscPivotRangesOverlap", "rscNotOverwritingValues",
                                                   "rscCantMoveItemsWhenSorting", "rscCannotSummarizeCalcField", "rscPageAreaCursor", "rscRowAreaCursor", "rscColumnAreaCursor", "rscDataAreaCursor",
                                                   "rscDeleteFieldCursor", "rscDragFieldCursor", "rscPageAllItemsTitle", "rscPageMultipleItemsTitle", "rscDateTypeTitles",
                                                   "rscBaseItemPrevious", "rscBaseItemNext", "rscDropRowFields", "rscDropColumnFields", "rscDropPageFields", "rscDropDataItems" };
  protected static final String[] emptyKeys  = {};
  /**
   * Values returned by getResourceData at the slot that lookupIndex yields.
   */
  private static final String[] resourceData = { "", "", "", "",
                                                 "", "", "", "",
                                                 "", "", "", "",
                                                 "", "", "", "",
                                                 "", "", "", "",
                                                 "", "", "", "",
                                                 "", "", "", "",
                                                 "", "", "", "",
                                                 "", "", "", "",
                                                 "", "", "", "",
                                                 "", "", "", "",
                                                 "", "", "", "",
                                                 "", "", "", "",
                                                 "", "", "", "",
                                                 "", "", "", "",
                                                 "", "", "", "",
                                                 "", "", "", "", "" };
 /**
  * Allocated once when the class loads; the constructor passes it to the base class, and
  * getResources uses it to find this class's objects in the context.
  */
 private static int resourceId = allocateId();

  /*! Erzeugt ein Null-Ressourcenobjekt. */
  public PivotResources()
  {
    super(resourceId);
  }

//##region Erzeugung
  public String getResourceData(int index)
  {
    // lookupIndex maps the requested index to a slot in resourceData; a negative result means no
    // entry, and null is returned.
    int i = lookupIndex(index, 1073741824);

    if(i >= 0)
    	return resourceData[i];
    else
    	return null;
  }

  private static FormatList localeCache = new FormatList(4);

  /**
   *  Liefert ein anwendungsspezifisches Ressourcenobjekt.
   *@return  Die Ressource fr den Context oder einen Default, wenn der
   *      Context <code>null</code> ist.
   */
  public static PivotResources getResources(LocaleContext cc)
  {
    // A null context falls back to locale 0, which the overload replaces with the default locale.
    return getResources(cc, (cc != null? cc.getUILocale(): 0));
  }


  /**
   * Class handed to the localized factory; obtained from an array's component type and kept for
   * later calls.
   */
  static Class resourceClass;

  /**
   *  Liefert ein anwendungsspezifisches Ressourcenobjekt.
   *@return  Die Ressource fr den Context oder einen Default, wenn der
   *      Context <code>null</code> ist.
   */
	public static PivotResources getResources(LocaleContext cc, int m_lcidUI)
	{
    PivotResources wj = null;

    //  Es wird die Locale fuer die Oberflaeche verwendet. Ist sie
    //  0, wird die aktuelle lokale Systemeinstellung eingesetzt.
    if(m_lcidUI == 0)
      m_lcidUI = ChartPainter.getDefault();
    
    //  Die der lokalen Einstellung angepasste Ressourceninstanz aus dem
    //  Context holen, wenn vorhanden.
    CachedLocaleObject jb = (cc != null?cc.getLocaleObj(resourceId,0,m_lcidUI):null);

    if(jb == null) {
      //  Erzeugen einer der lokalen Einstellung und dem Context angepassten
      //  Ressourcen-Instanz.
      synchronized(localeCache) {
        // The cache check and the add happen under one lock, so two threads in this method asking
        // for the same locale do not both create and cache an instance.
        jb = localeCache.get(0,m_lcidUI);
        if(jb == null) {
          try {
            Class c = resourceClass;
            if (c == null) {
              c = new PivotResources[0].getClass().getComponentType();
              resourceClass= c;
            }
            wj = (PivotResources)uiGroup.createLocalizedInstance( c, m_lcidUI );
          } catch(Throwable ex) {
            wj = new PivotResources();
          }
          // The instance records the locale it was made for, the same value the cache is queried
          // with.
          wj.m_lcidUI = m_lcidUI;
          localeCache.add(wj);
        }
        else
          wj = (PivotResources)jb;
      }
      //  Registrierung in Context
      if(cc != null)
        cc.addLocaleObj(wj);
    }
    else
      wj = (PivotResources)jb;

		return wj;
  }
//##endregion Erzeugung
}
