/*
 * Lays out and draws the chart legend as a row or grid of LegendEntry objects that mirror the
 * Legend model's items. Entries are rebuilt lazily once marked dirty. layoutItems measures and
 * places the whole box for the model placement, retries in fit mode if the box overlaps the title,
 * then reserves plot space and puts each entry in its cell. alignToPlot can later recenter the box
 * on the final plot and shift the entries by the same amount. The painter flags m_bNeedsLayout and
 * m_bCenterLegend make layout and centering run once per layout pass, and every getGlobalPoint
 * call is paired with releaseGlobalPoint.
 */
package chart;

import app.codec.NestedArray;
import app.geometry.DrawingContext;
import app.geometry.LegendItem;
import app.geometry.ImageMapElement;
import app.geometry.IntPoint;
import app.geometry.MutableBounds;

import com.mirafen.CellException;

class LegendGroup extends ChartItem
{
  /**
   * One LegendEntry per legend item, resized and rebound by rebuildItems.
   */
  NestedArray items;
  private boolean dirty;
  /**
   * cx and cy hold the widest and tallest measured entry; totalSize holds the sums of all entry
   * widths and heights.
   */
  private LegendItem maxItemSize;
  private LegendItem totalSize;
  /**
   * Set during the second layout pass after a title collision; adjustSize then removes the title's
   * height from the available space, and refreshPaint passes its negation to the painter.
   */
  private boolean fitMode;

  LegendGroup(ChartPainter chartpainter)
  {
    super(chartpainter);
    maxItemSize = new LegendItem();
    totalSize = new LegendItem();
    items = new NestedArray(LegendEntry.class);
    // Starting dirty makes the first visibility check or layout build the entries.
    markDirty();
  }

  /**
   * Rebuilds first so the count reflects the model; a visible legend with no items is treated as
   * invisible.
   */
  public boolean isVisible()
  {
    if(getLegend().isVisible())
    {
      rebuildIfDirty();
      return itemCount() > 0;
    } else
    {
      return false;
    }
  }

  /**
   * Auto-sized legends keep their computed size. Otherwise a stored twips size is converted to
   * device units, and an empty stored size falls back to the inherited conversion.
   */
  public void model2ViewSize(AutoLayoutRect autolayoutrect, int i, int j)
  {
     if (autolayoutrect.isAutoSize())
      return;
    MutableBounds bounds;
    bounds = getLegend().getTwipsCoordinates();
    if(bounds.isEmpty())
      super.model2ViewSize(autolayoutrect, i, j);
    else
    {
      width = ((ChartItem) (this)).m_painter.twipsToDeviceX(bounds.width);
      height = ((ChartItem) (this)).m_painter.twipsToDeviceY(bounds.height);
    }
  }

  protected BackDrop getBackDrop()
  {
    return getLegend();
  }

  protected AxisLabelStyle getLabel()
  {
    return getLegend();
  }

  protected AutoLayoutRect getModelLocation()
  {
   return getLegend().getLocation();
  }

  /**
   * Adds a legend element as a child of the current image map and makes it current, so each
   * entry's area nests under it with its index and whether it lies inside the box;
   * collapseImageMap then returns to the parent.
   */
  void addImageMapArea(DrawingContext drawingcontext)
  {
   ImageMapElement imageMapElement;
    LegendEntry entry;
    imageMapElement = drawingcontext.getImageMap().addChild(ImageMapElements.eLegendElement);
    imageMapElement.setCoordinates(this);
    drawingcontext.setImageMap(imageMapElement);
    int i = itemCount();
    for(int j = 0; j < i; j++)
    {
      entry = itemAt(j);
    entry.addImageMapArea(drawingcontext, j, intersects(entry));}

    drawingcontext.collapseImageMap();
  }

  /**
   * The box is shifted up by the selection label's height while it repaints, matching the shift
   * used during placement, then shifted back.
   */
  void refreshPaint()
  {
    adjustForBackDrop(true);
    ((ChartItem) (this)).m_painter.repaintItem(this, isSizeFixed(), !fitMode);
    adjustForBackDrop(false);
  }

