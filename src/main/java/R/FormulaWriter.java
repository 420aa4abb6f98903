/*
 * Defines a writer that prepares a sheet's formulas and emits them through a RecordWriter,
 * together with external-sheet, supporting-book, consolidation and shared tables. Implementations
 * also report postfix and total sizes and whether an unsupported feature was met. Each write
 * method may throw any Exception, which callers must handle.
 */
package R;

public interface FormulaWriter
{
    boolean hadUnsupportedFeature();
    
    void startSheet(final Sheet p0);
    
    int prepareFormula(final CellFormula2 p0, final int p1, final int p2, final int p3, final int p4);
    
    void prepareAllTablesForWrite();
    
    int getPostfixSize();
    
    byte[] getPostfix();
    
    int getTotalSize();
    
    int getExternSheetIndex(final Sheet p0);
    
    void writeExternSheets(final Sheet p0, final RecordWriter p1) throws Exception;
    
    void writeSupBooks(final RecordWriter p0) throws Exception;
    
    void writeFormulas(final RecordWriter p0) throws Exception;
    
    void writeConsolidationRange(final RecordWriter p0, final RangeInfo p1) throws Exception;
    
    void writeSharedFields(final RecordWriter p0) throws Exception;
    
    void writeSharedGroupings(final RecordWriter p0) throws Exception;
    
    void writeSharedVRefs(final RecordWriter p0) throws Exception;
    
    void writeSharedVNames(final RecordWriter p0) throws Exception;
}
