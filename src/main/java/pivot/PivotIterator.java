/*
 * Walks the line items of the one pivot area that the view's current selection covers, range by
 * range. Instances are pooled per context: obtain takes one from a free list or creates it and
 * binds it to a view, start picks the pivot area and checks the selection, next steps through line
 * indexes until it returns false, and release clears references and returns the iterator to the
 * list. The accessors read the chosen area or current line item, so they are meaningful only after
 * start and a next that returned true.
 */
package pivot;

import app.codec.ContextLocal;
import app.codec.LocaleContext;
import R.CellRange2;
import R.Selection2;
import R.SheetView;

public class PivotIterator extends PivotTableAccessor
             implements PivotCellIterator
{
  //  Per-context free list of released iterators
  private static ContextLocal freeList = new ContextLocal()
  {
    protected Object initialValue(LocaleContext cc)
    {
      return new PivotIterator[1];
    }
  };

	private PivotIterator nextFree;
	private boolean active;
	private Selection2 selection;
	private int rangeIndex;
	private PivotArea pivotArea;
	private boolean fieldTitles;
	private int firstSelectedFieldIndex;
	private int lastSelectedFieldIndex;
	private PivotLevel lineItem;
	private int lineItemIndex;
	private int firstLineIndex;
	private int lastLineIndex;


  private PivotIterator(LocaleContext cc)
  {
    super(cc);
  }


  /**
   * Pops and unlinks the head of the free list, or builds a new iterator when the list is empty.
   */
  static PivotIterator obtain(LocaleContext cc, SheetView pt)
  {
    PivotIterator[] a = (PivotIterator[])freeList.get(cc);
    PivotIterator that = a[0];
    if(that == null)
      that = new PivotIterator(cc);
    else {
      a[0] = that.nextFree;
      that.nextFree = null;
    }
    that.init(pt);
    return that;
  }


  void init(SheetView pt)
  {
    super.init(pt);
    selection = getView().getSelection();
  }


	/**
	 * References are dropped before this iterator becomes the new head, so a pooled iterator keeps
	 * no selection, area or line item alive.
	 */
	void release()
	{
		selection = null;
		pivotArea = null;
		lineItem = null;
		PivotIterator[] a = (PivotIterator[])freeList.get(getContext());
		nextFree = a[0];
		a[0] = this;
		super.release();
	}


  /**
   * Active only if a table exists, the selection has ranges, some area intersecting a range can
   * iterate or title it, no other area conflicts with iterating any range, and either every range
   * or none is a field title.
   */
  void start()
  {
		PivotTable table = getPivotTable();
		active = (table != null && selection.getAreaCount() > 0);
    pivotArea = null;
    if(active) {
      //  Find the first pivot area that iterates or titles a selected range
      for(int i = 0;  pivotArea == null  &&  i < selection.getAreaCount();  i++) {
        CellRange2 ref = selection.getAreaConst(i);
        for(int j = 0;  pivotArea == null  &&  j < table.getAreaCount();  j++) {
          PivotArea pa = table.getArea(j);
          if(pa.intersects(ref)) {
            if(pa.canIterate(ref)  ||  pa.isFieldTitle(ref))
              pivotArea = pa;
          }
        }
      }
      active &= (pivotArea != null);
      //  No other pivot area may conflict with iterating the selected ranges
      for(int i = 0;  active  &&  i < selection.getAreaCount();  i++) {
        CellRange2 ref = selection.getAreaConst(i);
        for(int j = 0;  active  &&  j < table.getAreaCount();  j++) {
          PivotArea pa = table.getArea(j);
          active &= (pa == pivotArea  ||  pa.iterationConflicts(ref) == false);
        }
      }
      //  Are field titles contained in all selected ranges alike?
      fieldTitles = active && pivotArea.isFieldTitle(selection.getAreaConst(0));
      for(int i = 1; active  &&  i < selection.getAreaCount(); i++) {
        active &= fieldTitles == pivotArea.isFieldTitle(selection.getAreaConst(i));
        fieldTitles &= active;
      }
    }
    if( active) {
      //  Get first and last selected field index
      firstSelectedFieldIndex = pivotArea.getFieldCount() + 1;
      lastSelectedFieldIndex = - 1;
      for( int i = 0; i < selection.getAreaCount(); ++i ) {
        CellRange2 ref = selection.getAreaConst( i );
        firstSelectedFieldIndex = Math.min( firstSelectedFieldIndex, pivotArea.getFirstFieldIndex( ref ) );
        lastSelectedFieldIndex = Math.max( lastSelectedFieldIndex, pivotArea.getLastFieldIndex( ref ) );
      }
      // A range index of minus one sends the first next call straight to advanceArea.
      lineItemIndex = - 1;
      lastLineIndex = - 1;
      firstLineIndex = - 1;
      rangeIndex = - 1;
    }
  }


	private boolean advanceArea()
	{
		if( ++rangeIndex >= selection.getAreaCount() )
			return false;

		CellRange2 ref = selection.getAreaConst( rangeIndex );
		PivotAxis axis = ( PivotAxis ) this.pivotArea;
		this.lineItemIndex = this.firstLineIndex = axis.getFirstLineIndex( ref );
		lastLineIndex = axis.getLastLineIndex( ref );
		return true;
	}


  boolean next()
  {
		if( ( rangeIndex >= 0  &&  ++lineItemIndex <= lastLineIndex ) || advanceArea() )
		{
			lineItem = ( (PivotAxis)pivotArea).getLineItem( lineItemIndex );
			return true;
		}
		else
			return false;
  }


	PivotArea getPivotArea()
	{
		return pivotArea;
	}


	boolean isFieldTitles()
	{
		return fieldTitles;
	}


	PivotLevel getLineItem()
	{
		return lineItem;
	}


	int getLineItemIndex()
	{
		return lineItemIndex;
	}


	int getFieldIndex(AxisField pField)
	{
		return pivotArea.getFieldIndex(pField);
	}


	int getFieldCount()
	{
		return pivotArea.getFieldCount();
	}


	int getDataFieldIndex()
	{
		return pivotArea.getDataFieldIndex();
	}


	PivotItem getItem(int FieldIndex)
	{
		return lineItem.getItem(FieldIndex);
	}


	AxisField getField(int Index)
	{
		return pivotArea.getField(Index);
	}


	short getItemType()
	{
		return lineItem.getItemType();
	}


	int getFirstSelectedFieldIndex()
	{
		return firstSelectedFieldIndex;
	}


	int getLastSelectedFieldIndex()
	{
		return lastSelectedFieldIndex;
	}


	int getMaxViewIndex()
	{
		return lineItem.getMaxViewIndex();
	}

}
