/*
 * Declares the operations a formula engine offers its callers. It builds CellFormula2 objects from
 * text (parse) and from numbers, values, areas, names, ranges, regions and arrays. It turns them
 * back into TextBuffer text (unparse) and evaluates them to RangeView results. It also groups the
 * recalc, fixup, invalidate and gc calls that act on a DataPointInfo. Data-extension work is split
 * into begin/end pairs, with the isResolvingDataExtensions and isFixingUpDataExtensions queries
 * beside them. Every RangeView, ApplicationGroup, LegendItem and FormulaWriter handed out by
 * evaluate, getValue, getFormulaCell, getReader or getWriter has a matching release overload. The
 * interface extends Copyable2.
 */
package R;

import app.codec.CellArray;
import app.codec.CellStringException;
import app.codec.CellValue;
import app.codec.Copyable2;
import app.codec.CollationBase;
import app.codec.IntField;
import app.codec.LocaleContext;
import app.codec.LocaleFormat;
import app.codec.TextBuffer;

import formcontrol.Database;
import formcontrol.FilterProducer;

import com.mirafen.CellException;

public interface CalcEngine extends Copyable2
{

    /**
     * Takes the same three DataExtensionSource arguments that beginResolveDataExtensions takes
     * after its listener; endDataExtensionFixup is the matching end call.
     */
    void beginDataExtensionFixup(DataExtensionSource tz, DataExtensionSource tz1, DataExtensionSource tz2);

    void beginResolveDataExtensions(NameResolver.BuilderListener builderlistener, DataExtensionSource tz, DataExtensionSource tz1, DataExtensionSource tz2);

    /**
     * checkRecalc, checkGC and recalc(DataPointInfo, boolean, boolean) declare
     * InterruptedException, so their callers must handle an interrupt; recalc(Sheet, int, int)
     * declares no checked exception.
     */
    void checkRecalc(DataPointInfo datapointinfo, boolean flag, boolean flag1) throws InterruptedException;

    void checkSupBooks();

    void checkSharedFields();
    
    void checkEverything();

    void checkGC(boolean flag) throws InterruptedException ;

    void checkInvokeLater(DataPointInfo datapointinfo);

    RangeView evaluate(CellFormula2 cellformula, Sheet sheet, int i, int j, boolean flag);

    RangeView evaluate(CellFormula2 cellformula, Sheet sheet, int i, int j, boolean flag, boolean flag1);

    /**
     * Of the four evaluate overloads only this one, which takes a String and a LocaleFormat
     * instead of a CellFormula2, declares FormulaParseException.
     */
    RangeView evaluate(String s, Sheet sheet, int i, int j, boolean flag, LocaleFormat localeformat) throws FormulaParseException ;

    /**
     * Takes a FormulaContext where the other evaluate overloads take a Sheet, two ints and
     * booleans.
     */
    RangeView evaluate(CellFormula2 cellformula, Sheet sheet, FormulaContext ca);

    void fixup(DataPointInfo datapointinfo, int i, int j, int k, int l, int i1, 
            int j1, DataPointInfo datapointinfo1, int k1, int l1, int i2, int j2, int k2, 
            int l2, int i3);

    void fixupRefsTo(DefinedName name);

    void fixupSheets(DataPointInfo datapointinfo, int ai[]);

    void fixupSheets(DataPointInfo datapointinfo, int i, int j, int k);

    void fixupCopySheets(DataPointInfo datapointinfo, DataPointInfo datapointinfo1, Sheet asheet[]);

    void gc();

    CellFormula2 arrayToFormula(CellArray cellarray) throws CellException ;

    ApplicationGroup.Factory getCellFactory();

    ApplicationGroup getFormulaCell(Sheet sheet, CellFormat2 cellstyle, int i, int j, CellFormula2 cellformula);

    String getFunctionName(int i, short word0);

    LegendItem getReader(DataPointInfo datapointinfo, short word0, boolean flag);

    CopyUtil2 getRelatedBooks(DataPointInfo datapointinfo);

    RangeView getValue();

    FormulaWriter getWriter(DataPointInfo datapointinfo, short word0, boolean flag);

    void init(CopyUtil2 copyexporter, LocaleContext localecontext);

    void invalidateOrder(DataPointInfo datapointinfo);

    void invalidateSupBooks();

    void invalidateRecalc(DataPointInfo datapointinfo);

    boolean isNeedsRecalc(DataPointInfo datapointinfo);

    /**
     * numberToFormula, valueToFormula and the Sheet-taking regionToFormula declare
     * FormulaParseException, while arrayToFormula and the other regionToFormula declare
     * CellException; the areaToFormula, nameToFormula and rangeToFormula overloads declare no
     * checked exception.
     */
    CellFormula2 numberToFormula(double d) throws FormulaParseException ;

    CellFormula2 areaToFormula(CellRange range);

    CellFormula2 areaToFormula(Sheet sheet, DataPointInfo datapointinfo, CellRange range);

    CellFormula2 nameToFormula(DefinedName name);

    CellFormula2 nameToFormula(DataPointInfo datapointinfo, DataPointInfo datapointinfo1, DefinedName name);

