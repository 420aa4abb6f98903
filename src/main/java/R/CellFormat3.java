package R;

/**
 * A cell format as a program sets it on a range: font, borders, fill and alignment, each property
 * marked as defined or not. A {@link SheetEditListener} is shown it in onFormat before the format
 * goes onto the range's cells, and may refuse it. (ConditionalFormat reads and writes its font,
 * border and fill properties; it is the cell format API of app.geometry.CellFormatBase.)
 */
public abstract class CellFormat3
{
}
