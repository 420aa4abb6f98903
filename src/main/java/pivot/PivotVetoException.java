package pivot;

import app.codec.ListenerException;

/**
 * A decision listener's no: it stops the notification.
 */
public class PivotVetoException extends ListenerException
{
}
