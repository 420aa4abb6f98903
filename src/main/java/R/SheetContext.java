package R;

public interface SheetContext
{
	public BookView getBookView();
	public Sheet getSheet();
	public boolean isSheetSelected();
	public void setSheetSelected(boolean sheetSelected);
}
