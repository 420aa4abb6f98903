/*
 * Undoes and redoes a chart change by keeping a full copy of the model taken at construction. Both
 * undo and redo swap the live model's contents with that copy while holding the model lock, so
 * alternating calls switch between the two states, and die drops both references.
 */
package chart;

import app.clipboard.model.UndoableEdit;

public class SwapUndoableEdit implements UndoableEdit {

  public SwapUndoableEdit(ChartModel chartmodel, String presentationName) {
    model = chartmodel;
    snapShot = new ChartModel();
    snapShot.copy(model);
    this.presentationName = presentationName;
  }
  
  public void die() {
    snapShot = null;
    model = null;
  }
  
  public String getPresentationName() {
    return presentationName;
  }
  
  public void redo() {
    swapState();
  }
    
  public void undo() {
    swapState();
  }
  
  public void setSecondaryUndo(UndoableEdit t) {
  }
  
  public UndoableEdit getSecondaryUndo() {
    return null;
  }
   
  private void swapState() {
    model.getLock();
    ChartModel oldSnapShot = new ChartModel();
    oldSnapShot.copy(model);
    model.copy(snapShot);
    snapShot.copy(oldSnapShot);
    model.releaseLock();
  }
  
  private ChartModel snapShot;
  private ChartModel model;
  private String presentationName;
  
}
