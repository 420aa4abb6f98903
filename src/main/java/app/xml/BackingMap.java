/*
 * Thread-safe, grow-only map behind a MirrorableMap. Every method locks this object, which the
 * owner hands out as its mutex, and the entries live in a map built by the owner's createMap. Each
 * new key raises the owner's change count, and the owner's mirrors compare that count to tell
 * whether they are stale.
 */
package app.xml;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

class BackingMap
    implements Map
{
    public synchronized int size()
    {
        return entries.size();
    }

    public synchronized boolean isEmpty()
    {
        return entries.isEmpty();
    }

    public synchronized boolean containsKey(Object key)
    {
        return entries.containsKey(key);
    }

    public synchronized boolean containsValue(Object value)
    {
        return entries.containsValue(value);
    }

    /**
     * A miss asks owner.loadMissing, and a non-null result is stored through put, so it counts as
     * a change too.
     */
    public synchronized Object get(Object key)
    {
        Object entryValue = entries.get(key);
        if(entryValue == null) {
            entryValue = owner.loadMissing(key);
            if(entryValue != null) {
                put(key, entryValue);
            }
        }
        return entryValue;
    }

    public synchronized Object put(Object key, Object value)
    {
        // Null values are refused, so a null from get can only mean the key is absent.
        if(value == null) {
            throw new NullPointerException();
        }
        if(entries.containsKey(key)) {
            throw new UnsupportedOperationException("Replacing an existing entry is not supported");
        } else {
            // The count rises before the insert, and both happen under this lock.
            MirrorableMap.access$004(owner);
            return entries.put(key, value);
        }
    }

    public synchronized Object remove(Object key)
    {
        throw new UnsupportedOperationException();
    }

    public synchronized void putAll(Map t)
    {
        throw new UnsupportedOperationException();
    }

    public synchronized void clear()
    {
        throw new UnsupportedOperationException();
    }

    public synchronized Set keySet()
    {
        return entries.keySet();
    }

    public synchronized Collection values()
    {
        return entries.values();
    }

    public synchronized Set entrySet()
    {
        return entries.entrySet();
    }

    BackingMap(MirrorableMap owner)
    {
        this.owner = owner;
        entries = owner.createMap();
    }

    private final Map entries;
    final MirrorableMap owner;
}