  /**
   * Runs only when the painter requests layout. A title collision triggers a second pass in fit
   * mode and cancels later centering, because the centered position was computed before the
   * collision. Clearing m_bNeedsLayout keeps later draws from redoing the work.
   */
  void layoutItems(DrawingContext drawingcontext)
  {
    rebuildIfDirty();
    if(((ChartItem) (this)).m_painter.m_bNeedsLayout)
    {
      fitMode = false;
      measureAndPlace(drawingcontext);
      if(collidesWithTitle())
      {
        fitMode = true;
        measureAndPlace(drawingcontext);
        ((ChartItem) (this)).m_painter.m_bCenterLegend = false;
      }
      layoutInner(drawingcontext);
      ((ChartItem) (this)).m_painter.m_bNeedsLayout = false;
    }
  }

  /**
   * Recenters the box on the plot along one axis: placements 0 and 2 horizontally, 3 and 4
   * vertically. Example: plot x 100, plot width 600 and legend width 200 give x = 300. If the new
   * spot hits the title, the old position is restored; otherwise the model is updated and the
   * entries are moved by the same delta.
   */
  void alignToPlot(DrawingContext drawingcontext)
  {
    if(((ChartItem) (this)).m_painter.m_bCenterLegend)
    {
      PlotInfo plotinfo = plotInfo();
      MutableBounds bounds = plotinfo.asPaintRect();
      if(!plotinfo.equals(bounds))
      {
        int i = x;
        int j = y;
        adjustForBackDrop(true);
        switch(getLegend().getPlacement())
        {
        case 1: // '\001'
        default:
          break;

        case 0: // '\0'
        case 2: // '\002'
          x = bounds.x + (bounds.width - width) / 2;
          break;

        case 3: // '\003'
        case 4: // '\004'
          y = bounds.y + (bounds.height - height) / 2;
          break;
        }
        adjustForBackDrop(false);
        if(collidesWithTitle())
        {
          x = i;
          y = j;
        } else
        {
          view2Model();
          int k = x - i;
          int l = y - j;
          if(k != 0 || l != 0)
            translateItems(k, l);
        }
      }
      ((ChartItem) (this)).m_painter.m_bCenterLegend = false;
    }
  }

  /**
   * A null context means a selection pass. In API mode, entries are visited unfiltered unless the
   * legend itself claims the selection. Otherwise the legend tries to select itself and then
   * passes the event to the entries. With a context, layout and centering happen before painting.
   */
  void draw(DrawingContext drawingcontext, SelectionEvent selectionevent)
  {
    if(drawingcontext == null)
    {
      if(selectionevent.isAPIMode())
      {
        if(!selectionevent.checkAPISelection(this))
        {
          rebuildIfDirty();
          drawItems(drawingcontext, selectionevent, false);
        }
      } else
      if(isVisible() && ((ChartItem) (this)).m_painter.needsPaint(this))
      {
        selectIfContains(selectionevent);
        drawItems(drawingcontext, selectionevent, true);
      }
    } else
    if(isVisible())
    {
      layoutItems(drawingcontext);
      alignToPlot(drawingcontext);
      if(((ChartItem) (this)).m_painter.needsPaint(this))
      {
        drawBackDrop(drawingcontext);
        drawItems(drawingcontext, selectionevent, true);
      }
    }
  }

  /**
   * Entries are clipped to the box inset by the painter's m_iX18/m_iY18 margin; growing back
   * afterwards restores the box's own bounds. With flag set, entries outside the box are skipped.
   */
  void drawItems(DrawingContext drawingcontext, SelectionEvent selectionevent, boolean flag)
  {
    if(drawingcontext != null)
    {
      drawingcontext.saveClip();
      grow(-m_painter.m_iX18, -m_painter.m_iY18);
      drawingcontext.clip(this);
      grow(m_painter.m_iX18, m_painter.m_iY18);
    }
    int i = itemCount();
    for(int j = 0; j < i; j++)
    {
      LegendEntry entry = itemAt(j);
      if(!flag || intersects(entry))
        entry.draw(drawingcontext, selectionevent);
    }
    if(drawingcontext != null)
      drawingcontext.restoreClip();
  }

  Legend getLegend()
  {
   return ((ChartItem) (this)).m_painter.getLegend();
  }

  void markDirty()
  {
    dirty = true;
  }

  boolean isSizeFixed()
  {
    return getModelLocation().isAutoSize();
  }

  boolean isVertical()
  {
    return getLegend().isVertical();
  }

