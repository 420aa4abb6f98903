package app.codec;

import java.lang.reflect.Array;

/**
 * Null-safe helpers for the copy framework: each one passes a null reference through (or does
 * nothing for it) and otherwise calls the object's own copy, clone or dispose member.
 */
public class CopyUtil
{
	/**
	 * Only for utility classes that extend this one to inherit its static helpers (R.CellRefs).
	 */
	protected CopyUtil()
	{
	}

	/**
	 * context is not used; the item disposes itself.
	 */
	public static void dispose( final CopySource item, final CopyContext context )
	{
		if( item != null )
		{
			item.dispose();
		}
	}

	/**
	 * Disposes every non-null element; the array itself is left as it is.
	 */
	public static void dispose( final CopySource[] items, final CopyContext context )
	{
		if( items != null )
		{
			for( int i = 0; i < items.length; i++ )
			{
				dispose( items[ i ], context );
			}
		}
	}

	public static CopySource clone( final CopySource item, final CopyContext context )
	{
		return item != null ? item.clone( context ) : null;
	}

	public static int[] clone( final int[] values )
	{
		return values != null ? values.clone() : null;
	}

	/**
	 * Returns an array of the same component type holding a clone of each element; nulls stay
	 * null.
	 */
	private static CopySource[] clone( final CopySource[] items, final CopyContext context )
	{
		if( items == null )
		{
			return null;
		}
		// Made with the source's component type, so a caller can cast the result back to its own
		// array type; a plain CopySource[] would fail that cast.
		final CopySource[] result = ( CopySource[] )Array.newInstance( items.getClass().getComponentType(), items.length );
		for( int i = 0; i < items.length; i++ )
		{
			result[ i ] = clone( items[ i ], context );
		}
		return result;
	}

	public static Copyable newInstance( final Copyable item, final CopyContext context )
	{
		return item != null ? item.newInstance( context ) : null;
	}

	/**
	 * Returns the copy recorded for item in this context (the item itself when it has none).
	 */
	public static DstCopyable getDstCopy( final DstCopyable item, final CopyContext context )
	{
		return item != null ? item.getDstCopy( context ) : null;
	}

	/**
	 * Records dst as the copy of src; a null src records nothing.
	 */
	public static void setDstCopy( final DstCopyable src, final DstCopyable dst, final CopyContext context )
	{
		if( src != null )
		{
			src.setDstCopy( dst, context );
		}
	}

	/**
	 * Replaces an owned member by a clone of the source. The old destination is disposed unless the
	 * clone is that same object.
	 */
	public static Copyable2 makeCloneAndDispose( final Copyable2 src, final Copyable2 dst, final CopyContext context )
	{
		final Copyable2 result = ( Copyable2 )clone( src, context );
		// When clone hands back dst itself, disposing it would destroy the result.
		if( dst != result )
		{
			dispose( dst, context );
		}
		return result;
	}

	/**
	 * Replaces an owned array by a clone of the source array; the elements of the old array are
	 * disposed.
	 */
	public static CopySource[] cloneAndDispose( final CopySource[] src, final CopySource[] dst, final CopyContext context )
	{
		// Cloning comes before disposing, so this still works when src and dst are the same array.
		final CopySource[] result = clone( src, context );
		dispose( dst, context );
		return result;
	}

	/**
	 * Returns an array of the same component type in which each element is replaced by its
	 * recorded copy; nulls stay null.
	 */
	public static DstCopyable[] shallowClone( final DstCopyable[] items, final CopyContext context )
	{
		if( items == null )
		{
			return null;
		}
		final DstCopyable[] result = ( DstCopyable[] )Array.newInstance( items.getClass().getComponentType(), items.length );
		for( int i = 0; i < items.length; i++ )
		{
			result[ i ] = getDstCopy( items[ i ], context );
		}
		return result;
	}

	/**
	 * As shallowClone(DstCopyable[], CopyContext) for an array whose elements may be shared
	 * constants: a DstCopyable element is replaced by its recorded copy, any other element is kept.
	 */
	public static Object[] shallowClone( final Object[] items, final CopyContext context )
	{
		if( items == null )
		{
			return null;
		}
		final Object[] result = ( Object[] )Array.newInstance( items.getClass().getComponentType(), items.length );
		for( int i = 0; i < items.length; i++ )
		{
			// Elements that are not DstCopyable are kept by reference.
			result[ i ] = items[ i ] instanceof DstCopyable ? getDstCopy( ( DstCopyable )items[ i ], context ) : items[ i ];
		}
		return result;
	}

	/**
	 * Encodes the text's UTF-8 bytes in Base64, as HTTP Basic credentials are sent.
	 */
	public static String base64Encode( final String text )
	{
		// A null text throws NullPointerException. "a:b" gives "YTpi".
		return java.util.Base64.getEncoder().encodeToString( text.getBytes( java.nio.charset.StandardCharsets.UTF_8 ) );
	}
}
