/*
 * Shared, grow-only map with cheap per-user copies. The owner keeps one synchronized BackingMap
 * and a count of entries ever added. Each MirrorMap from createMirror keeps its own snapshot,
 * built by the same createMap, and a seenChange value recording the count it last caught up with.
 * Reads hit the snapshot first and fall back to the shared map, copying what they find; writes go
 * to both. Subclasses supply createMap and may override loadMissing to fill misses.
 */
package app.xml;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class MirrorableMap
{
    public MirrorableMap()
    {

        backingMap = new BackingMap(this);
        changeCount = 0L;
    }

    protected abstract Map createMap();

    public final Map createMirror()
    {
        return new MirrorMap();
    }

    /**
     * Returning null keeps a miss a miss; BackingMap.get stores any non-null result.
     */
    protected Object loadMissing(Object obj)
    {
        return null;
    }

    public final Object getMutex()
    {
        return backingMap;
    }

    static long access$004(MirrorableMap map)
    {
        return map.changeCount += 1L;
    }

    private long changeCount;
    private final Map backingMap;

    // Local copy of the shared map, brought up to date lazily when the shared map has changed.
    class MirrorMap extends AbstractMap
    {

        private Map currentView()
        {
            // While current, the snapshot holds every entry. Once another writer adds one, the
            // shared map answers instead: with the snapshot current at count 3, another mirror's
            // add makes the count 4 while seenChange stays 3, so size() reads 4 from the shared
            // map.
            return seenChange == changeCount ? snapshot : backingMap;
        }

        private boolean isOutdated()
        {
            return seenChange != changeCount;
        }

        final Map refreshSnapshot()
        {
            if(isOutdated()) {
                synchronized(getMutex()) {
                    // Copying under the shared lock keeps the copy and the recorded count
                    // consistent with each other.
                    snapshot.putAll(backingMap);
                    seenChange = changeCount;
                }
            }
            return snapshot;
        }

        private void checkNotModified(long lastAllowed)
        {
            // An iterator made at seenChange 5 fails once any mirror adds an entry (count 6), or
            // once this mirror refreshes or puts.
            if(seenChange != lastAllowed || isOutdated()) {
                throw new ConcurrentModificationException();
            } else {
                return;
            }
        }

        private Object fetchEntry(Object getKey)
        {
            getMutex();
            Object getValue = backingMap.get(getKey);
            // Only found values are copied. Entries are never removed, so once the snapshot has as
            // many entries as the shared map it holds all of them and is marked current.
            if(getValue != null && !snapshot.containsKey(getKey)) {
                snapshot.put(getKey, getValue);
                if(snapshot.size() == backingMap.size()) {
                    seenChange = changeCount;
                }
            }
            return getValue;
        }

        public int size()
        {
            return currentView().size();
        }

        public boolean isEmpty()
        {
            // Entries are never removed, so an unseen change means the shared map has at least one
            // entry.
            return snapshot.isEmpty() && !isOutdated();
        }

        public boolean containsKey(Object key)
        {
            return snapshot.containsKey(key) || fetchEntry(key) != null;
        }

        public boolean containsValue(Object value)
        {
            return snapshot.containsValue(value) || backingMap.containsValue(value);
        }

        public Object get(Object key)
        {
            Object value = snapshot.get(key);
            return value != null ? value : fetchEntry(key);
        }

        public Object put(Object key, Object value)
        {
            // This is read before the write, since backingMap.put raises the count. A mirror that
            // was current has only its own new entry to account for, so it catches up. A stale
            // mirror stays stale so that a later refresh still copies the other writers' entries.
            boolean syncNeeded = isOutdated();
            backingMap.put(key, value);
            snapshot.put(key, value);
            if(!syncNeeded) {
                seenChange = changeCount;
            }
            return value;
        }

        public Object remove(Object removeKey)
        {
            throw new UnsupportedOperationException();
        }

        public void putAll(Map map)
        {
            throw new UnsupportedOperationException();
        }

        public void clear()
        {
            throw new UnsupportedOperationException();
        }

        public Set entrySet()
        {
            return new AbstractSet() {

                public Iterator iterator()
                {
                    Iterator iterator;
                    long lastAllowed;
                    // The refresh, the iterator and the captured count are taken under one lock,
                    // so the iterator starts from a snapshot matching lastAllowed.
                    synchronized(owner.getMutex()) {
                        refreshSnapshot();
                        iterator = snapshot.entrySet().iterator();
                        lastAllowed = seenChange;
                    }
                    return new MirrorEntryIterator(MirrorMap.this, lastAllowed, iterator);
                }

                public int size()
                {
                    return MirrorMap.this.size();
                }

                public boolean contains(Object obj)
                {
                    // A non-Entry argument throws ClassCastException.
                    java.util.Map.Entry e = (java.util.Map.Entry)obj;
                    Object value = get(e.getKey());
                    // Returns false when the key is absent.
                    return value != null && value.equals(e.getValue());
                }

                public boolean remove(Object removeKey)
                {
                    throw new UnsupportedOperationException();
                }

                public boolean addAll(Collection col)
                {
                    throw new UnsupportedOperationException();
                }

                public boolean removeAll(Collection collection)
                {
                    throw new UnsupportedOperationException();
                }

                public boolean retainAll(Collection collection)
                {
                    throw new UnsupportedOperationException();
                }

                public void clear()
                {
                    throw new UnsupportedOperationException();
                }

            };
        }

        final Map snapshot;
        long seenChange;
        final MirrorableMap owner;

        MirrorMap()
        {

            owner = MirrorableMap.this;
            snapshot = createMap();
            seenChange = 0L;
            refreshSnapshot();
        }

        static void access$500(MirrorMap map, long lastAllowed)
        {
            map.checkNotModified(lastAllowed);
        }
    }

}
