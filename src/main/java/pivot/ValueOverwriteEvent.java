/*
 * Vetoable event that puts the value overwrite question to a decision listener; a false answer
 * vetoes it by throwing PivotVetoException.
 */
package pivot;

import app.codec.ListenerException;

class ValueOverwriteEvent extends PivotCacheManager.VetoableEvent
{
    final PivotCacheManager manager;

    protected void dispatchTo(DecisionListener listener) throws ListenerException
    {
        if (!listener.onValueOverwrite())
            throw new PivotVetoException();
    }

    ValueOverwriteEvent(PivotCacheManager m, PivotCacheManager source) throws PivotVetoException
    {
        super(source);
        this.manager = m;
    }

}
