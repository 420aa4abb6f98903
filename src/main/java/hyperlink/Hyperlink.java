/*
 * Keeps one hyperlink on a sheet: a type code, a link string and a tool tip, plus a region of
 * Anchor areas that mark the cells it covers. It also turns the link string into a usable file
 * path or URL. Range changes go through placeRange and deleteAnchor. These collect this link's
 * anchors near the range, take them off the sheet, merge or subtract the new range, and insert the
 * resulting areas again. The sheet's anchor tree holds Anchor objects, and their copy, shift,
 * split and delete callbacks build or rebuild the owning Hyperlink. API wraps the getters in the
 * sheet lock.
 */
package hyperlink;

import app.codec.AbstractCollection;
import app.codec.CopyContext;
import app.codec.Copyable;
import app.codec.CopySource;
import app.codec.KeywordMap;
import app.codec.NestedArray;
import app.codec.SharedCopyable;
import app.codec.TextBuffer;

import app.geometry.RTree;

import R.AnchorBase;
import R.CellRange;
import R.CellRange2;
import R.CellRefs;
import R.CloneContext;
import R.CopyResult;
import R.HyperlinkInfo;
import R.Region;
import R.Sheet;

import com.mirafen.CellException;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

public class Hyperlink extends SharedCopyable
{
  /**
   * Work range reused by Anchor.cloneAtOffset and Anchor.coalesceAnchor to hold a shifted or saved
   * copy of an anchor's range within a single call.
   */
  private final CellRange scratchArea;
  private final Sheet sheet;
  /**
   * Every area in this region is an Anchor, because AnchorRegion.newArea creates anchors; removing
   * an area also takes it off the sheet.
   */
  private final AnchorRegion anchors;
  /**
   * Type code from 0 to 5 as listed in HyperlinkTypeMap; getQualifiedLink and getQualifiedType
   * switch on it.
   */
  private int linkType;
  private String linkString;
  private String toolTip;

  // API
  private transient API api;

  /**
   * Leaves type, link, tool tip and region empty; callers must follow with copyShared or setRange
   * before getAnchor or getBounds are used.
   */
  protected Hyperlink(Sheet sheet)
  {
    scratchArea = new CellRange();
    this.sheet = sheet;
    anchors = new AnchorRegion();
  }

/**
 * Constructs a hyperlink object over the given range and writes the link string
 * into the first cell of the range when that cell is empty.
 * @param sheet Sheet in which the hyperlink will be created.
 * @param firstRow the first row of the hyperlink range.
 * @param firstColumn the first column of the hyperlink range.
 * @param lastRow the last row of the hyperlink range.
 * @param lastColumn the last column of the hyperlink range.
 * @param type the type of the hyperlink.
 * @param linkString the name of the url or file to open.
 * @param toolTipText the text to display in the link's toolTip.
*/
  public Hyperlink(Sheet sheet, int firstRow, int firstColumn, int lastRow, int lastColumn, int type, String linkString, String toolTipText)
  {
    this(sheet);
    // The range must be set before fillCell, which reads the first cell of getBounds.
    setRange(firstRow, firstColumn, lastRow, lastColumn);
    linkType = type;
    this.linkString = linkString;
    toolTip = toolTipText;
    fillCell();
  }

  public Copyable newSharedInstance(CopyContext context)
  {
    CloneContext cloneContext = (CloneContext)context;
    Sheet sheet;
    // Undo and cross-sheet copies build the copy on the destination sheet, all others on this
    // link's own sheet; copyShared fills it afterwards.
    if (cloneContext.isUndo() || cloneContext.isCopyBetweenSheets())
      sheet = cloneContext.getDstSheet();
    else
      sheet = getSheet();
    return new Hyperlink(sheet);
  }

  public void copyShared(CopySource from, CopyContext context)
  {
    Hyperlink original = (Hyperlink)from;
    linkType = original.linkType;
    linkString = original.linkString;
    toolTip = original.toolTip;
    // The anchor region is copied through the same context, so the copy covers the same areas as
    // the original.
    anchors.copy(original.anchors, context);
    super.copyShared(from, context);
  }

