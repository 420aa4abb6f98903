/*
 * Represents a rectangular cell-area reference inside a parsed formula token list. Each corner
 * coordinate carries its own relative flag. Relative coordinates are shifted by the evaluation or
 * unparse offsets and wrapped to 20-bit rows and 14-bit columns. Bit 0 of m_flags selects
 * value-style or reference-style evaluation and follows the operand type. Bit 1 marks a
 * data-extension area, which fixup may leave untouched.
 */
package app.formula2;

import R.CellRefs;
import R.CloneContext;
import app.codec.TextBuffer;

public class AreaToken2 extends FormulaToken
{
    @Override
    public void fixup(FixupContext fixup) {
        // fixupReference is skipped only when all of these hold: the token is a data-extension
        // area, the fixup is resolving data extensions, the area ends on the row just above
        // dataRow, both columns lie within dataCol1..dataCol2, and dataExtended is set.
        if ((this.m_flags & 0x2) == 0x0 || !fixup.isResolvingDataExtensions() || this.m_iRow2 != fixup.dataRow - 1 || this.m_iCol1 < fixup.dataCol1 || this.m_iCol2 > fixup.dataCol2 || !fixup.dataExtended) {
            fixup.fixupReference(this);
        }
    }
    
    /**
     * Delegates with dataExtension false, so bit 1 of m_flags starts clear.
     */
    public AreaToken2(final int m_iRow1, final int col1, final int m_iRow2, final int col2, final boolean row1Relative, final boolean col1Relative, final boolean row2Relative, final boolean col2Relative, final short token, final int attributes) {
        this(m_iRow1, col1, m_iRow2, col2, row1Relative, col1Relative, row2Relative, col2Relative, token, attributes, false);
    }
    
    public AreaToken2(final int m_iRow1, final int col1, final int m_iRow2, final int col2, final boolean m_bRow1Relative, final boolean m_bCol1Relative, final boolean m_bRow2Relative, final boolean m_bCol2Relative, final short token, final int attributes, final boolean dataExtension) {
        super(token, attributes);
        this.m_iRow1 = m_iRow1;
        this.m_iCol1 = (short)col1;
        this.m_iRow2 = m_iRow2;
        this.m_iCol2 = (short)col2;
        this.m_bRow1Relative = m_bRow1Relative;
        this.m_bCol1Relative = m_bCol1Relative;
        this.m_bRow2Relative = m_bRow2Relative;
        this.m_bCol2Relative = m_bCol2Relative;
        this.m_flags = 0;
        // Bit 0 must match the operand type at construction, because evaluate and look branch on
        // it instead of asking again.
        if (this.isValueOperand()) {
            this.m_flags |= 0x1;
        }
        if (dataExtension) {
            this.m_flags |= 0x2;
        }
    }
    
    @Override
    public void evaluate(final EvalContext calc) throws InterruptedException {
        // The next token is set before pushing. Each relative coordinate adds the current offset
        // and wraps. For example, row 5 with offset -10 gives (-5) & 0xFFFFF = 1048571, and column
        // 2 with offset 3 gives 5.
        calc.m_calcToken = this.m_next;
        if ((this.m_flags & 0x1) != 0x0) {
            calc.getAreaV((this.m_bRow1Relative ? ((this.m_iRow1 + calc.m_iRelativeRowOffset) & 0xFFFFF) : this.m_iRow1), (this.m_bCol1Relative ? ((this.m_iCol1 + calc.m_iRelativeColOffset) & 0x3FFF) : this.m_iCol1), (this.m_bRow2Relative ? ((this.m_iRow2 + calc.m_iRelativeRowOffset) & 0xFFFFF) : this.m_iRow2), (this.m_bCol2Relative ? ((this.m_iCol2 + calc.m_iRelativeColOffset) & 0x3FFF) : this.m_iCol2));
        }
        else {
            calc.pushArea((this.m_bRow1Relative ? ((this.m_iRow1 + calc.m_iRelativeRowOffset) & 0xFFFFF) : this.m_iRow1), (this.m_bCol1Relative ? ((this.m_iCol1 + calc.m_iRelativeColOffset) & 0x3FFF) : this.m_iCol1), (this.m_bRow2Relative ? ((this.m_iRow2 + calc.m_iRelativeRowOffset) & 0xFFFFF) : this.m_iRow2), (this.m_bCol2Relative ? ((this.m_iCol2 + calc.m_iRelativeColOffset) & 0x3FFF) : this.m_iCol2));
        }
    }
    
