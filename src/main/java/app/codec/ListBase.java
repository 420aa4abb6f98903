/*
 * Growable list over a typed backing array: elements holds the storage, its length is the
 * capacity, and count is the logical size. setSize and delete null the slots they drop. setSize
 * sizes the array through computeCapacity, and every count change passes through setCount, which
 * calls the overridable deepCopy hook. Copying hands element work to a per-list Strategy, resolved
 * for the component type from a public s_arrayStrategy field on the type or its supertypes and
 * cached per thread. Slots may be null, and lookups compare by identity.
 */
package app.codec;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.NoSuchElementException;

public class ListBase extends ModelBase implements ObjectCollection
{
    /**
     * Per-element-type copy behaviour; copyFrom passes the source list as owner and the
     * destination's count after resizing as pre_reclaim_size.
     */
    public static interface Strategy
    {
        public Strategy getInstanceCopy();

        public int pickSize(int src_size, int dest_size, CopyContext ctx);

        public void deepCopy(Object src_nodes[], Object dest_nodes[], int count, ListBase owner, int pre_reclaim_size, CopyContext ctx);

        public void shallowCopy(Object src_nodes[], Object dest_nodes[], int count, ListBase owner, int pre_reclaim_size, CopyContext ctx);
    }

    public static class StrategyImpl implements Strategy
    {
        /**
         * Stateless, so one instance is shared by every list that uses it.
         */
        public Strategy getInstanceCopy()
        {
            return this;
        }

        /**
         * The destination takes the source's size.
         */
        public int pickSize(int src_size, int dest_size, CopyContext ctx)
        {
            return src_size;
        }

        public void deepCopy(Object src_nodes[], Object dest_nodes[], int count, ListBase owner, int pre_reclaim_size, CopyContext ctx)
        {
            // Element types with no s_arrayStrategy get this default, so a deep copy of such a
            // list throws.
            throw new UnsupportedOperationException();
        }

        public void shallowCopy(Object src_nodes[], Object dest_nodes[], int count, ListBase owner, int pre_reclaim_size,
                CopyContext ctx)
        {
            // Copies references only, so both lists then share the same element objects.
            System.arraycopy(src_nodes, 0, dest_nodes, 0, count);
        }
        private static Class classes[] = new Class[0];
    }