  public boolean equals(CopySource to)
  {
    Hyperlink object = (Hyperlink)to;
    // Only type, link string and tool tip are compared; two links over different cells with the
    // same text count as equal.
    return
      linkType == object.linkType &&
      AbstractCollection.equals(linkString, object.linkString) &&
      AbstractCollection.equals(toolTip, object.toolTip);
  }

  public Sheet getSheet()
  {
    return sheet;
  }

  private final int countAreas()
  {
    return anchors.getAreaCount();
  }

  private CellRange areaAt(int index)
  {
    return anchors.getArea(index);
  }

  protected boolean intersects(int row1, int col1, int row2, int col2)
  {
    return anchors.intersects(row1, col1, row2, col2);
  }

  public Anchor getAnchor()
  {
    // Area 0 is cast to Anchor, which holds because AnchorRegion only creates Anchor areas; the
    // region must not be empty.
    return (Anchor)areaAt(0);
  }

  public CellRange2 getBounds()
  {
    return anchors.getBounds();
  }

  protected void reposition(CellRange2 newRange)
  {
    // The whole bounding range is removed before the new range is added, and the link is then
    // registered with the sheet again.
    remove(getBounds());
    add(newRange);
    getSheet().addHyperlink(this);
  }

  protected static String getSubAddress(String value)
  {
    // Returns the text after the last '#', or null when there is no '#' or nothing follows it;
    // "book.xlsx#Sheet1!A1" gives "Sheet1!A1".
    int i = value.lastIndexOf("#");

    if (i < 0)
      return null;
    else
    {
      String rc = value.substring(i + 1);
      return (rc.length() < 1) ? null : rc;
    }
  }

  protected static String getBracketedText(String value)
  {
    // Returns the text between the first '[' and the first ']', or null when either is missing,
    // when ']' comes first, or when the brackets are empty; "[a.xlsx]Sheet1!A1" gives "a.xlsx".
    int i = value.indexOf("[");

    if (i < 0)
      return null;
    else
    {
      int j = value.indexOf("]"); 	  
      if ((j >= 0) && ((j - i) > 1))
        return value.substring(i + 1, j);
      else
        return null;
    }
  }

  public static String getFileName(String value)
  {
    // Returns the text before the last '#', the whole value when there is no '#', and null when
    // '#' is the first character; "a.xlsx#B2" gives "a.xlsx".
    int i = value.lastIndexOf("#");

    if (i < 0)
      return value;
    else
    {
      String rc = value.substring(0, i);
      return (rc.length() < 1) ? null : rc;
    }
  }

  protected static String replaceAll(String value, String from, String to)
  {
    if (from.equals(to) == false)
    {
      // Each pass rescans from the start and replaces the first match, so replaceAll("a\\b\\c",
      // "\\", "/") takes two passes to give "a/b/c".
      int i = value.indexOf(from);
      int length = from.length();
      while (i >= 0)
      {
        value = new StringBuffer().append(value.substring(0, i)).append(to).append(value.substring(i + length)).toString();
        i = value.indexOf(from);
      }
    }
    return value;
  }

  // Joins base and spec so that exactly one slash stands between them.
  private static String joinPath(String base, String spec, String slash)
  {
    int slashLength = slash.length(); 
    // Checks whether base ends with the separator and spec starts with it: when exactly one does
    // they are concatenated, when neither does a separator is inserted, and when both do spec's
    // leading one is dropped, so "/docs/" and "/a.txt" give "/docs/a.txt".
    boolean spBaseSlash = base.length() - slashLength == base.lastIndexOf(slash);
    boolean sepSpecSlash = (spec.indexOf(slash) == 0);
    boolean exactlyOneSlash = (spBaseSlash != sepSpecSlash);
    if (exactlyOneSlash)
      return new StringBuffer().append(base).append(spec).toString();
    if (spBaseSlash == false)
      return new StringBuffer().append(base).append(slash).append(spec).toString();
    else
      return new StringBuffer().append(base).append(spec.substring(slashLength)).toString();
  }

