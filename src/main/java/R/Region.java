package R;

import app.codec.CharToken;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.LocaleFormat;
import app.codec.ModelBase;
import app.codec.TextBuffer;

import java.util.Iterator;

/**
 * Extent: a number of cell ranges.
 */
public class Region extends ModelBase implements RangeOwner
{
  /**
   * Ordered list of the areas this extent covers; equals(Region) compares it position by position,
   * so the same cells in another order compare unequal.
   */
  private final CellRange.Array m_areaList = new CellRange.Array();
  /**
   * Holds the source area instances recorded by an undo-save copy; an undo-rollback copy reuses
   * them by index and needs at least as many entries as the source has areas.
   */
  private final CellRange.Array m_undoAreaList = new CellRange.Array();

  public Sheet m_sheet;

  /** Creates an empty Region object. */
  public Region()
  {
  }

  /**
   * Creates a Region object on a sheet.
   */
  public Region(Sheet sheet)
  {
    this.m_sheet = sheet;
  }

  /**
   * Creates a copy of the specified Region object.
   * @param extent must not be <code>null</code>
   */
  public Region(Region extent)
  {
    m_sheet = extent.m_sheet;
    add(extent);
  }

  /**
   * No sheet is set here; m_sheet stays null until assigned.
   */
  public Region(CellRange2 area)
  {
    add(area);
  }

  public Copyable newInstance(CopyContext context)
  {
    return new Region();
  }

  /**
   * Copies the specified extent to this
   * @param source must not be <code>null</code> and must not be this
   */
  public void copy(CopySource source, CopyContext context)
  {
    super.copy(source, context);

    // The context must be a CloneContext or this cast throws ClassCastException.
    CloneContext cloneContext = (CloneContext)context;
    Region region = (Region)source;
    // clear() also nulls m_sheet, so a source without a sheet leaves this copy without one.
    clear();

    // Undo copies and copies between sheets take the destination sheet; any other copy keeps the
    // source sheet.
    if (region.m_sheet != null)
        m_sheet =
        cloneContext.isUndo() || cloneContext.isCopyBetweenSheets()
            ? cloneContext.getDstSheet()
            : region.m_sheet;

    final int nAreas = region.getAreaCount();
    if (cloneContext.isUndoRollback() == false)
      {
        // keep the source areas for a later rollback
        if (cloneContext.isUndoSave())
          m_undoAreaList.clear();
        // Each area is copied into a fresh instance; when saving for undo, the source instance
        // itself is also kept in m_undoAreaList.
        for (int i = 0; i < nAreas; i++)
          {
            final CellRange area = region.m_areaList.get(i);
            CellRange newArea = newArea();
            newArea.copy(area, context);
            m_areaList.add(newArea);
            if (cloneContext.isUndoSave())
              m_undoAreaList.add(area);
          }
      }
    else
      {
        // restore from old list
        for (int i = 0; i < nAreas; i++)
          {
            // Rollback reuses the saved instance at index i and overwrites it with the current
            // source area, so undo-list positions must match area positions.
            final CellRange newArea = region.m_undoAreaList.get(i);
            newArea.copy(region.m_areaList.get(i), context);
            m_areaList.add(newArea);
          }
      }
    
  }

  /**
   * Factory hook for every area this extent creates; subclasses can return a CellRange subtype.
   */
  protected CellRange newArea()
  {
    return new CellRange();
  }
  
  private CellRange addNewArea()
  {
    CellRange area = newArea();
    m_areaList.add(area);
    return area;
  }

  /**
   * Returns the live list, not a copy; changes to it change this extent.
   */
  public CellRange.Array getAreas()
  {
    return m_areaList;
  }

  /**
   * Do area1 and area2 constitute a vertically contiguous set of 2 rectangles?
   */
  private static boolean adjacentVertically(CellRange area1, CellRange area2)
  {
    // True when both span the same columns and area2 meets the band one row above through one row
    // below area1, clamped to rows 0 to 1048575; overlapping areas also count.
    return ((area1.getCol1() == area2.getCol1())
      && (area1.getCol2() == area2.getCol2()) && (area2.intersects(Math.max(
      0,
      area1.getRow1() - 1), area1.getCol1(), Math.min(
      area1.getRow2() + 1,
      1048575), area1.getCol2())));
  }

