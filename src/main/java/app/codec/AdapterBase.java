/*
 * Provides a base CopySource implementation plus static helpers used across the codec package:
 * byte and array utilities, case-insensitive wildcard matching over IntField cursors, reflective
 * constructor lookup, and shortcuts that throw CellException with fixed codes. The instance
 * compare and equals overloads all reduce to compare results, and equality means a result of zero.
 * The public clone() reaches clone(CopyContext) only for subclasses that also implement Cloneable.
 * InnerAdapter lets an inner object act as a CopySource while it forwards every call to its
 * enclosing AdapterBase.
 */
package app.codec;

import com.mirafen.CellException;

public class AdapterBase implements CopySource
{
	/**
	 * Accepts all three separator styles, forward slash, backslash and colon, so mixed-style paths
	 * split the same way.
	 */
	public static boolean isPathSeparator( final char ch )
	{
		return ch == '/' || ch == '\\' || ch == ':';
	}

	public AdapterBase()
	{
	}

	/**
	 * Copy constructor for subclasses. The base holds no instance state, so it ignores proto and
	 * context and only runs the default constructor.
	 */
	protected AdapterBase( final AdapterBase proto, CopyContext context )
	{
		this();
	}

	/**
	 * A subclass must implement Cloneable to get a copy. Otherwise a CloneNotSupportedException is
	 * wrapped in an unchecked UndeclaredThrowableException, because this override declares no
	 * checked exception.
	 */
	public final Object clone()
	{
		final Object clone;
		if( ( CopySource )this instanceof Cloneable )
		{
			clone = clone( null );
		}
		else
		{
			throw new java.lang.reflect.UndeclaredThrowableException( new CloneNotSupportedException() );
		}
		return clone;
	}
	
	/**
	 * The base cannot copy itself and throws, so every Cloneable subclass has to override this for
	 * clone() to work.
	 */
	public CopySource clone( final CopyContext context )
	{
		throw new UnsupportedOperationException();
	}

	public void dispose()
	{
	}

	/**
	 * The comparator is not consulted; the result falls to the single-argument compare.
	 */
	public int compare( final CopySource item, final ItemComparator comparator )
	{
		return compare( item );
	}

	public int compare( final CopySource item, final CopyContext context )
	{
		return compare( item );
	}

	public int compare( final CopySource item )
	{
		return compare( item, ( CopyContext )null );
	}

	public boolean equals( final CopySource item )
	{
		return compare( item ) == 0;
	}

	public boolean equals( final CopySource item, final CopyContext context )
	{
		return compare( item, context ) == 0;
	}

	public boolean isEmpty()
	{
		return false;
	}

	/**
	 * Fills the range from the end toward offset. A length of zero or less writes nothing, and
	 * offset + length must stay within bytes.
	 */
	public static void memset( final byte[] bytes, int offset, int length, final byte data )
	{
		while( length-- > 0 )
		{
			bytes[ offset + length ] = data;
		}
	}

	public static void memzero( final byte[] bytes, int offset, int length )
	{
		while( length-- > 0 )
		{
			bytes[ offset + length ] = 0;
		}
	}

	/**
	 * Two nulls are equal, and a null against a non-null array is not. Otherwise the arrays must
	 * have the same length and match element by element, checked from the last index down.
	 */
	public static boolean equals( final boolean[] b1, final boolean[] b2 )
	{
		if( b1 == null )
		{
			return b2 == null;
		}
		else if( b2 == null )
		{
			return false;
		}
		if( b1.length != b2.length )
		{
			return false;
		}
		int i = b1.length;
		while( --i >= 0 )
		{
			if( b1[ i ] != b2[ i ] )
			{
				return false;
			}
		}
		return true;
	}

