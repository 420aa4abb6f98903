/*
 * Declares one accessor that supplies the SheetView for a book.
 */
package R;

public interface BookViewProvider 
{
	SheetView getBookView();
}