  /**
   * Do area1 and area2 constitute a horizontally contiguous set of 2
   * rectangles?
   */
  private static boolean adjacentHorizontally(CellRange2 area1, CellRange2 area2)
  {
    // Same test across columns: equal rows and area2 within one column of area1, clamped to
    // columns 0 to 16383.
    return ((area1.getRow1() == area2.getRow1())
      && (area1.getRow2() == area2.getRow2()) && (area2.intersects(
        area1.getRow1(), Math.max(0, area1.getCol1() - 1), area1.getRow2(), Math.min(
          area1.getCol2() + 1, 16383))));
  }

  /**
   * If specified area exists or can be coalesced with another area in this extent, then coalesce and do nothing more 
   * and return true, otherwise return false.
   * 
   * @return true if area was coalesced.
   */
  public boolean coalesce(CellRange area, Coalesce coalesceAreas)
  {
    // Returns true when the area was already covered, or was merged into an existing area; in
    // either case the caller must not add it again.
    boolean bCoalesced = false;
    
    if ((getAreaCount() > 0) && (coalesceAreas != Coalesce.NO))
      {
        // See if we can coalesce with one of the existing areas
        CellRange area2 = area;
        CellRange arrayAreai;

        boolean again = true;
        // After each merge the grown area is checked against the whole list again, since it may
        // now contain or border other areas.
        while (again)
          {
            again = false;
            for (Iterator iterator = m_areaList.iterator(); iterator.hasNext();)
              {
                arrayAreai = (CellRange)iterator.next();
                if (arrayAreai != area2)
                  {
                    // Fully covered by an existing area: a listed instance is removed, area2
                    // becomes null, and the scan stops.
                    if (arrayAreai.contains(area2))
                      {
                        if (m_areaList.contains(area2))
                          removeArea(area2);
                        area2 = null;
                        break;
                      }
                    else if (area2.contains(arrayAreai)
                      || ((coalesceAreas != Coalesce.YES_EXCLUDE_BORDERING) && (adjacentVertically(area2, arrayAreai) || adjacentHorizontally(
                        area2, arrayAreai))))
                      {
                        again = true;
                        // The existing area grows to cover area2, and area2 is dropped from the
                        // list if it is a member.
                        arrayAreai.union(area2);
                        if (m_areaList.contains(area2))
                          removeArea(area2);
                        area2 = arrayAreai;
                        break;
                      }
                  }
              }
          }
        // True whenever area2 was replaced or set to null; unchanged means no match.
        bCoalesced = area2 != area; // replacement area must have been found
      }
    return bCoalesced;
  }

  /** Try to coalesce any areas in this that are contiguous */
  public void coalesce(Coalesce coalesceAreas)
  {
    if ((getAreaCount() <= 1) || (coalesceAreas == Coalesce.NO))
      return;

    // getAreaCount() is read on every pass because merges shrink the list, so an area that shifts
    // into an index already passed may be skipped.
    for (int i = 0; i < getAreaCount(); i++)
      coalesce(getArea(i), coalesceAreas);
  }

  /** Try to coalesce any areas in this that are contiguous */
  public void coalesce()
  {
    coalesce(Coalesce.YES);
  }

  /**
   * Adds the given instance itself, with no coalescing and no copy.
   */
  public void addDirect(CellRange2 area)
  {
    m_areaList.add(area);
  }

  /**
   * Adds the specified area unless it can be coalesced with an area already
   * in this extent.
   * @return the new area, or null if the area was coalesced
   */
  public CellRange add(int row1, int col1, int row2, int col2,
    Coalesce coalesceAreas)
  {
    
    // The shared scratchArea is used only for the test; once a merge takes place the stored area
    // is a different instance.
    scratchArea.set(row1, col1, row2, col2);
    
    // When the area merges, nothing is added and null is returned.
    if (coalesce(scratchArea, coalesceAreas))
      return null;

    CellRange newArea = addNewArea();
    newArea.set(row1, col1, row2, col2);
    return newArea;
  }

  public CellRange add(int row1, int col1, int row2, int col2)
  {
    return add(row1, col1, row2, col2, Coalesce.NO);
  }

  public CellRange add(int row, int col, Coalesce coalesceAreas)
  {
    return add(row, col, row, col, coalesceAreas);
  }

  public CellRange add(int row, int col)
  {
    return add(row, col, Coalesce.NO);
  }

