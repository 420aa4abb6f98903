package enumadapter;

/**
 * Thrown when an enum constant has no published name or ordinal, or when no constant publishes
 * the name asked for. Unchecked, so readers of enum-valued text need not declare it.
 */
public class NotPublishedException extends RuntimeException
{
    /**
     * Package-private, so only the enum adapter code throws it.
     */
    NotPublishedException(String message)
    {
        super(message);
    }
}
