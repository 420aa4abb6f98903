/*
 * Error event that hands each listener the error type stored in the manager's listener list just
 * before dispatch.
 */
package pivot;

class ErrorNotifyEvent extends PivotCacheManager.ErrorEvent
{
    final PivotCacheManager manager;

    protected void notify(ErrorListener listener)
    {
        listener.onError(manager.errorListeners.errorType);
    }

    ErrorNotifyEvent(PivotCacheManager m, PivotApi source)
    {
        super(source);
        this.manager = m;
    }

}
