/*
 * Keeps a table of IndexedElement entries in which each element appears at most once, and ties
 * that table into a copy-tracking scheme. Each copy request (registering, querying or creating a
 * destination copy, copying and disposing) is handed to a per-array CopyTrackingBase with one of
 * two static callbacks, and the tracker calls back through them into the protected hooks that
 * subclasses override. Separately, elements are renumbered: elements are first marked by identity
 * or as unused, then dense new indexes are handed out, and compact squeezes the unused slots out.
 * makeCopy and getCopy map source elements into this table and record the destination slot in the
 * source element.
 */
package app.codec;

public class CopyableArray extends NestedArray implements Copyable2, Borrower {
    public interface Strategy extends NestedArray.Strategy {
        public abstract boolean isUndoCopy();
    }

    /**
     * Typed view of the backing array; setArray keeps it in step with the superclass so elements
     * can be read and written directly by index.
     */
    protected IndexedElement[] elements;
    /**
     * Hint of the last context seen by setDstCopy, so the reset of every element before copying
     * happens at most once per hint value.
     */
    private int lastHint;
    private CopyTrackingBase tracker = new CopyTrackingBase();
    /**
     * The deep callback passes true as matchElements to the precopy and shared-copy hooks, the
     * shallow one false; only copyFrom chooses between them, and every other path uses the deep
     * one.
     */
    private static SharedCallback deepCallback = new SharedCallback(true);
    private static SharedCallback shallowCallback = new SharedCallback(false);

    public final boolean hasDstCopy(CopyContext ctx) {
        return tracker.hasDstCopy(this, ctx, deepCallback);
    }

    public DstCopyable getDstCopy(CopyContext ctx) {
        return tracker.getDstCopy(this, ctx, deepCallback);
    }

    public final void setDstCopy(DstCopyable toDstCopy, CopyContext ctx) {
        setDstCopy(toDstCopy, ctx, true);
    }

    public final void setDstCopy(DstCopyable toDstCopy, CopyContext ctx, boolean matchElements) {
        CopyableArray dst1 = (CopyableArray) toDstCopy;
        // A null context skips this block. On a new hint, elements are reset to unused only when
        // the target is another array, no copy is registered yet and the copy is not an undo.
        if (ctx != null && lastHint != ctx.getHint()) {
            if (toDstCopy != this && !hasDstCopy(ctx) && !ctx.isUndo()) prepareAllForCopy(ctx);
            lastHint = ctx.getHint();
        }

        tracker.setDstCopy(this, dst1, ctx, matchElements, deepCallback);
    }

    protected void onDstCopyChanged(DstCopyable toDstCopy, CopyContext ctx, boolean matchElements) {
    }

    protected boolean shouldSkipCopy(CopyContext ctx) {
        return false;
    }

    public final Copyable newInstance(CopyContext ctx) {
        // A subclass that skips copying hands back this same instance, so the array is shared
        // rather than duplicated.
        if (shouldSkipCopy(ctx)) return this;
        return tracker.newInstance(this, ctx, deepCallback);
    }

    protected final CopySource duplicate(CopyContext ctx) {
        return super.duplicate(ctx);
    }

    protected final void copyFrom(CopySource src, CopyContext ctx, boolean matchElements) {
        CopyableArray src1 = (CopyableArray) src;

        // The source decides whether to skip; a skipped copy leaves this destination untouched.
        if (src1.shouldSkipCopy(ctx)) return;
        tracker.copy(src1, this, src1.tracker, ctx, matchElements ? deepCallback : shallowCallback);
    }

    public final void dispose() {
        tracker.dispose(this, deepCallback);
    }

    boolean isDisposableElement(IndexedElement element) {
        return ((Strategy) getStrategy()).isDisposable(element, find(element));
    }

    public void preallocateForCopy(CopySource src, CopyContext ctx) {
        ((CopyableArray) src).setDstCopy(this, ctx);
        super.preallocateForCopy(src, ctx);
    }

    protected void setArray(Object[] elements) {
        super.setArray(elements);
        // The cast needs an array whose runtime type is IndexedElement[] or a subtype; a plain
        // Object[] throws ClassCastException here.
        this.elements = (IndexedElement[]) elements;
    }

