package R;

/**
 * A reader of formulas in the binary form of a file, handed out and taken back by the calc
 * engine (getReader, release).
 */
public interface LegendItem
{
}
