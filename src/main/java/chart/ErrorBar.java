/*
 * Holds one error bar direction of a series and lazily computes each bar's end from the series'
 * plot values. Types 1 and 2 are X direction and 3 and 4 are Y; types 2 and 4 point minus. The
 * source, value and end-cap setters also update the bar of the opposite type on the same series.
 * Changes mark the cached values dirty, and getPlotValues rebuilds them only while dirty.
 */
package chart;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import R.CellFormula2;
import com.mirafen.CellException;

public class ErrorBar extends ChartElement {
   /**
    * Type code 1 to 4, which sets the direction and sign and selects the opposite bar.
    */
   public short m_sType;
   /**
    * As getPlotValues uses it: 1 is a percentage of each value, 2 is a fixed amount, and 3 is a
    * multiple of the standard deviation.
    */
   public short m_sSource;
   public double m_dValue;
   public boolean m_bTeeTop;
   public boolean m_bVisible;
   private Series series;
   /**
    * Cached bar ends, which reset clears to null.
    */
   private ValueList valueList;
   private boolean dirty;
   public CellFormula2 calcformula;

   ErrorBar(Series series, short type) {
      this.series = series;
      this.m_sType = type;
   }

   /**
    * Copies only what the base constructor copies; copyFrom sets the remaining fields.
    */
   protected ErrorBar(ErrorBar original, CopyContext ctx) {
      super(original, ctx);
   }

   public Copyable createCopy(CopyContext ctx) {
      return new ErrorBar(this, ctx);
   }

   public void copyFrom(CopySource src, CopyContext ctx) {
      ErrorBar o = (ErrorBar)src;
      this.m_sType = o.m_sType;
      this.m_sSource = o.m_sSource;
      this.m_dValue = o.m_dValue;
      this.m_bTeeTop = o.m_bTeeTop;
      this.m_bVisible = o.m_bVisible;
      super.copyFrom(src, ctx);
      // The series is mapped to its counterpart in the copy, and the bar is marked dirty so that
      // its values are recomputed there.
      this.series = (Series)ChartLimits.getDstCopy(o.series, ctx);
      this.markDirty();
   }

   public void delete() {
      this.reset();
      this.invalidate(true, true);
   }

   public int getIndex() {
      return this.series.getErrorBarsArray().find(this);
   }

   public ValueList getPlotValues() {
      if (this.dirty) {
         if (this.valueList == null) {
            this.valueList = new ValueList(3);
         }

         ValueList slp = this.series.getPlotValues();
         int count = slp.getValueCount();
         // The list is reused, and its size always follows the series' current point count.
         this.valueList.setValueCount(count, true, true);
         boolean minus = this.isMinus();
         boolean isX = this.isXDirection();
         switch(this.m_sSource) {
         case 1:
         case 2:
            for(int i = 0; i < count; ++i) {
               DataPoint pt = slp.getValue(i);
               double x = pt.getXValue();
               double y = pt.getYValue();
               double v = isX ? x : y;
               // For example, with source 1, value 10 and v 50, d is 5, so a minus bar ends at 45.
               // With source 2, d is 10, so it ends at 40.
               double d = this.m_sSource == 2 ? this.m_dValue : v * this.m_dValue / 100.0;
               if (minus) {
                  v -= d;
               } else {
                  v += d;
               }

               pt = this.valueList.getValue(i);
               // Each point keeps the series x and y, and the extra value holds the bar end on the
               // chosen axis.
               pt.setXValue(x);
               pt.setYValue(y);
               pt.setExtraValue(v);
            }
            break;
         // All points share the mean and one bar end. For example, values 2, 4 and 6 give a sum of
         // 12 and a sum of squares of 56; (3·56−144)/(3·2) is 4, so sd is 2, and with value 1 a
         // plus bar ends at 6. The point's coordinate in the bar direction is replaced by the
         // mean.
         case 3:
            double sum = 0.0;
            double sum2 = 0.0;

            for(int i = 0; i < count; ++i) {
               DataPoint p = slp.getValue(i);
               double v = isX ? p.getXValue() : p.getYValue();
               sum += v;
               sum2 += v * v;
            }

            double avg = sum / (double)count;
            // sample standard deviation, scaled by the configured multiple
            double sd = Math.sqrt(((double)count * sum2 - sum * sum) / (double)(count * (count - 1)));

            double sdi = sd * this.m_dValue;

            for(int i = 0; i < count; ++i) {
               DataPoint p = slp.getValue(i);
               double x = isX ? avg : p.getXValue();
               double y = isX ? p.getYValue() : avg;
               double v = minus ? avg - sdi : avg + sdi;
               p = this.valueList.getValue(i);
               p.setXValue(x);
               p.setYValue(y);
               p.setExtraValue(v);
            }
         }

         // Source codes other than 1 to 3 leave the entries as they were after setValueCount.
         this.dirty = false;
      }

      return this.valueList;
   }