    private static class ArrayStrategyFactory
    {
        /**
         * Resolves and caches the strategy for a class. A hit in this factory's map needs no lock;
         * a miss locks the global instance, checks the global map when this is a per-thread copy,
         * then searches reflectively and stores the result in both maps.
         */
        Strategy findStrategy(Class type)
        {
            // A null type gets the default strategy and is not cached.
            if (type == null)
            {
                return this.defaultStrategy;
            }
            Strategy strategy;
            try
            {
                strategy = (Strategy) this.strategies.get(type);
                if (strategy == null)
                {
                    synchronized (ArrayStrategyFactory.instance)
                    {
                        if (this != ArrayStrategyFactory.instance)
                        {
                            strategy = (Strategy) ArrayStrategyFactory.instance.strategies.get(type);
                        }
                        if (strategy == null)
                        {
                            // Only a field named s_arrayStrategy declared directly on this type
                            // counts; getFields also lists inherited public fields, hence the
                            // declaring-class check, and fd.get(null) reads the field as static.
                            Field fields[] = type.getFields();
                            for (int i = 0; i < fields.length && strategy == null; i++)
                            {
                                Field fd = fields[i];
                                if (fd.getName().equals("s_arrayStrategy") && fd.getDeclaringClass() == type)
                                {
                                    strategy = (Strategy) fd.get(null);
                                }
                            }
                            if (strategy == null)
                            {
                                Class inheritedStrategyDeclaringClass = null;
                                Class iface[] = type.getInterfaces();
                                // Counting down from iface.length, the first pass visits the
                                // superclass and later passes visit the interfaces in reverse
                                // declared order, each resolved recursively.
                                for (int i = iface.length; i >= 0; i--)
                                {
                                    Class parent;
                                    // super-class first, then interfaces
                                    if (i >= iface.length)
                                    {
                                        parent = type.getSuperclass();
                                    }
                                    else
                                    {
                                        parent = iface[i];
                                    }
                                    if (parent != null)
                                    {
                                        Strategy ps = findStrategy(parent);
                                        // The default is ignored so that only real inherited
                                        // strategies compete; the identity test works across
                                        // factories because the copy constructor shares the global
                                        // default instance.
                                        if (ps != this.defaultStrategy)
                                        {
                                            Class c = ps.getClass().getDeclaringClass();
                                            // Keeps the most specific candidate, judged by the
                                            // class that declares each strategy's class: a
                                            // candidate declared in a subtype of the current one
                                            // replaces it, one declared in a supertype is ignored,
                                            // and unrelated ones throw. For example,
                                            // Copyable2.ArrayStrategy, declared in Copyable2,
                                            // would beat a strategy declared in DstCopyable, which
                                            // Copyable2 extends.
                                            if (strategy == null || inheritedStrategyDeclaringClass.isAssignableFrom(c))
                                            {
                                                strategy = ps;
                                                inheritedStrategyDeclaringClass = c;
                                            }
                                            else if (!c.isAssignableFrom(inheritedStrategyDeclaringClass))
                                            {
                                                throw new InstantiationException("Ambiguous Strategy implementations for " + type.getName()
                                                        + "  (Inherits from both " + c.getName() + " and " + inheritedStrategyDeclaringClass.getName()
                                                        + ")");
                                            }
                                        }
                                    }
                                }
                                if (strategy == null)
                                {
                                    strategy = this.defaultStrategy;
                                }
                            }
                            // Stored globally so that other threads' factories find it on their
                            // next miss, and locally so that this thread's next lookup skips the
                            // lock.
                            ArrayStrategyFactory.instance.strategies.put(type, strategy);
                        }
                        this.strategies.put(type, strategy);
                    }
                }
            }
            catch (InstantiationException e)
            {
                // Reflection failures such as IllegalAccessException from fd.get are rethrown
                // unchecked.
                throw new UndeclaredThrowableException(e);
            }
            catch (IllegalAccessException e)
            {
                throw new UndeclaredThrowableException(e);
            }
            return strategy;
        }

        ArrayStrategyFactory()
        {
            this.defaultStrategy = new StrategyImpl();
        }

        ArrayStrategyFactory(ArrayStrategyFactory src)
        {
            // Locks the source because another thread's lookup may write the global map at the
            // same time.
            synchronized (src)
            {
                this.strategies.putAll(src.strategies);
            }
            this.defaultStrategy = src.defaultStrategy;
        }
        final HashMap strategies = new HashMap();
        private final StrategyImpl defaultStrategy;
        static ArrayStrategyFactory instance = new ArrayStrategyFactory();
        static ContextLocal perThreadFactory = new ContextLocal()
        {
            protected synchronized Object initialValue(LocaleContext locale_ctx)
            {
                return new ArrayStrategyFactory(ArrayStrategyFactory.instance);
            }
        };
        /**
         * Each thread starts from a snapshot of the global cache, so repeated lookups for known
         * types take no lock.
         */
        static ThreadLocal threadFactory = new ThreadLocal()
        {
            protected synchronized Object initialValue()
            {
                return new ArrayStrategyFactory(ArrayStrategyFactory.instance);
            }
        };
    }

    private static Strategy strategyFor(Class type)
    {
        ArrayStrategyFactory strategy_factory = (ArrayStrategyFactory) ArrayStrategyFactory.threadFactory.get();
        return strategy_factory.findStrategy(type);
    }

    protected class Iterator implements java.util.Iterator
    {
        /**
         * Pre-fetches the first element; iteration ends at the first null slot, not at count,
         * because hasNext tests the pre-fetched object.
         */
        public void reset()
        {
            this.index = 0;
            this.nextObj = ListBase.this.getObject(this.index);
            this.current = null;
        }

