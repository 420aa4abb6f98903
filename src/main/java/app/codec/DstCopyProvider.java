package app.codec;

/**
 * A copyable object with a tracked destination copy that can also hand a copy to a borrowing
 * client.
 */
public interface DstCopyProvider extends Copyable2
{
	/**
	 * Makes the destination copy on behalf of client within the given context.
	 */
	DstCopyable makeDstCopyForClient( final DstCopyable client, final CopyContext context );

	DstCopyable getBorrowingClient();
}
