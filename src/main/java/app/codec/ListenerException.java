package app.codec;

import com.mirafen.CellException;

/**
 * Thrown by a listener while it is being notified; it stops the notification loop.
 */
public class ListenerException extends CellException
{
}
