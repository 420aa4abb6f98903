package app.codec;

import com.mirafen.CellException;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Keeps an ordered, duplicate-free list of IB entries and sends each event to every entry's
 * wrapped listener. Subclasses decide how one listener is notified. The list is copied only for
 * undo, so ordinary copies start with an empty list.
 */
public abstract class ListenerRegistry extends ModelBase
{
	final private Class listenerType;
	private final MediatorArray listeners = new MediatorArray();
	
	public ListenerRegistry( final Class listenerType )
	{
		this.listenerType = listenerType;
	}
	
	public final Copyable newInstance( CopyContext context )
	{
		throw new UnsupportedOperationException();
	}

	public void copy( final CopySource proto, CopyContext context )
	{
		super.copy( proto, context );
		if( context.isUndo() )
		{
			listeners.directCopy( ( ( ListenerRegistry )proto ).listeners, context );
		}
	}

	/**
	 * The contains check keeps each entry at most once. remove, in turn, deletes only the first
	 * match and does nothing when the entry is absent.
	 */
	public final void add( final IB item )
	{
		if( !contains( item ) )
		{
			listeners.add( item );
		}
	}
	
	public void clear()
	{
		listeners.clear();
	}

	public final void remove( final IB item )
	{
		final int itemIndex = listeners.find( item );
		if( itemIndex != -1 )
		{
			listeners.delete( itemIndex, 1 );
		}
	}

	public final boolean contains( final IB item )
	{
		return listeners.contains( item );
	}

	public final int size()
	{
		return listeners.getSize();
	}

	public void notifyAll( final EventObject event ) throws CellException
	{
		// The size is read again on every pass, so entries added during notification are reached
		// too.
		for( int i = 0; i < listeners.getSize(); i++ )
		{
			notifyListener( listeners.itemAt( i ).getListener(), event );
		}
	}

	abstract protected void notifyListener( final EventListener listener, final EventObject event ) throws CellException;

	/**
	 * Keeps a typed IB[] view in step with the backing array through setArray, so itemAt can index
	 * it without casting each element.
	 */
	private class MediatorArray extends NestedArray
	{
		MediatorArray()
		{
			super( sourceListenerClass != null ? sourceListenerClass : ( sourceListenerClass = loadClass( "app.codec.IB" ) ) ); 
		}
		
		IB[] items;

		IB itemAt( final int itemIndex )
		{
			return items[ itemIndex ];
		}

		protected void setArray( Object[] source )
		{
			super.setArray( source );
			items = ( IB[] )source;
		}
		
		public boolean contains( final IB item )
		{
			return super.contains( item );
		}
	}
	
	static Class sourceListenerClass;

	/**
	 * On failure it prints the stack trace and returns null instead of throwing.
	 */
	static Class loadClass( final String className )
	{
		Class result = null;
		try
		{
			result = java.lang.Class.forName( className );
		}
		catch( final ClassNotFoundException e )
		{
			e.printStackTrace();
		}
		return result;
	}
}
