package pivot;

import action.EditAction;
import app.geometry.GraphicObject;
import R.CellEditAction;

/**
 * Cell edit action that carries a PivotCell; the cell stays null until setCell is called.
 */
public class PivotRecordCell extends CellEditAction{
        private PivotCell cell;
        public PivotRecordCell( Object source,
                                EditAction.EAction cellAction,
                                EditAction.EContext r,  int action, int i,
                                GraphicObject pbo){
            super(source,cellAction,r,action,i,pbo);
        }
        protected void setCell(PivotCell cell){
            this.cell=cell;}
    }
