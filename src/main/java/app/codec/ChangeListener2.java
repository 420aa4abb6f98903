package app.codec;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Notified by a {@link ChangeNotifier} when a value changes.
 */
public interface ChangeListener2 extends EventListener
{
	void onChanged( final Event event, final Object newValue );

	/**
	 * The change event; notify hands it to one listener.
	 */
	public static abstract class Event extends EventObject
	{
		/**
		 * source is the object whose value changed; EventObject rejects a null source.
		 */
		public Event( final Object source )
		{
			super( source );
		}

		public abstract void notify( final ChangeListener2 listener );
	}
}
