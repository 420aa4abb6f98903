/*
 * Copy context that tracks undo mode and starts in save mode. setUndoRollback switches to rollback
 * once and calls reset only on that first switch.
 */
package app.codec;

public class UndoState extends CopyContext {
   boolean undoRolledBack = false;

   public UndoState() {
   }

   public UndoState(Object owner) {
      super(owner);
   }

   public void setUndoRollback() {
      if(!this.undoRolledBack) {
         this.undoRolledBack = true;
         this.reset();
      }

   }

   public boolean isUndoSave() {
      return !this.undoRolledBack;
   }

   public boolean isUndoRollback() {
      return this.undoRolledBack;
   }
}
