package pivot;

import app.codec.ChangeListener2;
import app.codec.ChangeNotifier;
import app.codec.CopyContext;
import app.codec.CopyUtil;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.CopyableArray;
import app.codec.DstCopyable;
import app.codec.ListenerCollection;
import app.codec.ListenerException;
import app.codec.NestedArray;
import app.codec.SharedCopyable;

import R.CellRange2;
import R.CloneContext;
import R.DataPointInfo;
import book.PivotRef;
import R.Sheet;

import com.mirafen.CellException;

import validation.Validator;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Manages the pivot caches of a workbook and dispatches pivot events to listeners
 */

public class PivotCacheManager extends SharedCopyable implements Validator
{
    /**
     * The error type is stored on the list before each dispatch, so one shared ErrorNotifyEvent
     * can carry any type; listeners read it back during notification.
     */
    final ErrorListenerList errorListeners = new ErrorListenerList();
    private final ChangeNotifier changeSupport;
    private final CopyableArray caches;
    private final DataPointInfo changed;

    static Class pivotCacheClass;
    private VetoableListenerList vetoableListeners = new VetoableListenerList();
    /**
     * Created once in the constructor and reused for every notification, because this event
     * carries no per-call data.
     */
    private VetoableEvent pivotRangeTooLargeEvent;
    private VetoableEvent valueOverwriteEvent;
    private final ErrorEvent errorNotifyEvent;
    /**
     * Created lazily by getAPI and excluded from serialization, so a deserialized manager builds a
     * fresh API on first use.
     */
    private transient PivotApi copy;

    private final NestedArray pivotRanges;
    static Class pivotRangeClass;

    private static class VetoableListenerList extends ListenerCollection
    {
        protected void notifyListener(EventListener listener, EventObject event) throws ListenerException
        {
            ((VetoableEvent) event).dispatchTo((DecisionListener) listener);
        }
    }

    /**
     * A decision event whose listeners veto by throwing ListenerException from dispatchTo; the default
     * dispatch accepts.
     */
    abstract static class VetoableEvent extends EventObject
    {
        protected void dispatchTo(DecisionListener listener) throws ListenerException
        {
        }

        protected VetoableEvent(PivotCacheManager source)
        {
            super(source);
        }
    }

    private static class RenameEvent extends VetoableEvent
    {
        final String oldName;
        final String newName;

        protected void dispatchTo(DecisionListener listener) throws ListenerException
        {
            // A false answer from any listener becomes a veto, which stops further dispatch and
            // makes notifyRename return false.
            if (!listener.onPageItemRename(oldName, newName))
                throw new PivotVetoException();
        }

        RenameEvent(PivotCacheManager source, String oldName, String newName)
        {
            super(source);
            this.oldName = oldName;
            this.newName = newName;
        }
    }

    public static class ErrorListenerList extends ListenerCollection
    {
        ErrorListener.EType errorType;

        protected void notifyListener(EventListener listener, EventObject event)
        {
            ((ErrorEvent) event).notify((ErrorListener) listener);
        }

        /**
         * Not synchronized: the type field is shared, so concurrent calls with different types
         * could deliver the wrong type to listeners.
         */
        private void fireError(EventObject event, ErrorListener.EType type) throws CellException
        {
            errorType = type;
            notifyAll(event);
        }
    }

    // event sent to the error listeners
    protected static abstract class ErrorEvent extends EventObject
    {
        protected abstract void notify(ErrorListener listener);

        ErrorEvent(PivotApi source)
        {
            super(source);
        }
    }


    /**
     * Ctor
     *
     * @param changed   the workbook which needs to be notified of changes
     */

