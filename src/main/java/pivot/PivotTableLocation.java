package pivot;

import app.codec.ShortCode;

import R.CellFormula2;
import R.Sheet;

import com.mirafen.CellException;

/**
 * Methods to get and set the location, options, and data source
 * of a pivot table.
 */
public interface PivotTableLocation
{
   /** 
    * Get the pivot table data source information.
    * @return the pivot table data source information
    */
   PivotListSource getDataSourceInfo();
   
   /** 
    * Get the location of the pivot table as a formula.
    * @see #setLocation(CellFormula2)
    * @see #getLocation()
    */
   CellFormula2 getLocationFormula();

   /** 
    * Get the column starting position on the worksheet for the pivot table.
    * @return the column starting position on the worksheet for the pivot table.
    * @see #setLocation
    */
   int getLocationColumn();

   /** 
    * Get the worksheet for the pivot table location.
    * @return the worksheet for the pivot table location.
    */
   Sheet getLocationSheet();
   
   /** The row starting position on the worksheet for the pivot table. 
    * @return the row starting position on the worksheet for the pivot table.
    * @see #setLocation
    */
   int getLocationRow();

   /** 
    * Get the location of the pivot table as a string.
    * @return the pivot table location as a string
    * @see #setLocation(String)
    * @see #setLocation(CellFormula2)
    * @see #getLocationLocal()
    * @see #getLocationFormula()
    */
   String getLocation();

   /** 
    * Get the pivot table location in local form.
    * @return the pivot table location.
    * @see #setLocationLocal
    * @see #getLocation()
    * @see #getLocationFormula()
    * @see #getLocationType()
    * @see #setLocationType
    */
   String getLocationLocal();

   /**
    * Get the pivot table location type which is either a new sheet or
    * an existing sheet.
    * @return the location type; either <code>ELocationType.eNewSheet</code>
    * or <code>ELocationType.eExistingSheet</code>
    * @see #getLocation()
    * @see #setLocation(CellFormula2)
    */
   ELocationType getLocationType();
   
   /** 
    * Get the options for the pivot table.
    */
   PivotOptions getOptions();

   /** 
    * Set the worksheet and location as an integer row and column on the worksheet 
    * for the pivot table.
    * @param sheet the sheet to contain the pivot table
    * @param row the row starting position on the worksheet for the pivot table.
    * @param col the column starting position on the worksheet for the pivot table.
    * @see #getOptions
    */
   void setLocation(Sheet sheet, int row, int col);
   
   /** 
    * Set the location of the pivot table as specified by the formula.
    * @param cellFormula the location for the pivot table
    * @see #getOptions
    */
   void setLocation(CellFormula2 cellFormula) throws PlotValue, CellException;
   
   /** 
    * Set the pivot table location as specified by the string.
    * @param location the cell reference for the pivot table
    * @see #getOptions
    */
   void setLocation(String location) throws CellException;
   
   /** 
    * Set the location of the pivot table in local form.
    * @param location the location for the pivot table
    * @see #setLocationType
    * @see #getLocation()
    */
   void setLocationLocal(String location) throws CellException;
   
   /**
    * Set the pivot table location type which is either a new sheet or
    * an existing sheet.
    * @param type the location type; either <code>ELocationType.eNewSheet</code>
    * or <code>ELocationType.eExistingSheet</code>
    * @see #getLocationType()
    * @see #setLocation
    */
   void setLocationType(ELocationType type);
   
   /** 
    * Set the options for the pivot table.
    * @param options the options to use.
    * @see #getOptions
    */
   void setOptions(PivotOptions options);
   
/**
 * Declared inside the interface, so it is implicitly public and static. The two constants carry no
 * state of their own and are told apart by reference.
 */
final class ELocationType extends ShortCode
{
   /** The pivot table is placed on a new sheet.
    * @see #setLocationType
    * @see #getLocationType
    */
   public final static ELocationType eNewSheet = new ELocationType();
   /** The pivot table is placed on an existing sheet.
    * @see #setLocationType
    * @see #getLocationType
    */
   public final static ELocationType eExistingSheet = new ELocationType();
   
}
}
