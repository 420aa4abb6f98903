/*
 * Entry iterator over a MirrorMap snapshot that fails fast. Before each hasNext and next, it has
 * the mirror check that neither its snapshot nor the shared map has changed since the iterator was
 * made, and throws ConcurrentModificationException otherwise; remove is refused.
 */
package app.xml;

import java.util.Iterator;

class MirrorEntryIterator implements Iterator
{
    public boolean hasNext()
    {
        MirrorableMap.MirrorMap.access$500(mirrorMap, lastAllowedChange);
        return iterator.hasNext();
    }

    public Object next()
    {
        MirrorableMap.MirrorMap.access$500(mirrorMap, lastAllowedChange);
        return (java.util.Map.Entry)iterator.next();
    }

    public void remove()
    {
        throw new UnsupportedOperationException();
    }

    MirrorEntryIterator(MirrorableMap.MirrorMap mirrorMap, long lastAllowedChange, Iterator iterator)
    {

        this.mirrorMap = mirrorMap;
        this.lastAllowedChange = lastAllowedChange;
        this.iterator = iterator;
    }

    final long lastAllowedChange;
    final Iterator iterator;
    final MirrorableMap.MirrorMap mirrorMap;
}
