/*
 * Supplies localized strings for one UI locale. getResourceData turns a numeric id into an index
 * through lookupIndex, with 1073741824 as the base, and reads resourceValues at that index.
 * Instances come from getResources, which looks in three places in order. It asks the caller's
 * LocaleContext first, then a class-wide FormatList cache guarded by its own lock. Only then does
 * it create a localized instance, falling back to a plain one if creation throws. The locale is
 * written onto each new instance, and whatever object is found in or added to the shared cache is
 * handed back to the context.
 */
package R;

import app.codec.CachedLocaleObject;
import app.codec.FormatList;
import app.codec.LocaleContext;
import app.codec.ChartPainter;
import app.codec.ResourceFile;

public class LocalStrings extends ResourceFile implements ResourceFile.UIClassGroup
{
    // Resource keys...
    protected static final String[] resourceKeys = {
        "rscCorruptFile",                               //1073741824
        "rscUnexpectedEOF",                             //1073741825
        "rscUnsupportedExcelFeature",                   //1073741826
        "",                                             //1073741827
        "rscUnableToOverwrite",                         //1073741828
        "rscUnsupportedOldFileFormat",                  //1073741829

        "rscUnableToReadBook",                          //1073741830
        "rscUnlocatedError",                            //1073741831
        "rscUnlocatedErrorNoSource",                    //1073741832
        "rscDuplicateSheetName",                        //1073741833
        "rscDuplicateCodeName",                         //1073741834
        "rscFreezePanesConflict",                       //1073741835
        "rscLockedCells",                               //1073741836
        "rscSheetIsProtected",                          //1073741837
        "rscPartialMergedCell",                         //1073741838
        "rscPartialArrayFormula",                       //1073741839
        "rscNoMultipleSheets",                          //1073741840
        "",                                             //1073741841
        "rscInsertShiftOffWorkbook",                    //1073741842
        "rscOnlyOneArea",                               //1073741843
        "rscPasteOverflowsSheet",                       //1073741844
        "rscBadExtractRange",                           //1073741845
        "rscReportPreviewException",                    //1073741846
        "rscBookIsProtected",                           //1073741847
        "",                                             //1073741848
        "rscValidationFailed",                          //1073741849
        "rscOnlyOneCell",                               //1073741850
        "rscLastSheet",                                 //1073741851
        "rscCopyPasteOverlap",                          //1073741852
        "rscIllegalRange",                              //1073741853
        "rscDuplicateObjectName",                       //1073741854
        "rscErrorInvalidObjectType",                    //1073741855
        "rscNoFormulaWithValidationRule",               //1073741856
        "rscValidationRuleFailed",                      //1073741857
        "rscBadValidationRule",                         //1073741858
        "rscInvalidSheetName",                          //1073741859
        "rscInvalidCodeName",                           //1073741860
        "rscNoSingleRowColumnSource",                   //1073741861
        "rscMissingRowFieldName",                       //1073741862
        "rscMissingColumnFieldName",                    //1073741863
        "rscInvalidSourceReference",                    //1073741864
        "rscMatrixScriptError",                         //1073741865
        "rscBadOrMissingExcelTemplate",                 //1073741866
        "rscOdaNotConfigured",                          //1073741867
        "rscSheetsMustBeAdjacent",                      //1073741868
        "rscCannotDeleteLastSheet",                     //1073741869

        "rscAutoFillItems1",                            //1073741870
        "rscAutoFillItems2",                            //1073741871
        "rscAutoFillItems3",                            //1073741872
        "rscAutoFillItems4",                            //1073741873
        "rscAutoFillItems5",                            //1073741874
        "rscAutoFillItems6",                            //1073741875
        "rscAutoFillItems7",                            //1073741876
        "rscAutoFillItems8",                            //1073741877
        "rscAutoFillItems9",                            //1073741878
        "rscAutoFillItems10",                           //1073741879
        "rscAutoFillItems11",                           //1073741880
        "rscAutoFillItems12",                           //1073741881

        "rscUnsupportedSheetType",                      //1073741882
        "rscUnsupportedVBModule",                       //1073741883
        "rscUnsupportedMacroSheet",                     //1073741884
        "rscHiddenFormat",                              //1073741885
        "rscCaptionHeaderText",                         //1073741886
        "rscConfirmClearSelectedCells",                 //1073741887
        "rscCaptionClearSelectedCells",                 //1073741888
        "rscConfirmClearSelectedObjects",               //1073741889
        "rscCaptionClearSelectedObjects",               //1073741890
        "rscCaptionCellText",                           //1073741891
        "rscCopyFormatsOverlappingRanges",              //1073741892
        "rscCopyingFormatsNewCells",                    //1073741893
        "rscCaptionFormatPainter",                      //1073741894
        "rscSheetNamePrompt",                           //1073741895
        "rscMoveSheet",                                 //1073741896
        "rscCopySheet",                                 //1073741897
        "rscInsertWorksheet",                           //1073741898
        "rscRenameSheet",                               //1073741899

        "rscNoScriptOnRootSection",                     //1073741900
        "rscNoScriptOnLeafSection",                     //1073741901
        "rscNoScriptOnMultipleSections",                //1073741902
        "rscNoSectionSelected",                         //1073741903
        "rscAutoFilterAll",                             //1073741904
        "rscAutoFilterTop10",                           //1073741905
        "rscAutoFilterCustom",                          //1073741906
        "rscAutoFilterBlanks",                          //1073741907
        "rscAutoFilterNonBlanks",                       //1073741908
        "rscObjButtonText",                             //1073741909
        "rscObjCheckBoxText",                           //1073741910
        "rscObjRadioButtonText",                        //1073741911
        "rscDefaultPrintHeader",                        //1073741912
        "rscDefaultPrintFooter",                        //1073741913
        "rscUndoEdit",                                  //1073741914
        "rscUndoEntry",                                 //1073741915
        "rscUndoArrayFormulaEntry",                     //1073741916
        "rscUndoRowHeight",                             //1073741917
        "rscUndoColumnWidth",                           //1073741918
        "rscUndoFillRange",                             //1073741919
        "rscUndoFillDown",                              //1073741920
        "rscUndoFillRight",                             //1073741921
        "rscUndoCopyRange",                             //1073741922
        "rscUndoMoveRange",                             //1073741923
        "rscUndoClearRange",                            //1073741924
        "rscUndoFormatCells",                           //1073741925
        "rscUndoCreateObject",                          //1073741926
        "rscUndoEditObject",                            //1073741927
        "rscUndoDeleteObject",                          //1073741928
        "rscUndoEditSection",                           //1073741929
        "",                                             //1073741930

        "rscEditCopy",                                  //1073741931
        "rscEditPaste",                                 //1073741932
        "rscEditPasteSpecial",                          //1073741933

        "rscRange",                                     //1073741934
        "rscHeader",                                    //1073741935
        "rscDetail",                                    //1073741936
        "rscFooter",                                    //1073741937
        "",                                             //1073741938
        "rscParameter"
    };

