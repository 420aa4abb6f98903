/*
 * Holds one data-validation rule of a sheet: its type, comparison operator, error style, up to two
 * formulas, prompt and error box texts, and the cell areas it covers. The settings round-trip
 * through a binary record that InfillInternalData writes and ParseStructure reads back in the same
 * field order, with type, operator and error style packed into one flag word. Each covered area is
 * an inner Anchor kept both in the rule's AnchorRegion and in the sheet's anchor tree. The area
 * methods keep these two in step as areas are inserted, merged, split and removed. Copy methods
 * rebuild a rule on the same or another sheet, and getValidationFormula1 turns the settings into
 * formula text for one cell.
 */
package R;

import app.geometry.RTree;

import app.codec.CellReferenceParser;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.ModelBase;
import app.codec.NestedArray;
import app.codec.ReferenceSyntaxException;
import app.codec.TextBuffer;

import app.formula2.AreaToken2;
import app.formula2.FormulaToken;
import app.formula2.HashBuilder;

import app.formula.StringPtg;

import com.mirafen.CellException;

import java.io.IOException;

public class ValidationRule extends ModelBase implements FormulaHolder {
    private Sheet sheet = null;

    /**
     * Raw flag word of the record. ParseStructure stores it whole and InfillInternalData replaces
     * only the type, operator and error-style bits, so any other bits read in are written back
     * unchanged. Zero means no flags yet and selects the defaults on write.
     */
    private int flags;

    /**
     * Validation types, kept in bits 0-3 of flags; values 0-7 fit the four bits that
     * InfillInternalData keeps with & 0x0F.
     */
    public static int eAny = 0;
    public static int eInteger = 1;
    public static int eDecimal = 2;
    public static int eUser = 3;
    public static int eDate = 4;
    public static int eTime = 5;
    public static int eTextLength = 6;
    public static int eFormula = 7;

    /**
     * Error styles, kept in bits 4-6 of flags; a value above 7 loses its high bits when masked on
     * write.
     */
    public static int eStop = 0x0;
    public static int eWarning = 0x01;
    public static int eInfo = 0x02;

    /**
     * Comparison operators, kept in bits 20-23 of flags and also read by getValidationFormula1.
     */
    public static int eBetween = 0x0;
    public static int eNotBetween = 0x01;
    public static int eEqual = 0x02;
    public static int eNotEqual = 0x03;
    public static int eGreater = 0x04;
    public static int eLess = 0x05;
    public static int eGreaterOrEqual = 0x06;
    public static int eLessOrEqual = 0x07;


    /**
     * Either formula may be null, and the copy, text and compare paths each check for null before
     * using one.
     */
    public CellFormula2 m_FirstFormula;
    public CellFormula2 m_SecondFormula;
    private String errorBoxText;
    private String errorBoxTitle;
    private String promptBoxText;
    private String promptBoxTitle;
    public String StringEmpty = "\0";

    private int type;
    private int operator;
    private int errorStyle;
    /**
     * Only the write side uses these two fields; ParseStructure unpacks the error style with the
     * literals 0x70 and 4, so changing these fields changes writing alone.
     */
    public int ErrorStyleBitMask = 0x70;
    public int ErrorStyleStartBit = 4;
    /**
     * Areas here are cast to Anchor by findAnchor, findContainingAnchor and insertArea, and
     * AnchorRegion supplies its new areas from emptyAnchor.
     */
    private AnchorRegion regions = new AnchorRegion();
    /**
     * Scratch range shared by remove(int, int, int, int), Anchor.cloneAtOffset and
     * Anchor.coalesceAnchor; its contents hold only until the next of those calls. Being
     * transient, it is skipped by Java serialization.
     */
    private final transient CellRange tempRange = new CellRange();
    /**
     * Cached Class of this type, filled lazily by the Array constructor.
     */
    static Class classRef;

    public ValidationRule(Sheet sheet) {
        this();
        this.sheet = sheet;
    }

    /**
     * Texts start as empty strings so that compare, which calls equalsIgnoreCase on them, and the
     * write path work on a fresh rule. The sheet stays null here, and the formula methods reach
     * through sheet, so they need the other constructor.
     */
    public ValidationRule() {
        promptBoxTitle = "";
        errorBoxTitle = "";
        promptBoxText = "";
        errorBoxText = "";

    }

    /**
     * Creates an empty rule on the sheet where the copy will land: the destination sheet for an
     * undo or a copy between sheets, and this rule's own sheet otherwise. No settings are copied
     * here.
     */
    public Copyable newInstance(CopyContext optDest) {
        CloneContext copyInfo = CloneContext.getCopyInfo(optDest, null);
        Sheet destSheet =
            (copyInfo.isUndo() || copyInfo.isCopyBetweenSheets())
            ? copyInfo.getDstSheet()
            : getSheet();
        return new ValidationRule(destSheet);
    }

