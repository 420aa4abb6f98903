package R;

import com.mirafen.CellException;

public class DefinedName extends app.codec.CopyIndexedObject implements FormulaHolder {
    private char lastChangeCountRaw;
    private char lastChangeCountCheckedRaw;
    boolean nameIsValidated;
    final DataPointInfo book;
    public Sheet m_sheet;
    boolean hidden;
    boolean function;
    boolean shared;
    boolean proc;
    boolean macro;
    boolean builtIn;
    boolean external;
    boolean parameter;
    boolean useRelative;
    boolean expanded;
    boolean stripped;
    short nameType;
    int functionGroup;
    byte functionGroupByte;
    private String nameText;
    public CellFormula2 m_formula;
    public app.codec.CellValue m_value;
    private boolean requiresParensFlag;
    /** Set on the names a copy of sheet names dropped (DefinedNameList.copyNames). */
    boolean marked;

    public short getType() {
        return nameType;
    }

    public int getLastChangeCount() {
        return lastChangeCountRaw;
    }

    public void setLastChangeCount(final int n) {
        lastChangeCountRaw = (char)n;
    }

    public int getLastChangeCountChecked() {
        return lastChangeCountCheckedRaw;
    }

    public void setLastChangeCountChecked(final int n) {
        lastChangeCountCheckedRaw = (char)n;
    }

    protected app.codec.Copyable sharedNewInstance(final app.codec.CopyContext copyContext) {
        return new DefinedName(this.book.getDstCopy(copyContext));
    }

    public int compare(final app.codec.CopySource copySource) {
        final DefinedName definedName = (DefinedName)copySource;
        int n = ((this.hidden != definedName.hidden || this.function != definedName.function || this.shared != definedName.shared || this.proc != definedName.proc || this.macro != definedName.macro || this.builtIn != definedName.builtIn || this.external != definedName.external || this.parameter != definedName.parameter || this.stripped != definedName.stripped || this.expanded != definedName.expanded || this.useRelative != definedName.useRelative || this.functionGroup != definedName.functionGroup || this.functionGroupByte != definedName.functionGroupByte || this.m_sheet != definedName.m_sheet || ((this.m_formula != null) ? 1 : 0) != ((definedName.m_formula != null) ? 1 : 0) || !this.book.getGroup().equalsIgnoreCase(this.nameText, definedName.nameText)) ? 1 : 0);
        if (n == 0 && this.m_formula != null && !this.m_formula.equals(definedName.m_formula)) {
            n = 1;
        }
        return n;
    }

    public int compare(final app.codec.CopySource copySource, final app.codec.ItemComparator itemComparator) {
        final DefinedName definedName = (DefinedName)copySource;
        final app.codec.StringComparator stringComparator = itemComparator.getGroup().getStringComparator();
        int compare = stringComparator.compare(this.nameText.toCharArray(), this.nameText.length(), definedName.nameText.toCharArray(), definedName.nameText.length(), true);
        if (compare == 0) {
            if (this.m_sheet == null) {
                compare = ((definedName.m_sheet != null) ? 1 : 0);
            }
            else {
                compare = ((definedName.m_sheet != null) ? stringComparator.compare(this.m_sheet.getName().toCharArray(), this.m_sheet.getName().length(), definedName.m_sheet.getName().toCharArray(), definedName.m_sheet.getName().length(), true) : -1);
            }
        }
        return compare;
    }

    protected void sharedCopy(final app.codec.CopySource copySource, final app.codec.CopyContext copyContext) {
        final DefinedName definedName = (DefinedName)copySource;
        final CloneContext cloneContext = (CloneContext)copyContext;
        if (copyContext.isUndoRollback()) {
            this.lastChangeCountRaw = '\uffff';
            this.getBook().m_relatedBooks.invalidateRecalc();
        }
        this.hidden = definedName.hidden;
        this.function = definedName.function;
        this.shared = definedName.shared;
        this.proc = definedName.proc;
        this.macro = definedName.macro;
        this.functionGroup = definedName.functionGroup;
        this.functionGroupByte = definedName.functionGroupByte;
        this.external = definedName.external;
        this.parameter = definedName.parameter;
        this.builtIn = definedName.builtIn;
        this.stripped = definedName.stripped;
        this.nameType = definedName.nameType;
        this.expanded = definedName.expanded;
        this.useRelative = definedName.useRelative;
        final DataPointInfo book = this.book;
        this.m_formula = ((definedName.m_formula == null) ? null : definedName.m_formula.clone(cloneContext));
        String nameText = definedName.nameText;
        this.nameText = null;
        int n = 2;
        // Append a numeric suffix until the name no longer clashes with an existing one.
        while (book != null && !this.builtIn && book.findDefinedName(nameText) != null) {
            final char[] charArray = definedName.nameText.toCharArray();
            int stemLength = charArray.length;
            while (stemLength > 0 && Character.isDigit(charArray[stemLength - 1])) {
                --stemLength;
            }
            if (stemLength > 0 && charArray[stemLength - 1] == '_') {
                --stemLength;
            }
            else {
                definedName.nameText.length();
            }
            nameText = new StringBuffer().append(new String(charArray)).append("_").append(n++).toString();
        }
        this.nameText = nameText;
        this.m_sheet = ((definedName.m_sheet != null) ? ((Sheet)definedName.m_sheet.getDstCopy(copyContext)) : null);
        this.updateRequiresParens();
    }

