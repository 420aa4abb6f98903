/*
 * Contract that the host model gives to a drawing's shapes: checks that throw
 * CellSecurityException to refuse new shapes, a selection or changes; factories for drawings,
 * shape formats and client textboxes; conversions between a ClientAnchor and pixel or EMU
 * rectangles and sizes; and notifications for shapes being added, deleted, grouped, placed and
 * ungrouped.
 */
package app.drawing.shapes;

import app.codec.CellSecurityException;
import app.codec.Copyable2;
import app.codec.DataReader;

import app.geometry.LongRect;
import app.geometry.LongSize;

import R.ClientAnchor;
import R.Placeable;

public abstract interface ShapeModel
  extends Copyable2
{
  public abstract void checkAllowNewShapes()
    throws CellSecurityException;
  
  public abstract void checkAllowSelection(ShapeSpec paramPageField, short paramShort)
    throws CellSecurityException;
  
  public abstract void checkAllowChanges(ShapeSpec paramPageField)
    throws CellSecurityException;
  
  public abstract R.TextObject createClientTextbox();
  
  public abstract Drawing createDrawing(DrawingHost paramDrawingHost);
  
  /**
   * Unlike the overload above, this one also takes an int and a DataReader to build the drawing
   * from stored data.
   */
  public abstract Drawing createDrawing(DrawingHost paramDrawingHost, int paramInt, DataReader paramReader);
  
  public abstract ShapeFormat createShapeFormat(DrawingHost paramDrawingHost);
  
  public abstract ClientAnchor getClientAnchor(long paramLong1, long paramLong2, long paramLong3, long paramLong4);
  
  public abstract ClientAnchor getClientAnchor(ClientAnchor paramClientAnchor, Placeable paramSelectionTarget);
  
  /**
   * The getters return void, so their result comes back through the LongRect or LongSize passed
   * in; the matching setters take a rectangle, or a width and height, for the anchor.
   */
  public abstract void getRectPixels(ClientAnchor paramClientAnchor, LongRect paramRect);
  
  public abstract void getRectEMUs(ClientAnchor paramClientAnchor, LongRect paramRect);
  
  public abstract Placeable getShapeAnchor(ClientAnchor paramClientAnchor);
  
  public abstract void getSizePixels(ClientAnchor paramClientAnchor, LongSize paramSize);
  
  public abstract void getSizeEMUs(ClientAnchor paramClientAnchor, LongSize paramSize);
  
  public abstract void initNewShape(ShapeSpec paramPageField);
  
  public abstract void onAddShape(ShapeSpec paramPageField);
  
  public abstract void onDeleteShape(ShapeSpec paramPageField);
  
  public abstract void onGroupShape(ShapeSpec paramPageField);
  
  public abstract void onPlacingShape(ShapeSpec paramPageField);
  
  public abstract void onPlacedShape(ShapeSpec paramPageField);
  
  public abstract void onUngroupShape(ShapeSpec paramPageField);
  
  public abstract void setModified();
  
  public abstract void setRectPixels(ClientAnchor paramClientAnchor, LongRect paramRect);
  
  public abstract void setRectEMUs(ClientAnchor paramClientAnchor, LongRect paramRect);
  
  public abstract void setSizePixels(ClientAnchor paramClientAnchor, long paramLong1, long paramLong2);
  
  public abstract void setSizeEMUs(ClientAnchor paramClientAnchor, long paramLong1, long paramLong2);
}
