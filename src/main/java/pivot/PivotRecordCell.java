package pivot;

import action.EditAction;
import app.geometry.ImageObserver;
import R.CellEditAction;

/**
 * Cell edit action that carries a pivot data cell (PivotHeaders); the cell stays null until setCell is called.
 */
public class PivotRecordCell extends CellEditAction{
        private PivotHeaders cell;
        public PivotRecordCell( Object source,
                                EditAction.EAction cellAction,
                                EditAction.EContext r,  int action, int i,
                                ImageObserver pbo){
            super(source,cellAction,r,action,i,pbo);
        }
        protected void setCell(PivotHeaders cell){
            this.cell=cell;}
    }
