/*
 * Vetoable event that puts the too-large pivot range question to a decision listener; a false
 * answer vetoes it by throwing PivotVetoException.
 */
package pivot;

import app.codec.ListenerException;

class PivotRangeTooLargeEvent extends PivotCacheManager.VetoableEvent
{
    final PivotCacheManager manager;

    protected void dispatchTo(DecisionListener listener) throws ListenerException
    {
        if (!listener.onPivotRangeTooLarge())
            throw new PivotVetoException();
    }

    PivotRangeTooLargeEvent(PivotCacheManager m, PivotCacheManager source) throws PivotVetoException
    {
        super(source);
        this.manager = m;
    }

}
