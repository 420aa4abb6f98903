/*
 * Paints a hosted view as a shape's picture: drawing is clipped to the view's client rectangle,
 * which is taken after the view's layout is checked, and antialiasing is off for the call.
 */
package app.drawing.shapes;

import app.clipboard.model.BaseView2;

import app.geometry.MutableBounds;

class ViewPainter
  extends ShapePainter
{
  private MutableBounds clipRect = new MutableBounds();
  
  ViewPainter(Shape paramPainterOwner)
  {
    super(paramPainterOwner);
  }
  
  void onInit(ShapeGraphics paramShapeGraphics, ShapeView paramShapeView) {}
  
  void paint(ShapeGraphics paramShapeGraphics, ShapeView paramShapeView)
  {
    // The previous setting returned here is put back at the end, after the clip is restored.
    short s = paramShapeGraphics.setAntialiasing((short)0);
    BaseView2 localBaseView2 = paramShapeView.getView();
    localBaseView2.checkLayout();
    localBaseView2.getClientRect(clipRect);
    paramShapeGraphics.saveClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
    localBaseView2.paint(paramShapeGraphics, clipRect.x, clipRect.y, clipRect.width, clipRect.height);
    paramShapeGraphics.restoreClip();
    paramShapeGraphics.setAntialiasing(s);
  }
  
  void onTeardown(ShapeGraphics paramShapeGraphics, ShapeView paramShapeView) {}
}
