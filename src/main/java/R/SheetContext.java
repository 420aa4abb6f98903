/*
 * Gives access to a sheet and its view, and reads or sets whether the sheet is selected.
 */
package R;

public interface SheetContext
{
	public SheetView getBookView();
	public Sheet getSheet();
	public boolean isSheetSelected();
	public void setSheetSelected(boolean sheetSelected);
}
