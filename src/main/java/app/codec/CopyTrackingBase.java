/*
 * Keeps, for one source object, a handle to its destination copy registered in a CopyContext, and
 * routes the object-specific steps of creating, copying, notifying and disposing through a
 * Callback. Outside undo, a copy is added to the context only while the stored handle is invalid,
 * so the first registration wins. In undo modes the handle is taken from the context's hint
 * instead, and the callback fires only when that hint changes. During an undo save, the new copy's
 * helper stores a reference back to its source. Under undo rollback, newInstance returns that
 * stored reference, and while it is set, dispose does nothing.
 */
package app.codec;

/**
 * Tracks the destination copy of an object within a CopyContext and
 * delegates the object-specific copy work to a Callback.
 */
public class CopyTrackingBase extends ModelBase
{
	/**
	 * Handle of the registered destination copy; it is zero until a copy is added and is always
	 * checked with isValidCopyHandle before reuse.
	 */
	private long addDstCopy = 0L;
	/**
	 * Back-reference to a source, set on the helper of a copy made during an undo save; while
	 * non-null, dispose skips sharedDispose.
	 */
	private Copyable2 getHelper = null;
	
	public final boolean hasDstCopy( Copyable2 src, CopyContext copyContext, Callback callback )
	{
		if ( ! copyContext.isValidCopyHandle( addDstCopy ) )
		{
			if ( callback.hasDstCopyOnDemand( src, copyContext ) )
				return true;
			return false;
		}
		return true;
	}
	public final DstCopyable getDstCopy( Copyable2 src, CopyContext copyContext, Callback callback )
	{
		// With no registered copy, one is made on demand when the callback allows it; if
		// makeDstCopy returns null, nothing is registered before the lookup below.
		if ( ! copyContext.isValidCopyHandle( addDstCopy ) )
		{
			if ( callback.hasDstCopyOnDemand( src, copyContext ) )
			{
				// obtain demand-made destination copy and register it
				Copyable2 dstCopy = callback.makeDstCopy( src, copyContext );
				if ( dstCopy != null )
					setDstCopy( src, dstCopy, copyContext, false, callback );
			}
		}
		return copyContext.getDstCopy( addDstCopy, src );
	}
	public final DstCopyable makeDstCopyForClient( Copyable2 src, DstCopyable borrowingClient, CopyContext copyContext, Callback callback )
	{
		// In undo mode the source itself serves as the client's copy, and nothing is registered.
		if ( copyContext.isUndo() )
		{
			return src;
		}
		else if ( copyContext.isValidCopyHandle( addDstCopy ) )
		{
			return copyContext.getDstCopy( addDstCopy, src );
		}
		// A null result from makeDstCopy is returned as is, without registration.
		Copyable2 dstCopy = callback.makeDstCopy( src, copyContext );
		if ( dstCopy != null )
		{
			setDstCopy( src, dstCopy, copyContext, false, callback );
		}
		return dstCopy;
	}
	public final void setDstCopy( Copyable2 src, Copyable2 dstCopy, CopyContext copyContext, boolean bPrecopy, Callback callback )
	{
		if ( copyContext.isUndo() )
		{
			// Comparing with the hint means repeated calls under the same hint notify the callback
			// only once.
			if ( addDstCopy != copyContext.getHint() )
			{
				addDstCopy = copyContext.getHint();
				callback.onSetDstCopy( src, dstCopy, copyContext, bPrecopy );
			}
		}
		else if ( src != dstCopy )
		{
			// A copy identical to its source is never registered, and while a valid handle exists,
			// later calls change nothing.
			if ( ! copyContext.isValidCopyHandle( addDstCopy ) )
			{
				addDstCopy = copyContext.addDstCopy( src, dstCopy );
				callback.onSetDstCopy( src, dstCopy, copyContext, bPrecopy );
			}
		}
	}
	public final Copyable2 newInstance( Copyable2 src, CopyContext copyContext, Callback callback )
	{
		Copyable2 dstCopy;
		// A null copyContext skips all registration, but the copy is still created and
		// onSetDstCopy still fires.
		if ( copyContext != null && copyContext.isUndoRollback() )
		{
			// Rollback reuses the stored back-reference as the instance instead of creating a new
			// one.
			addDstCopy = copyContext.getHint();
			dstCopy = getHelper;
		}
		else
		{
			dstCopy = (Copyable2)callback.sharedNewInstance( src, copyContext );
			if ( copyContext != null )
			{
				if ( copyContext.isUndoSave() )
				{
					// the saved undo copy keeps a reference back to its source
					addDstCopy = copyContext.getHint();
					callback.getHelper( dstCopy ).getHelper = src;
				}
				else if ( ! copyContext.isValidCopyHandle( addDstCopy ) )
				{
					addDstCopy = copyContext.addDstCopy( src, dstCopy );
				}
			}
		}
		callback.onSetDstCopy( src, dstCopy, copyContext, false );
		return dstCopy;
	}
	public final void copy( Copyable2 src, Copyable2 dstCopy, CopyTrackingBase destHelper, CopyContext copyContext, Callback callback )
	{
		// Works on destHelper's handle, not this object's; precopy runs only when the copy is
		// first bound, while sharedCopy below runs on every call, even with a null context.
		if ( copyContext != null )
		{
			// dstCopy will now be associated with src
			if ( copyContext.isUndo() )
			{
				if ( destHelper.addDstCopy != copyContext.getHint() )
				{
					destHelper.addDstCopy = copyContext.getHint();
					callback.onSetDstCopy( src, dstCopy, copyContext, false );
					callback.precopy( src, dstCopy, copyContext );
				}
			}
			else if ( ! copyContext.isValidCopyHandle( destHelper.addDstCopy ) )
			{
				destHelper.addDstCopy = copyContext.addDstCopy( src, dstCopy );
				callback.onSetDstCopy( src, dstCopy, copyContext, false );
				callback.precopy( src, dstCopy, copyContext );
			}
		}
		callback.sharedCopy( src, dstCopy, copyContext );
	}
	public final void dispose( DstCopyable copySrc, Callback callback )
	{
		if ( getHelper == null )
			callback.sharedDispose( copySrc );
	}
	public Copyable newInstance( CopyContext copyContext )
	{
		// Callers must use the three-argument newInstance that takes a Callback.
		throw new UnsupportedOperationException();
	}
	public void copy( CopySource copySrc, CopyContext copyContext )
	{
		super.copy( copySrc, copyContext );
	}
	public final Copyable2 getUndoRef( CopyContext copyContext )
	{
		return getHelper;
	}
	public static abstract class Callback
	{
		public abstract void precopy( CopySource src, Copyable2 dstCopy, CopyContext copyContext );
		public abstract DstCopyable getBorrowingClient( DstCopyable src );
		public abstract boolean hasDstCopyOnDemand( DstCopyable src, CopyContext cc );
		public abstract Copyable2 makeDstCopy( DstCopyable src, CopyContext cc );
		public abstract void onSetDstCopy( DstCopyable src, Copyable2 dstCopy, CopyContext copyContext, boolean bPrecopy );
		public abstract Copyable sharedNewInstance( DstCopyable src, CopyContext copyContext );
		public abstract void sharedCopy( CopySource src, Copyable2 dstCopy, CopyContext copyContext );
		public abstract void sharedDispose( DstCopyable srcCopy );
		public abstract CopyTrackingBase getHelper( Copyable2 src );
	}
	public CopyTrackingBase()
	{
	}
	protected CopyTrackingBase( CopyTrackingBase unchanged, CopyContext copyContext )
	{
		super( unchanged, copyContext );
	}
	protected final Copyable2 getHelperRef()
	{
		return getHelper;
	}


	/**
	 * Parameter-type lists matching the single-CopyContext and CopySource-plus-CopyContext
	 * signatures.
	 */
	public static Class s_sharedNewInstanceArgs[] = new Class[] { CopyContext.class };
	public static Class s_sharedCopyArgs[] =  new Class[] { CopySource.class, CopyContext.class };
	public static Class s_makeDstCopyArgs[] =  new Class[] { CopyContext.class };
}
