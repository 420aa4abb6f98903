/*
 * Handles double clicks on a pivot range's selection area by turning them into a double-click edit
 * action. hit tests the click position against the sheet's pivot ranges and leaves the last range
 * it examined in a field. dblClk then sets the pivot-range edit context and dispatches the action.
 */
package pivot;

import action.EditAction;

import R.CellEditAction;
import R.Region;
import R.Sheet;
import R.SelectTool;

/*
 * Tool that handles double clicking on a pivot table
 */
class PivotDblClickTool extends SelectTool
{
    private SheetSelectionView selectionView;
    private PivotTable pivotRange;
    private short contextPivotRange;
    private int areaIndex;

    PivotDblClickTool(SheetSelectionView selectionView, short contextPivotRange)
    {
        super(selectionView.getSheetViewInfo(), (short) 22, false);
        this.selectionView = selectionView;
        this.contextPivotRange = contextPivotRange;
    }

    public boolean hit()
    {
        // Without sheet permission 8192, no pivot range can be hit.
        if (!selectionView.getSheetViewInfo().getSheet().isAllowed(8192))
            return false;

        Sheet sheet = selectionView.getSheetViewInfo().getSheet();

        int i = sheet.getPivotRangeCount();

        // Ranges are checked from the last index down, and the first range whose selection area
        // holds the click decides the result.
        while (i-- > 0)
        {
            pivotRange = sheet.getPivotRangeImpl(i);
            PivotArea area = pivotRange.getArea(contextPivotRange);

            // Check if the Mouse is in the header text or the selection

            Region region = area.getRegion();
            int areaCount = region.getAreaCount();
            areaIndex = areaCount;

            // A click inside any region area returns false at once, without trying further pivot
            // ranges.
            while (areaIndex-- > 0)
            {
                if (region.getArea(areaIndex).contains(hitTracker.getRow(), hitTracker.getCol()))
                    return false;
            }

            if (area.getSelectionArea().contains(hitTracker.getRow(), hitTracker.getCol()))
            {
                return pivotRange.isDrillingEnabled();
            }
        }

        return false;
    }

    public boolean dblClk()
    {
        editContext = CellEditAction.eContextPivotRange;
        return doAction(EditAction.eActionDblClick);
    }
}
