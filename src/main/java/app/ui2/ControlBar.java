package app.ui2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComboBox;

/**
 * A bar of bevelled buttons ({@link BevelPanel}) and of controls that take a value (combo
 * boxes). A press on a button, or a value chosen in a control, is handed to the listeners as a
 * {@link ControlEvent} with the index of the button or control in the bar.
 */
public class ControlBar extends BevelPanel
{
  private final ArrayList listeners = new ArrayList();
  private final ArrayList buttons = new ArrayList();
  private final ArrayList controls = new ArrayList();

  public void addControlListener(ControlListener listener)
  {
    listeners.add(listener);
  }

  public void removeControlListener(ControlListener listener)
  {
    listeners.remove(listener);
  }

  /** Puts the button on the bar at the bounds; a press on it tells the listeners. Gives its index. */
  public short addButton(final BevelPanel button, int x, int y, int width, int height)
  {
    // Indexes count up from 0 in the order buttons are added, and the bar only adds them. The cast
    // to short wraps past 32767 buttons.
    final short index = (short)buttons.size();
    buttons.add(button);
    add(button);
    button.setBounds(x, y, width, height);
    // The index is captured here, and the press is reported on mouse down rather than on click.
    button.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e)
      {
        fireButtonPressed(index);
      }
    });
    return index;
  }

  /** Puts the combo box on the bar at the bounds; an item chosen in it tells the listeners. Gives its index. */
  public short addControl(final JComboBox control, int x, int y, int width, int height)
  {
    final short index = (short)controls.size();
    controls.add(control);
    add(control);
    control.setBounds(x, y, width, height);
    // A JComboBox also fires this when its selection is set from code.
    control.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        Object item = control.getSelectedItem();
        // With nothing selected the listeners get a null value.
        fireControlChanged(index, item != null ? item.toString() : null);
      }
    });
    return index;
  }

  /** Tells the listeners that the button at index was pressed, and whether it stays down. */
  protected void fireButtonPressed(short index)
  {
    ControlEvent event = new ControlEvent(this, index, ((BevelPanel)buttons.get(index)).isSticky());
    // Copying the listeners first lets a listener add or remove listeners without disturbing this
    // loop.
    Object[] all = listeners.toArray();
    for (int i = 0; i < all.length; i++)
      ((ControlListener)all[i]).buttonPressed(event);
  }

  /** Tells the listeners that the control at index took the value. */
  protected void fireControlChanged(short index, String value)
  {
    ControlEvent event = new ControlEvent(this, index, value);
    // Copied for the same reason as in fireButtonPressed.
    Object[] all = listeners.toArray();
    for (int i = 0; i < all.length; i++)
      ((ControlListener)all[i]).controlChanged(event);
  }
}
