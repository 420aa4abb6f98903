/*
 * Holds a pivot's display settings (display form plus blank-line, page-break and top-subtotal
 * flags) behind a lock owned by the PivotApi passed to the constructor. Each public getter and
 * setter takes that lock, touches one field and releases it, so callers do not lock around them.
 * writeState and readState move all four settings to and from a PageField, and copyFrom takes them
 * from another instance; these three read and write the fields directly without taking the lock.
 */
package pivot;

public class PivotDisplayOptions implements PivotDisplay{
   private boolean            pageBreaks;
   private boolean blankLines;
   private boolean      topSubtotals;
   private         PivotDisplay.EDisplayForm displayForm;
   private final PivotApi delegate;
   PivotDisplayOptions(PivotApi kb){
     delegate = kb;
     }
   public void getLock(){delegate.getLock();}
   public void releaseLock(){delegate.releaseLock();}
   public PivotDisplay.EDisplayForm getDisplayForm(){
     getLock();
     // The field is copied into a local while the lock is held, so the value returned is the one
     // read under the lock.
     PivotDisplay.EDisplayForm form = displayForm;
     releaseLock();
     return form;
   }
   public void setDisplayForm(PivotDisplay.EDisplayForm newForm){
     getLock();
     displayForm = newForm;
     releaseLock();
     }
    public void setWantBlankLines( boolean state){
     getLock();
      blankLines = state;
      releaseLock();

    }
    public void setWantPageBreaks(boolean state){
        getLock();
        pageBreaks = state;
        releaseLock();

       }
   public void setWantTopSubtotals(boolean newVal){
     getLock();
     topSubtotals = newVal;
     releaseLock();
     }
   public boolean wantBlankLines(){
     getLock();
     boolean  value = blankLines;
     releaseLock();
     return value;
     }
   public boolean wantPageBreaks(){
     getLock();
     boolean  value = pageBreaks;
     releaseLock();
     return value;
     }
   public boolean wantTopSubtotals(){
     getLock();
     boolean  value =  topSubtotals;
     releaseLock();
     return value;
     }
   protected void writeState( PageField state) {
        // Only eOutline writes true; a null or tabular form writes false, so after writeState and
        // then readState any form other than eOutline comes back as eTabular.
        state.setOutlineForm(displayForm == PivotDisplay.EDisplayForm.eOutline);
        state.setBlankLines(blankLines);
        state.setTopSubtotals(topSubtotals);
        state.setPageBreaks(pageBreaks);
   }
   protected void readState( PageField state) {
      displayForm  = state.isOutlineForm() ?
                     PivotDisplay.EDisplayForm.eOutline :
                     PivotDisplay.EDisplayForm.eTabular;
      blankLines = state.hasBlankLines();
      topSubtotals = state.hasTopSubtotals();
      pageBreaks = state.hasPageBreaks();

   }
   protected void copyFrom(PivotDisplayOptions pdo2){
      displayForm = pdo2.displayForm;
      blankLines = pdo2.blankLines;
      topSubtotals = pdo2.topSubtotals;
      pageBreaks = pdo2.pageBreaks;
   }

}
