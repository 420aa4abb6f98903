package app.codec;

/**
 * Marks an object that is attached to a {@link ListenerSource}.
 */
public interface SourceHolder
{
}