    protected Copyable createCopyInstance(CopyContext ctx) {
        return new CopyableArray(this, ctx);
    }

    protected void precopyFromSource(CopySource src, CopyContext ctx, boolean matchElements) {
    }

    protected void copyFromSharedSource(CopySource src, CopyContext ctx, boolean matchElements) {
        super.copyFrom(src, ctx, matchElements);
    }

    protected void disposeShared() {
        super.dispose();
    }

    protected void onRemove(CopySource source) {
        IndexedElement element = (IndexedElement) source;

        // The element leaves the table, so its index state is reset with no owner and no context.
        element.prepareForCopy(null, null);
    }

    protected boolean hasCopyOnDemand(CopyContext ctx) {
        return false;
    }

    protected Copyable2 makeDestinationCopy(CopyContext ctx) {
        return null;
    }

    public void compact(int startIndex) {
        // Two cursors: from reads every slot from startIndex, to writes the kept ones. Example
        // from 0 over [A, null, B(unused), C]: A goes to 0, C to 1, and slots 2 and 3 end up null,
        // because each slot read is cleared before any kept element is written back.
        int from = startIndex, to = startIndex, nSize = getSize();

        while (from < nSize) {
            IndexedElement src = elements[from];

            elements[from] = null;
            from++;
            if (src == null || src.isUnusedIndexFlag()) continue;
            elements[to++] = src;
        }
        shrink();
    }

    /**
     * Bridges the tracker to this class's protected hooks; m_bDeep is the matchElements value the
     * precopy and shared-copy hooks receive.
     */
    private static class SharedCallback extends CopyTrackingBase.Callback {

        public CopyTrackingBase getHelper(Copyable2 src) {
            return ((CopyableArray) src).tracker;
        }

        public void onSetDstCopy(DstCopyable dst, Copyable2 src, CopyContext ctx, boolean matchElements) {
            ((CopyableArray) dst).onDstCopyChanged(src, ctx, matchElements);
        }

        public Copyable sharedNewInstance(DstCopyable dst, CopyContext ctx) {
            return ((CopyableArray) dst).createCopyInstance(ctx);
        }

        public void precopy(CopySource src, Copyable2 dst, CopyContext ctx) {
            ((CopyableArray) dst).precopyFromSource(src, ctx, m_bDeep);
        }

        public void sharedCopy(CopySource src, Copyable2 dst, CopyContext ctx) {
            ((CopyableArray) dst).copyFromSharedSource(src, ctx, m_bDeep);
        }

        public void sharedDispose(DstCopyable dst) {
            ((CopyableArray) dst).disposeShared();
        }

        public boolean hasDstCopyOnDemand(DstCopyable src, CopyContext ctx) {
            return ((CopyableArray) src).hasCopyOnDemand(ctx);
        }

        public Copyable2 makeDstCopy(DstCopyable src, CopyContext ctx) {
            return ((CopyableArray) src).makeDestinationCopy(ctx);
        }

        public DstCopyable getBorrowingClient(DstCopyable src) {
            return ((CopyableArray) src).borrowingClient();
        }

        private boolean m_bDeep;

        SharedCallback(boolean bDeep) {
            m_bDeep = bDeep;
        }
    }

    protected CopyableArray(CopyableArray sourceArray, CopyContext ctx) {
        super(sourceArray, ctx);
        // A copy made this way is registered with matchElements false.
        sourceArray.setDstCopy(this, ctx, false);
    }

    public CopyableArray(Class elementClass, int initialLength) {
        super(elementClass, initialLength);
    }

    public CopyableArray(Class elementClass, int initialLength, Strategy strategy) {
        super(elementClass, initialLength, strategy);
    }

    public CopyableArray(Class elementClass, Strategy strategy) {
        super(elementClass, strategy);
    }

    public CopyableArray(Class elementClass) {
        super(elementClass);
    }

    /**
     * Searches from the last slot down for an element equal to src under ctx; on a hit src records
     * that slot and the existing element is returned. Otherwise a null slot is appended, src
     * records its index, and a clone of src is stored there.
     */
    public Copyable makeCopy(IndexedElement src, CopyContext ctx) {
        int index, nSize;
        IndexedElement testElement;

        for (nSize = getSize(); nSize-- > 0; ) {
            testElement = elements[nSize];
            if (testElement != null && testElement.equals(src, ctx)) {
                src.setCopyIndex(nSize, testElement, ctx);
                return testElement;
            }
        }

        index = add(null);
        src.setCopyIndex(index, ctx);
        return elements[index] = (IndexedElement) src.clone(ctx);
    }