    public DataPointInfo getBook() {
        return this.book;
    }

    public DefinedName getBestDefinedName(final Sheet sheet) {
        final DefinedName bestDefinedName = this.book.findBestDefinedName(this.getName(), sheet);
        return (bestDefinedName == null) ? this : bestDefinedName;
    }

    public String getFormula(final DataPointInfo book, final int n, final int n2, final app.codec.LocaleFormat localeFormat) {
        if (this.m_formula == null) {
            return "";
        }
        String string = book.m_cache.getCalcEngine().unparse(this.m_formula, book, null, n, n2, localeFormat).toString();
        if (this.nameType == 1) {
            if (string.length() > 1) {
                string = string.substring(1, string.length() - 1);
            }
        }
        else if (this.nameType == 4 || this.nameType == 16388) {
            final app.codec.IntField stringParser = book.getGroup().getStringParser(string);
            stringParser.clipDouble(localeFormat.m_ctThousandsSeparator, localeFormat.m_ctDecimalSeparator);
            final double m_nDouble = stringParser.m_nDouble;
            book.getGroup().release(stringParser);
            Object text = null;
            final String dateTimeText = this.dateTimeText(m_nDouble);
            if (dateTimeText != null) {
                text = dateTimeText;
            }
            if (text != null) {
                string = (String)text;
            }
        }
        return string;
    }

