/*
 * Wraps a drawing object as a form control, passing the list range and linked cell to its VML
 * shape and reading or writing the shape's text.
 */
package com.mirafen;

import R.VmlShape;

public class FormControlShape extends ShapeObj {
  
  public static final short CheckBox = (short) 11;
  public static final short ListBox = (short) 18;
  public static final short CombBox = (short) 20;

  /*no public access*/ FormControlShape(GRObject p, short pl) {
    super(p, pl);
  }

  /**
   * The cast throws ClassCastException if the underlying shape is not a VmlShape; setCellLink
   * below does the same.
   */
  public void setCellRange(String cellRange) {
    ((VmlShape) grObject.getShapeImpl()).setRange(cellRange);
  }

  public void setCellLink(String cellLink) {
    ((VmlShape) grObject.getShapeImpl()).setCellLink(cellLink);
  }
  
  public String getText() {
    return grObject.getShapeImpl().getText();
  }

  public void seText(String text){
    grObject.getShapeImpl().setText(text);
    // Set the vertical alignment of the text
    grObject.getShapeImpl().m_ct.getMFText().setVerticalAlignment(1);
  }

}
