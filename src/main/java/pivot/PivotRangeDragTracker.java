package pivot;

import app.clipboard.model.DropTarget;
import app.grid.MouseTool;
import R.Region;
import app.grid.SelectionTool;
import R.Sheet;

import com.mirafen.CellException;

class PivotRangeDragTracker
extends MouseTool
implements PivotDragSource
{
	private SheetSelectionView context;
	private PivotRange pivotRange;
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
		// Dragging is refused unless the sheet allows permission flag 8192.
		if (!context.getSheetViewInfo().getSheet().isAllowed(8192))
		{
			return false;
		}

		Sheet sheet = context.getSheetViewInfo().getSheet();

		// The last range and area containing the hit cell win; pivotRange and areaIndex are left
		// set for getField, getArea and applyDrop.
		for (int i = sheet.getPivotRangeCount(); i-- > 0; )
		{
			pivotRange = sheet.getPivotRangeImpl(i);
			Region region = pivotRange.getArea(beginDrag).getRegion();
			for (areaIndex = region.getAreaCount(); areaIndex-- > 0; )
			{
				if (region.getArea(areaIndex).contains(hitInfo.getRow(), hitInfo.getCol()))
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
			// A drag starts only with the left button down and after moving more than 4 pixels on
			// either axis.
			if (Math.abs(getX() - down) > 4 || Math.abs(getY() - downY) > 4)
			{
				beginDrag();
				return true;
			}
		}

		return false;
	}

	public DropTarget getDefaultDropTarget()
	{
		return context.getDropTarget();
	}

	public boolean down()
	{
		getSSView().setActivePane(hitInfo.getPane());
		getSSView().getSheetViewInfo().getSelection().setActiveCell(hitInfo.getRow(), hitInfo.getCol());

		down = getX();
		downY = getY();
		leftButtonDown = getButton() == 1;
		dragMode = SelectionTool.eContextPivotRange;
		super.down();
		return true;
	}

	protected void applyDrop()
	throws PivotErrors, PivotRangeException, CellException
	{
		// An invalid range is rejected before any field is removed.
		if (pivotRange.isInvalid())
		{
			throw new PivotRangeException(
				PivotRangeException.eInvalidPivotRange);
		}
		PivotArea area = pivotRange.getArea(beginDrag);
		
		// The dragged field is removed from its area and the range is then rebuilt.
		area.removeField(area.getFieldAt(areaIndex));
		pivotRange.update();	
	}

	/**
	 * Returns the PivotField that this drag source represents, if appropriate
	 *
	 * @return an PivotField 
	 */
	public PivotFieldApi getField()
	{
		return (pivotRange.getArea(beginDrag).getFieldAt(areaIndex)).getFieldAPI();
	}

	/**
	 * Returns the PivotRange that this drag source represents, if appropriate
	 *
	 * @return an PivotRange 
	 */
	public DrawingClient getPivotRange()
	{
		return pivotRange.getAPI();
	}

	/**
	 * Returns the PivotArea that this drag source represents, if appropriate
	 *
	 * @return an PivotArea 
	 */
	public PivotAreaApi getArea()
	{
		return pivotRange.getArea(beginDrag).getAPI();
	}
}