  private static String resolveFilePath(Sheet sheet, String value)
  {
    // pull anchor off first
    String anchor = getSubAddress(value);
    if (anchor == null)
      anchor = "";
    else
    {
      anchor = new StringBuffer().append("#").append(anchor).toString();
      value = getFileName(value);
    }
    // attempt relative path
    // change all separators ("/", "\") to File.separator
    value = replaceAll(replaceAll(value, "\\", File.separator), "/", File.separator);
    // The hyperlink base is tried first. Its result is returned when the file exists, or when the
    // book has no name and so no second location to try.
    String loc = sheet.getBook().getHyperlinkBase();
    if (loc != null)
    {
      // change all separators ("/", "\") to File.separator
      loc = replaceAll(replaceAll(loc, "\\", File.separator), "/", File.separator);
      try
      {
        File f = new File(joinPath(loc, value, File.separator));
        if (f.exists() || (sheet.getBook().getName() == null)) 
          return new StringBuffer().append(f.getAbsolutePath()).append(anchor).toString();
      }
      catch (Exception e)
      {
      }
    }
    // Otherwise the path is resolved against the directory of the book's own name. The result is
    // returned without an existence check, and null is returned when neither location applies.
    loc = sheet.getBook().getName();
    if (loc != null)
    {
      // change all separators to File.separator
      loc = replaceAll(replaceAll(loc, "\\", File.separator), "/", File.separator);
      int lastSep = loc.lastIndexOf(File.separator);
      if (lastSep >= 0)
      {
        loc = loc.substring(0, lastSep);
        try
        {
          File f = new File(joinPath(loc, value, File.separator));
          return new StringBuffer().append(f.getAbsolutePath()).append(anchor).toString();
        }
        catch (Exception e)
        {
        }
      }
    }
    return null;
  }

  protected static boolean fileExists(Sheet sheet, String value)
  {
    // Resolves the path the same way getQualifiedLink does and reports false when no location
    // resolves or the file is missing.
    String newLoc = resolveFilePath(sheet, value);
    if (newLoc == null)
      return false;
    try
    {
      File f = new File(newLoc);
      if ((f != null) && (f.exists()))
        return true;
    }
    catch (Exception e)
    {
    }
    return false;
  }

