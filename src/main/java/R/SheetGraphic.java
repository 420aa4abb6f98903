package R;

/**
 * A view in the sheet's shape layer that hosts an object's own view (a form control's, a chart's).
 */
public interface SheetGraphic
{
}