    /**
     * Unlike newInstance and copyTo, this always places the duplicate on the context's destination
     * sheet; dst must be a CloneContext.
     */
    public CopySource duplicate(CopyContext dst) {
        CloneContext copyInfo = (CloneContext) dst;
        ValidationRule cf = new ValidationRule(copyInfo.getDstSheet());
        cf.copy(this, dst);

        return cf;
    }

    /**
     * flags is not copied, so the copy starts with flags zero and writes the default flag bits
     * plus its own type, operator and error style.
     */
    public void copy(CopySource src, CopyContext dst) {
        super.copy(src, dst);

        ValidationRule r = (ValidationRule) src;
        CloneContext copyInfo = (CloneContext) dst;
        // Formulas are cloned through the context so that each rule holds its own formula objects,
        // while the immutable strings are simply shared.
        this.m_FirstFormula = r.m_FirstFormula == null ? null : r.m_FirstFormula.clone(copyInfo);
        this.m_SecondFormula = r.m_SecondFormula == null ? null : r.m_SecondFormula.clone(copyInfo);
        this.errorBoxText = r.errorBoxText;
        this.errorBoxTitle = r.errorBoxTitle;
        this.promptBoxText = r.promptBoxText;
        this.promptBoxTitle = r.promptBoxTitle;
        this.type = r.type;
        this.operator = r.operator;
        this.errorStyle = r.errorStyle;
        regions.copy(r.regions, dst);
    }

    /**
     * Writes the rule as record 446. If the rule has no areas, nothing is written, although flags
     * has already been updated by then.
     */
    public void InfillInternalData(RecordWriter codec) throws Exception {
        RecordWriter lowLevel = codec;


        // Default flags; a string-list first formula also sets 0x80
        if (this.flags == 0x00000) {
            if (isStringToken()) {
                flags = 0xC0180;
            }
            else {
                flags = 0xC0100;
            }
        }

        // Type goes in the low 4 bits and operator in bits 20-23. For example, type 3 with
        // operator 6 on the default 0xC0100 gives 0x6C0103. The old type, operator and error style
        // bits are cleared first, so only other bits already set in flags are kept.
        flags = (flags & ~0x0F) | (type & 0x0F);
        flags = (flags & ~(0x0F << 20)) | ((operator & 0x0F) << 20);
        flags = (flags & ~ErrorStyleBitMask) | ((errorStyle << ErrorStyleStartBit) & ErrorStyleBitMask);
        // The count is narrowed to a short, so more than 32767 areas would wrap to a negative
        // value and take the early return.
        short areaCount = (short) regions.getAreaCount();
        if (areaCount < 1) {
            return;
        }

        // Body layout, read back in the same order by ParseStructure: the flag word, four strings,
        // two formulas each as a length, a zero short and the formula bytes, then the area count
        // and each area as row1, row2, col1, col2.
        lowLevel.start(446);
        lowLevel.putInt(flags);

        // Empty or null texts go out as a single NUL character, which decodeEmptyString turns back
        // into an empty string on read.
        lowLevel.writeString(encodeEmptyString(promptBoxTitle));
        lowLevel.writeString(encodeEmptyString(errorBoxTitle));
        lowLevel.writeString(encodeEmptyString(promptBoxText));
        lowLevel.writeString(encodeEmptyString(errorBoxText));
        // The value prepareFormula returns is written as the length that ParseStructure reads
        // before the formula bytes that writeFormula then emits.
        lowLevel.putShort((short) lowLevel.prepareFormula(m_FirstFormula, 0, 0, 0));
        lowLevel.putShort((short)0);
        lowLevel.writeFormula();
        lowLevel.putShort((short) lowLevel.prepareFormula(m_SecondFormula, 0, 0, 0));
        lowLevel.putShort((short)0);
        lowLevel.writeFormula();
        lowLevel.putShort(areaCount);

        CellRange range;
        for (int i = 0; i < areaCount; i++) {
            range = regions.getArea(i);
            // Rows come before columns, matching the read order in readRange.
            lowLevel.writeRow(range.getRow1());
            lowLevel.writeRow(range.getRow2());
            lowLevel.writeCol(range.getCol1());
            lowLevel.writeCol(range.getCol2());
        }
        lowLevel.write();
    }

