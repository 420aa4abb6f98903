/*
 * Lets a user drag a field out of a pivot range's area. Each gesture runs through the methods in
 * order: hit finds the range and area under the pointer and stores them in pivotRange and
 * areaIndex, down records the press, and move starts the drag. A drop then calls applyDrop, which
 * removes that stored field; getField and getArea read the same stored state.
 */
package pivot;

import app.clipboard.model.DropTargetMouser;
import R.CellEditAction;
import R.Region;
import R.ShapeHitTest;
import R.Sheet;

import com.mirafen.CellException;

class PivotRangeDragTracker
extends ShapeHitTest
implements PivotDragSource
{
	private SheetSelectionView context;
	private PivotTable pivotRange;
	private short beginDrag;
	private int areaIndex;
	private int down;
	private int downY;
	private boolean leftButtonDown;

	PivotRangeDragTracker(SheetSelectionView sheetView, short beginDrag)
	{
		super(sheetView, sheetView.getSheetViewInfo(), (short) 29, false);
		context = sheetView;
		this.beginDrag = beginDrag;
	}

	public boolean hit()
	{
		// When the sheet refuses this permission flag, no drag can start.
		if (!context.getSheetViewInfo().getSheet().isAllowed(8192))
		{
			return false;
		}

		Sheet sheet = context.getSheetViewInfo().getSheet();

		// Ranges and then areas are scanned from last to first; the first hit returns at once,
		// leaving pivotRange and areaIndex pointing at it for later calls.
		for (int i = sheet.getPivotRangeCount(); i-- > 0; )
		{
			pivotRange = sheet.getPivotRangeImpl(i);
			Region region = pivotRange.getArea(beginDrag).getRegion();
			for (areaIndex = region.getAreaCount(); areaIndex-- > 0; )
			{
				if (region.getArea(areaIndex).contains(hitTracker.getRow(), hitTracker.getCol()))
				{
					return true;
				}
			}
		}

		return false;
	}

	public boolean move()
	{
		if (leftButtonDown)
		{
			// A drag starts only after the pointer moves more than 4 pixels on either axis from
			// the press: pressing at x 100 and moving to 105 starts it, while 104 does not.
			if (Math.abs(getX() - down) > 4 || Math.abs(getY() - downY) > 4)
			{
				// the drag runs until the button goes up: it starts once
				leftButtonDown = false;
				beginDrag();
				return true;
			}
		}

		return false;
	}

	public DropTargetMouser getDefaultDropTarget()
	{
		return context.getDropTarget();
	}

	public boolean down()
	{
		getSSView().setActivePane(hitTracker.getPane());
		getSSView().getSheetViewInfo().getSelection().setActiveCell(hitTracker.getRow(), hitTracker.getCol());

		down = getX();
		downY = getY();
		// Only button 1 can start a drag; any other button leaves leftButtonDown false, so move
		// does nothing.
		leftButtonDown = getButton() == 1;
		editContext = CellEditAction.eContextPivotRange;
		super.down();
		return true;
	}

	protected void applyDrop()
	throws PivotErrors, PivotRangeException, CellException
	{
		if (pivotRange.isInvalid())
		{
			throw new PivotRangeException(
				PivotRangeException.eInvalidPivotRange);
		}
		PivotArea area = pivotRange.getArea(beginDrag);
		
		// Removes the field that hit found, then invalidates the range so it is rebuilt without
		// that field.
		area.removeField(area.getField(areaIndex));
		pivotRange.invalidate();	
	}

	/**
	 * Returns the PivotField that this drag source represents, if appropriate
	 *
	 * @return an PivotField 
	 */
	public AxisField getField()
	{
		return pivotRange.getArea(beginDrag).getField(areaIndex);
	}

	/**
	 * Returns the PivotRange that this drag source represents, if appropriate
	 *
	 * @return an PivotRange 
	 */
	public PivotTable getPivotRange()
	{
		return pivotRange;
	}

	/**
	 * Returns the PivotArea that this drag source represents, if appropriate
	 *
	 * @return an PivotArea 
	 */
	public PivotArea getArea()
	{
		return pivotRange.getArea(beginDrag);
	}
}
