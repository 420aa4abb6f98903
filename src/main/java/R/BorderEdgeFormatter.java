/*
 * Formats a cell range's border so that a border side stays only where the cells just beyond both
 * ends of the range agree on it. The vertical flag picks which cells are compared: those above and
 * below the range in the current column, or those left and right of it in the current row. The
 * constructor sets the base class flags m_bCheckEveryFormat to true and m_bFill to false.
 * dontChangeFormat keeps a cell's border in use. changeFormat clears the sides where the two outer
 * cells differ, and drops the border entirely once every side and colour is zero.
 */
package R;

import app.geometry.Border;
import app.geometry.Fill;

class BorderEdgeFormatter extends RangeFormatter
{
  /**
   * When true, compares the cells above and below the range; when false, compares the cells left
   * and right of it.
   */
  boolean vertical;

  BorderEdgeFormatter(Sheet sheet, CellRange range, boolean vertical)
  {
    super(sheet, range);
    m_bCheckEveryFormat = true;
    m_bFill = false;
    this.vertical = vertical;
  }

  /**
   * Marks the border as in use without looking at any neighbouring cells.
   */
  public void dontChangeFormat(CellFormat2 cellFormat2)
  {
    cellFormat2.m_bUseBorder = true;
    return;
  }

  /**
   * Clears each border side on which the cells just outside the two ends of
   * the range disagree.
   */
  public void changeFormat(CellFormat2 cellFormat2)
  {
    // Does nothing unless the cell format uses a border and the formatter's m_bBorder flag is set.
    if (cellFormat2.m_bUseBorder && m_bBorder)
      {
        int r = m_row;
        int c = m_col;
        
        CellFormat2 firstCellFormat;
        CellFormat2 secondCellFormat;
        if (vertical)
          {
            // The row just above the range, read in the current column c; the row just below is
            // read the same way.
            int nUpperBorderRow = m_range.getRow1() - 1;
            firstCellFormat =
              m_sheet.getTmpFormat(
                m_sheet.getCell(nUpperBorderRow, c),
                nUpperBorderRow,
                c,
                1);
            int nLowerBorderRow = m_range.getRow2() + 1;
            secondCellFormat =
              m_sheet.getTmpFormat(
                m_sheet.getCell(nLowerBorderRow, c),
                nLowerBorderRow,
                c,
                2);
          }
        else
          {
            // The column just left of the range, read in the current row r; the column just right
            // is read the same way.
            int nLeftBorderCol = m_range.getCol1() - 1;
            firstCellFormat =
              m_sheet.getTmpFormat(
                m_sheet.getCell(r, nLeftBorderCol),
                r,
                nLeftBorderCol,
                1);
            int nRightBorderCol = m_range.getCol2() + 1;
            secondCellFormat =
              m_sheet.getTmpFormat(
                m_sheet.getCell(r, nRightBorderCol),
                r,
                nRightBorderCol,
                2);
          }
        Border firstBorder = firstCellFormat.m_border;
        Border secondBorder = secondCellFormat.m_border;
        
        final Border myBorder = cellFormat2.m_border;
        // A side is cleared when the two outer cells differ in either style or colour. For
        // example, a top style of 1 above the range and 0 below it clears the top side.
        if (secondBorder.m_nTopStyle != firstBorder.m_nTopStyle
          || !secondBorder.m_nTopColor.Equal(firstBorder.m_nTopColor))
          {
            myBorder.m_nTopStyle = 0;
            myBorder.m_nTopColor = new Fill(0);
          }
        if (secondBorder.m_nLeftStyle != firstBorder.m_nLeftStyle
          || !secondBorder.m_nLeftColor.Equal(firstBorder.m_nLeftColor))
          {
            myBorder.m_nLeftStyle = 0;
            myBorder.m_nLeftColor = new Fill(0);
          }
        if (secondBorder.m_nBottomStyle != firstBorder.m_nBottomStyle
          || !secondBorder.m_nBottomColor.Equal(firstBorder.m_nBottomColor))
          {
            myBorder.m_nBottomStyle = 0;
            myBorder.m_nBottomColor = new Fill(0);
          }
        if (secondBorder.m_nRightStyle != firstBorder.m_nRightStyle
          || !secondBorder.m_nRightColor.Equal(firstBorder.m_nRightColor))
          {
            myBorder.m_nRightStyle = 0;
            myBorder.m_nRightColor = new Fill(0);
          }
        
        // OR-ing the fields gives zero only when every style and colour index is zero. In that
        // case nothing is left to draw, so the border is switched off.
        if ((myBorder.m_nTopStyle
          | myBorder.m_nTopColor.getIndex()
          | myBorder.m_nLeftStyle
          | myBorder.m_nLeftColor.getIndex()
          | myBorder.m_nBottomStyle
          | myBorder.m_nBottomColor.getIndex()
          | myBorder.m_nRightStyle
          | myBorder.m_nRightColor.getIndex())
          == 0)
          cellFormat2.m_bUseBorder = false;
          
      }
    return;
  }

}
