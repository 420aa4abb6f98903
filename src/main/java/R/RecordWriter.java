package R;

/**
 * Writes the records of a file in its binary form; the formula writer writes its tables through
 * it.
 */
public interface RecordWriter
{
}
