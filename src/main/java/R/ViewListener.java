package R;

/**
 * Marks an object that takes callbacks from a view; {@link SheetViewListener} is a sheet view's.
 */
public interface ViewListener extends Listener
{
}