    /**
     * Scans from the end toward 0, returning the first equal element found and remembering the
     * lowest null slot passed. With no match, the new element fills that slot or is appended.
     * Example: [X, null, Y, null] with an unequal Z stores Z at 1 and returns 1.
     */
    public int makeNewIndex(IndexedElement newElement) {
        int nSize, at, result;
        IndexedElement each;

        at = -1;
        for (nSize = getSize(); --nSize >= 0; ) {
            each = elements[nSize];
            if (isNullElement(each)) {
                at = nSize;
                continue;
            }

            if (each.equals(newElement)) return nSize;
        }

        if (at == -1) result = add(newElement);
        else {
            result = at;
            elements[at] = newElement;
        }

        return result;
    }

    public Copyable makeNew(IndexedElement newElement) {
        // The index is found first: adding may grow the array and replace elements.
        int index = makeNewIndex(newElement);
        return elements[index];
    }

    /**
     * True when at least one slot past the fixed prefix is null or unused. It also assigns the new
     * indexes as a side effect.
     */
    public boolean needsCompacting(int skipVariables) {
        return setNewUsedIndexes(skipVariables) < getSize();
    }

    protected void prepareAllForCopy(CopyContext ctx) {
        prepareRangeForCopy(0, getSize(), ctx);
    }

    private void markUnused(int startIdx, int endIdx) {
        int i;
        IndexedElement each;

        for (i = startIdx; i < endIdx; ++i) {
            each = elements[i];
            if (each != null) each.setUnusedIndexFlag();
        }
    }

    private void setIdentityRange(int startIdx, int endIdx) {
        int i;
        IndexedElement each;

        for (i = startIdx; i < endIdx; ++i) {
            each = elements[i];
            if (each != null) each.setLegacyNewIndex(i);
        }
    }

    private void prepareRangeForCopy(int startIdx, int endIdx, CopyContext ctx) {
        int i;
        IndexedElement each;

        for (i = startIdx; i < endIdx; ++i) {
            each = elements[i];
            if (each != null) each.prepareForCopy(this, ctx);
        }
    }

    /**
     * The first skipVariables elements keep their own positions; every later element is marked
     * unused.
     */
    public void prepareNewIndex(int skipVariables) {
        setIdentityRange(0, skipVariables);
        markUnused(skipVariables, getSize());
    }

    public void setNewIndexToIdentity() {
        setIdentityRange(0, getSize());
    }

    public void setNewIndexToUnused() {
        markUnused(0, getSize());
    }

    protected boolean isNullElement(Copyable element) {
        return element == null;
    }

    /**
     * The fixed prefix must hold no nulls, or setLegacyNewIndex throws NullPointerException.
     * Example: skip 2 over [A, B, null, C(unused), D] numbers A=0, B=1, D=2, leaves C unused and
     * returns 3, which is below the size of 5.
     */
    public int setNewUsedIndexes(int skipVariables) {
        int i, nSize, newIndex;
        IndexedElement each;

        for (i = 0; i < skipVariables; ++i) {
            elements[i].setLegacyNewIndex(i);
        }

        newIndex = skipVariables;
        for (nSize = getSize(); i < nSize; ++i) {
            each = elements[i];
            if (each != null && !each.isUnusedIndexFlag()) each.setLegacyNewIndex(newIndex++);
        }

        return newIndex;
    }

    public void setSize(int newSize, boolean shrinkBuffer) {
        super.setSize(newSize, shrinkBuffer);
    }

    public Copyable getCopy(CopyableArray srcTable, IndexedElement variable, CopyContext ctx) {
        // An element that already carries a copy index is looked up directly, with no equality
        // search.
        if (variable.isCopyIndex()) return elements[variable.getCopyIndex()];
        return makeCopy(variable, ctx);
    }

    public String toString() {
        return super.toString();
    }

    protected DstCopyable borrowingClient() {
        return null;
    }

}
