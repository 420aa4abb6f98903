/*
 * Removes the last returned string from the owning list by value, so with duplicates allowed,
 * every equal string goes.
 */
package app.codec;

class SortedStringListIterator extends AbstractCollection.Iterator {
    SortedStringList owner;

    public void remove() {
        if (lastReturned == null) throw new IllegalStateException();

        owner.remove(((String) lastReturned));
        lastReturned = null;
        cursor--;
    }
}
