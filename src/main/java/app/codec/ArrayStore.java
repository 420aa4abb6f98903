package app.codec;

/**
 * Copy strategies for arrays of copy-tracked elements ({@link Copyable2}).
 */
public class ArrayStore
{
	/**
	 * The strategy of a {@link CopyableArray} whose elements are copied with it: a deep copy clones
	 * each element (or shares it, when the subclass copies shallow), a shallow copy takes the copy
	 * made of each element in the context.
	 */
	public static abstract class ArrayStrategy extends Copyable2.ArrayStrategy
	{
		/** Whether a copy of the array shares its elements instead of cloning them. */
		protected abstract boolean isShallowCopy();

		/** Copies made with this strategy are copies of the array, not undo snapshots of it. */
		public boolean isUndoCopy()
		{
			// Copies made with this strategy are never undo snapshots, whichever way the elements
			// are copied.
			return false;
		}

		public void deepCopy(Object[] src, Object[] dst, int length, ListBase list, int listIndex, CopyContext context)
		{
			// A shallow copy puts the same element references into dst. Only the first length
			// slots are written, and any later slots of dst keep what they held.
			if (isShallowCopy())
				System.arraycopy(src, 0, dst, 0, length);
			else
				super.deepCopy(src, dst, length, list, listIndex, context);
		}
	}
}