    @Override
    public void look(final EvalContext look) throws InterruptedException {
        look.m_lookToken = this.m_next;
        // A value operand is checked as a 3D value area on look.m_sheet; otherwise it is checked
        // as a plain area.
        if ((this.m_flags & 0x1) != 0x0) {
            look.checkArea3dV(look.m_sheet, (this.m_bRow1Relative ? ((this.m_iRow1 + look.m_iRelativeRowOffset) & 0xFFFFF) : this.m_iRow1), (this.m_bCol1Relative ? ((this.m_iCol1 + look.m_iRelativeColOffset) & 0x3FFF) : this.m_iCol1), (this.m_bRow2Relative ? ((this.m_iRow2 + look.m_iRelativeRowOffset) & 0xFFFFF) : this.m_iRow2), (this.m_bCol2Relative ? ((this.m_iCol2 + look.m_iRelativeColOffset) & 0x3FFF) : this.m_iCol2));
        }
        else {
            look.checkArea((this.m_bRow1Relative ? ((this.m_iRow1 + look.m_iRelativeRowOffset) & 0xFFFFF) : this.m_iRow1), (this.m_bCol1Relative ? ((this.m_iCol1 + look.m_iRelativeColOffset) & 0x3FFF) : this.m_iCol1), (this.m_bRow2Relative ? ((this.m_iRow2 + look.m_iRelativeRowOffset) & 0xFFFFF) : this.m_iRow2), (this.m_bCol2Relative ? ((this.m_iCol2 + look.m_iRelativeColOffset) & 0x3FFF) : this.m_iCol2));
        }
    }
    
    @Override
    public void setOperandType(final short operandType) {
        super.setOperandType(operandType);
        if (this.isValueOperand()) {
            this.m_flags |= 0x1;
        }
        else {
            // Clears bit 0 and keeps bit 1, so a change of operand type never loses the
            // data-extension mark.
            this.m_flags &= 0xFFFFFFFE;
        }
    }
    
    @Override
    public FormulaToken clone(final CloneContext cc) {
        // The copy is built through the constructor with dataExtension taken from bit 1; bit 0 is
        // recomputed from the operand type.
        return new AreaToken2(this.m_iRow1, this.m_iCol1, this.m_iRow2, this.m_iCol2, this.m_bRow1Relative, this.m_bCol1Relative, this.m_bRow2Relative, this.m_bCol2Relative, this.getToken(), this.getAttributes(), (this.m_flags & 0x2) != 0x0);
    }
    
    @Override
    public int getFormulaFlags() {
        // Returns 32 when all four coordinates are relative, 48 when some but not all are, and 16
        // when none are. For example, row1 relative with the other three absolute gives 48.
        return (this.m_bRow1Relative & this.m_bCol1Relative & this.m_bRow2Relative & this.m_bCol2Relative) ? 32 : ((this.m_bRow1Relative | this.m_bCol1Relative | this.m_bRow2Relative | this.m_bCol2Relative) ? 48 : 16);
    }
    