        public Object next()
        {
            this.current = this.nextObj;
            if (this.current == null)
            {
                throw new NoSuchElementException();
            }
            this.nextObj = ListBase.this.getObject(++this.index);
            return this.current;
        }

        public boolean hasNext()
        {
            return this.nextObj != null;
        }

        /**
         * Deleting current shifts the tail left one slot, so index steps back to keep the next
         * fetch aligned; nextObj was fetched before the shift and stays valid.
         */
        public void remove()
        {
            if (this.current == null)
            {
                throw new IllegalStateException();
            }
            ListBase.this.remove(this.current);
            this.index--;
        }
        private Object nextObj;
        private Object current;
        private int index;

        protected Iterator()
        {
            this.reset();
        }
    }

    protected class Enumeration implements java.util.Enumeration
    {
        public boolean hasMoreElements()
        {
            // Skips null slots. end is the count at creation, and slots past a later, smaller
            // count read as null and are skipped.
            while (this.index < this.end && ListBase.this.getObject(this.index) == null)
            {
                this.index++;
            }
            return this.index < this.end;
        }

        public Object nextElement()
        {
            if (!this.hasMoreElements())
            {
                throw new NoSuchElementException();
            }
            return ListBase.this.getObject(this.index++);
        }
        private int index, end = ListBase.this.count;
    }

    public ListBase(Class type)
    {
        this(type, strategyFor(type));
    }

    /**
     * Copies the strategy and allocates an empty array of the source's component type; no elements
     * are copied here.
     */
    public ListBase(ListBase src, CopyContext ctx)
    {
        super(src, ctx);
        this.strategy = src.strategy.getInstanceCopy();
        this.preAllocate(src.elements.getClass().getComponentType(), 0);
    }

    public ListBase(Class type, int initial_size)
    {
        this(type, initial_size, strategyFor(type));
    }

    public ListBase(Class type, int initial_size, boolean dummy)
    {
        this(type, initial_size, strategyFor(type), dummy);
    }

    public ListBase(Class type, Strategy strategy)
    {
        this(type, 0, strategy);
    }

    public ListBase(Class type, int initial_size, Strategy strategy)
    {
        this(type, initial_size, strategy, false);
    }

    /**
     * With dummy true the list starts with initial_size null slots counted; otherwise it starts
     * empty with that capacity. For example, initial_size 2 gives capacity 4, because
     * computeCapacity grows by at least getGrowSize, which is 4 for an empty list.
     */
    public ListBase(Class type, int initial_size, Strategy strategy, boolean dummy)
    {
        this.strategy = strategy.getInstanceCopy();
        this.preAllocate(type, initial_size);
        this.setCount(dummy ? initial_size : 0);
    }

    protected final Strategy getStrategy()
    {
        return this.strategy;
    }

    public Object[] getObjects()
    {
        // Returns the live backing array, whose length is the capacity and can exceed getSize.
        return this.elements;
    }

    public Object[] toArray()
    {
        // Uses the backing array's runtime component type, so the copy keeps the element type and
        // holds exactly count entries.
        Object result[] = (Object[]) Array.newInstance(this.elements.getClass().getComponentType(), this.count);
        System.arraycopy(this.elements, 0, result, 0, this.count);
        return result;
    }

    public int add(Object obj)
    {
        int idx = this.count;
        this.setSize(idx + 1, false);
        this.elements[idx] = obj;
        return idx;
    }

    public boolean allowDups()
    {
        return false;
    }

    public void insert(Object obj, int index)
    {
        this.insert(index, 1);
        // insert(index, 1) opens the slot first, shifting later elements right, or extending the
        // list when index is at or past the end.
        this.elements[index] = obj;
    }

    public void clear(int index)
    {
        if (index < this.count)
        {
            this.elements[index] = null;
        }
    }

    /**
     * Clamps to the array length, not to count, and leaves count unchanged.
     */
    public void clear(int start, int count)
    {
        int max = this.elements.length;
        int first = Math.min(start, max);
        int last = Math.min(start + count, max);
        Arrays.fill(this.elements, first, last, null);
    }

