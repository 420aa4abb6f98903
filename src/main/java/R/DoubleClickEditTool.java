/*
 * Handles double-click and mouse-up for a sheet view. A double-click inside a header band prompts
 * for new header text, and a double-click in the cell area starts in-cell editing. Mouse-up hands
 * off to the ObjectController and reports any failure through the view.
 */
package R;

import com.mirafen.CellException;

class DoubleClickEditTool extends ShapeHitTest
{

  
    DoubleClickEditTool(ObjectController objectcontroller, boolean flag)
    {
        // Passes (short)0 as the middle argument of the three-argument constructor.
        this(objectcontroller, (short)0, flag);
    }

    DoubleClickEditTool(ObjectController objectcontroller, short word0, boolean flag)
    {
        super(objectcontroller, word0, flag);
    }

    public boolean dblClk()
    {
        // The -1 values are what the later col > -1 and row > -1 tests read as no column or no
        // row, so any coordinate findCell leaves unset makes the prompt fall back to row text and
        // then to the top-left text.
        CellPosition cellpoint = new CellPosition(-1, -1);
        SheetView sheetview = (SheetView)getView();
        ObjectController objectcontroller = (ObjectController)sheetview.getController();
        SheetViewInfo sheetviewinfo = sheetview.getSheetViewInfo();
        int i = getX();
        int j = getY();
        // A negative pane index means the point is in no pane; nothing is done and the method
        // still returns true.
        int k = sheetview.getPane(i, j);
        if (k >= 0)
        {
            Painter drawingdata = sheetview.getPainter(k, 127);
            Sheet sheetinfo = sheetview.getSheet();
            drawingdata.findCell(i, j, cellpoint, false, false);
            boolean flag = false;
            boolean flag1 = i >= drawingdata.m_colList.headerStart && i < drawingdata.m_colList.headerEnd;
            boolean flag2 = j >= drawingdata.m_rowList.headerStart && j < drawingdata.m_rowList.headerEnd;
            // True only when the point lies within both the column and row extents; it gates pane
            // activation and both editing branches.
            flag = i <= drawingdata.m_colList.extent && j <= drawingdata.m_rowList.extent;
            if (flag)
                sheetview.setActivePane(k);
            if (sheetviewinfo.isAllowEditHeaders() && (flag1 | flag2) && flag)
            {
                // Permission 16 is checked when the point is in the row-list header band,
                // otherwise 8; without it the protection error is shown and no prompt opens.
                if (!sheetinfo.isAllowed(flag2 ? 16 : 8))
                {
                    sheetview.showError(new ProtectionException(ProtectionException.eSheetIsProtected));
                } else
                {
                    try
                    {
                        LocalStrings localeresourceprovider = LocalStrings.getResources(sheetview.getGroup(), sheetview.getAdapter().getUILocale());
                        String s = sheetview.getAdapter().editText(localeresourceprovider.getString(1073741886), cellpoint.getCol() > -1 ? sheetinfo.getColText(cellpoint.getCol()) : cellpoint.getRow() > -1 ? sheetinfo.getRowText(cellpoint.getRow()) : sheetinfo.getTopLeftText(), 4, 50, -1, -1);
                        // A null result leaves the header untouched; otherwise the text goes
                        // through the controller's SheetAction to column, then row, then top-left
                        // text, the same order used to pick the prompt's initial text.
                        if (s != null)
                        {
                            // an empty entry clears the header text
                            if (s.length() == 0)
                                s = null;
                            SheetAction validationhook = objectcontroller.getAction();
                            if (cellpoint.getCol() > -1)
                                validationhook.setColText(cellpoint.getCol(), s);
                            else
                            if (cellpoint.getRow() > -1)
                                validationhook.setRowText(cellpoint.getRow(), s);
                            else
                                validationhook.setTopLeftText(s);
                        }
                    }
                    catch(CellException cellexception1)
                    {
                        sheetview.showError(cellexception1);
                    }
                }
            } else
            if (sheetviewinfo.checkAllowInCellEditing() && flag && !flag1 && !flag2)
                objectcontroller.beginEdit(false, true, false, 0, null);
        }
        return true;
    }

    public boolean up()
    {
        try
        {
            ((ObjectController)tool).finishMouseUp(true);
            return true;
        }
        catch(OutOfMemoryError outofmemoryerror)
        {
            // An OutOfMemoryError from finishMouseUp is reported as CellException code 3 instead
            // of propagating; either failure returns false.
            getView().showError(new CellException((short)3));
            return false;
        }
        catch(CellException cellexception)
        {
            getView().showError(cellexception);
            return false;
        }
    }
}
