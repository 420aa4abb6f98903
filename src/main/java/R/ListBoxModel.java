/*
 * Keeps the state of a list-box form control: a source formula whose data points supply the item
 * texts, an optional linked cell that receives the selection, the item count and the current
 * selection. Item text is built on demand from formulaCell data points, with 1-based item indexes
 * mapped to 0-based data points. Selection changes flow outward: setSelection writes the index,
 * and setItemTextSelection writes the item's text, into the linked cell. getSelection reads a
 * number back from that cell and caps it at the item count. Copying is split between the copy
 * constructor, which binds new cell formulas, and copyFrom, which brings over the link, counts,
 * selection and text.
 */
package R;

import model.FormControlModel;
import app.codec.CellValue;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.TextBuffer;
import app.formula2.AreaToken2;
import app.formula2.FormulaToken;
import app.formula2.HashBuilder;

import com.mirafen.CellException;

public class ListBoxModel extends FormControlModel {
    /**
     * Source formula for the list items; bound to formControl at construction and never replaced,
     * only re-pointed through setFormula or copy.
     */
    private final CellFormula formulaCell;
    /**
     * Linked-cell formula that receives the selection; null when the control has no link, and set
     * back to null when writing to it throws CellException.
     */
    private CellFormula appendCell;
    /**
     * Receives the source's appendCell when copyFrom runs as an undo save.
     */
    private CellFormula clearCell;
    private int numItems;
    private int selection;
    /**
     * Scratch buffer reused by getItemText; each call clears it, so a returned buffer holds its
     * text only until the next call.
     */
    private TextBuffer textBuffer;
    private String formattedText;
    private int streamStart;
    /**
     * Passed to putCellValue when an item's text is written to the linked cell; set together with
     * itemText through setGroupAndItemText.
     */
    private int group;
    private int itemText;
    private final transient FormControl formControl;

    /**
     * Binds copies of the control and the source formula into the copy context; numItems,
     * selection and the text buffer start empty here and are filled by copyFrom.
     */
    protected ListBoxModel(ListBoxModel model, CopyContext ctx) {
        super(model, ctx);
        numItems = 0;
        selection = 0;
        textBuffer = new TextBuffer();
        formControl = (FormControl) CellRefs.getDstCopy(model.formControl, ctx);
        formulaCell = (CellFormula) CellRefs.newInstance(model.formulaCell, ctx);
    }

    ListBoxModel(FormControl formControl) {
        numItems = 0;
        selection = 0;
        textBuffer = new TextBuffer();
        this.formControl = formControl;
        formulaCell = new CellFormula(formControl);
    }

    protected Copyable createCopy(CopyContext ctx) {
        return new ListBoxModel(this, ctx);
    }

    protected void copyFrom(CopySource model, CopyContext ctx) {
        super.copyFrom(model, ctx);
        ListBoxModel lstbox = (ListBoxModel) model;
        formulaCell.copy(lstbox.formulaCell, ctx);
        // On an undo save the source's linked cell is also kept in clearCell.
        if (ctx.isUndoSave()) clearCell = lstbox.appendCell;
        else if (ctx.isUndoRollback()) appendCell = lstbox.clearCell;
        // The link is rebuilt as a new CellFormula bound to this model's own control rather than
        // sharing the source's object; a source with no link leaves this model with none.
        if (lstbox.appendCell != null) {
            appendCell = new CellFormula(formControl);
            appendCell.copy(lstbox.appendCell, ctx);
        } else appendCell = null;
        numItems = lstbox.numItems;
        selection = lstbox.selection;
        textBuffer.copy(lstbox.textBuffer);
    }

    public FormControl getFormControl() {
        return formControl;
    }

    protected CellFormula2 getAppendFormula() {
        return appendCell != null ? appendCell.getFormula() : null;
    }

    /**
     * Valid indexes are 1..numItems; anything else, including 0, returns the cleared buffer. Item
     * 3, for example, reads data point 2 of formulaCell, renders it through the cell value's
     * getText and, when removeLinebreaks is set, strips CR/LF before appending.
     */
    protected TextBuffer getItemText(int index, boolean removeLinebreaks) {
        textBuffer.clear();
        if (index <= 0 || index > getNumItems()) return textBuffer;
        CellValue value = formulaCell.getDataPoint(index - 1);
        if (value != null) {
            TextBuffer text = new TextBuffer();
            value.getText(text, getGroup());
            if (removeLinebreaks) text.removeCRLFs();
            textBuffer.append(text);
        }
        return textBuffer;
    }

    protected int getNumItems() {
        return numItems;
    }

    protected CellFormula2 getBaseFormula() {
        CellFormula2 sf = null;
        if (formulaCell != null) sf = formulaCell.getFormula();
        return sf;
    }

    /**
     * When the linked cell has type 1, its number is read back, truncated to int, and overrides
     * the stored selection; the result is then capped at numItems, so a cell holding 7 with 5
     * items gives 5. The field itself is updated, and negative values are not raised.
     */
    protected int getSelection() {
        if (appendCell != null && getSheet().getType(appendCell.getRow1(), appendCell.getCol1()) == 1)
            selection = (int) getSheet().getNumber(appendCell.getRow1(), appendCell.getCol1());
        int itemCount = getNumItems();
        if (selection > itemCount) selection = itemCount;
        return selection;
    }