    public void clear()
    {
        // Also drops the backing array, replacing it with an empty one of the same component type.
        this.setCount(0);
        if (this.elements.length > 0)
        {
            this.setArray(this.newArray(0));
        }
    }

    public void deepClear()
    {
        throw new UnsupportedOperationException();
    }

    public void clearContents()
    {
        // Nulls every slot but keeps the array and its capacity.
        if (this.elements != null)
        {
            Arrays.fill(this.elements, null);
        }
        this.setCount(0);
    }

    public Copyable newInstance(CopyContext ctx)
    {
        // Goes through the public constructor, so the strategy is looked up again for the
        // component type.
        return new ListBase(this.getComponentType());
    }

    public Copyable deepNewInstance(CopyContext ctx)
    {
        throw new UnsupportedOperationException();
    }

    public void preallocateForCopy(CopySource src_node, CopyContext ctx)
    {
        throw new UnsupportedOperationException();
    }

    public boolean contains(Object obj)
    {
        for (int i = 0; i < this.count; i++)
        {
            // Compares by identity; a null argument matches any null slot below count, unlike
            // find, which returns -1 for null.
            if (obj == this.elements[i])
            {
                return true;
            }
        }
        return false;
    }

    protected void copyFrom(CopySource src_node, CopyContext ctx, boolean deep)
    {
        ListBase src_list = (ListBase) src_node;
        // An empty source clears this list unless ctx is an undo context; ctx must be non-null in
        // this case because isUndo is called on it.
        if (src_list.count == 0 && !ctx.isUndo())
        {
            this.clear();
        }
        else
        {
            // Resizes to the strategy's chosen size, then copies only the overlap, the smaller of
            // the two counts, passing this list's new count as pre_reclaim_size.
            int size = this.strategy.pickSize(src_list.count, this.count, ctx);
            this.setSize(size, false);
            if (deep)
            {
                this.strategy.deepCopy(src_list.elements, this.elements, Math.min(this.count, src_list.count), src_list, this.count, ctx);
            }
            else
            {
                this.strategy.shallowCopy(src_list.elements, this.elements, Math.min(this.count, src_list.count), src_list, this.count, ctx);
            }
        }
    }

    public final void copy(CopySource src_node, CopyContext ctx)
    {
        this.copyFrom(src_node, ctx, true);
    }

    public final void shallowCopy(CopySource src_node, CopyContext ctx)
    {
        this.copyFrom(src_node, ctx, false);
    }

    public final CopySource shallowClone(CopyContext ctx)
    {
        ListBase node = (ListBase) this.newInstance(ctx);
        node.shallowCopy(this, ctx);
        return node;
    }

    public void directCopy(CopySource src_node, CopyContext ctx)
    {
        ListBase src_list = (ListBase) src_node;
        // Bypasses the strategy and copies element references; setSize first nulls any slots past
        // the new size.
        this.setSize(src_list.getSize(), false);
        System.arraycopy(src_list.elements, 0, this.elements, 0, this.getSize());
    }

    public final CopySource directClone(CopyContext ctx)
    {
        ListBase node = (ListBase) this.newInstance(ctx);
        node.directCopy(this, ctx);
        return node;
    }

    public void delete(int index, int count)
    {
        // Shifts the tail left by count, then nulls the last count slots; the capacity is kept,
        // and index + count is expected to be at most the size. For example, with count 5,
        // delete(1, 2) moves elements 3 and 4 into slots 1 and 2, nulls slots 3 and 4, and leaves
        // size 3.
        int firstFreed = this.count - count, tailStart = index + count;
        for (int i = tailStart; i < this.count; i++)
        {
            this.elements[i - count] = this.elements[i];
        }
        while (firstFreed < this.count)
        {
            this.elements[firstFreed++] = null;
        }
        this.setCount(this.count - count);
    }

    public int find(Object obj)
    {
        if (obj != null)
        {
            for (int i = 0; i < this.count; i++)
            {
                if (obj == this.elements[i])
                {
                    return i;
                }
            }
        }
        return -1;
    }

