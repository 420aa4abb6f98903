/*
 * Lays out a category axis, where each category value takes one slot, by turning the value count
 * and the label and tick frequencies into counts of divisions, labels and ticks, and into indexes
 * of the values they show. Cross-between is on unless the owner chart type is 13. With it on,
 * there is one division per value; with it off, there is one division fewer.
 */
package chart;

import app.codec.CopyContext;
import app.codec.Copyable;
import app.codec.CopySource;
import app.codec.TextResult;
import com.mirafen.CellException;

public class CategoryScale extends AxisScale {

  CategoryScale(Axis axis) {
    super(axis);
    // The offset starts at -1 and changes only through setOffset; copy and init do not carry it
    // over.
    this.offset = -1;
  }
  protected CategoryScale(CategoryScale that, CopyContext context) {
    super(that, context);
    this.offset = -1;
  }
  public Copyable newInstance(CopyContext context) {
    return new CategoryScale(this, context);
  }

  public void copy(CopySource source, CopyContext context) {

    // The source must be a CategoryScale, or the cast throws ClassCastException.
    CategoryScale other = (CategoryScale) source;
    this.m_iLabelFrequency = other.m_iLabelFrequency;
    this.m_iTickFrequency = other.m_iTickFrequency;
    this.m_bAutoLabelFrequency = other.m_bAutoLabelFrequency;
    super.copy(source, context);
  }

  public boolean doCrossBetween() {
    return this.getOwnerChartType() != 13;
  }
  public boolean doOptimizeLabelFrequency() {
    return true;
  }
  /**
   * With cross-between, 10 values and label frequency 3, there are 10 divisions: 10/3 = 3, and
   * remainder 1 adds one, giving 4 labels at indexes 0, 3, 6 and 9. Without cross-between the same
   * values give 9 divisions and 9/3 + 1 = 4 labels.
   */
  public int getLabelCountForLayout() {
    int i = this.getMajorDivisionsForLayout();
    int j = this.getEffectiveLabelFrequency();
    int k = i / j;
    if (this.doCrossBetween()) {
      k += i % j > 0 ? 1 : 0;
    } else {
      ++k;
    }
    return k;
  }
  public int getTickLabelFrequency() {
    return this.m_iLabelFrequency;
  }
  public int getLabelIndexFromLayoutIndex(int layoutIndex) {
    return layoutIndex * this.getEffectiveLabelFrequency();
  }
  /**
   * Clamped to at least 1, so an axis with zero or one value still lays out one division.
   */
  public int getMajorDivisionsForLayout() {
    int i = this.getValueCount();
    return Math.max(this.doCrossBetween() ? i : i - 1, 1);
  }
  /**
   * There is one more tick than full tick intervals: 10 divisions at tick frequency 3 give 10/3 +
   * 1 = 4 ticks, and a disabled axis gets none.
   */
  public int getTickCountForLayout(boolean enabled) {
    return !enabled? 0: this.getMajorDivisionsForLayout() / this.getEffectiveTickFrequency()+1;
  }
  public int getTickFrequency() throws CellException {
    return this.m_iTickFrequency;
  }
  public int getTickIndexFromLayoutIndex(int layoutIndex,boolean scaled) {
    return scaled ? (layoutIndex*this.getEffectiveTickFrequency()) : layoutIndex;
  }
  public short getType() {
    return (short)3;
  }
  /**
   * Only an auto label frequency on a single-level axis counts as scaled; setTickLabelFrequency
   * turns the auto flag off.
   */
  public boolean isScaledForLayout() {
    return this.m_bAutoLabelFrequency && !this.isMultipleLevels();
  }
  /**
   * Unlike setTickLabelFrequency, this leaves the auto flag as it is.
   */
  public void scaleLinear(int labelFrequency) {
    this.m_iLabelFrequency=labelFrequency;
  }
  public void updateValues() {
  }
  public void validate() {
  }
  public TextResult valueToBufferForLayout(int level,int layoutIndex,TextResult buffer) {
    return this.formatValueAt(level,this.getLabelIndexFromLayoutIndex(layoutIndex),buffer);
  }
  /**
   * ChartLimits decides which values are refused through throwBadArgument; an unchanged value
   * leaves the owner range untouched.
   */
  public void setTickFrequency(int tickFrequency) throws CellException {
    if (!ChartLimits.checkCategoryScaleValue(tickFrequency)) this.throwBadArgument();
    if (this.m_iTickFrequency != tickFrequency) {
      this.m_iTickFrequency=tickFrequency;
      this.updateOwnerRange(false);
    }
  }
  int getEffectiveLabelFrequency() {
    // Polar (radar) or multi-level axes label every category.
    return this.isPolarAxes() || this.isMultipleLevels() ? 1 : this.m_iLabelFrequency;
  }
  int getEffectiveTickFrequency() {
    return this.isPolarAxes() || this.isMultipleLevels() ? 1 : this.m_iTickFrequency;
  }
  void resetDefaults() {
    super.resetDefaults();
    this.m_iLabelFrequency=this.m_iTickFrequency=1;
    this.m_bAutoLabelFrequency=true;
  }
  public void init(CategoryScale other) {
    super.init(other);
    this.m_iLabelFrequency=other.m_iLabelFrequency;
    this.m_iTickFrequency=other.m_iTickFrequency;
    this.m_bAutoLabelFrequency=other.m_bAutoLabelFrequency;
  }
  void updateData() {
    this.getDataSource().getAxisScaleValues(this.getAxisType(),this.getAxisGroup(),this.getLabelLevelsArray());
  }
  public boolean m_bAutoLabelFrequency;
  /**
   * Used as a divisor by the layout counts, so it must stay positive unless the axis is polar or
   * multi-level.
   */
  public int m_iLabelFrequency;
  public int m_iTickFrequency;
  private int offset;
  public void setTickLabelFrequency(int iLabelFrequency) {

    this.m_bAutoLabelFrequency = false;
    this.m_iLabelFrequency = iLabelFrequency;
  }
  public void setOffset(int offset) {
    this.offset = offset;
  }
  public int getOffset() {
    return this.offset;
  }

}