    private Sheet getSheet() {
        return formControl.getSheet();
    }

    protected boolean isUse3dShading() {
        return formControl.m_b3DShading;
    }

    protected void recalc() {
        formulaCell.invalidate();
        if (appendCell != null) appendCell.invalidate();
    }

    /**
     * Creates the link on first use, recalculates it and, when initAppend is set, pushes the
     * current selection into it.
     */
    protected void setAppendFormula(CellFormula2 formula, boolean initAppend) throws CellException {
        if (appendCell == null) appendCell = new CellFormula(formControl);
        appendCell.setFormula(formula);
        appendCell.recalc();
        if (initAppend) appendCell.putDataPoint(selection);
    }

    /**
     * Writes index as a number into the top-left cell of the linked formula's range; nothing is
     * written when there is no link or no range, and a CellException from the sheet is dropped.
     */
    public void setSelValue(int index) {
        CellFormula2 af = getAppendFormula();
        CellRange r = new CellRange();
        if (af != null && af.getRange(r)) {
            int r1 = r.getRow1();
            int c1 = r.getCol1();
            Sheet sh = getSheet();
            try {
                sh.setNumber(r1, c1, index);
            } catch (CellException ce) {
            }
        }
    }

    protected void setNumItems(int itemCount) {
        numItems = itemCount;
    }

    /**
     * Assumes formula is a HashBuilder, since the cast throws otherwise; a leading area token has
     * its flags cleared before the formula is stored and recalculated. Only when isString is
     * numItems recounted from the data points in rows.
     */
    protected void setBaseFormula(CellFormula2 formula, boolean isString) throws CellException {
        FormulaToken head = ((HashBuilder) formula).m_firstToken;
        if (head instanceof AreaToken2)
            ((AreaToken2) head).m_flags = 0;
        formulaCell.setFormula(formula);
        formulaCell.recalc();
        if (isString) setNumItems(formulaCell.getDataPointCountInRows());
    }

    /**
     * Clamping applies only when isSetWithApply is true: with 5 items, 9 becomes 5 and -2 becomes
     * 0; otherwise the value is stored as given.
     */
    protected void setSelection(int selection, boolean isSetWithApply) {
        if (isSetWithApply)
            if (selection > getNumItems()) selection = getNumItems();
            else if (selection < 0) selection = 0;
        this.selection = selection;
        // The value goes both into the link's data point and, through setSelValue, into the sheet
        // cell; a CellException from putDataPoint drops the link, so later selection changes skip
        // it.
        if (appendCell != null) try {
            appendCell.putDataPoint(this.selection);
            setSelValue(this.selection);
        } catch (CellException ce) {
            appendCell = null;
        }
    }

    void setGroupAndItemText(int group, int itemText) {
        this.group = group;
        this.itemText = itemText;
    }

    /**
     * Clamps as setSelection does, but writes the selected item's text, line breaks removed, into
     * the link using group and itemText.
     */
    protected void setItemTextSelection(int selection, boolean isSetWithApply) {
        if (isSetWithApply)
            if (selection > getNumItems()) selection = getNumItems();
            else if (selection < 0) selection = 0;
        this.selection = selection;
        if (appendCell != null) try {
            TextBuffer text = getItemText(selection, true);
            appendCell.putCellValue(group, itemText, text);
        } catch (CellException ce) {
            appendCell = null;
        }
    }

    public void setUse3dShading(boolean use3dShading) {
        formControl.m_b3DShading = use3dShading;
    }

    /**
     * Indexes count only cells that currently hold a formula, in the order formulaCell then
     * appendCell; if formulaCell holds none, index 0 returns the link's formula. getFormulaCellAt
     * and getFormulaCount follow the same order and must stay in step with this.
     */
    protected CellFormula2 getFormulaAt(int idx) {
        int i = 0;
        if (formulaCell != null && formulaCell.isFormula())
            if (i++ == idx) return formulaCell.getFormula();
        if (appendCell != null && appendCell.isFormula()) {
            if (i++ == idx) return appendCell.getFormula();
        }
        return null;
    }

    protected FormulaHolder getFormulaCellAt(int idx) {
        int i = 0;
        if (formulaCell != null && formulaCell.isFormula())
            if (i++ == idx) return formulaCell;
        if (appendCell != null && appendCell.isFormula())
            if (i++ == idx) return appendCell;
        return null;
    }

    protected int getFormulaCount() {
        int count = 0;
        if (formulaCell != null && formulaCell.isFormula()) count++;
        if (appendCell != null && appendCell.isFormula()) count++;
        return count;
    }

    protected void setFormattedText(String formattedText) {
        this.formattedText = formattedText;
    }

    protected String getFormattedText() {
        return formattedText;
    }

    public int getStreamStart() {
        return streamStart;
    }

    public void setStreamStart(int streamStart) {
        this.streamStart = streamStart;
    }
}
