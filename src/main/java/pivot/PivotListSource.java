/*
 * Contract for the source list behind a pivot. The list can be set from text, a CellFormula2, a
 * Selection or a rectangle of sheet cells. It can be read back as a formula, a string, a
 * Selection, or a string from getListStringLocal, which pairs with setListLocal. A source also has
 * an EType and can be tied to PivotRange objects, which can be counted, listed, named for display
 * or looked up from a formula. Most methods declare CellException or GenericCellException.
 */
package pivot;

import app.codec.ShortCode;

import R.Selection;
import R.CellFormula2;
import R.Sheet;

import com.mirafen.CellException;

public interface PivotListSource {

    /**
     * The three source kinds are shared constants of this nested EType; getType returns one of
     * them and setType takes one.
     */
    public static final class EType extends ShortCode {
        public static final EType eList = new EType() ,
                eSXExternalData = new EType(),
                ePivotRange = new EType() ;

    }

    public abstract void setList(String newListString)
            throws	ListSourceException,
                    CellException ;

    public abstract void setList(CellFormula2 newList)
            throws	ListSourceException,
                    PlotValue,
                    CellException;

    public abstract void setList(Selection newList)
            throws	ListSourceException,
                    PlotValue,
                    CellException;

    public abstract CellFormula2 getListFormula() throws app.codec.GenericCellException,
            com.mirafen.CellException;

    public abstract String getListString()
            throws app.codec.GenericCellException,
                    com.mirafen.CellException ;

    public abstract String getListStringLocal()
            throws app.codec.GenericCellException,
                    com.mirafen.CellException ;

    public abstract void setListLocal(String newListString) throws ListSourceException,CellException;

    public abstract EType getType() ;

    public abstract void setType(EType t)throws com.mirafen.CellException,
            app.codec.GenericCellException;

    public abstract PivotRange[] getPivotRanges()throws
            com.mirafen.CellException,
                    app.codec.GenericCellException;

    public abstract void setSourcePivotRange(PivotRange range)throws
            com.mirafen.CellException,
            app.codec.GenericCellException;

    public abstract PivotRange getSourcePivotRange()throws
            com.mirafen.CellException,
            app.codec.GenericCellException;

    public abstract CellFormula2 getDefaultFormula();

    public abstract int getPivotRangeCount();

    public abstract String getPivotRangeDisplayName( PivotRange dimension);

    public abstract PivotRange getExistingPivotRangeUsing(CellFormula2 f)
    throws PlotValue, ListSourceException, CellException;

   public abstract Selection getList()throws
            com.mirafen.CellException,
            app.codec.GenericCellException;

    /**
     * Takes the cell rectangle as start row and start column, then end row and end column, all on
     * the given sheet.
     */
    public void setList(Sheet sheet, int startRow, int startCol, int endRow, int endCol) throws ListSourceException, PlotValue, CellException;
}
