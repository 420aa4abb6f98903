/*
 * Lets a click on a page field's item cell select that field in the pivot selection. hit searches
 * the sheet's pivot tables, from last to first, for a page area region with an area whose item
 * cell is the clicked cell. It stores that table, its page area and the field index. down reads
 * those fields, so it must follow a hit that returned true.
 */
package pivot;

import R.CellEditAction;
import R.CellRange2;
import R.Region;
import R.Selection2;
import R.Sheet;

class SelectionHandler extends FieldSelectTool
{
   /**
    * Set by hit, and cleared to null when no page field cell was hit.
    */
   private PivotTable pivotRange;
   private PivotArea pageArea;
   private int fieldIndex;
   private boolean extendSelection;

   SelectionHandler(SheetSelectionView selectionView)
   {
      super(selectionView, (short) 26, CellEditAction.eContextPivotRange);
   }

   public boolean hit()
   {
      if (isSelectionEnabled())
      {
         // Extending needs control held and a pivot selection that allows multiple items.
         extendSelection = isControlDown() && view.getToolContext().getSelection().isMultiSelect();
         // Look to see if this is a page field title
         Sheet sheet = view.getSheetViewInfo().getSheet();
         int row = hitTracker.getRow();
         int col = hitTracker.getCol();

         // Without extending, the search runs only with control up and a fractional hit column no
         // more than 0.25 past col.
         if (extendSelection || !(hitTracker.getColEx() - col > 0.25) && !isControlDown())
         {
            int i = sheet.getPivotRangeCount();

            while (--i >= 0)
            {
               pivotRange = sheet.getPivotRangeImpl(i);
               pageArea = pivotRange.getPageFields();
               Region r = pageArea.getRegion();
               fieldIndex = -1;
               int j = r.getAreaCount();

               while (--j >= 0)
               {
                  CellRange2 rgn = r.getAreaConst(j);

                  // Only the item cell beside each title, at col1 + 1 of the area, counts as a
                  // hit.
                  if ((row == rgn.getRow1() && col == rgn.getCol1() + 1))
                  {
                     fieldIndex = j;
                     break;
                  }
               }
               // j ends at -1 when the inner loop finds nothing, so only a match returns true.
               if (j >= 0)
                  return true;
            }
         }
      }
      pivotRange = null;
      pageArea = null;
      return false;
   }

   public boolean down()
   {
      Selection2 selection = getSSView().getSelection();
      PivotSelection pivotSelection = view.getToolContext().getSelection();
      PageField pf = (PageField) pageArea.getField(fieldIndex);

      // If button 1 pressed then change selection to be the page field.
      // Even if the field cell is not in the selection, if button 2 is
      // pressed then we need to change the pivot selection.
      if (getButton() == 1 || !selection.contains(hitTracker.getRow(), hitTracker.getCol()))
      {
         if (extendSelection)
         {
            pivotSelection.addToSelection(pf);
         }
         else
            pivotSelection.setSelection(pf);
      }
      super.down();
      return true;
   }
}
