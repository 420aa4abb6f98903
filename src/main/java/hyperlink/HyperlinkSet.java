/*
 * Collects the hyperlinks of a sheet that fall in a range. getHyperlinks keeps every intersecting
 * link, and getSingleCellLinks keeps only one-cell links paired with their cells by index. Both
 * return null rather than an empty set when nothing matches. moveLinkWithCell then moves a link's
 * range to follow its cell.
 */
package hyperlink;

import app.codec.ModelBase;
import app.codec.NestedArray;

import R.Cell;
import R.CellRange;
import R.CellRange2;
import R.Sheet;

public class HyperlinkSet extends ModelBase
{
  private NestedArray hyperlinks;
  /**
   * Parallel to hyperlinks by index; set only by getSingleCellLinks, which moveLinkWithCell relies
   * on.
   */
  private NestedArray cells;

  HyperlinkSet()
  {
    hyperlinks = new NestedArray(hyperlinkClass != null ? hyperlinkClass : (hyperlinkClass = new Hyperlink[0].getClass().getComponentType()));
  }
  public Hyperlink getHyperlink(int index)
  {
    return (Hyperlink)(hyperlinks.getObject(index));
  }
  public int getHyperlinkCount()
  {
    return hyperlinks.getSize();
  }
  void addHyperlink(Hyperlink hyperlink)
  {
    hyperlinks.add(hyperlink);
  }
  public void moveLinkWithCell(Cell c, int row, int col)
  {
    if (c == null)
      return;
    int index = cells.find(c);
    if (index != -1)
    {
      Hyperlink h = getHyperlink(index);
      // Keeps the link's size and moves its top-left corner: a 1x1 link moved to row 7, column 3
      // becomes (7,3)-(7,3).
      CellRange newRange = new CellRange(h.getBounds());
      int rows, cols;
      rows = newRange.getNrRows();
      cols = newRange.getNrCols();
      // set row to be the new row.
      newRange.setRow1(row);
      newRange.setCol1(col);
      newRange.setRow2(row + rows - 1);
      newRange.setCol2(col + cols- 1);
      h.reposition(newRange);
    }
  }
  public static HyperlinkSet getSingleCellLinks(Sheet s, CellRange r)
  {
    HyperlinkSet hyperlinks = null;
    int n = s.getHyperlinkCount();
    for (int i = 0; i < n; i++)
    {
      Hyperlink h = s.getHyperlink(i);
      CellRange2 cr = h.getBounds();
      // keep only links that cover a single cell
      if (r.intersects(cr) && (cr.getNrRows() == 1) && (cr.getNrCols() == 1))
      {
        // this will be a hyperlink associated with a single cell
        Cell c = s.getCell(cr.getRow1(), cr.getCol1());
        if (c != null)
        {
          if (hyperlinks == null)
          {
            hyperlinks = new HyperlinkSet();
            hyperlinks.cells = new NestedArray(cellClass != null ? cellClass : (cellClass = new Cell[0].getClass().getComponentType()));
          }
          hyperlinks.cells.add(c);
          hyperlinks.addHyperlink(h);
        }
      }
    }
    return hyperlinks;
  }
  public static HyperlinkSet getHyperlinks(Sheet s, int row1, int col1, int row2, int col2)
  {
    HyperlinkSet hyperlinks = null;

    int n = s.getHyperlinkCount();
    for (int i = 0; i < n; i++)
    {
      Hyperlink h = s.getHyperlink(i);
      // Uses the link's anchor areas rather than its bounding box, so a link whose areas miss the
      // range is left out.
      if (h.intersects(row1, col1, row2, col2))
      {
        if (hyperlinks == null)
        {
          hyperlinks = new HyperlinkSet();
        }
        hyperlinks.addHyperlink(h);
      }
    }

    return hyperlinks;
  }
  static Class hyperlinkClass;
  static Class cellClass;
}