    private String dateTimeText(final double n) {
        final StringBuffer sb = new StringBuffer();
        if (base.DateTimeUtil.hasDisplayableDateComponent(n)) {
            sb.append(this.formatNumberText(n, this.book.getValueFormat(14)));
        }
        if (base.DateTimeUtil.hasValidTimeComponent(n)) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(this.formatNumberText(n, this.book.getValueFormat(this.book.getGroup().getExtendedLocaleInfo().getPreferredTimeFormatIndex(true))));
        }
        return (sb.length() <= 0) ? null : sb.toString();
    }

    private String formatNumberText(final double n, final app.codec.CellFormat3 cellFormat3) {
        final app.codec.TextResult textResult = new app.codec.TextResult();
        if (cellFormat3 != null && cellFormat3.getType() != 9) {
            final app.codec.CellValue cellValue = new app.codec.CellValue();
            cellValue.setValue(n);
            cellFormat3.format(this.book.getGroup(), cellValue, textResult);
        }
        return textResult.toString();
    }

    @Override
    public final CellFormula2 getFormula() {
        return this.m_formula;
    }

    public String getName() {
        String s;
        // Built-in names are stored as a single char holding the index into builtinNames.
        if (this.builtIn) {
            if (this.nameText.charAt(0) < '\u000e') {
                s = DefinedName.builtinNames[this.nameText.charAt(0)];
            }
            else {
                s = "UnsupportedBuiltinName";
            }
        }
        else {
            s = this.nameText;
        }
        return s;
    }

    public String getOOName() {
        String s;
        if (this.builtIn) {
            if (this.nameText.charAt(0) < '\u000e') {
                s = new StringBuffer().append("_xlnm.").append(DefinedName.builtinNames[this.nameText.charAt(0)]).toString();
            }
            else {
                s = "UnsupportedBuiltinName";
            }
        }
        else {
            s = this.nameText;
        }
        return s;
    }

    public final String getNameDirect() {
        return this.nameText;
    }

    @Override
    public Sheet getSheet() {
        return null;
    }

    public int getSheetNumber() {
        return (this.m_sheet != null) ? this.m_sheet.getSheetNumber() : -1;
    }

    public final boolean requiresParens() {
        return this.requiresParensFlag;
    }

    @Override
    public int hashCode() {
        int n = 0;
        if (this.nameText != null) {
            for (int length = this.nameText.length(), i = 0; i < length; ++i) {
                n = 31 * n + Character.toUpperCase(this.nameText.charAt(i));
            }
        }
        return n;
    }

    public void setFormula(final CellFormula2 m_formula) {
        if (m_formula != this.m_formula) {
            this.m_formula = m_formula;
            this.setLastChangeCount(this.book.m_relatedBooks.getNewChangeCount());
        }
    }

    public void clearFormula() {
        if (this.m_formula != null) {
            this.m_formula = null;
            this.setLastChangeCount(this.book.m_relatedBooks.getNewChangeCount());
        }
    }

    void setNameChecked(String s, final boolean b) throws CellException {
        if (!b && !isValidName(this.book.getGroup(), s)) {
            this.throwSXException((short) 31);
            return;
        }
        this.builtIn = false;
        for (char c = '\0'; c < '\u000e'; ++c) {
            if (this.book.getGroup().equalsIgnoreCase(s, DefinedName.builtinNames[c])) {
                s = new String(new char[] { c });
                this.builtIn = true;
                break;
            }
        }
        this.nameText = s;
        this.updateRequiresParens();
    }

    public final void setNameDirect(final String nameText) {
        this.nameText = nameText;
        this.updateRequiresParens();
    }

    public CellFormula2 swapFormula(final CellFormula2 m_formula) {
        final CellFormula2 m_formula2 = this.m_formula;
        this.m_formula = m_formula;
        return m_formula2;
    }

    @Override
    public final boolean hasChangeCount() {
        return true;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public void setHidden(final boolean hidden) {
        this.book.modified(false);
        this.hidden = hidden;
    }

    private void updateRequiresParens() {
        if (this.nameText.length() > 4) {
            this.requiresParensFlag = false;
        }
        else if (this.book == null) {
            this.requiresParensFlag = true;
        }
        else {
            final app.codec.IntField stringParser = this.book.getGroup().getStringParser(this.nameText);
            this.requiresParensFlag = (AreaRefParser.parseColumn(stringParser) >= 0);
            this.book.getGroup().release(stringParser);
        }
    }

    static String builtinNameAt(final int n) {
        return DefinedName.builtinNames[n];
    }

    DefinedName(final DataPointInfo book) {
        this.book = book;
        this.lastChangeCountRaw = '\uffff';
    }

    private static boolean isNameStart(final app.codec.CollationBase collationBase, final short n) {
        return collationBase.isLetter(n) || n == 95 || n == 92 || n == -4 || n == -3;
    }

    private static boolean isNamePart(final app.codec.CollationBase collationBase, final short n) {
        return collationBase.isLetterOrDigit(n) || n == 95 || n == 46 || n == 92 || n == 63 || n == -4 || n == -3 || collationBase.isCombiningChar(n);
    }

    private static boolean checkName(final app.codec.LocaleContext localeContext, final String s, final DefinedNameValidatorHandler definedNameValidatorHandler) {
        final app.codec.IntField stringParser = localeContext.getStringParser(s);
        final AreaRefParser areaRefParser = new AreaRefParser();
        boolean b = true;
        if (areaRefParser.cvtRCNr(stringParser, new CellPosition())) {
            b = false;
            for (int i = 0; i < s.length() && definedNameValidatorHandler.onInvalidChar(i, s.charAt(i)); ++i) {}
        }
        else {
            final app.codec.CollationBase m_wt = stringParser.m_wt;
            boolean onInvalidChar = true;
            if (!isNameStart(m_wt, stringParser.getNextWeight())) {
                b = false;
                onInvalidChar = definedNameValidatorHandler.onInvalidChar(0, s.charAt(0));
            }
            if (onInvalidChar) {
                for (int j = 1; j < s.length(); ++j) {
                    final char char1 = s.charAt(j);
                    if (!isNamePart(m_wt, m_wt.getParseWeight(char1))) {
                        b = false;
                        if (!definedNameValidatorHandler.onInvalidChar(j, char1)) {
                            break;
                        }
                    }
                }
            }
        }
        localeContext.release(stringParser);
        return b;
    }

    public static boolean isValidName(final app.codec.LocaleContext localeContext, final String s) {
        return checkName(localeContext, s, new DefinedNameValidatorHandler() {
            @Override
            public boolean onInvalidChar(final int n, final char c) {
                return false;
            }
        });
    }

    boolean matchesName(final String s, final Sheet sheet) {
        return this.m_sheet == sheet && this.book.getGroup().equalsIgnoreCase(this.getName(), s);
    }

    boolean matchesNameDirect(final String s, final Sheet sheet) {
        return this.m_sheet == sheet && this.book.getGroup().equalsIgnoreCase(this.getNameDirect(), s);
    }

    void resolveRegion(final Sheet sheet, final Region region) {
        region.clear();
        if (this.m_formula != null) {
            sheet.m_book.m_cache.getCalcEngine().evaluate(this.m_formula, sheet, 0, 0, false).getRegion(region);
            if (region.m_sheet == null) {
                region.clear();
            }
        }
    }

    public boolean isParameter() {
        return this.parameter;
    }

    public boolean isStripped() {
        return this.parameter && this.stripped;
    }

    public boolean isBuiltIn() {
        return this.builtIn;
    }

    public void setFunction(final boolean function) {
        this.function = function;
    }

    public void setFunctionGroup(final int functionGroup) {
        this.functionGroup = functionGroup;
    }

    public void setProc(final boolean proc) {
        this.proc = proc;
    }

    private static final String[] builtinNames = { "Consolidate_Area", "Auto_Open", "Auto_Close", "Extract", "Database", "Criteria", "Print_Area", "Print_Titles", "Recorder", "Data_Form", "Auto_Activate", "Auto_Deactivate", "Sheet_Title", "_FilterDatabase" };
    private String cachedText = null;

    interface DefinedNameValidatorHandler
    {
        boolean onInvalidChar(final int p0, final char p1);
    }
}