  private static String resolveUrl(Sheet sheet, String value)
  {
    // pull anchor off first
    String anchor = getSubAddress(value);
    if (anchor == null)
      anchor = "";
    else
    {
      anchor = new StringBuffer().append("#").append(anchor).toString();
      value = getFileName(value);
    }
    // Both backslashes and the platform separator become '/', so the value is joined as a URL
    // path.
    value = replaceAll(replaceAll(value, "\\", "/"), File.separator, "/");
    String loc = sheet.getBook().getHyperlinkBase();
    if (loc != null)
    {
      loc = joinPath(replaceAll(replaceAll(loc, "\\", "/"), File.separator, "/"), value, "/");
      // When the book has no name, the base-joined URL is returned without any access. Otherwise
      // it is returned only if a stream can be opened on it, and that stream is closed at once.
      if (sheet.getBook().getName() == null)
        return new StringBuffer().append(loc).append(anchor).toString();
      try
      {
        // A malformed or unreachable URL throws and falls through to the book-name fallback.
        URL url = new URL(loc);
        InputStream in = url.openStream();
        if (in != null)
        {
          in.close();
          return new StringBuffer().append(loc).append(anchor).toString();
        }
      }
      catch (Exception e)
      {
      }
    }
    loc = sheet.getBook().getName();
    if (loc != null)
    {
      loc = replaceAll(replaceAll(loc, "\\", "/"), File.separator, "/");
      int lastSep = loc.lastIndexOf("/");
      // With no hyperlink base, a book named "C:\work\book.xlsx" and the value "docs/a.html#top"
      // give "C:/work" joined with "docs/a.html", which is "C:/work/docs/a.html#top".
      if (lastSep >= 0)
        return new StringBuffer().append(joinPath(loc.substring(0, lastSep), value, "/")).append(anchor).toString();
    }
    // This method never returns null: the normalized value with its sub-address is the last
    // fallback.
    return new StringBuffer().append(value).append(anchor).toString();
  }


/**
 * Collapses the type of this hyperlink object into a group:
 * 0 for a document location, 1 for a url, 2 for a file path,
 * 3 for a network path, -1 for an unknown type.
 */
  public int getQualifiedType()
  {
    // Going by HyperlinkTypeMap, absolute and relative URLs (1, 2) fold into 1, absolute and
    // relative file paths (3, 4) into 2, and network paths (5) into 3.
    switch (linkType)
    {
      case 0: 
        return 0;
      case 1: 
      case 2: 
        return 1;
      case 3: 
      case 4: 
        return 2;
      case 5: 
        return 3;
      default:
        return -1;
    }
  }

/**
 * Returns the link string of this hyperlink object, resolved against the
 * hyperlink base or the workbook's location where its type calls for it.
 */
  public String getQualifiedLink()
  {
    // Each type is resolved its own way. Type 0 rewrites a bracketed workbook name only when it
    // names an existing file, and type 2 goes through resolveUrl. Type 4 uses resolveFilePath,
    // types 1 and 3 only normalize separators, and every other case returns linkString unchanged.
    switch (linkType)
    {
      case 0: 
        {
          String bracketed = getBracketedText(linkString);
          if (bracketed != null)
          {
            if (fileExists(getSheet(), bracketed))
            { 
              String s;
              if (getBracketedText(linkString) != null)
              {
                // Keeps the text after the first ']', so "[a.xlsx]Sheet1!A1" becomes "[" plus the
                // resolved absolute path plus "]Sheet1!A1".
                s = linkString.substring(linkString.indexOf("]") + 1);
              }
              else
              {
                 s = linkString;
              }
              return new StringBuffer("[").append(resolveFilePath(getSheet(), bracketed)).append("]").append(s).toString();
            }
            else
              return replaceAll(replaceAll(linkString, "\\", File.separator), "/", File.separator);
          }
        }
        // Type 0 without brackets breaks out to return linkString as it is.
        break;
      case 1: 
        return replaceAll(replaceAll(linkString, File.separator, "/"), "\\", "/");
      case 2: 
        return resolveUrl(getSheet(), linkString);
      case 3: 
        return replaceAll(replaceAll(linkString, "\\", File.separator), "/", File.separator);
      case 4: 
        {
          String newLoc = resolveFilePath(getSheet(), linkString);
          // When no location resolves, the raw link string is returned after the switch.
          if (newLoc != null)
            return newLoc;
        }
        break;
      default:
        break;
    }
    return linkString;
  }

  /**
   * Returns the text to be displayed in the tool tip when the mouse
   * dwells over the hyperlink.
   * @return the text to be displayed in the tool tip.
   */
  public String getToolTipText()
  {
    // Without a tool tip, this falls back to getQualifiedLink, which may touch the file system or
    // open a URL.
    return (toolTip != null) ? toolTip : getQualifiedLink();
  }