  /**
   * Switching auto size off lets the legend model record the size produced by layout as its manual
   * size.
   */
  void setAutoSize2(boolean flag)
  {
    super.setAutoSize2(flag);
    if(!flag)
     getLegend().updateForManualSizeFromLayout();
  }

  /**
   * true moves the box up by the selection label's height and false moves it back, so calls come
   * in pairs around placement and centering.
   */
  private void adjustForBackDrop(boolean flag)
  {
   if(((ChartItem) (this)).m_painter.hasSelectionLabel())
    {
      int i = backDropLabel().height;
      moveY(flag ? -i : i);
    }
  }

  private void rebuildIfDirty()
  {
    if(dirty)
    {
      rebuildItems();
      dirty = false;
    }
  }

  /**
   * Places the box inside the painter using margins k and l, and only under automatic layout.
   * Example: painter width 800, legend width 150 and k 20 give x = 630 for the right-hand
   * placements. Placements 0, 2, 3 and 4 depend on the plot rectangle, so they set m_bCenterLegend
   * for alignToPlot to refine once the plot is final.
   */
  private void placeLegend()
  {
    ChartTitle title;
  
    ((ChartItem) (this)).m_painter.m_bCenterLegend = false;
    if(((ChartItem) (this)).m_painter.m_bAutoLayout)
    {
      PlotInfo plotinfo = plotInfo();
      int k = ((ChartItem) (this)).m_painter.m_iX144;
      int l = ((ChartItem) (this)).m_painter.m_iY144;
      adjustForBackDrop(true);
     switch(getLegend().getPlacement())
      {
      default:
        break;

      case 0: // '\0'
        x = plotinfo.x + (plotinfo.width - width) / 2;
        y = ((ChartItem) (this)).m_painter.height - height - l;
        ((ChartItem) (this)).m_painter.m_bCenterLegend = true;
        break;

      case 1: // '\001'
        x = ((ChartItem) (this)).m_painter.width - width - k;
        // A compact legend is pinned to the top margin instead of being centered on the plot.
        if(isCompact())
        {
          y = l;
          break;
        }
        y = plotinfo.y + (plotinfo.height - height) / 2;
        break;

      case 2: // '\002'
        x = plotinfo.x + (plotinfo.width - width) / 2;
        title = ((ChartItem) (this)).m_painter.getTitle();
        y = title.isVisible() ? title.bottom() + l : l;
        ((ChartItem) (this)).m_painter.m_bCenterLegend = true;
        break;

      case 3: // '\003'
        x = ((ChartItem) (this)).m_painter.width - width - k;
        y = plotinfo.y + (plotinfo.height - height) / 2;
        ((ChartItem) (this)).m_painter.m_bCenterLegend = true;
        break;

      case 4: // '\004'
        x = k;
        y = plotinfo.y + (plotinfo.height - height) / 2;
        ((ChartItem) (this)).m_painter.m_bCenterLegend = true;
        break;

      case 5: // '\005'
        x = ((ChartItem) (this)).m_painter.width - width - k;
        y = l;
        break;

      case 6: // '\006'
        x = ((ChartItem) (this)).m_painter.width - width - k;
        y = ((ChartItem) (this)).m_painter.height - height - l;
        break;

      case 8: // '\b'
        x = k;
        y = l;
        break;

      case 9: // '\t'
        x = k;
        y = ((ChartItem) (this)).m_painter.height - height - l;
        break;
      }
      adjustForBackDrop(false);
    }
  }

  /**
   * Takes room from the plot rectangle on the side where placeLegend put the box, plus a
   * m_iX72/m_iY72 gap. The box's width or height is subtracted from the plot, or the plot is moved
   * past the box.
   */
  private void reserveSpace()
  {
    if(((ChartItem) (this)).m_painter.m_bAutoLayout)
    {
      PlotInfo plotinfo = plotInfo();
      int j = ((ChartItem) (this)).m_painter.m_iX72;
      int k = ((ChartItem) (this)).m_painter.m_iY72;
      adjustForBackDrop(true);
     switch(getLegend().getPlacement())
      {
      default:
        break;

      case 0: // '\0'
        plotinfo.height -= height + k;
        break;

      case 1: // '\001'
        plotinfo.width -= width + j;
        if(isCompact())
          plotinfo.moveY(height + k);
        break;

      case 3: // '\003'
      case 5: // '\005'
      case 6: // '\006'
        plotinfo.width -= width + j;
        break;

      case 4: // '\004'
      case 8: // '\b'
      case 9: // '\t'
        plotinfo.moveX(width + j);
        break;

      case 2: // '\002'
        plotinfo.moveY(height + k);
        break;
      }
      adjustForBackDrop(false);
    }
  }

