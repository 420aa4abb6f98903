/*
 * Selectable painter for one error bar of a series. It draws the bar's own segments through the
 * base painter and the end caps through an inner painter, which gets segments only when end caps
 * are on. Delete, selection parameters and the tooltip all go to the error bar or the series
 * renderer.
 */
package chart;

import app.geometry.DrawingContext;
import app.geometry.Region;

class ErrorBarsWrapper extends LinePainterBase {
   ErrorBar errorBar;
   private LinePainterBase innerElement;
   private SeriesRenderer renderer;

   ErrorBarsWrapper(SeriesRenderer seriesRenderer) {
      super(seriesRenderer.m_painter);
      this.renderer = seriesRenderer;
      this.innerElement = new LinePainterBase(this.m_painter);
      this.innerElement.setAPISelectable(this, false);
   }

   void draw(DrawingContext dc, SelectionEvent selInfo) {
      super.draw(dc, selInfo);
      this.innerElement.draw(dc, selInfo);
   }

   ChartElement getSegmentLine() {
      return this.errorBar;
   }

   void setSegmentCount(int segmentCount) {
      super.setSegmentCount(segmentCount);
      // setErrorBar must come first, since the end-cap count reads the bar; with end caps off, the
      // inner painter gets zero segments.
      this.innerElement.setSegmentCount(this.errorBar.isTeeTop() ? segmentCount : 0);
   }

   void setErrorBar(ErrorBar errorBar) {
      this.errorBar = errorBar;
      this.innerElement.setSegmentLine(errorBar);
   }

   void setPosition(int x1, int y1, int x2, int y2, int numb) {
      // Only the end-cap segment numb is set here.
      this.innerElement.setSegmentPoints(numb, x1, y1, x2, y2);
   }

   public void delete() {
      this.errorBar.delete();
   }

   public void getAPISelectionParams(int[] idx) {
      idx[0] = this.errorBar.getSeriesIndex();
      idx[1] = this.errorBar.getIndex();
   }

   public void getSelectionRgn(Region rgn) {
      int i = this.getSegmentCount();

      // The selection region is built from the main segments only, counting down from the last
      // one.
      while(i-- > 0) {
         SelectionEvent.addLineRegion(rgn, this.getSegment(i), false, true);
      }

   }

   public String getSelectedTip() {
      return this.m_painter.formatRscString(1073741832, this.renderer.getSelectedTip());
   }

   public short getSelectedType() {
      return 23;
   }
}
