package app.ui2;

import java.util.EventListener;

/**
 * Told by a {@link ControlBar} when one of its buttons is pressed or one of its controls takes a
 * new value.
 */
public interface ControlListener extends EventListener
{
  /**
   * The event holds the button's index and whether the button stays down.
   */
  void buttonPressed(ControlEvent event);

  void controlChanged(ControlEvent event);
}