  /**
 * Sets the text that will be displayed in the hyperlinks tool tip when
 * the mouse is hovering over the link.
 
 * @param s contents of tooltip.
 */
 public void setToolTip(String s)
 {
   toolTip = s;
 }
 
/**
 * Sets the type of this hyperlink object.
 
 * @param linkType type of hyperlink
 */
  public void setType(int linkType)
  {
    this.linkType = linkType;
  }
 /**
 * Sets the string to look for while opening the hyperlink.  This string
 * is used differently depending on the type of hyperlink.  For URL's, this
 * should be the url to open, for a file path, this should be the path.
 * @param s the linkString.
 
 */
 public void setLinkString(String s)
 {
   linkString = s;
 }

/**
 * Writes the link string into the first cell of the hyperlink range when that cell is empty.
 */
  private void fillCell()
  {
    try
    {
      // Writes the link string only when the top-left cell of the bounds is null or empty, so
      // existing cell text is kept; any failure is ignored and the link stays in place.
      Sheet sheet = getSheet();
      if (sheet != null)
      {
        CellRange2 cr = getBounds();
        String s = sheet.getText(cr.getRow1(), cr.getCol1());
        if ((s == null) || (s.length() < 1))
          sheet.setText(cr.getRow1(), cr.getCol1(), linkString);
      } 
    }
    catch (Exception ignore)
    {
    }
  }

  /**
   * Returns a <code>String</code> representing this
   * <code>Hyperlink</code>.
   *
   * @return	a <code>String</code> representing <code>Hyperlink</code>.
   */
  public String toString()
  {
    return super.toString();
  }

  private CellRange addArea(int row, int col, int row2, int col2)
  {
    // Used by Anchor.fragment2 to re-add split pieces as new anchors in this link's region.
    return anchors.add(row, col, row2, col2);
  }

  private Region collectAnchors(int row, int col, int row2, int col2)
  {
    // Walks the sheet's hyperlink anchor tree and keeps only this link's own anchors that meet the
    // range, then releases the tree iterator.
    Region rc = new AnchorRegion();
    AnchorIterator i = new AnchorIterator();
    while (i.hasNext())
    {
      Anchor anchor = i.next();
      if (anchor.intersects(row, col, row2, col2))
        rc.addDirect(anchor);
    }
    i.release();
    return rc;
  }

  /**
   * Region whose areas are Anchors. removeArea also deletes the anchor from the sheet when it is
   * there, keeping the sheet's tree and this link's region in step.
   */
  private class AnchorRegion extends Region
  {
    protected CellRange newArea()
    {
      return rootAnchor();
    }
    protected void removeArea(CellRange in)
    {
      super.removeArea(in);
      Anchor anchor = (Anchor)in;
      if (anchor.isOnSheet())
        anchor.deleteAnchor(getSheet(), false);
    }
  }

  private class AnchorIterator
  {
    /**
     * Reads one anchor ahead, so hasNext is a null check. Anchors of other hyperlinks in the same
     * tree are skipped.
     */
    private final RTree.Iterator it;
    private Anchor nextAnchor;

    private Anchor nextOwned()
    {
      while (it.next())
      {
        Anchor anchor = (Anchor)it.get();
        if (anchor.getOwner() == Hyperlink.this)
          return anchor;
      }
      return null;
    }
    protected boolean hasNext()
    {
      return nextAnchor != null;
    }
    protected Anchor next()
    {
      Anchor rc = nextAnchor;
      nextAnchor = nextOwned();
      return rc;
    }
    protected void release()
    {
      it.release();
    }

    AnchorIterator()
    {
      it = sheet.m_anchors.getIterator(Anchor.eHyperlink);
      nextAnchor = nextOwned();
    }
  }