  private boolean isAutoLayoutFontReducible()
  {
    return ((ChartItem) (this)).m_painter.m_bAutoLayout && getLegend().doReduceFont();
  }

  /**
   * Fills the point with the painter's inner size. In fit mode the height loses the distance from
   * the painter's top to the title's bottom.
   */
  private void adjustSize(IntPoint intpoint)
  {
    ((ChartItem) (this)).m_painter.getInnerSize(intpoint);
    if(fitMode)
      intpoint.y -= m_painter.getTitle().bottom() - ((ChartItem) (this)).m_painter.y;
  }

  private LegendEntry itemAt(int i)
  {
    return(LegendEntry)items.getObject(i);
  }

  private int itemCount()
  {
    return items.getSize();
  }

  /**
   * Tallest font height across all entries, or 0 when there are none; measureItems passes it to
   * every entry.
   */
  private int maxItemHeight()
  {
    int i = 0;
    int j = 0;
    int k;
    for(k = itemCount(); j < k; j++)
    i = Math.max(i, itemAt(j).getFontHeight());

    return i;
  }

  private PlotInfo plotInfo()
  {
    return m_painter.getPlotInfo();
  }

  private SelectionLabel backDropLabel()
  {
   return ((ChartItem) (this)).m_painter.getSelectionState().selectItem();
  }

  /**
   * Existing entries are kept, new ones are created only for added slots, and then every slot is
   * rebound to the model item at the same index.
   */
  private void rebuildItems()
  {
    Legend legend;
    int i;
    legend = getLegend();
    legend.validate();
    i = itemCount();
    int j = legend.getItemCount();
    if(i != j)
    {
      items.setSize(j, true);
      for(int k = i; k < j; k++)
        items.setObject(k, new LegendEntry(((ChartItem) (this)).m_painter));

    }
    int k = 0;
    do
    {
      if(k >= j)
        break;
      itemAt(k).setItem(legend.getItem(k));
    } while(++k < j);
  }

  private boolean collidesWithTitle()
  {
    // Counts only when the painter adjusts for text overlap and the title is visible and overlaps
    // the box.
    return((ChartItem) (this)).m_painter.isAdjustTextIntersect() && ((ChartItem) (this)).m_painter.getTitleModel().isVisible() && ((ChartItem) (this)).m_painter.getTitle().intersects(this);
  }

  /**
   * Compact means the box is less than half the available height. Example: available 400 and
   * height 150 give true.
   */
  private boolean isCompact()
  {
    IntPoint intpoint;
   
    intpoint = m_painter.getGlobalPoint();
    adjustSize(intpoint);
    int i = intpoint.y;
   m_painter.releaseGlobalPoint();
    return height < i / 2;
  }

  private boolean allowsMultiColumn()
  {
    return((ChartItem) (this)).m_painter.getChartModel().getExtendedFeatures().isAllowMultiColVerticalLegend();
  }

  private void measureAndPlace(DrawingContext drawingcontext)
  {
    layoutWithFontManager(drawingcontext);
    placeLegend();
    getLegend().setTwipsDimensions(drawingcontext.device2TwipsX(width), drawingcontext.device2TwipsY(height));
    view2Model();
  }

  private void layoutInner(DrawingContext drawingcontext)
  {
    reserveSpace();
    layoutCells();
  }

