package app.codec;

import java.util.EventListener;

/**
 * Wraps an EventListener and keeps itself in its ListenerSource's listener list while registered.
 * setSource, register and unregister detach and reattach in order, so the entry is never listed
 * twice or left listed under an old source. A new instance starts out registered.
 */
public class IB extends ModelBase implements SourceHolder
{
	private ListenerSource source;
	private boolean registered;
	private final EventListener listener;

	public IB( final EventListener listener, final ListenerSource source )
	{
		this( listener );
		setSource( source );
	}

	public IB( final EventListener listener )
	{
		this.registered = true;
		this.listener = listener;
	}

	public final Copyable newInstance( CopyContext context )
	{
		throw new UnsupportedOperationException();
	}

	public void copy( final CopySource proto, CopyContext context )
	{
		final IB other = ( IB )proto;
		super.copy( proto, context );
		// Maps the prototype's source to its counterpart in the copy context. The list membership
		// is moved only when the source or the registered state changes, and never during an undo
		// copy.
		final ListenerSource dstCopy = ( ListenerSource )CopyUtil.getDstCopy( other.source, context );
		if( dstCopy != source || registered != other.registered )
		{
			if( registered && !context.isUndo() )
			{
				detachFromSource();
			}
			source = dstCopy;
			registered = other.registered;
			if( registered && !context.isUndo() )
			{
				attachToSource();
			}
		}
	}

	public void clear()
	{
		setSource( null );
	}

	/**
	 * Disposing unregisters, so the source stops listing this entry while the source reference
	 * itself is kept.
	 */
	public void dispose()
	{
		unregister();
	}

	public EventListener getListener()
	{
		return listener;
	}

	private void attachToSource()
	{
		if( source != null )
		{
			source.getListenerList().add( this );
		}
	}

	private void detachFromSource()
	{
		if( source != null )
		{
			source.getListenerList().remove( this );
		}
	}

	public void register()
	{
		if( !registered )
		{
			attachToSource();
		}
		registered = true;
	}

	public void unregister()
	{
		if( registered )
		{
			detachFromSource();
		}
		registered = false;
	}

	public void setSource( final ListenerSource newSource )
	{
		final ListenerSource source = this.source;
		if( source != newSource )
		{
			if( registered )
			{
				detachFromSource();
			}
			this.source = newSource;
			if( registered )
			{
				attachToSource();
			}
		}
	}

	public ListenerSource getSource()
	{
		return source;
	}

	public boolean hasSource()
	{
		return source != null;
	}
}
