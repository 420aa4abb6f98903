package app.codec;

import java.util.EventListener;

/**
 * Notified when the object it listens to is released.
 */
public interface ReleaseListener extends EventListener
{
	/**
	 * Takes no argument, so a listener on several objects cannot tell which one was released.
	 */
	void onRelease();
}