    /**
     * Holds no entries, so no key beyond the main table is declared.
     */
    protected static final String[] extraKeys = {
	};

	/**
	 * The comments in resourceKeys number the entries from 1073741824 upward. For example,
	 * rscIllegalRange sits at index 29 beside 1073741853, the id CellErrorException passes for
	 * eIllegalRange. resourceValues is read by position, so it must keep the same order as
	 * resourceKeys.
	 */
	public String getResourceData(int nid)
	{
		String retVal = null;

		int idx = lookupIndex(nid, 1073741824);
		// A negative index means the id is not in this table, and the method returns null. Any
		// index of zero or more is read straight from resourceValues with no further bounds check
		// here.
		if (idx >= 0)
			retVal = resourceValues[idx];

		return retVal;
	}

	public LocalStrings()
	{
		// Every instance passes the same class-wide resourceId to ResourceFile; the UI locale is
		// not set here but by getResources after construction.
		super(resourceId);
	}

    // Resource values...
    private static final String[] resourceValues = {
        /* rscCorruptFile*/                             "",
        /* rscUnexpectedEOF*/                           "",

        /* rscUnsupportedExcelFeature*/                 "",
        /* unassigned */                                "",

        /* rscUnableToOverwrite*/                       "",
        /* rscUnsupportedOldFileFormat*/                "",

        /* rscUnableToReadBook*/                        "",
        /* rscUnlocatedError*/                          "",
        /* rscUnlocatedErrorNoSource*/                  "",
        /* rscDuplicateSheetName*/                      "",
        /* rscDuplicateCodeName*/                       "",
        /* rscFreezePanesConflict*/                     "",
        /* rscLockedCells*/                             "",
        /* rscSheetIsProtected*/                        "",
        /* rscPartialMergedCell*/                       "",


        /* rscPartialArrayFormula*/                     "",
        /* rscNoMultipleSheets*/                        "",
        /* unassigned */                                "",
        /* rscInsertShiftOffWorkbook*/                  "",
        /* rscOnlyOneArea*/                             "",
        /* rscPasteOverflowsSheet*/                     "",
        /* rscBadExtractRange*/                         "",
        /* rscReportPreviewException*/                  "",

        /* rscBookIsProtected*/                         "",
        /* unassigned */                                "",
        /* rscValidationFailed*/                        "",

        /* rscOnlyOneCell*/                             "",
        /* rscLastSheet*/                               "",
        /* rscCopyPasteOverlap*/                        "",
        /* rscIllegalRange*/                            "",
        /* rscDuplicateObjectName*/                     "",
        /* rscErrorInvalidObjectType*/                  "",
        /* rscNoFormulaWithValidationRule*/             "",
        /* rscValidationRuleFailed*/                    "",

        /* rscBadValidationRule*/                       "",
        /* rscInvalidSheetName*/                        "",
        /* rscInvalidCodeName*/                         "",
        /* rscNoSingleRowColumnSource*/                 "",

        /* rscMissingRowFieldName*/                     "",
        /* rscMissingColumnFieldName*/                  "",

        /* rscInvalidSourceReference*/                  "",
        /* rscMatrixScriptError*/                       "",
        /* rscBadOrMissingExcelTemplate*/               "",
        /* rscOdaNotConfigured*/                        "",
        /* rscSheetsMustBeAdjacent*/                    "",
        /* rscCannotDeleteLastSheet*/                   "",

        /* rscAutoFillItems1*/                          "",
        /* rscAutoFillItems2*/                          "",
        /* rscAutoFillItems3*/                          "",
        /* rscAutoFillItems4*/                          "",
        /* rscAutoFillItems5*/                          "",
        /* rscAutoFillItems6*/                          "",
        /* rscAutoFillItems7*/                          "",
        /* rscAutoFillItems8*/                          "",
        /* rscAutoFillItems9*/                          "",
        /* rscAutoFillItems10*/                         "",
        /* rscAutoFillItems11*/                         "",
        /* rscAutoFillItems12*/                         "",

        /* rscUnsupportedSheetType*/                    "",
        /* rscUnsupportedVBModule*/                     "",
        /* rscUnsupportedMacroSheet*/                   "",
        /* rscHiddenFormat*/                            "",
        /* rscCaptionHeaderText*/                       "",
        /* rscConfirmClearSelectedCells*/               "",
        /* rscCaptionClearSelectedCells*/               "",
        /* rscConfirmClearSelectedObjects*/             "",
        /* rscCaptionClearSelectedObjects*/             "",
        /* rscCaptionCellText*/                         "",
        /* rscCopyFormatsOverlappingRanges*/            "",
        /* rscCopyingFormatsNewCells*/                  "",
        /* rscCaptionFormatPainter*/                    "",
        /* rscSheetNamePrompt*/                         "",
        /* rscMoveSheet*/                               "",
        /* rscCopySheet*/                               "",
        /* rscInsertWorksheet*/                         "",
        /* rscRenameSheet*/                             "",

        /* rscNoScriptOnRootSection */                  "",
        /* rscNoScriptOnLeafSection */                  "",
        /* rscNoScriptOnMultipleSections */             "",
        /* rscNoSectionSelected */                      "",
		/* rscAutoFilterAll */							"",
		/* rscAutoFilterTop10 */						"",
		/* rscAutoFilterCustom */						"",
		/* rscAutoFilterBlanks */						"",
		/* rscAutoFilterNonBlanks */					"",

		/* rscObjButtonText */							"",
		/* rscObjCheckBoxText */						"",
		/* rscObjRadioButtonText */						"",
		/* rscDefaultPrintHeader */                     "",
		/* rscDefaultPrintFooter */                     "",

		/* rscUndoEdit */                               "",
		/* rscUndoEntry */                              "",
		/* rscUndoArrayFormulaEntry */                  "",
		/* rscUndoRowHeight */                          "",
		/* rscUndoColumnWidth */                        "",
		/* rscUndoFillRange */                          "",
		/* rscUndoFillDown */                           "",
		/* rscUndoFillRight */                          "",
		/* rscUndoCopyRange */                          "",
		/* rscUndoMoveRange */                          "",
		/* rscUndoClearRange */                         "",
		/* rscUndoFormatCells */                        "",
		/* rscUndoCreateObject */                       "",
		/* rscUndoEditObject */                         "",
		/* rscUndoDeleteObject */                       "",
		/* rscUndoEditSection */                        "",
		/* unassigned */                                "",

		/* rscEditCopy */                               "",
		/* rscEditPaste */                              "",
		/* rscEditPasteSpecial */                       "",

		/* rscRange */                                  "",
		/* rscHeader */                                 "",
		/* rscDetail */                                 "",
		/* rscFooter */                                 "",
		/* unassigned */                                "",

		/* rscParameter */                              "",
    };

