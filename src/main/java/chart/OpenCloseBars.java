/*
 * Fill and line format for a stock group's up or down bars; the object tells which it is by
 * comparing itself with the group's down bars. Deleting it hides the group's open-close bars.
 * writeTo records the open and close color indexes only for down bars.
 */
package chart;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;

public class OpenCloseBars extends BackDrop {
   private PlotGroup stock;

   OpenCloseBars(PlotGroup stockSeries) {
      super(stockSeries.getChart());
      this.stock = stockSeries;
   }

   protected OpenCloseBars(OpenCloseBars src, CopyContext ctx) {
      super(src, ctx);
   }

   public Copyable newSharedInstance(CopyContext ctx) {
      return new OpenCloseBars(this, ctx);
   }

   public void copyShared(CopySource src, CopyContext ctx) {
      OpenCloseBars o = (OpenCloseBars)src;
      super.copyShared(o, ctx);
      this.stock = (PlotGroup)ChartLimits.getDstCopy(o.stock, ctx);
   }

   public void delete() {
      super.delete();
      this.stock.setStockOpenCloseBarsVisible(false);
   }

   void reset() {
      setAuto();
   }

   void writeTo(SeriesFormat sf) {
      super.writeTo(sf);
      if (this.isDownBars()) {
         sf.fillFormat.setColorIndexes(this.getOpenBarIndex(), this.getCloseBarIndex());
      }

   }

   /**
    * Down bars get open 0 and close 1; up bars get the reverse.
    */
   int getOpenBarIndex() {
      return this.isDownBars() ? 0 : 1;
   }

   int getCloseBarIndex() {
      return this.isDownBars() ? 1 : 0;
   }

   private boolean isDownBars() {
      return this == this.stock.m_stock.m_downBars;
   }
}
