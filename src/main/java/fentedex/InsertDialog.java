package fentedex;

import com.mirafen.CellException;
import com.mirafen.RangeRef;
import com.mirafen.View;

import app.clipboard.model.SavedState;

public class InsertDialog extends FormatDialog {
	public InsertDialog(View source) throws CellException {
		super(source);
		setTitle("Insert");
		}
	void insertCells(RangeRef cellrange,short effect) throws CellException {
		// State is saved before the insert and restored afterwards even when saveState returned
		// null.
		SavedState saved=this.saveState(71303191);
		if (saved!=null) this.prepare(saved);
		this.sheet.insertRange(cellrange.getRow1(),cellrange.getCol1(),cellrange.getRow2(),cellrange.getCol2(),effect);
		this.restoreState(saved);
		}
	}
