package R;

/**
 * The rows or columns of a sheet that a book's listener sizes to their contents
 * (BookListener.setColumnWidthAuto).
 */
public class AutoSizeSpec
{
}
