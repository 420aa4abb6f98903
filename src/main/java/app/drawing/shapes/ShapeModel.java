package app.drawing.shapes;

import app.codec.CellSecurityException;
import app.codec.Copyable2;
import app.codec.DataReader;

import app.geometry.Rect;
import app.geometry.Size;

/**
 * Callback interface a drawing uses for permission checks, anchor geometry in pixels and EMUs, and
 * shape lifecycle events.
 */
public abstract interface ShapeModel
  extends Copyable2
{
  /**
   * These checks report refusal by throwing CellSecurityException instead of returning a flag.
   */
  public abstract void checkAllowNewShapes()
    throws CellSecurityException;
  
  public abstract void checkAllowSelection(PageField paramPageField, short paramShort)
    throws CellSecurityException;
  
  public abstract void checkAllowChanges(PageField paramPageField)
    throws CellSecurityException;
  
  public abstract R.TextObject createClientTextbox();
  
  public abstract Drawing createDrawing(DrawingHost paramDrawingHost);
  
  public abstract Drawing createDrawing(DrawingHost paramDrawingHost, int paramInt, DataReader paramReader);
  
  public abstract SelectionDraggable createShapeFormat(DrawingHost paramDrawingHost);
  
  /**
   * Builds an anchor from four long coordinates.
   */
  public abstract ClientAnchor getClientAnchor(long paramLong1, long paramLong2, long paramLong3, long paramLong4);
  
  public abstract ClientAnchor getClientAnchor(ClientAnchor paramClientAnchor, SelectionTarget paramSelectionTarget);
  
  public abstract void getRectPixels(ClientAnchor paramClientAnchor, Rect paramRect);
  
  public abstract void getRectEMUs(ClientAnchor paramClientAnchor, Rect paramRect);
  
  public abstract SelectionTarget getShapeAnchor(ClientAnchor paramClientAnchor);
  
  public abstract void getSizePixels(ClientAnchor paramClientAnchor, Size paramSize);
  
  public abstract void getSizeEMUs(ClientAnchor paramClientAnchor, Size paramSize);
  
  /**
   * Called at the points in a shape's life named by each method, so the owner can set defaults and
   * track changes.
   */
  public abstract void initNewShape(PageField paramPageField);
  
  public abstract void onAddShape(PageField paramPageField);
  
  public abstract void onDeleteShape(PageField paramPageField);
  
  public abstract void onGroupShape(PageField paramPageField);
  
  public abstract void onPlacingShape(PageField paramPageField);
  
  public abstract void onPlacedShape(PageField paramPageField);
  
  public abstract void onUngroupShape(PageField paramPageField);
  
  public abstract void setModified();
  
  public abstract void setRectPixels(ClientAnchor paramClientAnchor, Rect paramRect);
  
  public abstract void setRectEMUs(ClientAnchor paramClientAnchor, Rect paramRect);
  
  public abstract void setSizePixels(ClientAnchor paramClientAnchor, long paramLong1, long paramLong2);
  
  public abstract void setSizeEMUs(ClientAnchor paramClientAnchor, long paramLong1, long paramLong2);
}
