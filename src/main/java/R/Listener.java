package R;

import java.util.EventListener;

/**
 * Marks an object that takes callbacks from the book or its sheets; {@link BookListener} is the
 * book's.
 */
public interface Listener extends EventListener
{
}