  public CellRange add(CellRange2 area, Coalesce coalesceAreas)
  {
    return add(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), coalesceAreas);
  }

  public CellRange add(CellRange2 area)
  {
    return add(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
  }

  public void add(Region region, Coalesce coalesceExtents)
  {
    // The count is read once, so passing this same region adds only the areas present when the
    // loop starts.
    for (int i = 0, s = region.getAreaCount(); i < s; i++)
      add(region.getAreaConst(i), coalesceExtents);
  }

  public void add(Region extent)
  {
    add(extent, Coalesce.NO);
  }

  /**
   * Shared by add() and getBounds(); reusing it between calls overwrites the previous result.
   */
  private transient final CellRange scratchArea = new CellRange();

  /**
   * Subtracts the specified area from this extent (leaving the extent with one
   * or more (if the specified area was inside an existing area) area(s)
   * removed).
   */
  protected void subtractArea(CellRange2 areaToRemove, boolean bEqualsOnly)
  {
    /*
     * Because we are looking for areas that are totally or partially inside
     * areaToRemove, just ignore any that are vertically or horizontally adjacent,
     * even if they exactly match some sides of areaToRemove (leaving borders
     * intact).
     */

   final CellRange intersection = new CellRange();
    
    for (int i = 0; i < getAreaCount(); i++)
      {
        final CellRange areai = getArea(i);
        // An exact match is removed on its own and the scan stops, even when other areas also
        // overlap.
        if (areaToRemove.equals(areai))
          {
          removeArea(areai);
          break;
          }
        else if (!bEqualsOnly && intersection.intersect(areaToRemove, areai))
          {
            // An overlapping area is replaced by its fragments outside the intersection; with a
            // fully covered area, nothing replaces it.
            removeArea(areai);
            if (!areaToRemove.contains(areai))
              {
                final CellRange.Array subAreaList =
                areai.fragment(intersection.getRow1(), intersection.getCol1(),
                  intersection.getRow2(), intersection.getCol2());
                for (int j = 0, s = subAreaList.getSize(); j < s; j++)
                  {
                    final CellRange subArea = subAreaList.get(j);
                    // The fragments are appended at the end of the list, so they are revisited
                    // later in this same loop.
                    if (!subArea.equals(intersection))
                    add(subArea);
                  }
              }
            // Step back because removing areai moved the next area into index i.
            i--;
          }
      }
  }

  public void subtract(CellRange2 areaToRemove)
  {
    subtractArea(areaToRemove, false);
  }

  /**
   * Removes the areas but keeps the sheet; clear() also drops the sheet.
   */
  public final void clearAreas()
  {
    m_areaList.clear();
  }

  public void clear()
  {
    clearAreas();
    m_sheet = null;
  }

  /**
   * True only when a single area holds the whole rectangle; a rectangle split across two areas
   * gives false.
   */
  public boolean contains(int row1, int col1, int row2, int col2)
  {
    for (int i = 0, s = getAreaCount(); i < s; i++)
      if (m_areaList.get(i).contains(row1, col1, row2, col2))
        return true;
    return false;
  }

  public boolean contains(CellRange2 area)
  {
    return contains(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
  }

  public boolean contains(int row, int col)
  {
    return contains(row, col, row, col);
  }

  /**
   * This does not go through copy(CopySource, CopyContext); the areas are re-added with no
   * coalescing.
   */
  public void copy(Region extent)
  {
    clear();
    m_sheet = extent.m_sheet;
    add(extent);
  }

  public boolean equals(Region region)
  {
    final int nAreas = getAreaCount();
    if (nAreas != region.getAreaCount())
      return false;
    for (int i = 0; i < nAreas; i++)
      if (!m_areaList.get(i).equals(region.m_areaList.get(i)))
        return false;
    return true;
  }

  /** {@inheritDoc} */
  public final int getAreaCount()
  {
    return m_areaList.getSize();
  }

  /** {@inheritDoc} */
  public final CellRange getArea(int index)
  {
    return m_areaList.get(index);
  }

  public final CellRange2 getAreaConst(int index)
  {
    return m_areaList.get(index);
  }

  /**
   * Copy the specified area from this to the specified object.
   * @param index
   * @param area
   */
  public void getArea(int index, CellRange area)
  {
    // Copies the values into the caller's object, so the stored area is not shared.
    area.copy(getAreaConst(index));
  }

  /**
   * Removes only the first element that remove() matches on the list.
   */
  protected void removeArea(CellRange area)
  {
    m_areaList.remove(area);
  }

  /**
   * Does this have a member that is exactly equal to area?
   * @param area must not be <code>null</code>
   * @return true if this has an area that equals area
   */
  protected boolean containsEqualArea(CellRange2 area)
  {
    return m_areaList.findEquals(area) >= 0;
  }
  
  /**
   * Does this have a member that is the same instance as area?
   * @param area must not be <code>null</code>
   * @return true if this has an area that is the same instance as area
   */
  public boolean hasArea(final CellRange2 area)
  {
    return m_areaList.find(area) >= 0;
  }

  /**
   * Fill the specified text buffer with a representation of the areas in the
   * specified list, separated by the list separator of the format.
   * @param augmentedSheet if not null, the sheet whose quoted name is written
   * before each area.
   * @param externalBookName if not null, the name of the book containing the
   * reference; it is written before each area, and only the top-left cell of
   * each area is written.
   */
  public static void areasToText(CellRange.Array areas,
    TextBuffer tr, boolean absRow, boolean absCol, Sheet augmentedSheet,
    LocaleFormat format, String externalBookName)
  {
    CharToken ct = format.m_ctListSeparator;
    tr.clear();
    for (int areai = 0, s = areas.getSize(); areai < s; areai++)
      {
        CellRange area = areas.get(areai);
        // The separator comes only after text has been written, so no separator leads the first
        // area.
        if (tr.m_nLength != 0)
          tr.append(ct);
        if (externalBookName != null)
          {
            tr.append('@');
            tr.append(externalBookName);
            tr.append('!');
          }
        if (augmentedSheet != null)
          {
            // Include the quoted sheet name.
            tr.append('\'');
            tr.append(augmentedSheet.getName());
            tr.append('\'');
            tr.append('!');
          }
        // For an external book reference only the top-left cell is written, as a one-cell area.
        if (externalBookName != null)
          {
            // We are writing a remote reference, so only the top-left cell
            // is written.
            CellRefs.formatArea(
              area.getRow1(),
              area.getCol1(),
              area.getRow1(),
              area.getCol1(),
              absRow,
              absCol,
              absRow,
              absCol,
              false,
              tr);
          }
        else
          {
            CellRefs.formatArea(
              area.getRow1(),
              area.getCol1(),
              area.getRow2(),
              area.getCol2(),
              absRow,
              absCol,
              absRow,
              absCol,
              false,
              tr);
          }
      }
  }
  
  /**
   * Clears this Region, sets the Sheet according to the supplied parameter, and adds a new 
   * range to the Region. 
   * @param sheet may be <code>null</code>
   * @param row1
   * @param col1
   * @param row2
   * @param col2
   * @return the new range
   */
  public final CellRange set(Sheet sheet, int row1, int col1, int row2, int col2)
  {
    this.m_sheet = sheet;
    // Existing areas are discarded, so afterwards this holds just the new range.
    clearAreas();
    CellRange newRange = addNewArea();
    newRange.set(row1, col1, row2, col2);
    return newRange;
  }
  
  /**
   * Clears this Region, and adds a new range to the Region. 
   * @param row1
   * @param col1
   * @param row2
   * @param col2
   * @return the new range
   */
  public final CellRange set(int row1, int col1, int row2, int col2)
  {
    return set(m_sheet, row1, col1, row2, col2);
  }

  /**
   * @param row1
   * @param col1
   * @param row2
   * @param col2
   * @return true if any part of this intersects the rectangle specified by row1, col1, row2, col2.
   */
  public boolean intersects(int row1, int col1, int row2, int col2)
  {
    for (int i = 0, s = getAreaCount(); i < s; i++)
      if (m_areaList.get(i).intersects(row1, col1, row2, col2))
        return true;
    return false;
  }
  
  public static final class Coalesce
  {
    /** Never try to make contiguous areas */
    public static final Coalesce NO = new Coalesce();
    /** Merge areas that are contained in other areas or contain them */
    public static final Coalesce YES_EXCLUDE_BORDERING = new Coalesce();
    /** Also merge areas that span the same rows or columns as another area and overlap or border it */
    public static final Coalesce YES = new Coalesce();
  }

  public CellRange2 getBounds()
  {
    // An empty region returns the one-cell bounds 0,0. The returned object is the shared
    // scratchArea and later calls overwrite it.
    scratchArea.set(0, 0);
    for (int areai = 0, s = getAreaCount(); areai < s; areai++)
      {
        final CellRange2 areaAt = getAreaConst(areai);
        // The first area seeds the bounds and each later one widens them.
        if (areai == 0)
          scratchArea.copy(areaAt);
        else
            scratchArea.union(areaAt);
      }
      return scratchArea;
    }    
  
  /**
   * @return a string representing the extent areas in this. 
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0, n = getAreaCount(); i < n; i++)
      {
        if (i > 0)
          sb.append(";");
        sb.append(getArea(i));
      }
    // An empty region returns the text EMPTY REGION, not an empty string.
    if (sb.length() == 0)
      sb.append("EMPTY REGION");
    return sb.toString();
  }
}
