/*
 * Answers whether row headings, column headings and grid lines are shown, with overloads of the
 * heading queries that take an int.
 */
package R;

interface SheetDisplayOptions
{
	public boolean isShowRowHeading();
	public boolean isShowRowHeading(int action);
	public boolean isShowColHeading();
	public boolean isShowColHeading(int col);
    public boolean isShowGridLines();
}
