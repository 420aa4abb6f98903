/*
 * Handles a combo box shape's drop-down. onShow creates the popup only while none is open, marking
 * the view down and repainting it. onCancel forgets the popup so it can be shown again.
 * onSelection reports a click on the combo box when the view's controller is an ObjectController.
 */
package R;

import app.clipboard.model.ViewController;
import app.codec.ModelBase;

import com.mirafen.GRObject;

public class ComboBoxHandler extends ModelBase implements ComboListener
{
  private final VmlShape.View view;
  private ComboDropDown popup;

  public ComboBoxHandler(VmlShape.View buttonView)
  {
    this.view = buttonView;
    popup = null;
  }

  public VmlShape.View getView()
  {
    return view;
  }
  
  protected boolean canShow()
  {
    return true;
  }

  public void onCancel()
  {
    popup = null;
  }

  public void onSelection()
  {
    ViewController c = view.m_fcv.getAdapter().getClient().getController();
    if (c instanceof ObjectController)
        ((ObjectController)c).notifyObjClicked(new GRObject(view.m_comboBox));
  }

  public void onShow(int px, int py)
  {
    if (popup == null)
    {
      if (canShow())
        {
          view.m_bDown = true;
          view.invalidate();
          popup = view.m_fcv.getClientAdapter().createComboBoxPopup(view);
        }
      else
        view.onCancel();
    }
  }
}
