package app.ui;

import app.scroll.ScrollModel;
import app.scroll.ScrollModelProvider;

import javax.swing.BoundedRangeModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Adapts a generic scroll model to a Swing BoundedRangeModel.
 */
public class ScrollModelAdapter implements BoundedRangeModel, ScrollModelProvider {

  /**
   * All value and range calls go straight to this model; the adapter keeps only its listener list.
   */
  private final transient ScrollModel model;

  /**
   * This ChangeEvent is lazily created the first time a ChangeEvent is fired.
   */
  protected transient ChangeEvent changeEvent = null;

  /** Event listeners */
  protected EventListenerList listenerList = new EventListenerList();

  /**
   * The model is not null-checked here, so a null model fails on the first getter or setter.
   */
  public ScrollModelAdapter(ScrollModel inModel) {
    model = inModel;
  }

  /** Answer the {@link ScrollModel} for this adapter. */
  public ScrollModel getModel() {
    return model;
  }

  /** Answer the current value */
  @Override
  public int getValue() {
    return model.getValue();
  }

  /** Answer the extent (width of the knob.) */
  @Override
  public int getExtent() {
    return model.getExtent();
  }

  /** Answer the receivers minimum value */
  @Override
  public int getMinimum() {
    return model.getMinimum();
  }

  /** Answer the receivers maximum value */
  @Override
  public int getMaximum() {
    return model.getMaximum();
  }

  /** Set the receivers value */
  @Override
  public void setValue(int inValue) {
    // Setters forward without firing; listeners hear of a change only when changed() is called.
    model.setValue(inValue);
  }

  /** Set the extent (width of the knob) to the specified amount */
  @Override
  public void setExtent(int inExtent) {
    model.setExtent(inExtent);
  }

  @Override
  public void setMinimum(int inMinimum) {
    model.setMinimum(inMinimum);
  }

  @Override
  public void setMaximum(int inMaximum) {
    model.setMaximum(inMaximum);
  }

  @Override
  public void setValueIsAdjusting(boolean isAdjusting) {
    model.setValueIsAdjusting(isAdjusting);
  }

  @Override
  public boolean getValueIsAdjusting() {
    return model.getValueIsAdjusting();
  }

  @Override
  public void setRangeProperties(int inValue, int inExtent, int inMin, int inMax,
      boolean adjusting) {
    model.setRangeProperties(inValue, inExtent, inMin, inMax, adjusting);
  }

  @Override
  public void addChangeListener(ChangeListener inListener) {
    // Listeners are kept here, not on the model.
    listenerList.add(ChangeListener.class, inListener);
  }

  @Override
  public void removeChangeListener(ChangeListener x) {
    listenerList.remove(ChangeListener.class, x);
  }

  /** Fire a change event to the registered change listeners */
  public void changed() {
    Object[] listeners = listenerList.getListenerList();
    // EventListenerList stores (class, listener) pairs, so stepping back by two from the end
    // notifies in reverse order of registration.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == ChangeListener.class) {
        // Lazily create the event:
        if (changeEvent == null) {
          // One event, with this adapter as its source, is shared by every listener and every
          // later call.
          changeEvent = new ChangeEvent(this);
        }
        ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
      }
    }
  }
}
