/*
 * Holds alignment settings for a cell on top of AlignFormat, adding merge, shrink-to-fit and
 * indent values. Each setter stores its value and marks a property as defined through
 * setDefineProp, so callers can tell explicit settings from defaults. Indent and horizontal
 * alignment are kept consistent: a nonzero indent forces a defined alignment other than left or
 * right to left, and choosing an alignment other than left or right clears a defined indent.
 * Copying goes through newInstance and then copy, which moves the three extra fields before
 * delegating to the superclass.
 */
package R;

import app.codec.CellStringException;
import app.codec.Copyable;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.PropertyOwner;
import app.geometry.CellStyle;
import app.geometry.AlignFormat;
import app.codec.SheetSource;
import com.mirafen.CellException;

public class CellFormat extends AlignFormat implements FormatHolder
{
    private boolean mergeCells;
    private boolean shrinkToFit;
    private int indent;
    
    public void setShrinkToFit(final boolean shrinkToFit) {
        this.shrinkToFit = shrinkToFit;
        this.setDefineProp(eWordWrap, true);
    }
    
    public boolean isShrinkToFit() {
        return this.shrinkToFit;
    }
    
    public void setMergeCells(final boolean mergeCells) {
        this.mergeCells = mergeCells;
        this.setDefineProp(eMergeCells, true);
    }
    
    public boolean isMergeCells() {
        return this.mergeCells;
    }
    
    public void setIndent(final int indent) {
        // Clamps to 0..250, so setIndent(300) stores 250 and setIndent(-3) stores 0.
        this.indent = Math.max(0, Math.min(indent, 250));
        this.setDefineProp(eIndent, true);
        // Only a defined alignment is changed; for example, indent 2 with a defined center
        // alignment switches the alignment to left. setHorizontalAlignment(left) does not call
        // back into setIndent, so the two setters cannot loop.
        if (this.indent != 0 && this.isDefineProp(eHorizontalAlignment) && this.horizontalAlignment != AlignFormat.eHorizontalLeft && this.horizontalAlignment != AlignFormat.eHorizontalRight) {
            this.setHorizontalAlignment(AlignFormat.eHorizontalLeft);
        }
    }
    
    public int getIndent() {
        return this.indent;
    }
    
    @Override
    public void setHorizontalAlignment(final CellStyle.EHorizontal horizontalAlignment) {
        super.setHorizontalAlignment(horizontalAlignment);
        // Resetting through setIndent(0) leaves indent at 0, which skips setIndent's alignment
        // check, so this does not recurse.
        if (horizontalAlignment != AlignFormat.eHorizontalLeft && horizontalAlignment != AlignFormat.eHorizontalRight && this.isDefineProp(eIndent) && this.indent != 0) {
            this.setIndent(0);
        }
    }
    
    @Override
    public String toString() {
        return super.toString();
    }
    
    @Override
    public void validateProperty(final PropertyOwner.EProperty property) throws CellStringException {
        try {
            super.validateProperty(property);
        }
        catch (CellStringException ex) {
            if (!(property instanceof CellStyle.EProperty)) {
                throw ex;
            }
        }
    }
    
    protected CellFormat(final CellFormat cellFormat, final CopyContext copyContext) {
        super(cellFormat, copyContext);
    }
    
    @Override
    public void init() {
        super.init();
        // Writes the field directly rather than through the overridden setter, so the
        // indent-clearing logic does not run here.
        this.horizontalAlignment = AlignFormat.eHorizontalGeneral;
    }
    
    @Override
    public Copyable newInstance(final CopyContext copyContext) {
        return new CellFormat(this, copyContext);
    }
    
    @Override
    public void copy(final CopySource copySource, final CopyContext copyContext) {
        final CellFormat cellFormat = (CellFormat)copySource;
        this.mergeCells = cellFormat.mergeCells;
        this.shrinkToFit = cellFormat.shrinkToFit;
        this.indent = cellFormat.indent;
        // Own fields are copied first, and then the superclass copies its state from the same
        // source; the source must be a CellFormat or the cast fails.
        super.copy(copySource, copyContext);
    }
    
    @Override
    public CellStyle.EHorizontal getEHorizontal(final short n) throws CellException {
        switch (n) {
            case 0: {
                return AlignFormat.eHorizontalGeneral;
            }
            case 4: {
                return AlignFormat.eHorizontalFill;
            }
            case 6: {
                return AlignFormat.eHorizontalCenterAcrossCells;
            }
            default: {
                return super.getEHorizontal(n);
            }
        }
    }
    
    public CellFormat(final SheetSource formatInfo) {
        super(formatInfo);
    }
}