    @Override
    public void unparse(final UnparseContext unparse) {
        // The pre-increment claims the next text buffer in unparse. The negated relative flags are
        // passed as absolute markers, and the coordinates are shifted by the unparse offsets.
        final TextBuffer buffer = unparse.m_bufs[++unparse.m_iBuf];
        CellRefs.formatArea((this.m_bRow1Relative ? ((this.m_iRow1 + unparse.getRowOffset()) & 0xFFFFF) : this.m_iRow1), (this.m_bCol1Relative ? ((this.m_iCol1 + unparse.getColOffset()) & 0x3FFF) : this.m_iCol1), (this.m_bRow2Relative ? ((this.m_iRow2 + unparse.getRowOffset()) & 0xFFFFF) : this.m_iRow2), (this.m_bCol2Relative ? ((this.m_iCol2 + unparse.getColOffset()) & 0x3FFF) : this.m_iCol2), !this.m_bRow1Relative, !this.m_bCol1Relative, !this.m_bRow2Relative, !this.m_bCol2Relative, true, buffer);
    }
    
    @Override
    public boolean equals(final FormulaToken ft) {
        if (!super.equals(ft)) {
            return false;
        }
        final AreaToken2 areaToken2 = (AreaToken2)ft;
        // Compares the four coordinates and the four relative flags. m_flags is not compared.
        return this.m_iRow1 == areaToken2.m_iRow1 && this.m_iCol1 == areaToken2.m_iCol1 && this.m_iRow2 == areaToken2.m_iRow2 && this.m_iCol2 == areaToken2.m_iCol2 && this.m_bRow1Relative == areaToken2.m_bRow1Relative && this.m_bCol1Relative == areaToken2.m_bCol1Relative && this.m_bRow2Relative == areaToken2.m_bRow2Relative && this.m_bCol2Relative == areaToken2.m_bCol2Relative;
    }
    
    @Override
    public void write(final TokenWriter writer) {
        final short token = this.getToken();
        // When option bit 0x2000 is clear, the written token code is the stored token plus 8; for
        // example, 37 is written as 45.
        writer.putOperandToken(((writer.options & 0x2000) == 0x0) ? (token + 8) : token);
        writer.putArea(this.m_iRow1, this.m_iCol1, this.m_iRow2, this.m_iCol2, this.m_bRow1Relative, this.m_bCol1Relative, this.m_bRow2Relative, this.m_bCol2Relative, -1, (short)43);
    }
    
    @Override
    boolean isReferenceArea() {
        return true;
    }
    
    @Override
    public void hashCode(final HashBuilder hb) {
        super.hashCode(hb);
        // Only the coordinates are hashed, so tokens that differ only in relative flags share a
        // hash but are not equal.
        hb.addHash(this.m_iCol1);
        hb.addHash(this.m_iCol2);
        hb.addHash(this.m_iRow1);
        hb.addHash(this.m_iRow2);
    }
    
    public int getCol1() {
        return this.m_iCol1;
    }
    
    public int getCol2() {
        return this.m_iCol2;
    }
    
    public int getRow1() {
        return this.m_iRow1;
    }
    
    public int getRow2() {
        return this.m_iRow2;
    }
    
    public boolean isCol1Relative() {
        return this.m_bCol1Relative;
    }
    
    public boolean isCol2Relative() {
        return this.m_bCol2Relative;
    }
    
    public boolean isRow1Relative() {
        return this.m_bRow1Relative;
    }
    
    public boolean isRow2Relative() {
        return this.m_bRow2Relative;
    }
    
    void setRow1(final int m_iRow1) {
        this.m_iRow1 = m_iRow1;
    }
    
    /**
     * The column is narrowed to short, so values above 32767 wrap.
     */
    void setCol1(final int n) {
        this.m_iCol1 = (short)n;
    }
    
    void setRow2(final int m_iRow2) {
        this.m_iRow2 = m_iRow2;
    }
    
    void setCol2(final int n) {
        this.m_iCol2 = (short)n;
    }
    
    @Override
    public boolean isReference() {
        return true;
    }
    
    @Override
    public boolean isAreaToken() {
        return true;
    }
    
    public int m_iRow1;
    public short m_iCol1;
    public int m_iRow2;
    public short m_iCol2;
    public boolean m_bRow1Relative;
    public boolean m_bCol1Relative;
    public boolean m_bRow2Relative;
    public boolean m_bCol2Relative;
    // bit 0: value operand, bit 1: data-extension area
    public byte m_flags;
}
