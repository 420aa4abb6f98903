package R;

import app.clipboard.model.ScreenPoint;

/**
 * Convenience class for determining which cell in a sheet should be associated with a supplied point.
 * It is a convenient way to convert from a point to a cell row and column index. The result of
 * coordinate conversions are cached to improve efficiency.
 * <p>
 * Use the {@link #getRowEx() getRowEx} method for an extended index, where the integer portion is the row index and the 
 * fractional portion represents the fractional offset from the start of the row to the y coordinate of the supplied point position 
 * expressed as a fraction of the row height. Use {@link #getRow() getRow} when only the integer portion is required.
 * <p>
 * Use the {@link #getColEx() getColEx} method for an extended index, where the integer portion is the column index and the 
 * fractional portion represents the fractional offset from the start of the column to the x coordinate of the supplied point position 
 * expressed as a fraction of the column width. Use {@link #getCol() getCol} when only the integer portion is required.
 */
public class CellHitTester
{
  ScreenPoint position;
  protected ObjectController controller;
  /**
   * The row index as a floating point extended position. The integer portion is the row index
   * and the fractional portion represents the fractional offset from the start of the row to
   * the given point position y coordinate expressed as a fraction of the row height.
   */
  private double rowEx;

  /**
   * The column index as a floating point extended position. The integer portion is the column index
   * and the fractional portion represents the fractional offset from the start of the column to
   * the given point position x coordinate expressed as a fraction of the column width.
   */
  private double colEx;

  private int cachedX = -1;
  private int cachedY = -1;

  protected CellHitTester(ScreenPoint position, ObjectController controller)
  {
    this.position = position;
    this.controller = controller;
  }

  /**
   * Recomputes only when the point moved; with a negative pane both indices are -1.
   */
  private void updateCache()
  {
    final int x = position.getX();
    final int y = position.getY();
    if (x != cachedX || y != cachedY)
        {
          cachedX = x;
          cachedY = y;
          final SheetView ssView = getSSView();
          final int iPane = getPane();
          if (iPane < 0)
            {
              colEx = -1;
              rowEx = -1;
              return;
            }
          // Column positions are taken only from m_rect.left to the column list end; over the
          // row numbers colEx is -1.
          final Painter painter = ssView.getPainter(iPane, 127);
          // offsets are in 1/64 of a column or row
          if (x >= painter.m_rect.left && x <= painter.m_colList.m_end)
            {
              painter.m_colList.calcRCFromLPos(x, (short) 63);
              // The offset is in 1/64 of the column, e.g. column 5 at offset 16 gives 5.25.
              colEx = painter.m_colList.getRCFromLPosRC() + painter.m_colList.getRCFromLPosOffset()/(double)64;
            }
          else
            colEx = -1;
          if (y >= painter.m_rect.top && y <= painter.m_rowList.m_end)
            {
              painter.m_rowList.calcRCFromLPos(y, (short) 63);
              // Same for rows; row 3 at offset 32 gives 3.5.
              rowEx = painter.m_rowList.getRCFromLPosRC() + (double) painter.m_rowList.getRCFromLPosOffset()/(double)64;
            }
          else
            rowEx = -1;
        }
  }

  /**
   * @return the sheet view in question
   */
  public SheetView getSSView()
  {
    return (SheetView)controller.getView();
  }

  /**
   * @return the pane index for the coordinate in question
   */
  public int getPane()
  {
    return getSSView().getPane(position.getX(), position.getY());
  }

  /**
   * @return an integer row index for the coordinate in question
   */
  public int getRow()
  {
    updateCache();
    // Truncating -1 gives -1, so no hit shows as -1 here too.
    return (int)rowEx;
  }

  /**
   * @return the column index for the coordinate in question
   */
  public int getCol()
  {
    updateCache();
    return (int)colEx;
  }

  /**
   * @return a floating point extended row index for the coordinate in question which is the
   * row index with a fractional part for the given point position y coordinate expressed as a fraction of the row height.
   */
  public double getRowEx()
  {
    updateCache();
    return rowEx;
  }

  /**
   * @return a floating point extended column index for the coordinate in question which is the
   * column index with a fractional part for the given point position x coordinate expressed as a fraction of the column width.
   */
  public double getColEx()
  {
    updateCache();
    return colEx;
  }
}