    /**
     * True only when the first formula exists and its first token is a StringPtg. The first
     * formula must be a HashBuilder for the cast to work. InfillInternalData uses the result to
     * pick between the two default flag words.
     */
    public boolean isStringToken() {
        if (null != m_FirstFormula) {
            FormulaToken token = ((HashBuilder) m_FirstFormula).m_firstToken;
            if (null != token && token instanceof StringPtg) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps null and "" to "\0" so that an empty text is still written as one character; all other
     * strings pass through unchanged.
     */
    private String encodeEmptyString(String str) {

        if (null == str || str.length() == 0) {
            str = "\0";
        }
        return str;

    }

    /**
     * Reverses encodeEmptyString for "\0", so a null text that was written comes back as "" after
     * the round trip, while a null read stays null.
     */
    private String decodeEmptyString(String str) {
        if (null != str && str.equalsIgnoreCase("\0")) {
            str = "";
        }
        return str;

    }

    /**
     * Reads a record body in the order InfillInternalData writes it. Type, error style and
     * operator are then taken from flags, so any values set earlier through the setters are
     * overwritten.
     */
    public void ParseStructure(ItemValue lowLevel) throws Exception,
        CellException {
        ItemValue dataV = lowLevel;
        flags = dataV.getInt();
        promptBoxTitle = decodeEmptyString(dataV.readString());
        errorBoxTitle = decodeEmptyString(dataV.readString());
        promptBoxText = decodeEmptyString(dataV.readString());
        errorBoxText = decodeEmptyString(dataV.readString());

        // Example: flags 0x6C0123 gives type 3, error style 2 and operator 6.
        type = flags & 0x0F;
        errorStyle = (flags & 0x70) >> 4;
        operator = (flags & 0xF00000) >> 20;

        short firstLen = dataV.getShort();
        dataV.getShort(); //Nullbytes
        this.m_FirstFormula = dataV.readFormula(sheet, 0, 0,
                                          dataV.offset, firstLen,
                                          firstLen, 0);
        // readFormula is given the offset explicitly, and the offset is then moved past the
        // formula bytes by hand so that the next length is read after them.
        dataV.offset += firstLen;
        short secondLen = dataV.getShort();
        dataV.getShort(); //Nullbytes
        this.m_SecondFormula = dataV.readFormula(sheet, 0, 0,
                                           dataV.offset, secondLen,
                                           secondLen, 0);
        dataV.offset += secondLen;

        // Each area is added to regions as it is read, without the coalescing or sheet
        // registration that insertArea does.
        short acount = dataV.getShort();


        for (int i = 0; i < acount; i++) {
            regions.add(readRange(dataV));

        }

    }

    /**
     * Reads four shorts as row1, row2, col1, col2; this order must match the writeRow and writeCol
     * calls in InfillInternalData.
     */
    protected CellRange readRange(ItemValue dataV) throws
        IOException, ReferenceSyntaxException {
        CellRange cRange = new CellRange();
        cRange.setRow1(dataV.getShort());
        cRange.setRow2(dataV.getShort());
        cRange.setCol1(dataV.getShort());
        cRange.setCol2(dataV.getShort());

        return cRange;
    }

    /**
     * Renders the first formula as text relative to row 0, column 0, under the book lock and with
     * the group's basic locale. Returns null when there is no first formula, and needs the sheet
     * to be set.
     */
    public String getFormula1() {
        DataPointInfo xcBook = sheet.getBook();
        xcBook.getLock();
        String expression =
            m_FirstFormula == null
            ? null
            : xcBook.getCalcEngine().unparse(m_FirstFormula, xcBook, null, 0, 0,
                                             xcBook.getGroup().
                                             getBasicLocaleInfo()).toString();
        xcBook.releaseLock();
        return expression;
    }

    /**
     * Parses relative to row 0, column 0, and a null expression clears the formula. If parsing
     * throws, the old formula stays in place and the lock is still released by finally.
     */
    public void setFormula1(String expression) throws CellException {
        DataPointInfo xcBook = sheet.getBook();
        xcBook.getLock();
        try {
            m_FirstFormula = parseFormula(expression, 0, 0);
        }
        finally {
            xcBook.releaseLock();
        }
    }

    /**
     * Same as the other setFormula1, except that row and col are passed to the parser as the
     * reference cell.
     */
    public void setFormula1(String expression, int row, int col) throws
        CellException {
        DataPointInfo xcBook = sheet.getBook();
        xcBook.getLock();
        try {
            m_FirstFormula = parseFormula(expression, row, col);
        }
        finally {
            xcBook.releaseLock();
        }

    }

    /**
     * Mirror of getFormula1 for the second formula.
     */
    public String getFormula2() {
        DataPointInfo xcBook = sheet.getBook();
        xcBook.getLock();
        String expression =
            m_SecondFormula == null
            ? null
            : xcBook.getCalcEngine().unparse(m_SecondFormula, xcBook, null, 0, 0,
                                             xcBook.getGroup().
                                             getBasicLocaleInfo()).toString();
        xcBook.releaseLock();
        return expression;
    }

    public void setFormula2(String expression) throws CellException {
        DataPointInfo xcBook = sheet.getBook();
        xcBook.getLock();
        try {
            m_SecondFormula = parseFormula(expression, 0, 0);
        }
        finally {
            xcBook.releaseLock();
        }
    }

    public void setFormula2(String expression, int row, int col) throws
        CellException {
        DataPointInfo xcBook = sheet.getBook();
        xcBook.getLock();
        try {
            m_SecondFormula = parseFormula(expression, row, col);
        }
        finally {
            xcBook.releaseLock();
        }

    }

    /**
     * Shared parser behind both setter pairs. A null expression yields null without calling the
     * engine. The result is cast to HashBuilder, and both isStringToken and the token rewrite
     * below rely on that type.
     */
    protected HashBuilder parseFormula(String expression,
                                       int refRow,
                                       int refCol) throws CellException {
        DataPointInfo xcBook = sheet.getBook();
        xcBook.getLock();
        HashBuilder parsed;
        try {
            parsed = expression == null
                ? null
                : (HashBuilder) xcBook.getCalcEngine().
                parse(
                    expression,
                    xcBook, null,
                    refRow, refCol,
                    -12288, null,
                    xcBook.getGroup().getBasicLocaleInfo());
        }
        finally {
            xcBook.releaseLock();
        }
        // After parsing, a leading AreaToken2 has its token code set to 37, while any other first
        // token is left as parsed.
        if (null != parsed && null != parsed.m_firstToken && parsed.m_firstToken instanceof AreaToken2) {
            parsed.m_firstToken.m_eToken = 37;
        }
        return parsed;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getErrorBoxText() {
        return errorBoxText;
    }

    public void setErrorBoxText(String errorBoxText) {
        this.errorBoxText = errorBoxText;
    }

    public String getErrorBoxTitle() {
        return errorBoxTitle;
    }

    public void setErrorBoxTitle(String errorBoxTitle) {
        this.errorBoxTitle = errorBoxTitle;
    }

    public String getPromtBoxText() {
        return promptBoxText;
    }

    public void setPromtBoxText(String promptBoxText) {
        this.promptBoxText = promptBoxText;
    }

    public String getPromtBoxTitle() {
        return promptBoxTitle;
    }

    public void setPromtBoxTitle(String promptBoxTitle) {
        this.promptBoxTitle = promptBoxTitle;
    }

    public int getOperator() {
        return operator;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

    public int getErrorStyle() {
        return errorStyle;
    }

    public void setErrorStyle(int errorStyle) {
        this.errorStyle = errorStyle;
    }

    /**
     * Builds a formula text for the cell at the given 0-based row and column. For example, type
     * eInteger with eBetween, f1 "1", f2 "10" and cell "B3" gives "AND(B3>=1,B3<=10)". An unknown
     * type or operator gives null. eAny and eUser also give null.
     */
    public String getValidationFormula1(int row, int col) {
        // f1 and f2 are unparsed with row 0, column 0 as the reference cell, not with row and col,
        // and a missing formula comes through as null.
        String f1 = getFormula1();
        String f2 = getFormula2();
        String result = null;
        // The reference is relative, with no '$'; for example, row 2 is written with the digits 3.
        String cell = formatRCNr(row, col, false);

        // These four types share the numeric comparisons, and eTextLength applies the same
        // comparisons to LEN of the cell.
        if (type == eInteger || type == eDecimal || type == eDate || type == eTime) {
            if (operator == eBetween) {
                result = "AND("+cell+">="+f1+","+cell+"<="+f2+")";
            }
            else if (operator == eNotBetween) {
                // Not-between uses strict bounds, so f1 "1", f2 "10" and cell "B3" give
                // "OR(B3<1,B3>10)"; the single-bound operators below use f1 only.
                result = "OR("+cell+"<"+f1+","+cell+">"+f2+")";
            }
            else if (operator == eEqual) {
                result = cell+"="+f1;
            }
            else if (operator == eNotEqual) {
                result = cell+"<>"+f1;
            }
            else if (operator == eGreater) {
                result = cell+">"+f1;
            }
            else if (operator == eLess) {
                result = cell+"<"+f1;
            }
            else if (operator == eGreaterOrEqual) {
                result = cell+">="+f1;
            }
            else if (operator == eLessOrEqual) {
                result = cell+"<="+f1;
            }
        } else if (type == eTextLength) {
            if (operator == eBetween) {
                result = "AND(LEN("+cell+")>="+f1+",LEN("+cell+")<="+f2+")";
            }
            else if (operator == eNotBetween) {
                result = "OR(LEN("+cell+")<"+f1+",LEN("+cell+")>"+f2+")";
            }
            else if (operator == eEqual) {
                result = "LEN("+cell+")="+f1;
            }
            else if (operator == eNotEqual) {
                result = "LEN("+cell+")<>"+f1;
            }
            else if (operator == eGreater) {
                result = "LEN("+cell+")>"+f1;
            }
            else if (operator == eLess) {
                result = "LEN("+cell+")<"+f1;
            }
            else if (operator == eGreaterOrEqual) {
                result = "LEN("+cell+")>="+f1;
            }
            else if (operator == eLessOrEqual) {
                result = "LEN("+cell+")<="+f1;
            }
        } else if (type == eFormula) {
            // A custom formula is returned as it is, without any reference to the cell.
            result = f1;
        }
        return result;
    }

    /**
     * Builds an A1-style reference for a 0-based row and column. The column letters come from
     * CellRefs.formatColNr, and with freeze a '$' is placed before the column and before the row.
     */
    public String formatRCNr(final int row, final int col, final boolean freeze) {

        TextBuffer refStr = new TextBuffer();
        if (freeze) {
            refStr.append('$');
        }
        CellRefs.formatColNr(col, refStr);
        if (freeze) {
            refStr.append('$');
        }
        // Rows are 0-based, so row 0 prints as 1.
        refStr.append(row+1);

        return refStr.toString();
    }

    /**
     * Returns 0 when the two rules match and 1 otherwise, never a negative value, so it suits
     * equality checks but not ordering. Texts are compared ignoring case, so the titles "Stop" and
     * "STOP" match. The rules' areas and flags are not compared.
     */
    public int compare(CopySource src, CopyContext dst) {
        ValidationRule other = (ValidationRule) src;
        boolean formulaDone = true;
        // Formula contents are compared only when both sides have that formula; whether each side
        // has one at all is checked in the return expression.
        if (m_FirstFormula != null && other.m_FirstFormula != null) {
            formulaDone = m_FirstFormula.equals(other.m_FirstFormula);
        }
        if (m_SecondFormula != null && other.m_SecondFormula != null) {
            formulaDone &= m_SecondFormula.equals(other.m_SecondFormula);
        }

        // The && chain is evaluated first, and only when it holds does formulaDone choose between
        // 0 and 1.
        return
            type == other.type &&
            operator == other.operator &&
            errorStyle == other.errorStyle &&
            (m_FirstFormula == null) == (other.m_FirstFormula == null) &&
            (m_SecondFormula == null) == (other.m_SecondFormula == null) &&
            errorBoxText.equalsIgnoreCase(other.errorBoxText) &&
            errorBoxTitle.equalsIgnoreCase(other.errorBoxTitle) &&
            promptBoxText.equalsIgnoreCase(other.promptBoxText) &&
            promptBoxTitle.equalsIgnoreCase(other.promptBoxTitle) ? formulaDone ?
            0 : 1 : 1;
    }

    protected final boolean containsCell(int row, int col) {
        return regions.contains(row, col);
    }

    protected final boolean intersectsArea(int row1, int col1, int row2, int col2) {
        return regions.intersects(row1, col1, row2, col2);
    }

    /**
     * Fills the shared tempRange and removes it, so tempRange must not be relied on across this
     * call.
     */
    public void remove(int row1, int col1, int row2, int col2) {
        tempRange.set(row1, col1, row2, col2);
        remove(tempRange);
    }

    public final int getAreaCount() {
        return regions.getAreaCount();
    }

    protected final CellRange getAreaAt(int index) {
        return regions.getArea(index);
    }

    // Adds the region's areas, merging them with neighbouring areas
    protected void removeAreas(Region r) {
        applyAreas(r, true);
    }

    /**
     * Delegates to add with deleteAnchor false. An exactly matching anchor is then not deleted
     * directly, and AnchorRegion.removeArea deletes it with false if it is still on the sheet.
     */
    public void remove(CellRange2 range) {
        this.add(range, false);
    }

    /**
     * Inserts each area of r in iteration order, passing coalesce to every insertArea call.
     */
    private void applyAreas(Region r, boolean coalesce) {
        java.util.Iterator iter = r.getAreas().iterator();
        while (iter.hasNext()) {
            CellRange area = (CellRange) iter.next();
            insertArea(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), coalesce);
        }
    }

    /**
     * With coalesce, finds this rule's anchors that overlap or touch the area, removes them, and
     * merges their areas with the new one. The merged set is then inserted without coalescing,
     * which ends the recursion. Without coalesce, or when nothing is nearby, the area becomes one
     * new anchor registered on the sheet.
     */
    private void insertArea(int row1, int col1, int row2, int col2, boolean coalesce) {
        Region overlappers =  null;
        if (coalesce && regions.getAreaCount() > 0) {
            // The search box is one cell larger on each side, clamped at 0 and at row 1048575 and
            // column 16383. For example, rows 5-7 and columns 2-3 are searched as rows 4-8 and
            // columns 1-4, so anchors sharing an edge are found too.
            int row_1 = row1 != 0 ? row1 - 1 : 0;
            int col_1 = col1 != 0 ? col1 - 1 : 0;
            int row_2 = row2 != 1048575 ? row2 + 1 : 1048575;
            int col_2 = col2 != 16383 ? col2 + 1 : 16383;
            overlappers = collectAnchors(row_1, col_1, row_2, col_2);
        }
        // overlappers holds this rule's own anchors. Removing them first drops them from regions
        // and from the sheet, and Coalesce.YES then merges the new area into the collected ones.
        if (null != overlappers && overlappers.getAreaCount() != 0) {
            removeAreaRanges(overlappers);
            overlappers.add(row1, col1, row2, col2, Region.Coalesce.YES);
            applyAreas(overlappers, false);
        }
        else {
            // insertAnchor with true registers the anchor on the sheet, a step that areas made by
            // createArea skip.
            Anchor anchor = (Anchor) regions.add(row1, col1, row2, col2, Region.Coalesce.NO);
            anchor.insertAnchor(sheet, true);
        }
    }

    /**
     * Removes every area of this rule, and each anchor is deleted from the sheet through add(area,
     * true).
     */
    public void remove() {
        removeAreaRanges(regions);
    }

    private void removeAreaRanges(Region areas) {
        java.util.Iterator iter = areas.getAreas().iterator();
        while (iter.hasNext()) {
            CellRange2 area = (CellRange2) iter.next();
            add(area, true);
        }

    }

    // Removes the range from this validation's areas, splitting overlapping anchors
    protected void add(CellRange2 range, boolean deleteAnchor) {
        // An exact match is removed whole. Otherwise every anchor of this rule that intersects the
        // range is removed, and the parts of their areas outside the range are inserted again as
        // new anchors, so a partial overlap is split around the range.
        Anchor isExisting = findAnchor(range);
        if (isExisting != null) {
            if (isExisting.isOnSheet() && deleteAnchor) {
                isExisting.deleteAnchor(sheet, deleteAnchor);
            }
            regions.removeArea(isExisting);
        }
        else {
            Region overlappers =  collectAnchors(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2());
            removeAreaRanges(overlappers);
            overlappers.subtract(range);
            applyAreas(overlappers, false);
        }
    }

    /**
     * Linear search for the area whose range equals range exactly, returning null when there is
     * none; findContainingAnchor instead accepts an area that contains range.
     */
    private Anchor findAnchor(CellRange2 range) {
        int areaCount = getAreaCount();
        for (int i = 0; i < areaCount; i++) {
            Anchor isAnchor = (Anchor) getAreaAt(i);
            if (isAnchor.getRangeDirect().equals(range)) {
                return isAnchor;
            }
        }
        return null;
    }

    /**
     * Scans the sheet's data-validation anchors and keeps those owned by this rule that intersect
     * the box, ignoring anchors of other rules on the same sheet. The returned region holds the
     * anchors themselves, added with addDirect.
     */
    private Region collectAnchors(int row1, int col1, int row2, int col2) {
        AnchorRegion r = new AnchorRegion();
        AnchorIterator i = new AnchorIterator();
        while (i.hasNext()) {
            Anchor a = i.next();
            if (a.intersects(row1, col1, row2, col2)) {
                r.addDirect(a);
            }
        }
        // The tree iterator has to be released once the scan ends.
        i.release();
        return r;
    }

    /**
     * Delegates to regions.set and returns the resulting area; cloneForSheet uses it to give a
     * copied rule a single area.
     */
    protected CellRange setArea(int row1, int col1, int row2, int col2) {
        return  regions.set(row1, col1, row2, col2);
    }

    /**
     * Adds an area without coalescing and without registering it on the sheet; split uses it for
     * its fragments.
     */
    private CellRange createArea(int row1, int col1, int row2, int col2) {
         return regions.add(row1, col1, row2, col2, Region.Coalesce.NO);
    }

    protected final boolean containsRange(CellRange2 rng) {
        return regions.contains(rng);
    }

    private Anchor newAnchor(int row1, int col1, int row2, int col2) {
        return new Anchor(getSheet(), row1, col1, row2, col2);
    }

    /**
     * Placeholder anchor at 0,0 that AnchorRegion hands out as a new area.
     */
    private Anchor emptyAnchor() {
        return newAnchor(0,0,0,0);
    }

    /**
     * Chooses the sheet the same way newInstance does, but also copies this rule's settings;
     * cloneAtOffset uses it when pasting onto another sheet.
     */
    protected ValidationRule copyTo(CopyContext dst) throws CellException {
        CloneContext ctx = (CloneContext) dst;
        Sheet destSheet =
            (ctx.isUndo() || ctx.isCopyBetweenSheets())
            ? ctx.getDstSheet()
            : getSheet();

        ValidationRule cf = new ValidationRule(destSheet);
        cf.copy(this, ctx);

        return cf;
    }

    /**
     * Returns the first area, in area order, whose range contains range, or null when there is
     * none.
     */
    private Anchor findContainingAnchor(CellRange2 range) {
        int areaCount = getAreaCount();
        for (int i = 0; i < areaCount; i++) {
            Anchor isAnchor = (Anchor) getAreaAt(i);
            if (isAnchor.getRangeDirect().contains(range)) {
                return isAnchor;
            }
        }
        return null;
    }

    public boolean isEmpty() {
        return true;
    }

    /**
     * Only the first formula is exposed here and swapped by swapFormula; neither method touches
     * the second formula.
     */
    public CellFormula2 getFormula() {
        return m_FirstFormula;
    }

    public boolean hasChangeCount() {
        return false;
    }

    public void setLastChangeCount(int changeCount) {
    }



    public Sheet getSheet() {
        return sheet;
    }

    public CellFormula2 swapFormula(CellFormula2 f) {
        CellFormula2 oldFormula = m_FirstFormula;
        this.m_FirstFormula = f;
        return oldFormula;
    }

    /**
     * Region whose areas are this rule's anchors. New areas are empty anchors, and removing an
     * area also takes its anchor off the sheet if it is still there.
     */
    private class AnchorRegion extends Region {
        protected CellRange newArea() {
            return ValidationRule.this.emptyAnchor();
        }

        protected void removeArea(CellRange area) {
            super.removeArea(area);
            Anchor a = (Anchor) area;
            if (a.isOnSheet()) {
                a.deleteAnchor(ValidationRule.this.getSheet(), false);
            }
        }
    }

    /**
     * Look-ahead iterator over the sheet's data-validation anchors that belong to this rule. The
     * constructor fetches the first match and each next call fetches the one after it, so hasNext
     * only checks the pending anchor.
     */
    private class AnchorIterator {
        private final RTree.Iterator iterator;
        private Anchor nextAnchor;

        protected boolean hasNext() {
            return nextAnchor != null;
        }

        protected Anchor next() {
            Anchor rval = nextAnchor;
            nextAnchor = nextMatching();
            return rval;
        }

        protected void release() {
            iterator.release();
        }

        private Anchor nextMatching() {
            while (iterator.next()) {
                Anchor a = (Anchor) iterator.get();
                // The sheet's tree holds the anchors of every validation rule, so the owner check
                // keeps only this rule's anchors.
                if (a.getOwner() == ValidationRule.this) {
                    return a;
                }
            }
            return null;
        }

        AnchorIterator() {
            iterator = sheet.m_anchors.getIterator(Anchor.eDataValidation);
            nextAnchor = nextMatching();
        }
    }

    /**
     * One area of this rule as placed in the sheet's anchor tree. Its callbacks keep regions in
     * step when the sheet copies, deletes, splits or merges anchors.
     */
    private class Anchor extends AnchorBase {
        private ValidationRule getOwner() {
            return ValidationRule.this;
        }

        /**
         * Within the same sheet, creates a new rule with this rule's settings, registers it on the
         * sheet, gives it this anchor's area and returns that area; for another sheet it returns
         * null.
         */
        public CopySource cloneForSheet(CopyContext dst) {
            Anchor anchor = this;
            CloneContext copyInfo = (CloneContext) dst;
            Sheet destSheet =
                (copyInfo.isUndo() || copyInfo.isCopyBetweenSheets())
                ? copyInfo.getDstSheet()
                : anchor.getOwner().getSheet();



            if (destSheet == anchor.getOwner().getSheet()) {
                ValidationRule cf = new ValidationRule(destSheet);
                cf.copy(getOwner(), dst);
                destSheet.addValidation(cf);
                return cf.setArea(getRow1(), getCol1(), getRow2(), getCol2());
            }
            else {
                return null;
            }
        }


        /**
         * Copies within the same sheet use the base behaviour. For another sheet, a copy of this
         * rule covering the shifted range is added to the destination, and its anchor is looked
         * up, taken off the destination sheet and returned. A CellException gives null.
         */
        public CopyResult cloneAtOffset(CopyContext dst, int rowOffset, int colOffset) {
            try {

                CloneContext copyInfo = (CloneContext) dst;
                Sheet destSheet =
                    (copyInfo.isUndo() || copyInfo.isCopyBetweenSheets())
                    ? copyInfo.getDstSheet()
                    : getOwner().getSheet();

                if (destSheet == getOwner().getSheet()) {
                    return super.cloneAtOffset(dst, rowOffset, colOffset);
                }
                else {

                    // tempRange takes this anchor's range moved by rowOffset and colOffset, and it
                    // is the single area handed to the destination sheet.
                    tempRange.copy(getRangeDirect());
                    tempRange.add(rowOffset, colOffset);
                    CellRange2[] areas = new CellRange2[] {
                                       tempRange};
                    destSheet.addValidation(ValidationRule.this.copyTo(copyInfo), areas);
                    Anchor a2 = destSheet.getDVRecord(tempRange).findContainingAnchor(tempRange);
                    a2.deleteAnchor(destSheet, true);
                    return a2;
                }


            }
            catch (CellException ex) {
                return null;
            }

        }


        /**
         * Finds the copy of this anchor on the destination sheet through that sheet's record for
         * the same range and then its exactly matching anchor.
         */
        public CopyResult getClonedAnchor(CopyContext dst) {
            CloneContext copyInfo = (CloneContext) dst;

            CellRange rng = getRangeDirect();
            return copyInfo.getDstSheet().getDVRecord(rng).findAnchor(rng);
        }

        /**
         * The parameter flags hides the rule's flags field. Besides the base condition, its 4 bit
         * must be set.
         */
        public boolean copiesWithCells(short flags) {
            return super.copiesWithCells(flags) && (flags & 4) != 0;
        }

        /**
         * Besides the base condition, the 1 bit of the parameter flags must be set.
         */
        public boolean diesWithCells(short flags) {
            return super.diesWithCells(flags) && (flags & 1) != 0;
        }

        protected void anchorInserted() {}

        /**
         * Called when the sheet deletes this anchor. It drops the anchor from regions if it is
         * still there, then removes the rule's record from the sheet when isEmpty reports true.
         */
        protected void anchorDeleted() {
            if (regions.hasArea(this)) {
                regions.removeArea(this);
            }
            if (getOwner().isEmpty()) {
                 getOwner().getSheet().removeDVRecord(getOwner());
            }
        }

        /**
         * Cuts this anchor's range around the given box. The whole range leaves regions, and each
         * fragment is added back as a separate area that is not registered on the sheet. The new
         * fragment areas are returned.
         */
        protected CellRange.Array split(int row1, int col1, int row2, int col2) {
            CellRange.Array fragments =  getRangeDirect().fragment(row1, col1, row2, col2);
            regions.subtract(getRangeDirect());

            ValidationRule owner = getOwner();

            int count = fragments.getSize();
            CellRange.Array newFragments = new CellRange.Array();

            for (int i = 0; i < count; i++) {
                CellRange src = fragments.get(i);
                newFragments.add(owner.createArea(src.getRow1(),
                                                  src.getCol1(),
                                                  src.getRow2(),
                                                  src.getCol2()));
            }

            return newFragments;
        }

        /**
         * Remembers this anchor's range in tempRange, merges the rule's areas, and returns the
         * area that now contains that range, which may be a larger merged anchor.
         */
        protected CopyResult coalesceAnchor() {
            tempRange.copy(getRangeDirect());
            regions.coalesce();
            return ValidationRule.this.findContainingAnchor(tempRange);
        }

        /**
         * Every anchor is created with type eDataValidation, which AnchorIterator filters on, and
         * the fixed value 272.
         */
        private Anchor(Sheet sheet, int row1, int col1, int row2, int col2) {
            super(sheet, row1, col1, row2, col2,
                  eDataValidation,
                  272);
        }
    }

    /**
     * Typed array of rules for the copy framework; get reads from the array installed by setArray.
     */
    public static class Array extends NestedArray {
        private ValidationRule[] elements;

        public Copyable newInstance(CopyContext dst) {
            return new Array();
        }

        /**
         * elements must be a ValidationRule[] at run time, or the cast throws ClassCastException.
         */
        protected void setArray(Object[] elements) {
            super.setArray(elements);
            this.elements = (ValidationRule[]) elements;
        }

        public ValidationRule get(int index) {
            return elements[index];
        }

        /**
         * The element class is looked up by name once and cached in ValidationRule.classRef.
         */
        public Array() {
            super(ValidationRule.classRef != null ? ValidationRule.classRef
                : (ValidationRule.classRef = CellReferenceParser.classForName("R.ValidationRule")));
        }
    }




}
