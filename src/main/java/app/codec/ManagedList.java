package app.codec;

/**
 * <p>
 * This base class adds management of element disposing and overwrite methods to the ListBase class.
 * disposing will normally not occur when an elements is removed, but when it has been replaced.
 * In this case, disposeRemoved will be used to test, if the new value is still present and then dispose
 * all replaced ones.
 * 
 */
public class ManagedList extends ListBase {

    /**
     * Manages the disposing behaviour of elements, see {@link ListBase.Strategy Strategy}
     *
     */
    public static interface Strategy extends ListBase.Strategy {

        /**
         * @param object dispose-eligible object
         * @param index index of object
         * @return true, if the given object shall be disposed now
         */
        public boolean isDisposable(CopySource object, int index);
    }

    /**
     * Implements the {@link Strategy Strategy} Interface for convenience.
     *
     */
    public static abstract class StrategyImpl extends ListBase.StrategyImpl implements Strategy {

        /**
         * @param object dispose-eligible object
         * @param index index of object
         * @return always true to comply with default behaviour, override it as you need
         */
        @Override
        public boolean isDisposable(CopySource object, int index) {
            return true;
        }
    }

    /**
     * For detailed description of parameter, see {@link ListBase#ListBase(Class) ListBase}.
     */
    public ManagedList(Class class1) {
        super(class1);
    }

    protected ManagedList(ManagedList managedlist, CopyContext copycontext) {
        super(managedlist, copycontext);
    }

    /**
    * For detailed description of parameter, see {@link ListBase#ListBase(Class, Strategy) ListBase}.
    */
    public ManagedList(Class class1, Strategy strategy) {
        super(class1, strategy);
    }

    /**
     * For detailed description of parameter, see {@link ListBase#ListBase(Class, int) ListBase}.
     */
    public ManagedList(Class class1, int variableLength) {
        super(class1, variableLength);
    }

    /**
     * For detailed description of parameters, see {@link ListBase#ListBase(Class, int, boolean) ListBase}.
     */
    public ManagedList(Class class1, int variableLength, boolean variableSize) {
        super(class1, variableLength, variableSize);
    }

    /**
     * For detailed description of parameters, see {@link ListBase#ListBase(Class, int, Strategy) ListBase}.
     */
    public ManagedList(Class class1, int variableLength, Strategy strategy) {
        super(class1, variableLength, strategy);
    }

    @Override
    public Copyable newInstance(CopyContext copycontext) {
        return new ManagedList(getComponentType());
    }

    /**
     * Disposes all items of the given array, excluding items still present at the same index in the
     * current data array
     * @param aobj items to dispose, only if identity-different from current data array
     */
    protected void disposeRemoved(CopySource aobj[]) {
        for (int i = 0; i < aobj.length; i++) {
            CopySource obj = aobj[i];
            // An element left at the same index by the replace is still in use, so it is skipped;
            // the bound check covers a data array that shrank during the insert.
            if ((i < elements.length) && (obj == elements[i])) {
                continue;
            }
            // Null slots in the snapshot are empty positions and need no disposal.
            if (obj != null) {
                obj.dispose();
            }
        }
    }

    @Override
    public void dispose() {
        Strategy strategy = (Strategy) getStrategy();
        for (int i = 0; i < getSize(); i++) {
            CopySource elem = (CopySource) elements[i];
            // The slot is cleared while onRemove runs, as its contract states, and restored
            // afterwards, so dispose leaves the array contents and size unchanged; deepClear calls
            // clear to empty it.
            elements[i] = null;
            onRemove(elem);
            // The strategy may veto disposal per element and index; onRemove is still notified for
            // every slot, including null ones.
            if ((elem != null) && strategy.isDisposable(elem, i)) {
                elem.dispose();
            }
            elements[i] = elem;
        }
    }

    /**
     * Notification on removed item. <b>Its slot in the data array is cleared during this call.</b>
     * @param object removed item
     */
    protected void onRemove(CopySource object) {
        // default impl
    }

