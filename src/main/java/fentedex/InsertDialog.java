/*
 * Dialog offering four radio choices for inserting cells at the current selection, with shifting
 * cells down selected by default. apply turns the selected choice into a shift code, and
 * insertCells runs the sheet insert between saving and restoring state.
 */
package fentedex;

import com.mirafen.CellException;
import com.mirafen.RangeRef;
import com.mirafen.View;

import app.clipboard.model.SavedState;

import R.Sheet;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class InsertDialog extends FormatDialog {
	public InsertDialog(View source) throws CellException {
		super(source);
		setTitle("Insert");
		content.setLayout(new GridLayout(0,1));
		for (int i=0;i<choices.length;i++) {
			group.add(choices[i]);
			content.add(choices[i]);
			}
		choices[1].setSelected(true);
		}
	/**
	 * Field initializers run after super(source) returns and before the constructor body, so these
	 * buttons exist when the constructor adds them.
	 */
	private final JRadioButton[] choices={new JRadioButton("Shift cells right"),new JRadioButton("Shift cells down"),new JRadioButton("Entire row"),new JRadioButton("Entire column")};
	private final ButtonGroup group=new ButtonGroup();
	/** Inserts at the selection's first area, as the choice says: Sheet.eShiftHorizontal to eShiftColumns. */
	protected void apply() throws CellException {
		// Each choice maps by index to eShiftHorizontal plus its position, so Entire row at index
		// 2 gives eShiftHorizontal+2; eShiftVertical remains only if nothing is selected.
		short effect=Sheet.eShiftVertical;
		for (int i=0;i<choices.length;i++) {
			if (choices[i].isSelected())
				effect=(short)(Sheet.eShiftHorizontal+i);
			}
		insertCells(new RangeRef(view.getSelection().getAreaConst(0)),effect);
		}
	void insertCells(RangeRef cellrange,short effect) throws CellException {
		SavedState saved=this.saveState(71303191);
		if (saved!=null) this.prepare(saved);
		this.sheet.insertRange(cellrange.getRow1(),cellrange.getCol1(),cellrange.getRow2(),cellrange.getCol2(),effect);
		this.restoreState(saved);
		}
	}
