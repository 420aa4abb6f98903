/*
 * An anchor over a block of sheet cells that also receives sheet-edit callbacks; here every check
 * accepts and every on-edit hook returns false, so subclasses override only what they handle.
 * Insertion and deletion run the base versions under a busy flag, and the direct variants also add
 * the anchor to, or remove it from, the sheet's m_anchorsEx. Subclasses must supply
 * getClonedAnchor, and copying adds nothing to the base copy.
 */
package R;

import app.codec.Copyable;
import app.codec.CopyContext;
import app.codec.CopySource;

import com.mirafen.CellException;

public abstract class SheetAnchor extends AnchorBase implements
		SheetEditListener {

	/**
	 * Set while the base insert or delete runs; a call arriving while it is set does nothing
	 * except clear it.
	 */
	private boolean anchorBusy = false;

	public void checkLocked(int row, int col, int height, int width,
			boolean isArray) throws CellErrors {
	}

	public void checkNewArrayFormula(int row1, int col1, int row2, int col2)
			throws CellErrors {
	}

	public void checkMultiSheetCellEdit(int row1, int col1, int row2, int col2)
			throws CellErrors {
	}

	public boolean onEntry(int row, int col, CellEntry entry, boolean allowTable)
			throws CellException {
		return false;
	}

	public boolean onFormat(int left, int top, int right, int bottom,
			CellFormat3 format) {
		return false;
	}

	public boolean onEditPaste(int col, int row, int width, int height,
			boolean mergedBlock) {
		return false;
	}

	public boolean onEditPasteSpecial(int col, int row, int width, int height,
			short paste) {
		return false;
	}

	public void insertAnchor(Sheet sheet, boolean full) {
		if (anchorBusy) {
			anchorBusy = false;
		} else {
			anchorBusy = true;
			super.insertAnchor(sheet, full);
			anchorBusy = false;
		}
	}

	public void deleteAnchor(Sheet sheet, boolean full) {
		// A dead anchor is not removed again; the flag is cleared either way.
		if (isDead() || anchorBusy) {
			anchorBusy = false;
		} else {
			anchorBusy = true;
			super.deleteAnchor(sheet, full);
			anchorBusy = false;
		}
	}

	public void insertAnchorDirect(Sheet sheet) {
		super.insertAnchorDirect(sheet);
		// Keeps the sheet's m_anchorsEx in step with the base registration; deleteAnchorDirect
		// mirrors this.
		sheet.m_anchorsEx.insert(this);
	}

	public void deleteAnchorDirect(Sheet sheet) {
		super.deleteAnchorDirect(sheet);
		sheet.m_anchorsEx.delete(this);
	}

	public Copyable newInstance(CopyContext copyinfo) {
		return new AnchorBase(this, copyinfo);
	}

	public void copy(CopySource source, CopyContext copyinfo) {
		super.copy(source, copyinfo);
	}

	public abstract CopyResult getClonedAnchor(CopyContext copyinfo);

	/** The pivot table whose cells the anchor covers (its page fields), null for other anchors. */
	public pivot.PivotTable getPivotRange() {
		return null;
	}

	/** Refuses, by throwing, a move or change of part of the anchor's cells; by default it is taken. */
	public void checkShear(CopyResult.Params params) throws CellErrors {
	}

	public SheetAnchor(Sheet sheet, int row1, int col1, int row2, int col2,
			CopyResult.EAnchorType eBType, int flags) {
		super(sheet, row1, col1, row2, col2, eBType, flags);
	}
}
