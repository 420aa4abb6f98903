/*
 * Lets the user pick a field in a pivot range on the sheet. hit searches every pivot range on the
 * sheet, and every area of that range's region for the tool's axis, for one that contains the
 * tracked cell. Only a hit near the area's leading edge counts, and the matching range and area
 * index are stored in fields. down then uses those stored values: it selects the field at that
 * index when the button is 1, or when the click lies outside the current selection and the field
 * is not already selected. Finally it hands over to the base tool.
 */
package pivot;

import R.CellRange;
import R.CellEditAction;
import R.Selection2;
import R.Region;
import R.Sheet;

class PivotRangeSelector extends FieldSelectTool
{
    private short axis;
    private int areaIndex;
    private PivotTable pivotRange;
 
    PivotRangeSelector (SheetSelectionView sc, short axis)
    {
        super (sc, (axis == 3) ? (short) 26 : (short) 27, CellEditAction.eContextPivotRange);
        this.axis = axis;
    }

    public boolean hit ()
    {
        if (isSelectionEnabled ())
        {
            Sheet sheet = view.getSheetViewInfo ().getSheet ();
            int nCount = sheet.getPivotRangeCount ();
            // Ranges and areas are scanned from last to first, so a later one wins when several
            // contain the cell.
            while (nCount-- > 0)
            {
                pivotRange = sheet.getPivotRangeImpl (nCount);
                Region area = pivotRange.getArea (axis).getRegion ();
                areaIndex = area.getAreaCount ();
                while (areaIndex-- > 0)
                {
                    CellRange cellRange = area.getArea (areaIndex);
                    if (cellRange.contains (hitTracker.getRow (), hitTracker.getCol ()))
                    {
                        // only the leading part of the cell counts as a hit
                        if (axis != 3 ? hitTracker.getRowEx () > cellRange.getRow1 () + .4
                                : hitTracker.getColEx () > cellRange.getCol1 () + .25)
                            continue;
                        return true;
                    }
                }
            }
        }
        // Cleared on a miss, so down can work only after a successful hit.
        pivotRange = null;
        return false;
    }

    public boolean down ()
    {
        Selection2 viewAreaGroup = getSSView ().getSelection ();
        PivotSelection selection = view.getToolContext ().getSelection ();
        // Uses the pivotRange and areaIndex left behind by the last successful hit.
        AxisField field = pivotRange.getArea (axis).getField (areaIndex);

        if ((getButton () == 1) ||
            !viewAreaGroup.contains (hitTracker.getRow (), hitTracker.getCol ()) &&
            !selection.isSelected (field))
        {
            selection.setSelection (field);
        }

        super.down ();
        return true;
    }
}