    /**
     * Dispose all contained subelements and clear array
     */
    public void deepClear() {
        dispose();
        clear();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void copyFrom(CopySource object, CopyContext copycontext, boolean isSet) {
        try {
            // Only a set that is not an undo snapshots the old data, because only a set replaces
            // elements; an insert or an undo gets an empty array, so disposeRemoved then disposes
            // nothing.
            CopySource old[] = (isSet) && ((copycontext == null) || (!copycontext.isUndo()))
                    ? (CopySource[]) elements.clone()
                    : new CopySource[0];
            super.copyFrom(object, copycontext, isSet);
            // Disposal runs after the insert so that disposeRemoved can compare the snapshot
            // against the new data and spare elements that stayed in place.
            disposeRemoved(old);
        }
        catch(Throwable throwable) {
            // Rethrows checked and unchecked throwables unchanged without wrapping them or
            // declaring them.
            throw rethrow(throwable);
        }
    }

    /**
     * Sort ascending, use always defined element compare. <b>zero compare result makes unordered, do not
     * forget to implement compare for first level elements !</b>
     */
    public void sort() {
        sortAll(false, null);
    }

    /**
     * Sort ascending or descending, use always defined element compare. <b>zero compare result makes
     * unordered, do not forget to implement compare for first level elements !</b>
     *
     * @param descending if true, sort descending else ascending.
     */
    public void sort(boolean descending) {
        sortAll(descending, null);
    }

    /**
     * Sort ascending (using given order), use only given comparator. <b>zero/unknown compare result makes
     * unordered !</b>.
     */
    public void sort(ItemComparator customOrder) {
        sortAll(false, customOrder);
    }

    /**
     * Sort ascending or descending (using given order), use only given comparator. <b>zero/unknown compare
     * result makes unordered !</b>.
     *
     * @param descending if true, sort descending else ascending.
     */
    public void sort(boolean descending, ItemComparator customOrder) {
        sortAll(descending, customOrder);
    }

    /**
     * Sort ascending partially, use always defined element compare. <b>zero compare result makes unordered,
     * do not forget to implement compare for first level elements !</b>
     */
    public void sort(int begin, int end) {
        clear(false, null, begin, end);
    }

    /**
     * Sort ascending or descending partially, use always defined element compare. <b>zero compare result
     * makes unordered, do not forget to implement compare for first level elements !</b>
     *
     * @param descending if true, sort descending else ascending.
     */
    public void sort(boolean descending, int begin, int end) {
        clear(descending, null, begin, end);
    }

    /**
     * Sort ascending partially (using given order), use only given comparator. <b>zero/unknown compare
     * result makes unordered !</b>.
     */
    public void sort(ItemComparator customOrder, int begin, int end) {
        clear(false, customOrder, begin, end);
    }

    /**
     * Sort ascending or descending partially (using given order), use only given comparator. <b>zero/unknown
     * compare result makes unordered !</b>.
     *
     * @param descending if true, sort descending else ascending.
     */
    public void sort(boolean descending, ItemComparator customOrder, int begin, int end) {
        clear(descending, customOrder, begin, end);
    }

    /**
     * Compares two items, clamping the result to -1, 0 or 1.
     */
    protected int compareItems(CopySource a, CopySource b, ItemComparator customOrder) {
        // Identical references compare as 0 without calling compare, which also lets two nulls at
        // the same slot pass; a null a with a different b still fails.
        int ret = (a == b) ? 0 : a.compare(b, customOrder);
        if (ret < -1) {
            ret = -1;
        }
        else if (ret > 1) {
            ret = 1;
        }
        return ret;
    }

    protected void sortAll(boolean descending, ItemComparator customOrder) {
        clear(descending, customOrder, 0, getSize());
    }

    // sign of the given value
    private int _copyImpl(int i) {
        return i >= 0 ? (i != 0 ? 1 : 0) : -1;
    }

    // shell sort of the range [begin, end)
    protected void clear(boolean descending, ItemComparator customOrder, int begin, int end) {
        CopySource aobj[] = (CopySource[]) elements;
        if ((end - begin) > 1) {
            // An element moves left while its compare sign matches this value: -1 (less than) for
            // ascending order, 1 (greater than) for descending order; a result of 0 never moves
            // it, so equal items keep the order the passes leave them in.
            byte byte0 = (byte) (descending ? 1 : -1);
            int i = 1;
            // Knuth gap sequence 1, 4, 13, 40...; it grows until the gap reaches past the range.
            // For a range of 10 it stops at 13, and the first divide gives 4.
            do {
                i = 3 * i + 1;
            }
            while (begin + i <= end);
            do {
                i /= 3;
                for (int j = begin + i; j < end; j++) {
                    CopySource copysource = aobj[j];
                    CopySource copysource1 = aobj[j - i];
                    int k = j;
                    // Insertion sort with stride i; copysource1 is the element i places before
                    // slot k.
                    while (_copyImpl(compareItems(copysource, copysource1, customOrder)) == byte0) {
                        aobj[k] = copysource1;
                        k -= i;
                        // Stops once k is within the first gap of begin, because k - i would fall
                        // before the range.
                        if (k < (begin + i)) {
                            break;
                        }
                        copysource1 = aobj[k - i];
                    }
                    aobj[k] = copysource;
                }

            }
            while (i > 1);
        }
    }

    public int compare(CopySource other, CopyContext copycontext) {
        ManagedList otherList = (ManagedList) other;
        // A size mismatch always yields 1 whichever list is larger, so the result shows inequality
        // but not order.
        if (getSize() != otherList.getSize()) {
            return 1;
        }

        CopySource aobj[] = (CopySource[]) elements;
        CopySource aobj1[] = (CopySource[]) otherList.elements;
        // Compares from the last element to the first; the first differing pair from the end
        // decides the result.
        for (int i = getSize(); --i >= 0;) {
            int j = aobj[i].compare(aobj1[i]);
            if (j != 0) {
                return j;
            }
        }

        return 0;
    }

    /**
     * Return position of element from beginning up to current size, or -1 if not existing. Uses equals.
     */
    public int findEquals(CopySource desired) {
        if (desired != null) {
            for (int i = 0; i < getSize(); i++) {
                // Only slots below getSize are searched; a null desired returns -1 without
                // scanning.
                if (desired.equals((CopySource) elements[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The cast is erased at run time, so the original throwable propagates as is; the declared
        // return type only lets callers write "throw rethrow(t)".
        throw (T) throwable;
    }
}
