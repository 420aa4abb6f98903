package R;

/**
 * Marks the objects that describe a part of a book kept beside its sheets: file options, chart
 * plot state, pivot page fields.
 */
public interface SheetMarker
{
}