    public Class getComponentType()
    {
        return this.elements.getClass().getComponentType();
    }

    public int getFirst()
    {
        int index = -1;
        // Empty lists give -1, but when every slot is null the loop stops at count - 1, and that
        // index is returned.
        while (index + 1 < this.count && this.elements[++index] == null)
        {
        }
        return index;
    }

    public int getLast()
    {
        int last = this.count - 1;
        // Returns -1 when the list is empty or every slot is null.
        while (last >= 0 && this.elements[last] == null)
        {
            --last;
        }
        return last;
    }

    public final Object getObject(int index)
    {
        // Indices at or past count read as null instead of throwing; a negative index still
        // throws.
        return index < this.count ? this.elements[index] : null;
    }

    public final Object getObjectFast(int index)
    {
        // There is no count check, so indices between count and capacity read whatever the array
        // holds.
        return this.elements[index];
    }

    public final int getSize()
    {
        return this.count;
    }

    public void growSize(int size)
    {
        if (size > this.count)
        {
            setSize(size, false);
        }
    }

    public void insert(int index, int count)
    {
        // Inside the list, the tail moves right by count and leaves nulls in the gap; at or past
        // the end the size simply grows to index + count. For example, size 3 with insert(1, 2)
        // moves elements 1 and 2 to slots 3 and 4, nulls slots 1 and 2, and gives size 5.
        if (index < this.count)
        {
            this.move(index, index + count, this.count - index);
        }
        else
        {
            this.setSize(index + count, false);
        }
    }

    public final boolean isEmpty()
    {
        return this.count == 0;
    }

    public void move(int src, int dest, int count)
    {
        // count is clamped to the elements that exist from src onwards and never falls below 0.
        count = Math.max(0, Math.min(count, this.count - src));
        if (src < dest)
        {
            // Moving right grows the size to cover the destination; moving left never shrinks it.
            growSize(dest + count);
        }
        if (src < this.count)
        {
            // System.arraycopy handles overlapping ranges as if through a temporary copy.
            System.arraycopy(this.elements, src, this.elements, dest, count);
        }
        // Nulls the source slots the copy did not overwrite. For example, size 5 with move(1, 3,
        // 4) grows the size to 7, copies slots 1 to 4 into 3 to 6, and clear(1, 2) nulls slots 1
        // and 2.
        if (src < dest)
        {
            clear(src, Math.min(count, dest - src));
        }
        else if (src < dest + count)
        {
            // For an overlapping move left, only the stretch from dest + count up to src + count
            // is left stale and cleared.
            clear(dest + count, src - dest);
        }
        else
        {
            clear(src, count);
        }
    }

    public void preAllocate(Class type, int size)
    {
        // Replaces the array with a fresh one and discards the old contents; computeCapacity never
        // returns less than the current length here.
        this.setArray(this.newArray(type, this.computeCapacity(size, false)));
        this.setCount(0);
    }

    public void preAllocate(int size)
    {
        // Ensures the capacity, then resets count to 0 without nulling the slots kept below size.
        this.setSize(size, false);
        this.setCount(0);
    }

    public void safePreAllocate(int size)
    {
        // Grows the capacity while keeping count; a size below the current count still nulls the
        // slots from size onwards before the old count is restored.
        int old_count = this.count;
        this.setSize(size, false);
        this.setCount(old_count);
    }

    public void remove(Object obj)
    {
        // A missing object trips the assertion when assertions are enabled; otherwise the call
        // does nothing.
        assert this.find(obj) >= 0;
        int idx = this.find(obj);
        if (idx >= 0)
        {
            this.delete(idx, 1);
        }
    }

    public void reverse()
    {
        if (this.count > 1)
        {
            // Swaps count / 2 pairs from both ends; with an odd count the middle element stays in
            // place.
            int a = 0, b = this.count - 1, count = this.count / 2;
            while (a < count)
            {
                Object obj = this.elements[a];
                this.elements[a] = this.elements[b];
                this.elements[b] = obj;
                a++;
                b--;
            }
        }
    }