	public static boolean equals( final byte[] b1, final byte[] b2 )
	{
		if( b1 == null )
		{
			return b2 == null;
		}
		else if( b2 == null )
		{
			return false;
		}
		if( b1.length != b2.length )
		{
			return false;
		}
		int i = b1.length;
		while( --i >= 0 )
		{
			if( b1[ i ] != b2[ i ] )
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns item unchanged when it already holds minimumCapacity. Otherwise it allocates an
	 * array whose runtime component type is cl and copies the old contents in. For example, with
	 * capacity 4, minimumCapacity 6 and growBy 8, the new length is 12.
	 */
	public static Object[] checkSize( final Class cl, Object[] item, int minimumCapacity, final int growBy )
	{
		int capacity = item != null ? item.length : 0;
		if( minimumCapacity > capacity )
		{
			final Object[] newItems = ( Object[] )java.lang.reflect.Array.newInstance( cl, capacity + growBy );
			if( capacity > 0 )
			{
				System.arraycopy( item, 0, newItems, 0, capacity );
			}
			item = newItems;
		}
		return item;
	}
	
	public static boolean strMatch(IntField lpstrPattern, IntField lpstrString)
	// Purpose: To compare the pattern with the string, ignoring case.
	//          '?' matches any single character, '*' matches any run of characters.
	//          Algorithm is exponential in the number of asterisks, so 
	//          combining asterisks helps.
	// Returns: if lpstrPattern and lpstrString match
	{
		// Remembers both cursors so that a failed match can rewind them. The recursive calls under
		// '*' rely on this rewind to retry from the next string position.
		int start1 = lpstrPattern.m_nNext;
		int start2 = lpstrString.m_nNext;

		for (; ; )
		{
			char t1ch = Character.toUpperCase(lpstrPattern.getNextChar());
			int pos2 = lpstrString.m_nNext;
			char t2ch = Character.toUpperCase(lpstrString.getNextChar());
			// '?' consumes one string character. When the string has already reached its '\0' end,
			// the loop falls through to break and the match fails.
			if (t1ch == '?')
			{
				if (t2ch != '\0')
				{
					continue;	
				}
			}
			else if (t1ch == '*')
			{
				// Peeks at the pattern character after the '*' and rewinds the string by one, so
				// the character just read can still be matched by the rest of the pattern.
				t1ch = lpstrPattern.getNextCharWithoutAdvance();
				lpstrString.m_nNext = pos2;
				// Asterisk appears at end of pattern, save time and return true
				if (t1ch == '\0')
				{
					return true;
				}
				// Tries the rest of the pattern at each string position in turn. For example,
				// pattern "A*C" against "abc" fails at "bc" and then succeeds at "c".
				while (!lpstrString.atEnd())
				{
					if (strMatch(lpstrPattern, lpstrString))
					{
						return true;
					}
					lpstrString.advance();
				}
			}
			else if (t1ch == t2ch)
			{
				if (t1ch == '\0')
				{
					return true;
				}
				continue;
			}
			break;
		}
		// Return the p1 and p2 pointers to their respective original positions
		lpstrPattern.m_nNext = start1;
		lpstrString.m_nNext = start2;
		return false;
	}
	
	/**
	 * Ignores IntField cursors and hands the work to WildcardMatcher. Note that the string goes
	 * first and the pattern second in that call.
	 */
	public static boolean strMatch( final String pattern, final String string )
	{
		final WildcardMatcher matcher = new WildcardMatcher();
		return matcher.isStringMatching( string, pattern );
	}

	public static void deleteFile( final String path )
	{
		new java.io.File( path ).delete();
	}

	public static Class getMapperClass( final String name ) throws ClassNotFoundException
	{
		return java.lang.Class.forName( name );
	}

	/**
	 * Matches position by position: each target type must be the same as, or a supertype of, the
	 * source type at the same index, and the arrays must be the same length.
	 */
	public static boolean isAssignableFrom( final Class[] targetTypes, final Class[] sourceTypes )
	{
		if( targetTypes.length != sourceTypes.length )
		{
			return false;
		}
		for( int i = 0; i < targetTypes.length; i++ )
		{
			if( !targetTypes[ i ].isAssignableFrom( sourceTypes[ i ] ) )
			{
				return false;
			}
		}
		return true;
	}
	
	public static boolean isAssignableFrom( final java.lang.reflect.Constructor target, final java.lang.reflect.Constructor source )
	{
		return isAssignableFrom( target.getParameterTypes(), source.getParameterTypes() );
	}
	
	/**
	 * Keeps the public constructors that accept params and drops the rest by nulling their slots
	 * in the array that getConstructors returned. When more than one survives, it prunes the less
	 * specific ones. It returns a constructor only when exactly one remains.
	 */
	private static java.lang.reflect.Constructor findConstructor( final Class type, final Class[] params )
	{
		final java.lang.reflect.Constructor[] variations = type.getConstructors();
		int count = 0;
		for( int i = 0; i < variations.length; i++ )
		{
			if( isAssignableFrom( variations[ i ].getParameterTypes(), params ) )
			{
				count++;
			}
			else
			{
				variations[ i ] = null;
			}
		}
		if( count == 0 )
		{
			return null;
		}
		if( count > 1 )
		{
			for( int i = 0; i < variations.length; i++ )
			{
				final java.lang.reflect.Constructor variation = variations[ i ];
				if( variation == null )
				{
					continue;
				}
				for( int j = 0; j < variations.length; j++ )
				{
					if( j == i )
					{
						continue;
					}
					final java.lang.reflect.Constructor other = variations[ j ];
					if( other == null )
					{
						continue;
					}
					// If the parameters of variation accept all of other's, variation is the more
					// general one and is dropped. The reverse case drops other instead, so only
					// the most specific candidates are left.
					if( isAssignableFrom( variation, other ) )
					{
						variations[ i ] = null;
						count--;
						break;
					}
					else if( isAssignableFrom( other, variation ) )
					{
						variations[ j ] = null;
						count--;
					}
				}
			}
		}
		if( count != 1 )
		{
			return null;
		}
		for( int i = 0; i < variations.length; i++ )
		{
			if( variations[ i ] != null )
			{
				return variations[ i ];
			}
		}
		return null;
	}
	
	/**
	 * Each element of args must be non-null, because its runtime class forms the parameter list
	 * for the exact getConstructor lookup.
	 */
	public static Object getInstance( final Class type, final Object[] args ) throws ClassNotFoundException
	{
		final Class[] params = new Class[ args.length ];
		for( int i = 0; i < args.length; i++ )
		{
			params[ i ] = args[ i ].getClass();
		}
		try
		{
			final java.lang.reflect.Constructor constructor = type.getConstructor( params );
			return constructor.newInstance( args );
		}
		catch( final Throwable e )
		{
			// Any failure of the exact lookup, or of the constructor call, leads here to the
			// assignable search. RuntimeException and Error propagate as they are, and every other
			// throwable, including the rethrown original, is wrapped in
			// UndeclaredThrowableException.
			try
			{
				final java.lang.reflect.Constructor constructor = findConstructor( type, params );
				if( constructor == null )
				{
					throw e;
				}
				return constructor.newInstance( args );
			}
			catch( final RuntimeException re )
			{
				throw re;
			}
			catch( final Error re )
			{
				throw re;
			}
			catch( final Throwable t )
			{
				throw new java.lang.reflect.UndeclaredThrowableException( t );
			}
		}
	}

	public static void throwSXException( final short code ) throws CellException
	{
		throw new CellException( code );
	}

	public static void throwBadArgument() throws CellStringException
	{
		throw new CellStringException();
	}

	public static void throwGeneral() throws CellException
	{
		throwSXException( ( short )1 );
	}

	public static void throwInvalidSelection() throws CellException
	{
		throwSXException( ( short )35 );
	}

	public static void throwInvalidObjectType() throws CellException
	{
		throwSXException( ( short )37 );
	}

	/**
	 * The return is never reached, because the call above always throws. This variant and the int
	 * one exist so callers can write the throw where a value is expected.
	 */
	public static boolean throwInvalidObjectTypeBool() throws CellException
	{
		throwInvalidObjectType();
		return false;
	}

	public static short throwInvalidObjectTypeInt() throws CellException
	{
		throwInvalidObjectType();
		return 0;
	}

	public static void arraycopy( char[] src, int srcPos, final char[] dest, int destPos, final int length )
	{
		System.arraycopy( src, srcPos, dest, destPos, length );
	}

	/**
	 * When growing, only the slots from the old size up to the new size get a fresh NestedArray of
	 * type, so existing entries are kept. When shrinking, only setSize runs.
	 */
	public static void setArrayOfArrays( final NestedArray item, final Class type, final int size )
	{
		final int itemSize = item.getSize();
		if( itemSize != size )
		{
			item.setSize( size, true );
			for( int i = itemSize; i < size; i++ )
			{
				item.setObject( i, new NestedArray( type ) );
			}
		}
	}
	
	/**
	 * Every call is forwarded to the enclosing AdapterBase. A subclass supplies fromOuter to wrap
	 * a copied outer object back into its own adapter type.
	 */
	protected abstract class InnerAdapter implements CopySource
	{
		/**
		 * A non-null argument must itself be an InnerAdapter; the comparison then runs between the
		 * two outer objects.
		 */
		private AdapterBase unwrap( final CopySource item )
		{
			return item != null ? ( ( InnerAdapter )item ).outer() : null;
		}
		
		private AdapterBase outer()
		{
			return AdapterBase.this;
		}
		
		protected abstract Object fromOuter( final Object proto );
		
		/**
		 * Copies the outer object with the same context, then lets fromOuter turn that copy into
		 * the matching inner adapter.
		 */
		public CopySource clone( final CopyContext context )
		{
			final Object copy = AdapterBase.this.clone( context );
			return ( CopySource )fromOuter( copy );
		}

		public int compare( final CopySource item )
		{
			return AdapterBase.this.compare( unwrap( item ) );
		}
		
		public int compare( final CopySource item, final ItemComparator comparator )
		{
			return AdapterBase.this.compare( unwrap( item ), comparator );
		}

		public int compare( final CopySource item, final CopyContext context )
		{
			return AdapterBase.this.compare( unwrap( item ), context );
		}

		public boolean equals( final CopySource item )
		{
			return AdapterBase.this.equals( unwrap( item ) );
		}

		public boolean equals( final CopySource item, final CopyContext context )
		{
			return AdapterBase.this.equals( unwrap( item ), context );
		}

		public boolean isEmpty()
		{
			return AdapterBase.this.isEmpty();
		}

		public void dispose()
		{
			AdapterBase.this.dispose();
		}
	}

	/**
	 * The CopyContext class is looked up once, through the component type of an empty array, and
	 * cached here. paramTypes holds a one-element parameter list made of that class.
	 */
	static Class copyContextClass;
	private static Class[] paramTypes = new Class[] { copyContextClass != null ? copyContextClass : ( copyContextClass = new CopyContext[ 0 ].getClass().getComponentType() ) };
}