	/**
	 * Assigned once during class initialization, before any instance is built. This id is the key
	 * used when asking a LocaleContext for its cached object.
	 */
	private static int resourceId = allocateId();
	/**
	 * Shared by all callers and all contexts; both the lookup and the insert in getResources
	 * happen inside synchronized(localeCache).
	 */
	private static FormatList localeCache = new FormatList(4);
	/**
	 * Filled lazily inside the localeCache lock on the first creation, then reused for later
	 * creations.
	 */
	static Class<?> localStringsClass;

	public static LocalStrings getResources(LocaleContext ctxt)
	{
		// A null context gives lcid 0, which the two-argument overload replaces with
		// ChartPainter.getDefault().
		return getResources(ctxt, (ctxt!=null)?ctxt.getUILocale():0);
	}

	public static LocalStrings getResources(LocaleContext ctxt, int lcid)
	{
		LocalStrings retVal = null;

		// Zero means no locale was chosen. For example, getResources(null) arrives here with lcid
		// 0 and continues with the default from ChartPainter.
		if (lcid==0)
			lcid = ChartPainter.getDefault();
		// Without a context, the per-context lookup is skipped and obj stays null, so the shared
		// cache is checked next.
		CachedLocaleObject obj = (ctxt!=null)?ctxt.getLocaleObj(resourceId, 0, lcid):null;
		if (obj==null) {
			// The lock covers the lookup, the creation and the insert. A second caller asking for
			// the same locale therefore checks the cache only after the first has added its
			// instance.
			synchronized(localeCache) {
				// The shared cache is searched with 0 and the lcid, the same pair the context
				// lookup uses after resourceId.
				obj = (LocalStrings)localeCache.get(0, lcid);
				if (obj==null) {
					LocalStrings tmp;
					try {
						Class<?> clsObj = localStringsClass;
						// The array's component type is LocalStrings.class. Storing it means later
						// creations skip this step.
						if (clsObj==null)
							localStringsClass = clsObj = (new LocalStrings[0]).getClass().getComponentType();
                        // Asks uiGroup for an instance localized to lcid. Any Throwable from this
                        // block, errors included, is caught below, so getResources still returns
                        // an instance.
                        tmp = (LocalStrings)uiGroup.createLocalizedInstance(clsObj, lcid);
					}
					catch(Throwable t) {
						// A plain instance still answers getResourceData, because that method
						// reads the static resourceValues built into this class.
						tmp = new LocalStrings();
					}
					// Records the lcid, already replaced by the default if it was zero, on the new
					// instance whichever way it was built.
					tmp.m_lcidUI = lcid;
					obj = tmp;
					// Reached only after a miss and while the lock is held, so each new instance
					// is added to the shared cache once.
					localeCache.add(obj);
				}
            }
       		// Runs whether the object came from the shared cache or was just built. With no
       		// context, only the shared cache keeps it.
       		if (ctxt!=null)
       			ctxt.addLocaleObj(obj);
		}
		// The cast is needed because the caches return CachedLocaleObject. obj is never null at
		// this point, since every path above assigns it.
		retVal = (LocalStrings)obj;

		return retVal;
	}
}