    public final void growAndSetObject(int index, Object value)
    {
        this.growSize(index + 1);
        this.elements[index] = value;
    }

    public final void setObject(int index, Object value)
    {
        // No growth and no count change: an index past count but inside the capacity is stored yet
        // stays invisible to getObject.
        this.elements[index] = value;
    }

    public int getGrowSize()
    {
        // The growth step is count / 6 clamped to 4..1024; for example, count 12 gives 4, count 60
        // gives 10, and count 12000 gives 1024.
        return Math.min(1024, Math.max(4, this.count / 6));
    }

    /**
     * With force_size the request is returned exactly, which allows a shrink. Otherwise the
     * capacity never drops, and a larger request grows by at least getGrowSize; for example,
     * length 8 and count 8 give 12 for a request of 9, and 20 for a request of 20.
     */
    protected final int computeCapacity(int capacity, boolean force_size)
    {
        int cur_capacity = this.elements != null ? this.elements.length : 0;
        int requested = capacity;
        if (!force_size)
        {
            if (capacity > cur_capacity)
            {
                capacity = cur_capacity + this.getGrowSize();
                if (capacity < requested)
                {
                    capacity = requested;
                }
            }
            else
            {
                capacity = cur_capacity;
            }
        }
        return capacity;
    }

    private void setCount(int count)
    {
        this.count = count;
        deepCopy();
    }

    // hook called whenever the element count changes
    protected void deepCopy()
    {
    }

    public void setSize(int size, boolean force_size)
    {
        int cur_capacity = this.elements != null ? this.elements.length : 0;
        int capacity = this.computeCapacity(size, force_size);
        // Dropped slots are nulled before any reallocation, so everything past the new size is
        // null whether or not the array shrinks.
        if (size < this.count)
        {
            this.clear(size, this.count - size);
        }
        if (capacity != cur_capacity)
        {
            if (capacity > cur_capacity)
            {
                Object new_array[] = newArray(capacity);
                if (cur_capacity > 0)
                {
                    System.arraycopy(this.elements, 0, new_array, 0, cur_capacity);
                }
                this.setArray(new_array);
            }
            else if (capacity > 0)
            {
                // Shrinking copies the first capacity slots; if the smaller array cannot be
                // allocated, the larger array is kept and only the count changes.
                try
                {
                    Object new_array[] = newArray(capacity);
                    System.arraycopy(this.elements, 0, new_array, 0, capacity);
                    this.setArray(new_array);
                }
                catch (OutOfMemoryError e)
                {
                }
            }
            else
            {
                // A forced size of 0 drops the array through clear, and setCount below sets the
                // count to 0 again.
                this.clear();
            }
        }
        this.setCount(size);
    }

    public void shrink()
    {
        int shrink_size = this.count;
        // Trims trailing nulls from the count, then forces the array to exactly that length; any
        // Throwable from setSize is swallowed.
        while (shrink_size > 0 && this.elements[shrink_size - 1] == null)
        {
            shrink_size--;
        }
        if (shrink_size < this.count)
        {
            try
            {
                this.setSize(shrink_size, true);
            }
            catch (Throwable t)
            {
            }
        }
    }

    protected void setArray(Object new_array[])
    {
        // Every array replacement in this class goes through this method, so an override sees each
        // new array.
        this.elements = new_array;
    }

    protected Object[] newArray(int capacity)
    {
        // Needs an existing array, because it takes the component type from it.
        return newArray(this.elements.getClass().getComponentType(), capacity);
    }

    protected Object[] newArray(Class type, int capacity)
    {
        // The array is created reflectively so it keeps the element type; storing an object of
        // another type throws ArrayStoreException.
        return (Object[]) Array.newInstance(type, capacity);
    }

    public java.util.Iterator iterator()
    {
        return new ListBase.Iterator();
    }

    /**
     * Per-list copy of the resolved strategy, taken through getInstanceCopy at construction.
     */
    private final Strategy strategy;
    protected Object elements[];
    private int count;
}