  protected void setRange(int row, int col, int row2, int col2)
  {
    // Passing true lets the new range merge with this link's anchors that touch or overlap it.
    placeRange(row, col, row2, col2, true);
  }
  private void placeRange(int row, int col, int row2, int col2, boolean remove)
  {
    Region touching = null;
    // A new area at (5,2) finds an anchor at (4,2), because the search range is grown by one cell
    // on each side to (4,1)-(6,3), clamped at row 0, column 0 and the sheet's last row and column.
    if (remove && (countAreas() > 0))
    {
      // grow the range by one cell on each side, within the sheet limits
      int x = (row != 0) ? row - 1 : 0;
      int y = (col != 0) ? col - 1 : 0;
      int x2 = (row2 != 1048575) ? row2 + 1 : 1048575;
      int y2 = (col2 != 16383) ? col2 + 1 : 16383;
      touching = collectAnchors(x, y, x2, y2);
    }
    if ((touching == null) || (touching.getAreaCount() == 0))
    {
      // Nothing adjoins, so the range becomes a fresh anchor inserted into the sheet.
      Anchor anchor = (Anchor)anchors.add(row, col, row2, col2);
      anchor.insertAnchor(sheet, true);
    }
    else
    {
      // The neighbours are taken off the sheet first. The new range is then added with coalescing
      // and the result is placed with remove false, so no second merge search runs.
      deleteAreas(touching);
      touching.add(row, col, row2, col2, Region.Coalesce.YES);
      placeAreas(touching, false);
    }
  }
  public void add(CellRange2 range)
  {
    setRange(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2());
  }
  public void remove(CellRange2 range)
  {
    // Removes without merging; a range that matches no anchor exactly cuts holes in the anchors
    // that overlap it.
    deleteAnchor(range, false);
  }
  private void placeAreas(Region areas, boolean remove)
  {
    Iterator ia = areas.getAreas().iterator();
    while (ia.hasNext())
    {
      CellRange area = (CellRange)ia.next();
      placeRange(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), remove);
    }
  }
  protected void deleteAnchor(CellRange2 range, boolean add)
  {
    // An exact match is removed from the region. With add true it is also deleted from the sheet
    // here, and with add false AnchorRegion.removeArea takes it off the sheet.
    Anchor anchor = findAnchor(range);
    if (anchor != null)
    {
      if (anchor.isOnSheet() && add)
        anchor.deleteAnchor(getSheet(), add);
      anchors.removeArea(anchor);
    }
    else
    {
      // Otherwise every overlapping anchor is deleted, the range is subtracted from them, and
      // whatever parts remain are placed again as new anchors.
      Region areas = collectAnchors(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2());
      deleteAreas(areas);
      areas.subtract(range);
      placeAreas(areas, false);
    }
  }
  private void deleteAreas(Region areas)
  {
    Iterator ia = areas.getAreas().iterator();
    while (ia.hasNext())
    {
      CellRange2 area = (CellRange2)ia.next();
      // The collected areas are this link's anchors themselves, so each call finds an exact match
      // in findAnchor.
      deleteAnchor(area, true);
    }
  }

  public int getType()
  {
    return linkType;
  }
  public String getLinkString()
  {
    return linkString;
  }
  public String getToolTipString()
  {
    return (toolTip);
  }
  public String getRange()
  {
    TextBuffer tb = new TextBuffer();
    tb.clear();
    CellRange2 cr = getBounds();
    // Formats the bounding range through CellRefs on this link's sheet; the fixed flags are passed
    // as they are.
    CellRefs.formatArea(getSheet(), cr.getRow1(), cr.getCol1(), cr.getRow2(), cr.getCol2(), true, true, true, true, false, tb);
    return tb.toString();
  }

  private Anchor findAnchor(CellRange2 range)
  {
    int n = countAreas();
    for (int i = 0; i < n; i++)
    {
      Anchor anchor = (Anchor)areaAt(i);
      // Needs an exact range match; findContaining below accepts the first anchor whose range
      // contains the given one.
      if (anchor.getRangeDirect().equals(range))
        return anchor;
    }
    return null;
  }

  private Anchor findContaining(CellRange2 range)
  {
    int n = countAreas();
    for (int i = 0; i < n; i++)
    {
      Anchor anchor = (Anchor)areaAt(i);
      if (anchor.getRangeDirect().contains(range))
        return anchor;
    }
    return null;
  }

  private Anchor newAnchor(int row1, int col1, int row2, int col2)
  {
    return new Anchor(getSheet(), row1, col1, row2, col2);
  }
  private Anchor rootAnchor()
  {
    // Placeholder anchor at row 0, column 0 that AnchorRegion.newArea hands to the region.
    return newAnchor(0, 0, 0, 0);
  }


  /**
   * Entry in the sheet's anchor tree tied to one Hyperlink through the inner-class reference. Its
   * callbacks keep the owner's region and its registration with the sheet in step.
   */
  public class Anchor extends AnchorBase
  {
    private Hyperlink getOwner()
    {
      return Hyperlink.this;
    }
    protected CopySource cloneForSheet(CopyContext context)
    {
      CloneContext cloneContext = (CloneContext)context;
      Sheet sheet;
      if (cloneContext.isUndo() || cloneContext.isCopyBetweenSheets())
        sheet = cloneContext.getDstSheet();
      else
        sheet = getOwner().getSheet();
      // Returns null when the chosen sheet is not the owner's sheet. Otherwise a full copy of the
      // owner is registered there and its first anchor is returned.
      if (sheet != getOwner().getSheet())
        return null;
      Hyperlink hyperlink = new Hyperlink(sheet);
      hyperlink.copy(getOwner(), context);
      sheet.addHyperlink(hyperlink);
      return hyperlink.getAnchor();
    }
    public CopyResult cloneAtOffset(CopyContext context, int rowOffset, int columnOffset)
    {
      CloneContext cloneContext = (CloneContext)context;
      Sheet sheet;
      if (cloneContext.isUndo() || cloneContext.isCopyBetweenSheets())
        sheet = cloneContext.getDstSheet();
      else
        sheet = getOwner().getSheet();
      // On the same sheet, the owner is copied, its first anchor is shifted by the offsets and the
      // copy is registered.
      if (sheet == getOwner().getSheet())
      {
        Hyperlink hyperlink = new Hyperlink(sheet);
        hyperlink.copy(getOwner(), context);
        hyperlink.getAnchor().add(rowOffset, columnOffset);
        sheet.addHyperlink(hyperlink);
        return hyperlink.getAnchor();
      }
      // For another sheet, the shifted range is built in scratchArea and the destination sheet
      // creates a new link from the text fields. Its anchor is taken off the sheet before return,
      // and a CellException yields null.
      scratchArea.copy(getRangeDirect());
      scratchArea.add(rowOffset, columnOffset);
      try
      {
        Hyperlink hyperlink = sheet.addHyperlink(scratchArea.getRow1(), scratchArea.getCol1(), scratchArea.getRow2(), scratchArea.getCol2(), linkString, linkType, toolTip);
        Anchor anchor = hyperlink.getAnchor();
        anchor.deleteAnchor(sheet, true);
        return anchor;
      }
      catch (CellException ignore)
      {
        return null;
      }
    }
    public CopyResult getClonedAnchor(CopyContext context)
    {
      CloneContext cloneContext = (CloneContext)context;
      CellRange range = getRangeDirect();
      Sheet sheet = cloneContext.getDstSheet();
      // Expects the destination sheet to hold a hyperlink over this anchor's range and returns
      // that link's first area.
      Hyperlink hyperlink = sheet.getHyperlinks(range).getHyperlink(0);
      return (Anchor)hyperlink.areaAt(0);
    }
    public boolean copiesWithCells(short options)
    {
      // Both checks need the base rule and one bit of options: value 4 for copying with cells,
      // value 1 for dying with them.
      return super.copiesWithCells(options) && ((options & 4) != 0);
    }
    public boolean diesWithCells(short options)
    {
      return super.diesWithCells(options) && ((options & 1) != 0);
    }
    protected void onDelete()
    {
      // Deleting any one anchor drops it from the region if it is still there, then unregisters
      // the whole owner from the sheet.
      if (anchors.hasArea(this))
        anchors.removeArea(this);
      getOwner().getSheet().removeHyperlink(getOwner());
    }
    protected CellRange.Array fragment2(int row1, int col1, int row2, int col2)
    {
      // The fragments are computed before the original range is subtracted from the region; each
      // fragment is then added back as its own new anchor and returned.
      CellRange.Array fragments = getRangeDirect().fragment(row1, col1, row2, col2);
      anchors.subtract(getRangeDirect());
      Hyperlink h = getOwner();
      int len = fragments.getSize();
      CellRange.Array rval = new CellRange.Array();
      for (int i = 0; i < len; i++)
      {
        CellRange r = fragments.get(i);
        rval.add(h.addArea(r.getRow1(), r.getCol1(), r.getRow2(), r.getCol2()));
      }
      return rval;
    }
    protected CopyResult coalesceAnchor()
    {
      // Saves this anchor's range before coalescing, returns null when more than one area remains,
      // and otherwise returns the anchor that contains the saved range.
      scratchArea.copy(getRangeDirect());
      anchors.coalesce();
      if (countAreas() > 1)
        return null;
      return findContaining(scratchArea);
    }
    private Anchor(Sheet sheet, int row1, int col1, int row2, int col2)
    {
      super(sheet, row1, col1, row2, col2, eHyperlink, 272);
    }
  }

  public static final class HyperlinkTypeMap extends KeywordMap
  {
    /**
     * Single shared, case-insensitive map from type keywords to the linkType codes; unknown
     * keywords give -1.
     */
    private static final HyperlinkTypeMap instance = new HyperlinkTypeMap();
    public int invalidValue()
    {
      return -1;
    }
    public boolean isCaseSensitive()
    {
      return false;
    }
    private HyperlinkTypeMap()
    {
      addEntry("absoluteurl", 1);
      addEntry("relativeurl", 2);
      addEntry("absolutefilepath", 3);
      addEntry("relativefilepath", 4);
      addEntry("networkfilepath", 5);
      addEntry("intradocument", 0);
    }
  }

  public static class Array extends NestedArray
  {
    private Hyperlink[] elements;
    public Copyable newInstance(CopyContext context)
    {
      return new Array();
    }
    protected void setArray(Object[] elements)
    {
      super.setArray(elements);
      this.elements = (Hyperlink[])elements;
    }
    public Array()
    {
      // The element class is loaded by name once and cached in elementClass; if loading fails, the
      // trace is printed and null is passed on.
      super(elementClass != null ? elementClass : (elementClass = loadClass("hyperlink.Hyperlink")));
    }
  }
  static Class elementClass;
  static Class loadClass(String qname)
  {
    try
    {
      return Class.forName(qname);
    }
    catch (ClassNotFoundException cause)
    {
      cause.printStackTrace();
      return null;
    }
  }

  /**
   * Each getter takes the sheet lock, reads one value from the owning Hyperlink, and releases the
   * lock before returning it.
   */
  public class API implements HyperlinkInfo
  {
    public final void getLock()
    {
      getSheet().getLock();
    }
    public final void releaseLock()
    {
      getSheet().releaseLock();
    }
    private Hyperlink getHyperlink2()
    {
      return Hyperlink.this;
    }
    public int getType()
    {
      getLock();
      int rval = getHyperlink2().getType();
      releaseLock();
      return rval;
    }
    public String getLinkString()
    {
      getLock();
      String rval = getHyperlink2().getLinkString();
      releaseLock();
      return rval;
    }
    public String getToolTipString()
    {
      getLock();
      String rval = getHyperlink2().getToolTipString();
      releaseLock();
      return rval;
    }
    public String getRange()
    {
      getLock();
      String rval = getHyperlink2().getRange();
      releaseLock();
      return rval;
    }
    protected API()
    {
    }
  }
  public HyperlinkInfo getAPI()
  {
    // Created on first call and reused, so each Hyperlink hands out one API object.
    return api != null ? api : (api = new API());
  }
  public static Hyperlink fromAPI(HyperlinkInfo in)
  {
    // Only works on objects that came from getAPI, since the cast expects Hyperlink.API.
    return ((Hyperlink.API)(in)).getHyperlink2();
  }
}
