/*
 * Sizes and places the title of an axis in a 3D plot. It turns off font handling from layout and
 * takes its label offset from the 3D axis renderer. Its maximum size comes from the axis length or
 * from a fixed share of the painter's inner area. Offsets are converted in chart units.
 */
package chart3d;

import chart.AutoLayoutRect;
import chart.AxisInfo;
import chart.AxisTitle2;

import app.geometry.DrawingContext;
import app.geometry.IntPoint;
import app.geometry.LegendItem;

public class AxisLabels3D extends AxisTitle2 {
  public AxisLabels3D(AxisInfo axisField) {
    super(axisField);
  }

  public boolean doFontManagerFromLayout() {
    return false;
  }

  public int getOffsetFromLabels(DrawingContext dc2) {
    int spaceForLabels = getAxis3D().getFontOffset(dc2);

    return spaceForLabels;
  }

  /**
   * Axes with vertical tick labels get 18% of the inner width, and the axis length less both
   * vertical margins but never less than m_iY360. For example, an inner width of 500 gives 90, and
   * an axis of 300 with a margin of 20 gives 260. Other axes swap the two roles.
   */
  public void calculateMaxSize(DrawingContext dc2, LegendItem outMinMax) {
    IntPoint innerSize = m_painter.getGlobalPoint();
    IntPoint minMargin = m_painter.getGlobalPoint();

    m_painter.getInnerSize(innerSize);
    getMargin(dc2, minMargin);

    int axisLength = getAxisLength();
    int sizeX;
    int sizeY;

    if (m_axisInfo.m_bVerticalForTickLabels) {
      sizeX = (18 * innerSize.x) / 100;
      sizeY = Math.max(axisLength - minMargin.y * 2, m_painter.m_iY360);
    } else {
      sizeX = Math.max(axisLength - minMargin.x * 2, m_painter.m_iX360);
      sizeY = (18 * innerSize.y) / 100;
    }

    // Returns the two points borrowed above, so the count must match the two getGlobalPoint calls.
    m_painter.releaseGlobalPoints(2);

    outMinMax.cx = sizeX;
    outMinMax.cy = sizeY;
  }

  public void model2ViewXYOffset(AutoLayoutRect r) {
    model2ViewXYOffsetChartUnits(r);
  }

  public void view2ModelXYOffset(AutoLayoutRect r) {
    view2ModelXYOffsetChartUnits(r);
  }

  /**
   * Valid only while m_axisInfo is an AxisRenderer; otherwise the cast throws ClassCastException.
   */
  private AxisRenderer getAxis3D() {
    return (AxisRenderer) m_axisInfo;
  }
}