  /**
   * If the summed widths fit, all entries go in one row, spaced evenly. Example: width 500, total
   * 380 and 4 entries give gap 30; the first entry is at x + 15 and each next one follows after
   * its width plus 30. Otherwise a grid sized to the box width is filled row by row.
   */
  private void layoutCells()
  {
    int j = totalSize.cx;
    int k = itemCount();
    boolean flag = j <= width;
    int columns;
    int rows;
    if(flag)
    {
      columns = k;
      rows = 1;
    } else
    {
      IntPoint intpoint = ((ChartItem) (this)).m_painter.getGlobalPoint();
      computeGrid(true, width, intpoint);
      columns = intpoint.x;
      rows = intpoint.y;
      ((ChartItem) (this)).m_painter.releaseGlobalPoint();
    }
    int l = maxItemSize.cx;
    int itemHeight = maxItemSize.cy;
    if(flag)
    {
      int itemX = x;
      int itemY = y;
      if(height - itemHeight > 0)
        itemY += (height - itemHeight) / 2;
      int gap = (width - j) / k;
      int halfGap = gap / 2;
      int index = 0;
      do
      {
        if(index >= k)
          break;
        LegendEntry entry = itemAt(index);
        entry.placeAt(itemX + halfGap, itemY, entry.width, itemHeight);
        itemX += entry.width + gap;
      } while(++index < k);
    } else
    {
      int offsetX;
      int offsetY;
      int cellWidth;
      int cellHeight;
      // For auto-sized boxes, cells are exactly the largest entry size, starting at the box
      // corner. Otherwise the box is split evenly and entries are centered in their cells. A cell
      // narrower than the widest entry drops both offsets and narrows the entries; a cell not
      // taller than an entry stretches the entry height to the cell.
      if(isSizeFixed())
      {
        offsetX = 0;
        offsetY = 0;
        cellWidth = l;
        cellHeight = itemHeight;
      } else
      {
        cellWidth = width / columns;
        cellHeight = height / rows;
        offsetX = (cellWidth - l) / 2;
        offsetY = (cellHeight - itemHeight) / 2;
        if(offsetX < 0)
        {
          offsetY = offsetX = 0;
          l = cellWidth;
        }
        if(offsetY <= 0)
        {
          offsetY = 0;
          itemHeight = cellHeight = Math.max(itemHeight, cellHeight);
        }
      }
      int gridX = offsetX + x;
      int gridY = offsetY + y;
      int placed = 0;
      int row = 0;
      do
      {
        if(row >= rows)
          break;
        // Placement stops at the entry count, so the last row may be partial.
        for(int column = 0; column < columns && placed != k; column++)
        itemAt(placed++).placeAt(gridX + column * cellWidth, gridY + row * cellHeight, l, itemHeight);

        row++;
      } while(true);
    }
  }

  /**
   * Sizes the box from the measured entries within the available width i and height j. Limits are
   * skipped when fonts can be reduced, so that doReduceFonts can detect the overflow instead.
   * Example for a vertical multi-column legend: 10 entries of height 20 in j 100 give 2 columns of
   * 5 rows, so the height is 100.
   */
  private void fitSize(int i, int j)
  {
    int k = maxItemSize.cx;
    if(((ChartItem) (this)).m_painter.hasSelectionLabel())
      k = Math.max(k, backDropLabel().width);
    int l = maxItemSize.cy;
    if(isVertical())
      if(allowsMultiColumn())
      {
        IntPoint intpoint = ((ChartItem) (this)).m_painter.getGlobalPoint();
        computeGrid(false, j, intpoint);
        width = intpoint.x * k;
        height = intpoint.y * l;
        int halfWidth = (i * 50) / 100;
        if(width > halfWidth && !isAutoLayoutFontReducible())
        {
          computeGrid(true, halfWidth, intpoint);
          width = intpoint.x * k;
          height = intpoint.y * l;
        }
        ((ChartItem) (this)).m_painter.releaseGlobalPoint();
        if(height > j && !isAutoLayoutFontReducible())
          height = j;
      } else
      {
        // A single column is as wide as the widest entry, capped at 35% of i, and as tall as all
        // rows stacked.
        width = k;
        height = l * itemCount();
        int maxWidth = (i * 35) / 100;
        if(width > maxWidth)
          width = maxWidth;
        if(height > j && !isAutoLayoutFontReducible())
          height = j;
      }
    else
    {
      int totalWidth = totalSize.cx;
      if(totalWidth <= i)
      {
        width = totalWidth;
        height = l;
      } else
      {
        IntPoint intpoint = ((ChartItem) (this)).m_painter.getGlobalPoint();
        computeGrid(true, i, intpoint);
        width = intpoint.x * k;
        height = intpoint.y * l;
        ((ChartItem) (this)).m_painter.releaseGlobalPoint();
      }
      int halfHeight = (j * 50) / 100;
      if(height > halfHeight && !isAutoLayoutFontReducible())
        height = halfHeight;
    }
  }