   public int getSeriesIndex() {
      return this.series.getIndex();
   }

   public short getSource() {
      return this.m_sSource;
   }

   public int getTeeTopSize() {
      return 100;
   }

   public double getValue() {
      return this.m_dValue;
   }

   public boolean isDefaultFormat() {
      return this.m_line.isAuto();
   }

   public boolean isMinus() {
      return this.m_sType == 2 || this.m_sType == 4;
   }

   public boolean isTeeTop() {
      return this.m_bTeeTop;
   }

   public boolean isVisible() {
      return this.m_bVisible;
   }

   public boolean isXDirection() {
      return this.m_sType == 1 || this.m_sType == 2;
   }

   public boolean isYDirection() {
      return this.m_sType == 3 || this.m_sType == 4;
   }

   /**
    * The opposite bar is marked dirty directly; this bar becomes dirty through invalidate.
    */
   public void setSource(short source) throws CellException {
      if (this.m_sSource != source) {
         this.m_sSource = source;
         ErrorBar opposite = this.getOppositeErrorBar();
         opposite.m_sSource = source;
         opposite.markDirty();
         this.invalidate(true, true);
      }
   }

   public void setValue(double value) throws CellException {
      // Negative values are rejected through throwBadArgument.
      if (value < 0.0) {
         this.throwBadArgument();
      }

      if (this.m_dValue != value) {
         this.m_dValue = value;
         ErrorBar opposite = this.getOppositeErrorBar();
         opposite.m_dValue = value;
         opposite.markDirty();
         this.invalidate(true, true);
      }
   }

   public void setVisible(boolean visible) {
      // Changes only when the series' plot group uses error bars in this direction and the state
      // actually differs. Hiding also drops the cached values through reset.
      if (this.series.getPlotGroupImpl().usesErrorBars(this.isXDirection()) && this.m_bVisible != visible) {
         this.m_bVisible = visible;
         if (this.m_bVisible) {
            super.setVisible(visible);
         } else {
            this.reset();
         }

         this.invalidate(true, true);
      }
   }

   ChartModel getChart() {
      return this.series.getChart();
   }

   /**
    * Maps 1 to 2, 2 to 1 and 3 to 4; any other type maps to 3.
    */
   ErrorBar getOppositeErrorBar() {
      int oppositeType;
      switch(this.m_sType) {
      case 1:
         oppositeType = 2;
         break;
      case 2:
         oppositeType = 1;
         break;
      case 3:
         oppositeType = 4;
         break;
      default:
         oppositeType = 3;
      }

      return this.series.getErrorBarsImplFromType((short)oppositeType);
   }

   /**
    * Defaults are a fixed amount (source 2) of 0 with end caps on, and the bar hidden.
    */
   void resetDefaults() {
      this.m_line.setAuto(false);
      this.m_sSource = 2;
      this.m_dValue = 0.0;
      this.m_bTeeTop = true;
      this.reset();
      this.markDirty();
   }

   public void init(Series series) {
      this.m_line.init(series.m_backDrop.m_line);
   }

   void refresh() {
      this.invalidate(false, false);
   }

   /**
    * With plotValues set, the bar is marked dirty and the series plot values are reset before the
    * series itself is invalidated.
    */
   void invalidate(boolean cache, boolean plotValues) {
      if (plotValues) {
         this.markDirty();
         this.series.resetPlotValues();
      }

      this.series.invalidate(cache);
   }

   void markDirty() {
      this.dirty = true;
   }

   void readFrom(SeriesFormat sf) {
      super.readFrom(sf);
      // Keeps the line format of both bars the same after reading.
      this.getOppositeErrorBar().m_line.init(this.m_line);
   }

   void reset() {
      this.m_bVisible = false;
      this.valueList = null;
   }

   void touch() {
      this.markDirty();
   }

   /**
    * Sets the source on both bars without marking either dirty or invalidating the series.
    */
   public void setValueType(int valuetype) {
      this.m_sSource = (short)valuetype;
      ErrorBar opposite = this.getOppositeErrorBar();
      opposite.m_sSource = (short)valuetype;
   }

   public void setShowEndCap(boolean bShow) {
      this.m_bTeeTop = bShow;
      ErrorBar opposite = this.getOppositeErrorBar();
      opposite.m_bTeeTop = this.m_bTeeTop;
   }
}
