/*
 * Selection tool that follows a hyperlink when a plain press lands on one and shows the view's
 * hyperlink tool tip.
 */
package hyperlink;

import R.ObjectController;
import R.SelectTool;
import R.SheetView;

public class HyperlinkTool extends SelectTool
{
  public boolean down()
  {
    boolean rc = super.down();

    // Following needs a press with a button other than 3, no Ctrl or Shift, and no popup trigger;
    // rc then reports the press as handled.
    if (getButton() != 3 && isControlDown() == false && isShiftDown() == false)
    {
      if (((SheetView)getView()).getAdapter().isPopupTrigger() == false)
      {
        // check for hyperlink under mouse
        SheetView view = (SheetView)getView();
        if (view.isHyperlink(getX(), getY()) == true)
        {
          view.followHyperlink();
          rc = true;
        }
      }
    }

    return rc;
  }

  public boolean move()
  {
    return true;
  }

  public boolean hit()
  {
    SheetView view = (SheetView)getView();
    boolean rc = super.hit() && view.isHyperlink(getX(), getY());

    // The cursor is set on every hit test, whether or not it found a link.
    setCursor((short) 12);

    return rc;
  }
  public String getToolTipText()
  {
    return ((SheetView)getView()).getHyperlinkToolTipText();
  }

  public HyperlinkTool(ObjectController ctrl)
  {
    super(ctrl, (short) 12, false);
  }
}
