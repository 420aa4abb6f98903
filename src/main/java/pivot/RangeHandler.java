/*
 * Tool that selects a whole pivot range when the user presses on its top header row. hit finds the
 * pivot under the tracked cell and keeps it in selectedPivot. down then selects that range and
 * passes the press on to the parent tool, so down depends on a hit having run first.
 */
package pivot;

import R.CellEditAction;
import R.Sheet;

class RangeHandler extends  FieldSelectTool {
        private PivotTable selectedPivot;
        RangeHandler(SheetSelectionView bc){
            super(bc,(short) 27,CellEditAction.eContextPivotRange);
        }
        public boolean hit(){
            boolean hit =  isSelectionEnabled();

            if(!hit) return false;
            Sheet sheet = getSSView().getSheet();
            int cnt = sheet.getPivotRangeCount();
            // hits the top row of a pivot range, right of its row fields
            while (cnt-- > 0){
                selectedPivot = sheet.getPivotRangeImpl(cnt);
                if(selectedPivot.showHeaders()){
                    int offset = selectedPivot.getFirstDataRow()-selectedPivot.getBounds().getRow1();
                    // Only pivots whose first data row is more than one row below the top, or that
                    // have no row fields, qualify; e.g. with location column 2 and two row fields,
                    // hits count from column 4 to the right edge, with a fractional row position
                    // no more than row1 + 0.4.
                    if(offset>1||selectedPivot.getRowAxis().getFieldCount()==0) {
                        if (hitTracker.getRow() == selectedPivot.getBounds().getRow1() &&
                                hitTracker.getCol() >= (selectedPivot.getLocationColumn() +
                                        selectedPivot.getRowAxis().getFieldCount()) &&
                                hitTracker.getCol() <= selectedPivot.getBounds().getCol2() &&
                                hitTracker.getRowEx() <= selectedPivot.getBounds().getRow1() + 0.4)
                            return true;
                    }
                }
            }
            return false;
        }

        public boolean down(){

                    view.getToolContext().getSelection();
                    // The pivot is selected when button 1 is pressed or the press lies outside the
                    // current selection; otherwise the existing selection is kept.
                    if (getButton() == 1 ||
                            !getSSView().getSelection().contains(hitTracker.getRow(), hitTracker.getCol())) {
                        view.getToolContext().getSelection().selectPivotRange(selectedPivot);
                    }
                super.down();
                return true;
            }
    }
