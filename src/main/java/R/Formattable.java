package R;

/**
 * Marks a type that turns cell references into text.
 */
public interface Formattable
{
}
