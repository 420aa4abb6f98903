/*
 * Positions a data label next to a bar or point, and converts the user's drag offset between
 * pixels and a model offset stored in thousandths of the series clip rectangle. layoutLabel sizes
 * the label and computes outside and centered candidate positions from the bounds and the
 * painter's spacing. It records the default position, then either applies the automatic position
 * and saves it back with view2Model, or reapplies a stored offset with model2View. It then lays
 * out the leader line. The two offset methods mirror each other: each scales by the clip width or
 * height against 1000, rounding half away from zero, and on horizontal plots swaps the axes and
 * flips signs according to reverse layout.
 */
package chart;

import app.geometry.IntPoint;
import app.geometry.MutableBounds;
import app.geometry.DrawingContext;

public class DataLabel3 extends PointLabel
{

  public DataLabel3(ChartPainter chartpainter, DataPointInfo datapointinfo)
  {
    super(chartpainter, datapointinfo);
  }

  /**
   * Adds the stored per-mille offset, converted to pixels, to the current position; a zero offset
   * leaves the position untouched. Example: width 400 and h 250 give (100000 + 500) / 1000 = 100
   * px, while h -3 gives (-1200 - 500) / 1000 = -1, because Java division truncates toward zero.
   */
  public void model2ViewXYOffset(AutoLayoutRect autolayoutrect)
  {
    IntPoint intPoint = autolayoutrect.getOffset();
    int h = intPoint.x;
    int y = intPoint.y;
    if(h != 0 || y != 0)
    {
      MutableBounds bounds = getSeriesInfo().getClipRect();
      int width = bounds.width;
      int height = bounds.height;
      if(isVerticalPlot())
      {
        h = (h * width + (h >= 0 ? 1000 : -1000) / 2) / 1000;
        y = (y * height + (y >= 0 ? 1000 : -1000) / 2) / 1000;
        if(isReverseLayout())
          y = -y;
      } else
      {
        // On a horizontal plot the model y offset drives the view x through the clip width,
        // negated unless the layout is reversed, and the model x offset drives the view y through
        // the height, always negated.
        int l = (y * width + (y >= 0 ? 1000 : -1000) / 2) / 1000;
        int i1 = isReverseLayout() ? l : -l;
        y = -((h * height + (h >= 0 ? 1000 : -1000) / 2) / 1000);
        h = i1;
      }
      x += h;
      this.y += y;
    }
  }

  /**
   * Measures the current position against the default saved by layoutLabel and stores that
   * difference in thousandths of the clip size. An auto-located label, or one sitting on its
   * default, stores 0,0. Example: 100 px on width 400 gives (100000 + 200) / 400 = 250.
   */
  public void view2ModelXYOffset(AutoLayoutRect autolayoutrect)
  {
    int h = 0;
    int y = 0;
    if(!autolayoutrect.isAutoLocation())
    {
      int i = x - m_iDefaultX;
      int j = this.y - m_iDefaultY;
      if(i != 0 || j != 0)
      {
        MutableBounds bounds = getSeriesInfo().getClipRect();
        int width = bounds.width;
        int height = bounds.height;
        if(isVerticalPlot())
        {
          h = (i * 1000 + (i >= 0 ? width : -width) / 2) / width;
          y = (j * 1000 + (j >= 0 ? height : -height) / 2) / height;
          if(isReverseLayout())
            y = -y;
        } else
        {
          int l = (i * 1000 + (i >= 0 ? width : -width) / 2) / width;
          y = isReverseLayout() ? l : -l;
          h = -((j * 1000 + (j >= 0 ? height : -height) / 2) / height);
        }
      }
    }
    autolayoutrect.setOffset(h, y);
  }

  /**
   * When flag is set, positions run along the vertical edges of the bounds using spacing j;
   * otherwise they run along the horizontal edges using spacing i. Reverse layout mirrors each
   * choice.
   */
  void layoutLabel(DrawingContext drawingcontext,
                   MutableBounds bounds, boolean flag) 
     {
    if(!isVisible())
      return;
    boolean flag1 = isReverseLayout();
    int i = m_painter.m_iX18;
    int j = m_painter.m_iY18;
    computeSize(drawingcontext);
    int centerX = bounds.midX() - halfWidth();
    int centerY = bounds.midY() - halfHeight();
    int outsideY;
    int outsideX;
    if(flag)
    {
      outsideX = centerX;
      outsideY = flag1 ? bounds.bottom() + j + 1 : bounds.y - height - j;
    } else
    {
      outsideX = flag1 ? (bounds.x - width) - i : bounds.right() + i + 1;
      outsideY = centerY;
    }
    // Position 1 makes the default sit outside the bounds; any other value centers the label.
    if(getDefaultPosition() == 1)
    {
      this.x = outsideX;
      y = outsideY;
    } else
    {
      this.x = centerX;
      y = centerY;
    }
    // The saved default is the reference that view2ModelXYOffset subtracts, so it must be set
    // before view2Model or model2View runs.
    m_iDefaultX = this.x;
    m_iDefaultY = y;
    if(isAutoLocation())
    {
      switch(getCurrentPosition())
      {
      case 1: // '\001'
        this.x = outsideX;
        y = outsideY;
        break;

      // Case 2 sits just inside the edge that the outside position lies beyond, case 4 sits just
      // inside the opposite edge, and case 3 centers; any other value keeps the default.
      case 2: // '\002'
        if(flag)
        {
          this.x = centerX;
          y = flag1 ? (bounds.bottom() - height) - j : bounds.y + j + 1;
        } else
        {
          this.x = flag1 ? bounds.x + i + 1 : (bounds.right() - width) - i;
          y = centerY;
        }
        break;

      case 3: // '\003'
        this.x = centerX;
        y = centerY;
        break;

      case 4: // '\004'
        if(flag)
        {
          this.x = centerX;
          y = flag1 ? bounds.y + j + 1 : (bounds.bottom() - height) - j;
        } else
        {
          this.x = flag1 ? (bounds.right() - width) - i : bounds.x + i + 1;
          y = centerY;
        }
        break;

      default:
        break;
      }
      view2Model();
    } else
    {
      model2View();
    }
    // The leader line is anchored 3 px beyond the edge of the bounds on the outside side, mirrored
    // for reverse layout.
    if(flag)
      layoutLine(bounds.midX(), flag1 ? bounds.bottom() + 3 : bounds.y - 3);
    else
      layoutLine(flag1 ? bounds.x - 3 : bounds.right() + 3, bounds.midY());
  }

  private boolean isReverseLayout()
  {
    return((BarPointInfo) m_dataPointInfo).m_bReverseLayout;
  }

  private boolean isVerticalPlot()
  {
    return m_painter.getPlotInfo().m_bVertical;
  }
}
