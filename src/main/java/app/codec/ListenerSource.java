package app.codec;

/**
 * An object that listeners ({@link IB} items) attach to through its listener registry.
 */
public interface ListenerSource extends DstCopyable
{
	/**
	 * The registry that holds the listeners attached to this object.
	 */
	ListenerRegistry getListenerList();
}