  /**
   * Measures every entry against a width limit and a height limit and records the widest, tallest
   * and summed sizes. Auto-sized legends allow 50% (multi-column) or 35% of the available width
   * when vertical, and the full width otherwise. Manually sized ones use the current box width.
   * The height limit is always 40% of j.
   */
  private void measureItems(DrawingContext drawingcontext, int i, int j)
  {
    int heightLimit;
    Legend legend = getLegend();
    int l;
    if(isSizeFixed())
    {
      if(isVertical())
      {
        byte byte1 = allowsMultiColumn() ? (byte)50 : 35;
        l = (i * byte1) / 100;
        heightLimit = (j * 40) / 100;
      } else
      {
        l = (i * 100) / 100;
        heightLimit = (j * 40) / 100;
      }
    } else
    {
      l = width;
      heightLimit = (j * 40) / 100;
    }
    int widest = 0;
    int tallest = 0;
    int totalWidth = 0;
    int totalHeight = 0;
    int itemFontHeight = maxItemHeight();
    boolean flag = legend.isKeyAreaWide();
    int count = itemCount();
    for(int index = 0; index < count; index++)
    {
      LegendEntry entry = itemAt(index);
      entry.size(drawingcontext, l, heightLimit, itemFontHeight, flag);
      widest = Math.max(widest, entry.width);
      tallest = Math.max(tallest, entry.height);
      totalWidth += entry.width;
      totalHeight += entry.height;
    }

    maxItemSize.cx = widest;
    maxItemSize.cy = tallest;
    totalSize.cx = totalWidth;
    totalSize.cy = totalHeight;
  }

  /**
   * With flag set, i is a width: the number of columns that fit sets the rows, and the columns are
   * then recounted to drop empty ones. Example: 5 entries with 4 fitting per row give 2 rows and
   * (5 + 1) / 2 = 3 columns. If not even one entry fits, every entry gets its own row. Without
   * flag, the same steps run over rows using i as a height.
   */
  private void computeGrid(boolean flag, int i, IntPoint intpoint)
  {
    int columns;
    int rows;
    int j = itemCount();
    if(flag)
    {
      int k = i / maxItemSize.cx;
      int l = k <= 0 ? j : (j + k - 1) / k;
      int usedColumns = (j + l - 1) / l;
      columns = usedColumns;
      rows = l;
    } else
    {
      int fitRows = i / maxItemSize.cy;
      int neededColumns = fitRows <= 0 ? j : (j + fitRows - 1) / fitRows;
      int usedRows = (j + neededColumns - 1) / neededColumns;
      columns = neededColumns;
      rows = usedRows;
    }
    intpoint.x = columns;
    intpoint.y = rows;
  }

  private void translateItems(int i, int j)
  {
    int k = itemCount();
    while(--k >= 0)
      itemAt(k).translate(i, j);
  }

  public void delete()
  {
    getLegend().delete();
  }

  /**
   * The selection methods below forward to the Legend model rather than to this layout object.
   */
  public SeriesFormat getSelectedFormat()
  {
    return getLegend().getFormat();
  }

  public Object getSelectedItem()
  {
    return getLegend();
  }

  public String getSelectedTip()
  {
  return m_painter.getRscString(1073741836);
  }

  public short getSelectedType()
  {
    return 4;
  }

  public boolean isSelectionDraggable()
  {
    // Pivot graphs do not allow the legend to be dragged.
    return !((ChartItem) (this)).m_painter.getChartModel().isPivotGraph();
  }

  public void setSelectedFormat(SeriesFormat seriesformat)
    throws CellException
  {
   getLegend().setFormat(seriesformat);
  }

  /**
   * Reports overflow only when automatic layout may shrink fonts. The tests match the limits
   * fitSize skips: half the width for vertical multi-column legends, the full height for vertical
   * single-column ones, and half the height for horizontal ones.
   */
  public boolean doReduceFonts(DrawingContext drawingcontext)
  {
    boolean flag = false;
    if(isAutoLayoutFontReducible())
    {
      IntPoint intpoint = ((ChartItem) (this)).m_painter.getGlobalPoint();
      adjustSize(intpoint);
      int i = intpoint.x;
      int j = intpoint.y;
      ((ChartItem) (this)).m_painter.releaseGlobalPoint();
      if(isVertical())
      {
        int k = (i * 50) / 100;
        if(allowsMultiColumn())
          flag = width > k;
        else
          flag = height > j;
      } else
      {
        int l = (j * 50) / 100;
        flag = height > l;
      }
    }
    return flag;
  }

