/*
 * Carries a ControlBar source plus one of two pairs: a button index with its sticky state, or a
 * control index with an item value.
 */
package app.ui2;

import java.util.EventObject;

/**
 * Event object that is passed to the listener methods
 *
 */
public class ControlEvent extends EventObject
{
  private short buttonIndex;
  private short controlIndex;
  private String itemValue;
  private boolean buttonSticky;
  
  /**
   * Each constructor fills one pair; the other pair keeps its defaults of 0, false or null.
   */
  ControlEvent(ControlBar source, short index, boolean sticky)
  {
    super(source);
    this.buttonIndex = index;
    this.buttonSticky = sticky;
  }

  ControlEvent(ControlBar source, short index, String value)
  {
    super(source);
    this.controlIndex = index;
    this.itemValue = value;
  }

  public short getButtonIndex()
  {
    return this.buttonIndex;
  }

  public short getControlIndex()
  {
    return this.controlIndex;
  }
  
  public String getItemValue()
  {
    return this.itemValue;
  }
  
  public boolean isButtonSticky()
  {
    return this.buttonSticky;
  }
  
}
