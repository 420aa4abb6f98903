/*
 * Sends an event to each listener in turn, going through copyIterator's result. An exception from
 * one listener stops the rest from being notified.
 */
package app.codec;

import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;

public abstract class ListenerCollection extends EventListenerSet
{
	public void notifyAll( final EventObject event ) throws ListenerException
	{
		final Iterator listeners = copyIterator();
		while( listeners.hasNext() )
		{
			notifyListener( ( ( EventListener )listeners.next() ), event );
		}
	}

	abstract protected void notifyListener( final EventListener listener, final EventObject event ) throws ListenerException;
}