  public int getFontItemCount()
  {
    return itemCount();
  }

  public int getFontItemHeight(int i)
  {
    return itemAt(i).getFontHeight();
  }

  public void initFontItem(DrawingContext drawingcontext, int i)
  {
    itemAt(i).initFont();
  }

  public void layoutWithCurrentFonts(DrawingContext drawingcontext)
  {
    IntPoint intpoint = ((ChartItem) (this)).m_painter.getGlobalPoint();
    adjustSize(intpoint);
    int i = intpoint.x;
    int j = intpoint.y;
    ((ChartItem) (this)).m_painter.releaseGlobalPoint();
    // Entries are measured at their current fonts; the box itself is refitted only when
    // auto-sized.
    measureItems(drawingcontext, i, j);
    if(isSizeFixed())
      fitSize(i, j);
  }

  /**
   * When fonts cannot shrink further, keeps the rows that fit and marks the last entry shown so it
   * can signal truncation. Example for a vertical multi-column legend: 20 entries of height 20, j
   * 110 and 3 columns give 5 rows and last entry index min(20, 15) - 1 = 14.
   */
  public void reduceFontFailed(DrawingContext drawingcontext)
  {
    IntPoint intpoint = ((ChartItem) (this)).m_painter.getGlobalPoint();
    adjustSize(intpoint);
    int i = intpoint.x;
    int j = intpoint.y;
    ((ChartItem) (this)).m_painter.releaseGlobalPoint();
    int k = maxItemSize.cx;
    int l = maxItemSize.cy;
    if(isVertical())
    {
      if(allowsMultiColumn())
      {
        int halfWidth = (i * 50) / 100;
        IntPoint intpoint1 = ((ChartItem) (this)).m_painter.getGlobalPoint();
        computeGrid(true, halfWidth, intpoint1);
        width = intpoint1.x * k;
        int visibleRows = Math.min(itemCount(), j / l);
        int lastItem;
        if(visibleRows > 0)
        {
          height = visibleRows * l;
          lastItem = Math.min(itemCount(), visibleRows * intpoint1.x) - 1;
        } else
        {
          lastItem = intpoint1.x - 1;
        }
        itemAt(lastItem).setLastVisible(true);
        ((ChartItem) (this)).m_painter.releaseGlobalPoint();
      } else
      {
        int visibleRows = Math.min(itemCount(), j / l);
        int lastItem;
        if(visibleRows > 0)
        {
          height = visibleRows * l;
          lastItem = visibleRows - 1;
        } else
        {
          lastItem = 0;
        }
        itemAt(lastItem).setLastVisible(true);
      }
    } else
    {
      // Horizontal legends are limited to half the available height; the number of rows that fit,
      // times the columns, sets the last visible entry.
      int halfHeight = (j * 50) / 100;
      int visibleRows = Math.min(itemCount(), halfHeight / l);
      if(visibleRows > 0)
      {
        height = visibleRows * l;
        IntPoint intpoint2 = ((ChartItem) (this)).m_painter.getGlobalPoint();
        computeGrid(true, width, intpoint2);
        int lastItem = (visibleRows * intpoint2.x) - 1;
        itemAt(lastItem).setLastVisible(true);
        ((ChartItem) (this)).m_painter.releaseGlobalPoint();
      } else
      {
        height = halfHeight;
        boolean flag = (totalSize.cx <= width ? 1 : 0) != 0;
        if(!flag)
        {
          IntPoint intpoint3 = ((ChartItem) (this)).m_painter.getGlobalPoint();
          computeGrid(true, width, intpoint3);
          int lastItem = intpoint3.x - 1;
          itemAt(lastItem).setLastVisible(true);
          ((ChartItem) (this)).m_painter.releaseGlobalPoint();
        }
      }
    }
  }

  public void setFontItemHeight(int i, int j)
  {
    itemAt(i).setFontHeight(j);
  }
}
