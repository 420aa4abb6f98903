/*
 * Formats a plot backdrop. When it is the plot's own floor, it writes fixed border and fill colour
 * indexes into the series format after the base values. On delete it asks the plot to rebuild its
 * floor.
 */
package chart;

import app.codec.CopyContext;
import app.codec.Copyable;
import app.codec.CopySource;

public class FloorFormat extends BackDrop {

  FloorFormat(ChartModel chart) {
    super(chart);
  }
  public Copyable newSharedInstance(CopyContext context) {
    throw new UnsupportedOperationException();
  }
  public void copyShared(CopySource source,CopyContext context) {
    super.copyShared(source,context);
  }
  public void delete() {
    super.delete();
    this.resetFloor();
  }

  void resetFloor() {
    this.getPlot().updateFloor(true);
  }
  void writeFormat(SeriesFormat format) {
    super.writeFormat(format);
    if (this.isFloor()) {
      format.fillFormat.setColorIndexes(this.getFloorBorderIndex(),this.getFloorFillIndex());
    }
  }
  int getFloorBorderIndex() {
    return this.isFloor() ? 23 : 1;
  }
  int getFloorFillIndex() {
    return this.isFloor() ? 9 : 0;
  }
  /**
   * This is an identity check: only the very object held in the plot's floor field counts.
   */
  private boolean isFloor() {
    return this == this.getPlot().m_floor;
  }

}