    public PivotCacheManager(DataPointInfo changed)
    {
        try
        {
            Class cls;

            // getAPI is called here before the final fields below are set, so the API object must
            // not touch changed or caches during construction.
            this.changeSupport = new ChangeNotifier(getAPI());
            pivotRangeTooLargeEvent = new PivotRangeTooLargeEvent(this, this);
            valueOverwriteEvent = new ValueOverwriteEvent(this, this);

            errorNotifyEvent = new ErrorNotifyEvent(this, getAPI());

            this.changed = changed;
            // The element class is cached in a static field on first construction; later managers
            // reuse it.
            if ((cls = pivotCacheClass) == null)
            {
                cls = pivotCacheClass = new PivotCache[0].getClass().getComponentType();
            }
            caches = new CopyableArray(cls);

            if ((cls = pivotRangeClass) == null)
            {
                cls = pivotRangeClass = new PivotRange[0].getClass().getComponentType();
            }
            pivotRanges = new NestedArray(cls);
        }
        catch (Throwable undeclared)
        {
            // Any throwable, including checked exceptions declared by the event constructors, is
            // rethrown unchanged without wrapping.
            throw sneakyThrow(undeclared);
        }
    }

    // rethrows checked exceptions from the event constructors without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The unchecked cast lets a checked exception escape a method that does not declare it;
        // the return type exists only so callers can write throw.
        throw (T) thrown;
    }

    public Copyable newSharedInstance(CopyContext context)
    {
        CloneContext ctx = (CloneContext)context;

        // Undo and cross-book copies attach the new manager to the destination book; other copies
        // stay with the current workbook.
        DataPointInfo target = (!ctx.isUndo() && !ctx.isCopyBetweenBooks()) ? getChanged() : ctx.getDstBook();
        return new PivotCacheManager(target);
    }

    /*
     * Copies another PivotCacheManager into this one.
     * Used for undo, copy and paste operations.
     *
     * @param source  the source PivotCacheManager
     *
     * @param context the extra information supplied to the target PivotCacheManager
     */

    public void copyShared(CopySource source, CopyContext context)
    {
        PivotCacheManager other = (PivotCacheManager) source;

        // The caches are copied before the base state so the superclass sees a populated array.
        caches.copy(other.caches, context);
        super.copyShared(source, context);
    }

    public void clear()
    {
        super.clear();
        caches.clear();
    }

    protected void disposeShared()
    {
        // Unlike clear, this disposes the caches instead of just emptying the array.
        super.clear();
        caches.dispose();
    }

    protected void disposeCaches()
    {
        // getCacheCount is read on every pass, so the loop follows the size if disposal changes
        // it.
        for (int i = 0; i < getCacheCount(); i++)
        {
            getCacheImpl(i).disposeCache();
        }

    }

    /**
     * Returns the workbook which needs to be notified of change events
     */

    protected DataPointInfo getChanged()
    {
        return changed;
    }

    /**
     * Returns the Count of PivotCaches
     *
     * @return  the count of PivotCaches
     */

    public int getCacheCount()
    {
        return caches.getSize();
    }

    /**
     * Returns the PivotCache at the specified index
     *
     * @param idx   an index
     * @return       the PivotCache itself
     */

    public PivotCache getCacheImpl(int idx)
    {
        return (PivotCache) caches.getObject(idx);
    }

    /**
     * Adds the given PivotCache
     *
     * @param cache   the PivotCache to add
     */

    public void addCache(PivotCache cache)
    {
        caches.add(cache);
    }

    public PivotCache addCache()
    {
        // A new cache belongs to this manager's workbook; indexes are reset so the new entry maps
        // to itself.
        PivotCache cache = new PivotCache(changed);

        addCache(cache);
        resetIndexes();
        return cache;
    }

    public void clearCache(PivotCache cache)
    {
        caches.clear(caches.find(cache));
    }

    /**
     * Internal copy method, copies the PivotCaches
     *
     * @param dst             the object used as the destination of the copy
     *
     * @param context  the extra information supplied to the target PivotCacheManager
     */

    protected void onSetDstCopy2(DstCopyable dst, CopyContext context, boolean dstIsNew)
    {
        CopyUtil.setDstCopy(caches, dst != null ? ((PivotCacheManager)dst).caches : null, context);
    }

    /**
     * Returns a copy of the given cache for this manager's workbook; used by undo, copy and paste operations.
     *
     * @return           the copy object itself
     */

    public PivotCache makeCopy(PivotCacheManager holder, PivotCache cache)
    {
        // A cache already owned by this workbook is returned as is, without copying.
        if (cache.getBook() == getChanged())
            return cache;

        CloneContext context = new CloneContext(getChanged(), cache.getBook());

        // The destination mapping is set up on the holder before copying, so references inside the
        // cache resolve to this manager.
        holder.setDstCopy(this, context);
        return (PivotCache) caches.makeCopy(cache, context);
    }

    public void visitAllFormulas(boolean literal, boolean cond, boolean force, boolean visitAll, short precedence) throws InterruptedException
    {
        for (int count = caches.getSize(); --count >= 0; )
        {
            PivotCache cache = (PivotCache) caches.getObject(count);

            if (cache != null)
                cache.visitAllFormulas(literal, cond, force, visitAll, precedence);
        }
    }

    /*
     * Makes an identity mapping between the old index and the new index
     */

    public void resetIndexes()
    {
        caches.setNewIndexToIdentity();
    }

    /*
     * Prepares the cache array for compacting
     */

    public void prepareForCompact()
    {
        // Readies the index map; compact afterwards keeps only caches flagged as used.
        caches.prepareNewIndex(0);
    }

    /**
     *    releases caches flagged as unused and
     *    compacts the array of caches
     */

    public void compact()
    {
        int count = caches.getSize();
        PivotCache cache;

        // Walks from the end so releasing entries never shifts one not yet visited.
        while (--count >= 0)
        {
            cache = (PivotCache) caches.getObject(count);
            if (cache != null && cache.isUnusedIndexFlag())
                cache.release();
        }
        caches.compact(0);
    }

    /**
     * Flags the caches still in use, releases the others and compacts the array of caches
     */

    protected void compactUsedCaches()
    {
        int indx;

        // Must run before flagging, which records the used caches in the prepared index map.
        prepareForCompact();

        /* flag the caches that are still in use */

        indx = caches.getSize();
        PivotCache cache;

        while (--indx >= 0)
        {
            cache = (PivotCache) caches.getObject(indx);
            if (cache != null && cache.isInUse())
            {
                cache.setUsedIndexFlag();
            }
        }
        compact();
        // After compacting, old and new indexes coincide, so the mapping is reset to identity.
        resetIndexes();
    }

    public PivotRange getPivotRange(PivotRef pivotRef)
    {
        PivotRange pivot;
        int indx;

        indx = changed.getSheetCount();
        // Searches sheets from last to first and returns the first match; null when no sheet holds
        // the reference.
        while (--indx >= 0)
            if ((pivot = changed.getSheet(indx).getPivotRange(pivotRef)) != null)
                return pivot;
        return null;
    }


    public void getPivotRanges(NestedArray pivotRanges)
    {
        int indx;

        indx = changed.getSheetCount();
        while (--indx >= 0)
            changed.getSheet(indx).getPivotRanges(pivotRanges);
    }

    public void addErrorListener(ErrorListener listener)
    {
        errorListeners.addListener(listener);
    }

    public void addDecisionListener(DecisionListener listener)
    {
        vetoableListeners.addListener(listener);
    }

    public void addChangeListener(EventListener listener)
    {
        changeSupport.addListener(listener);
    }

    public void validate() throws CellException
    {
        PivotRange pivotRange;
        int index;

        // Cleared first so ranges from an earlier validation are not validated twice.
        pivotRanges.clear();
        getPivotRanges(pivotRanges);

        index = pivotRanges.getSize();
        // Post-decrement visits every index from size-1 down to 0, and does nothing when empty.
        while (index-- > 0)
        {
            pivotRange = (PivotRange) pivotRanges.getObject(index);
            pivotRange.validate();
        }
    }

    protected boolean notifyRename(String oldName, String newName)
    {
        // A fresh event is built per call because it carries the names; the other vetoable events
        // are shared.
        RenameEvent re = new RenameEvent(this, oldName, newName);

        try
        {
            vetoableListeners.notifyAll(re);
            return true;
        }
        catch (ListenerException e2)
        {
            return false;
        }
    }

    protected boolean notifyPivotRangeTooLarge()
    {
        try
        {
            vetoableListeners.notifyAll(pivotRangeTooLargeEvent);
            return true;
        }
        catch (ListenerException e2)
        {
            return false;
        }
    }

    protected boolean notifyValueOverwrite()
    {
        try
        {
            vetoableListeners.notifyAll(valueOverwriteEvent);
            return true;
        }
        catch (ListenerException e2)
        {
            return false;
        }
    }

    public boolean onPageItemRename(String oldName, String newName)
    {
        return notifyRename(oldName, newName);
    }

    public boolean onPivotRangeTooLarge()
    {
        return notifyPivotRangeTooLarge();
    }

    public boolean onValueOverwrite()
    {
        return notifyValueOverwrite();
    }

    public void onError(ErrorListener.EType type)
    {
        try
        {
            // A CellException raised by a listener is swallowed, so error reporting never fails
            // the caller.
            errorListeners.fireError(errorNotifyEvent, type);
        }
        catch (CellException e)
        {
        }
    }

    public void onChanged(PivotRange pivot)
    {
        try
        {
            // Columns are resized only for auto-fit ranges, but change listeners are notified in
            // every case.
            if (pivot.isAutoFit())
                changed(pivot);
            changeSupport.changed(pivot);
        }
        catch (CellException e)
        {
        }
    }

    /*
     * Resizes the rows and columns of the given pivot range after it has changed.
     */

    protected void changed(PivotRange pivot)
    {
        CellRange2 oldMaxRange = pivot.getTableArea().getBounds();

        // The resize area starts one column left of the first data column.
        int col1 = pivot.getFirstDataCol() - 1;
        int row2 = oldMaxRange.getRow2();
        int col2 = oldMaxRange.getCol2();
        Sheet sheet = pivot.getSheet();

        // The workbook lock is released in the finally block, also when a runtime exception
        // occurs.
        getChanged().getLock();

        try
        {
            getChanged().checkRecalc(true);

            // change the cells to Auto

            sheet.setRowHeightAuto(oldMaxRange.getRow1(), col1, row2, col2, false);
            sheet.setColWidthAuto(oldMaxRange.getRow1(), col1, row2, col2, false);

            // Sized col2 - col1, which equals the count of columns from getFirstDataCol through
            // col2; e.g. first data col 3, col2 7 gives col1 2 and five slots for columns 3 to 7.
            int[] widths = new int[col2 - col1];
            int c = pivot.getFirstDataCol();

            int col;
            int groupStart;

            // Get the width of each column

            for (col = c; col <= col2; col++)
                widths[col - c] = sheet.getColWidth(col);

            pivot.adjustColWidths(widths);

            // set the width once for each run of columns with equal width

            groupStart = c;
            for (col = c; col <= col2; col++)
            {
                // Closes a run at the last column or where the next width differs; e.g. widths
                // 10,10,12 set columns c..c+1 together, then c+2 alone. The col == col2 test
                // guards the read of col+1.
                if (col == col2 || widths[col - c] != widths[col + 1 - c])
                {
                    if (groupStart == col)
                        sheet.setColWidth(col, col, widths[col - c], false);
                    else
                        sheet.setColWidth(groupStart, col, widths[col - c], false);
                    groupStart = col + 1;
                }
            }
        }
        catch (CellException ce)
        {
        }
        finally
        {
            getChanged().releaseLock();
        }
    }

    public PivotApi getAPI()
    {
        if (copy == null)
            copy = new API();
        return copy;
    }

    protected class API implements PivotApi
    {
        /**
         * Gives the inner API access to the enclosing manager.
         */
        protected final PivotCacheManager owner()
        {
            return PivotCacheManager.this;
        }

        public final void getLock()
        {
            changed.getLock();
        }

        public final void releaseLock()
        {
            changed.releaseLock();
        }

        public void addErrorListener(ErrorListener listener)
        {
            // Each registration runs under the workbook lock; the lock is not released if
            // registration throws.
            getLock();
            owner().addErrorListener(listener);
            releaseLock();
        }

        public void addDecisionListener(DecisionListener listener)
        {
            getLock();
            owner().addDecisionListener(listener);
            releaseLock();
        }

        public void addChangeListener(ChangeListener2 listener)
        {
            getLock();
            owner().addChangeListener(listener);
            releaseLock();
        }

    }

    public PivotCache getRWPivotCache(int index)
    {
        return getCacheImpl(index);
    }

    public void remove(PivotCache cache)
    {
        // Only flags the cache; it is released when compact runs.
        cache.setUnusedIndexFlag();
    }

}
