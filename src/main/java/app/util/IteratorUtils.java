/*
 * Static helpers and small classes for filtering, mapping and reversing plain Iterators. Selector
 * predicates, with Or/And/Count decorators and constant accept/reject instances, feed
 * SelectIterator and RejectIterator; Collector mappers feed CollectIterator. WrappedIterator is
 * the shared base: it pulls from the wrapped iterator until match accepts an element, and keeps
 * that element in a single pending slot between hasNext and next. Null arguments are replaced by
 * defaults through getSelector, getIterator and getCollection, so a missing iterator behaves as
 * empty and a missing selector accepts everything. Every iterator here rejects remove.
 */
package app.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class IteratorUtils {
    public interface Selector {
        boolean select(Object o);
        /**
         * REJECT_NONE and SELECT_NONE are aliases that share the SELECT_ALL and REJECT_ALL
         * instances, so identity checks treat each pair as one object.
         */
        static Selector SELECT_ALL = new Selector() { public boolean select(Object o) { return true; } };
        static Selector REJECT_NONE = SELECT_ALL;
        static Selector REJECT_ALL = new Selector() { public boolean select(Object o) { return false; } };
        static Selector SELECT_NONE = REJECT_ALL;
        /**
         * Base for selectors that wrap another; subclasses reach the delegate by calling
         * super.select, which goes through getDelegate, so overriding getDelegate redirects all of
         * them.
         */
        class Decorator implements Selector {
            private Selector delegate;
            public Decorator(Selector delegate) { this.delegate = delegate; }
            protected Selector getDelegate() { return delegate; }

            public boolean select(Object o) {
                return getDelegate().select(o);
            }
        }
        class Or extends Decorator {
            Selector second;
            public Or(Selector first, Selector second) { super(first); this.second = second; }
            public boolean select(Object o) {
                // Short-circuits: second is asked only when the first selector rejects the object.
                return super.select(o) || second.select(o);
            }
        }
        class And extends Decorator {
            Selector second;
            public And(Selector first, Selector second) { super(first); this.second = second; }
            public boolean select(Object o) {
                // Short-circuits: second is asked only when the first selector accepts the object.
                return super.select(o) && second.select(o);
            }
        }
        class Count extends Decorator {
            private Counter counter;
            public Count(Selector delegate, Counter counter) { super(delegate); this.counter = counter; }
            /**
             * Passes the delegate's verdict through unchanged and bumps the counter once per
             * accepted object, e.g. three acceptances out of five calls raise the counter by 3.
             */
            public boolean select(Object o) {
                boolean selected = super.select(o);
                if (selected) counter.increment();
                return selected;
            }
        }
        /**
         * Turns a selector into a collector: accepted objects map to themselves and rejected ones
         * to null, which CollectIterator then drops.
         */
        class Collect implements Collector {
            private Selector selector;
            protected Selector getSelector2() { return selector; }
            public Object collect(Object o) {
                return getSelector2().select(o) ? o : null;
            }
        }
    }
    public interface Collector {
        Object collect(Object o);
        /**
         * COLLECT_ALL passes every object through unchanged; COLLECT_NONE maps everything to null,
         * so a CollectIterator using it yields nothing.
         */
        Collector COLLECT_ALL = new Collector() { public Object collect(Object o) { return o; } };
        Collector COLLECT_NONE = new Collector() { public Object collect(Object o) { return null; } };
        class Decorator implements Collector {
            private Collector delegate;
            protected Collector getDelegate() { return delegate; }
            public Object collect(Object o) { return getDelegate().collect(o); }
        }
        class Count extends Decorator {
            private Counter counter;
            public Object collect(Object o) {
                Object result = super.collect(o);
                // Counts only non-null results, i.e. the objects a CollectIterator would keep.
                if (result != null) counter.increment();
                return result;
            }
        }
    }
    public interface Combiner {
        Iterator iterator();
        Collector collector();
    }

    public static abstract class BaseIterator implements Iterator {
        public void remove() { throw new UnsupportedOperationException(); }
    }

    public static class ReadOnlyIterator extends BaseIterator {
        protected Iterator iterator;
        public boolean hasNext() { return iterator.hasNext(); }
        public Object next() { return iterator.next(); }
    }
    public static class EmptyIterator extends BaseIterator {
        private static final Iterator INSTANCE = new EmptyIterator();
        /**
         * Null becomes the shared empty instance; a non-null iterator comes back unchanged.
         */
        public static Iterator getIterator(Iterator i) { return i == null ? INSTANCE : i; }
        public boolean hasNext() { return false; }
        public Object next() { throw new NoSuchElementException(); }
    }
    public static abstract class WrappedIterator extends BaseIterator {
        protected final Iterator wrapped;
        /**
         * Holds the element found by hasNext but not yet returned; null means none, so a null
         * element that passes match cannot be told apart from the end and stops iteration.
         */
        protected Object pending            = null;

        public void remove() { throw new UnsupportedOperationException(); }
        /**
         * Repeated calls without next do not advance the source, because the cached element is
         * kept until next takes it.
         */
        public boolean hasNext() {
            if (pending == null) {
                pending = findNext();
                return pending != null;
            }
            else return true;
        }
        public Object next() {
            // Going through hasNext lets next work without a prior hasNext call and throw at the
            // end rather than return null.
            if (!hasNext()) throw new NoSuchElementException();
            Object nextElement = pending;
            pending = null;
            return nextElement;
        }

        /**
         * Pulls and discards elements until match accepts one; returns null once the source runs
         * out.
         */
        private Object findNext() {
            while (wrapped.hasNext()) {
                Object nextElement = getNextElement();
                if (match(nextElement)) return nextElement;
            }
            return null;
        }

        protected abstract boolean match(Object o);
        /**
         * Hook for subclasses that transform each element before match sees it.
         */
        protected Object getNextElement() { return wrapped.next(); }

        /**
         * A null source is treated as an empty iterator.
         */
        protected WrappedIterator(Iterator i) { wrapped = IteratorUtils.getIterator(i); }
    }

    public static class PeekableIterator extends WrappedIterator {
        public PeekableIterator(Iterator i) { super(i); }
        /**
         * Accepts every element, so this class only adds the one-element look-ahead of
         * WrappedIterator.
         */
        protected boolean match(Object o) { return true; }
    }

    public static class ArrayIterator extends BaseIterator {
        private Object[] array;
        private int     index;
        public boolean hasNext() { return index < array.length; }
        public Object next() { return array[index++]; }
    }
    public static class ReverseIterator extends BaseIterator {
          final List     list;
          int     cursor;

          /**
           * Starts at the last index; an empty list gives -1, so hasNext is false at once.
           */
          public ReverseIterator(List l) { this(l, l.size()-1); }
          public ReverseIterator(List l, int cursor) {
            // A null list is replaced by an empty ArrayList.
            this.list = (List) IteratorUtils.getCollection(l);
            this.cursor = cursor;
          }
          public boolean hasNext() { return cursor >= 0; }
          /**
           * Walks downward, returning elements from the cursor until it falls to -1.
           */
          public Object next() { return list.get(cursor--); }
    }
    public static class SortedIterator extends BaseIterator {
        Iterator iterator;
        public boolean hasNext() { return iterator.hasNext(); }
        public Object next() { return iterator.next(); }
    }
    public static class CollectIterator extends WrappedIterator {
        Collector collector;
        public CollectIterator(Iterator i) { super(i); }
        /**
         * Each element is mapped by the collector before match sees it, so match tests the mapped
         * value.
         */
        public Object getNextElement() { return collector.collect(wrapped.next()); }
        /**
         * Objects mapped to null are dropped.
         */
        protected boolean match(Object o) { return o != null; }
    }
    public static class ListSelector implements Selector {
        private Collection collection;
        public boolean select(Object o) { return collection.contains(o); }
    }
    public static class SelectIterator extends WrappedIterator {
        final Selector selector;
        protected boolean match(Object o) { return selector.select(o); }
        public SelectIterator(Iterator i, Selector s) {
            super(i);
            // A null selector becomes SELECT_ALL, which accepts everything.
            selector = IteratorUtils.getSelector(s);
        }
    }
    public static class RejectIterator extends SelectIterator {
        public RejectIterator(Iterator i, Selector s) { super(i, s); }
        /**
         * Inverts the inherited test, so the same selector yields the complement; with a null
         * selector nothing passes.
         */
        protected boolean match(Object o) { return !super.match(o); }
    }

    public static class StringSelector implements Selector {
        protected Object value;
        protected String getValueString() { return value != null ? value.toString() : null; }
        public boolean select(Object o) {
            // With no configured value only null objects match; otherwise the object's string
            // form, or null for a null object, goes to doCompare.
            boolean result = (o == null);
            return getValueString() != null ? doCompare(o == null ? null : o.toString()) : result;
        }
        /**
         * Exact string equality; a null input gives false.
         */
        public boolean doCompare(String value) { return getValueString().equals(value); }
    }
    public static class PrefixSelector extends StringSelector {
        public boolean doCompare(String value) { return value.startsWith(getValueString()); }
    }
    public static class SuffixSelector extends StringSelector {
        public boolean doCompare(String value) { return value.endsWith(getValueString()); }
    }
    public static class SubstringSelector extends StringSelector {
        public boolean doCompare(String value) { return value.indexOf(getValueString()) >= 0; }
    }
    public static class CaseInsensitiveStringSelector extends StringSelector {
        /**
         * Equality ignoring case, e.g. "Abc" matches "aBC"; a null input gives false.
         */
        public boolean doCompare(String value) { return getValueString().equalsIgnoreCase(value); }
    }

    public static class StringCollector implements Collector {
        /**
         * Maps to the string form, or null, so a CollectIterator using it drops null elements.
         */
        public Object collect(Object o) { return o != null ? o.toString() : null; }
    }
    public static class CaseSensitiveCollector extends Selector.Collect {
    }
    public static class CaseInsensitiveCollector extends Selector.Collect {
    }

    public static Selector getSelector(Selector s) {
        return s == null ? Selector.SELECT_ALL : s;
    }
    public static Iterator getIterator(Iterator i) {
        return EmptyIterator.getIterator(i);
    }
    public static Collection getCollection(Collection c) {
        // Returns a fresh empty list on each call, never a shared one.
        return c == null ? new ArrayList(0) : c;
    }
    /**
     * A null iterator leaves c unchanged; the same collection is returned so calls can be chained.
     */
    public static Collection addAll(Collection c, Iterator i) {
        if (i != null) {
            while (i.hasNext()) {
                c.add(i.next());
            }
        }
        return c;
    }

    public static Iterator reverse(Iterator i) {
        // Buffers the whole source into a list first, so it is fully consumed before the first
        // element comes back; a, b, c yields c, b, a.
        return new ReverseIterator((ArrayList)addAll(new ArrayList(), i));
    }
    public static Iterator select(Iterator wrapped, Selector s) {
        return new SelectIterator(wrapped, s);
    }
}