    CellFormula2 rangeToFormula(DataPointInfo datapointinfo, ValidationHook validationhook);

    CellFormula2 regionToFormula(Region copyablebase) throws CellException;

    CellFormula2 regionToFormula(Sheet sheet, DataPointInfo datapointinfo, Region copyablebase) throws FormulaParseException;

    CellFormula2 valueToFormula(CellValue cellvalue) throws FormulaParseException ;

    /**
     * The parse overloads accept the source as a String, IntField or TextBuffer, each also taking
     * a short array and a LocaleFormat; all four return a CellFormula2 and declare
     * FormulaParseException.
     */
    CellFormula2 parse(String s, DataPointInfo datapointinfo, Sheet sheet, int i, int j, 
            int k, short aword0[], LocaleFormat localeformat) throws FormulaParseException;

    CellFormula2 parse(IntField inttextfield, DataPointInfo datapointinfo, Sheet sheet, int i, int j, 
            int k, short aword0[], LocaleFormat localeformat) throws FormulaParseException;

    CellFormula2 parse(TextBuffer stringbuffer, DataPointInfo datapointinfo, Sheet sheet, int i, int j, 
            int k, short aword0[], LocaleFormat localeformat) throws FormulaParseException;

    /**
     * Takes a FormulaContext in place of the Sheet and three ints of the overloads above.
     */
    CellFormula2 parse(TextBuffer stringbuffer, DataPointInfo datapointinfo, FormulaContext ca, short aword0[], LocaleFormat localeformat) throws FormulaParseException;

    void recalc(DataPointInfo datapointinfo, boolean flag, boolean flag1) throws InterruptedException ;

    void recalc(Sheet sheet, int i, int j);

    /**
     * One release overload exists per handed-out type: RangeView from evaluate and getValue,
     * ApplicationGroup from getFormulaCell, LegendItem from getReader and FormulaWriter from
     * getWriter.
     */
    void release(RangeView rangeview);

    void release(ApplicationGroup formulacell);

    void release(LegendItem formularefreader);

    void release(FormulaWriter formulawriter);

    void scheduleGC();

    /**
     * The unparse overloads all return a TextBuffer for a CellFormula2; the variants add a leading
     * boolean, a trailing int, or an int plus an Unparseable, and the last swaps the Sheet and two
     * ints for a FormulaContext.
     */
    TextBuffer unparse(boolean flag, CellFormula2 cellformula, DataPointInfo datapointinfo, Sheet sheet, int i, int j, 
            LocaleFormat localeformat);

    TextBuffer unparse(CellFormula2 cellformula, DataPointInfo datapointinfo, Sheet sheet, int i, int j, LocaleFormat localeformat);

    TextBuffer unparse(CellFormula2 cellformula, DataPointInfo datapointinfo, Sheet sheet, int i, int j, 
            LocaleFormat localeformat, int k);

    TextBuffer unparse(CellFormula2 cellformula, DataPointInfo datapointinfo, Sheet sheet, int i, int j, 
            LocaleFormat localeformat, int k, Unparseable unparseable);

    TextBuffer unparse(CellFormula2 cellformula, DataPointInfo datapointinfo, FormulaContext ca, LocaleFormat localeformat);

    void invalidateAllDataExtensions();

    void invalidateSharedFields();

    void invalidateSharedGroupings();

    void invalidateSharedVirtualNames();
    
    /**
     * Each makeNew...Source method takes one DataExtensionSource and returns another of the same
     * type.
     */
    DataExtensionSource makeNewFieldSource(DataExtensionSource fieldTable);

    DataExtensionSource makeNewGroupingSource(DataExtensionSource groupingTable);

    DataExtensionSource makeNewVirtualNameSource(DataExtensionSource virtualNameTable);

    boolean isResolvingDataExtensions();

    boolean isValidNameFirstChar(CollationBase collation, short word0);

    boolean isValidNameChar(CollationBase collation, short word0);

    void endDataExtensionFixup();

    void endResolveDataExtensions();

    boolean isFixingUpDataExtensions();

    void setEverythingToUnused();

    NameResolver[] getUsedVirtualReferences();

    /**
     * This overload declares CellStringException and ConsolidationException, while the one taking
     * a DataPointInfo, String and CellRange declares no checked exception.
     */
    FormulaHolder2 getConsolidationRange(Sheet sheet, CellFormula2 cellformula, boolean flag, boolean flag1) throws CellStringException, ConsolidationException;

    FormulaHolder2 getConsolidationRange(DataPointInfo datapointinfo, String s, CellRange range);

    /**
     * As an interface field it is implicitly public, static and final, so
     * SourceHandles.newSourceHandle() runs once when CalcEngine is initialized and every
     * implementation sees that one value.
     */
    int s_hSourceObject = SourceHandles.newSourceHandle();

    UndoStep getUndoableBookEdit(
            DataPointInfo datapointinfo);

    UndoStep getUndoableSheetEdit(DataPointInfo datapointinfo, ValidationHook cxHook);

    Database createDatabase();

    FilterProducer createFilterProducer();

}
