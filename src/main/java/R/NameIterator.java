/*
 * Walks the places in a book that hold formulas, in a fixed order: the cells of each sheet through
 * a CellIterator, then defined names, then validation rules. first() records the counts, resets
 * each index to -1 and calls next(), so it must come before next(). When the first flag is set,
 * the walk ends after the sheets.
 */
package R;

public final class NameIterator {
    private DataPointInfo book;
    private boolean first;
    private int sheetCount;
    private int sheetIndex;
    private Sheet currentSheet;
    private int definedNameCount;
    private int definedNameIndex;
    private DefinedName currentName;
    private int validationRuleCount;
    private int validationRuleIndex;
    FormulaHolder currentFormulaHolder;
    private CellIterator cellIterator;
    
    /**
     * With counts at -1, a next() before first() returns false and never reads the null book.
     */
    public NameIterator() {
        this.sheetCount = -1;
        this.definedNameCount = -1;
        this.cellIterator = new CellIterator();
        this.validationRuleCount = -1;
    }
    
    /**
     * For a validation rule this returns null, because next() clears currentName before visiting
     * the rules.
     */
    public Sheet getSheet() {
        if (this.currentSheet != null) {
            return this.currentSheet;
        }
        if (this.currentName != null) {
            return this.currentName.m_sheet;
        }
        return null;
    }
    
    public Cell getCell() {
        return (this.currentSheet != null) ? this.cellIterator.getCell() : null;
    }
    
    public int getRow() {
        return (this.currentSheet != null) ? this.cellIterator.getRow() : -1;
    }
        
    public int getCol() {
        return (this.currentSheet != null) ? this.cellIterator.getCol() : -1;
    }
    
    public FormulaHolder getFormulaContainer() {
        return (this.currentSheet != null) ? this.cellIterator.getFormulaContainer() : this.currentFormulaHolder;
    }
    
    /**
     * Counts are read only here, so sheets, names or rules added later are not visited.
     */
    public boolean first(final DataPointInfo book, final boolean first) {
        this.book = book;
        this.first = first;
        this.sheetCount = book.getSheetCount();
        this.sheetIndex = -1;
        this.definedNameCount = book.getDefinedNameCount();
        this.definedNameIndex = -1;
        this.validationRuleCount = book.getValidationRuleCount();
        this.validationRuleIndex = -1;
        return this.next();
    }
    
    public boolean next() {
        // Cells of every sheet first, then defined names, then validation rules.
        if (this.sheetIndex < this.sheetCount) {
            // A sheetIndex of -1 means no sheet has started yet, so the cell iterator is not
            // advanced before its first().
            if (this.sheetIndex >= 0 && this.cellIterator.next()) {
                return true;
            }
            // Sheets with no cells to visit are skipped.
            while (++this.sheetIndex < this.sheetCount) {
                this.currentSheet = this.book.getSheetImpl(this.sheetIndex);
                if (this.cellIterator.first(this.currentSheet, this.first)) {
                    return true;
                }
            }
        }
        // Clearing the sheet makes the cell accessors return null or -1 and lets
        // getFormulaContainer return the name or rule.
        this.currentSheet = null;
        if (this.first) {
            return false;
        }
        while (++this.definedNameIndex < this.definedNameCount) {
            // Null entries are skipped.
            if ((this.currentFormulaHolder = (this.currentName = this.book.getDefinedName(this.definedNameIndex))) != null) {
                return true;
            }
        }
        this.currentName = null;
        while (++this.validationRuleIndex < this.validationRuleCount) {
            if ((this.currentFormulaHolder = this.book.getValidationRule(this.validationRuleIndex)) != null) {
                return true;
            }
        }
        return false;
    }
}
