/*
 * Keeps event listeners in insertion order in a NestedArray, adding and removing them by identity
 * so the same instance is held at most once. Subclasses read them by index or iterator; copy
 * replaces the list with another set's listeners, while clone is refused.
 */
package app.codec;

import java.util.EventListener;
import java.util.Iterator;

/**
* A list of event listeners, each held at most once, in the order they were added.
*/

public abstract class EventListenerSet extends AdapterBase {
    private final NestedArray listeners;
    public EventListenerSet() {
	listeners = new NestedArray(EventListener.class);
    }
    public void addListener(EventListener listener) {
	// Comparison is by identity, so a distinct but equal listener is still added.
	if(!containsListener(listener)) {
	    appendListener(listener);
	}
    }
    public final CopySource clone(CopyContext cp) {
	throw new UnsupportedOperationException();
    }
    public void copy(CopySource source, CopyContext cp) {
	EventListenerSet src=(EventListenerSet)source;
	// Clearing first makes the result exactly the source's listeners, in order.
	listeners.clear();
	for(int i=0; i<src.listeners.getSize(); ++i) 
	    listeners.add(src.listeners.getObject(i));
    }
    public void clear() {
	removeAllListeners();
    }
    public void removeListener(EventListener listener) {
	int idx=indexOf(listener);
	if(idx!=-1) removeListenerAt(idx);
    }
    protected boolean containsListener(EventListener listener) {
	return indexOf(listener)!=-1;
    }
    // Listeners are compared by identity; returns -1 if absent.
    private int indexOf(EventListener listener) {
	int i=size();
	while(--i>=0 && listener!=getListener(i));
	return i;
    }
    protected int size() {
	return listeners.getSize();
    }
    protected EventListener getListener(int i) {
	return (EventListener)listeners.getObject(i);
    }
    protected Iterator iterator() {
	return listeners.iterator();
    }
    // Iterates over a copy of the list.
    protected Iterator copyIterator() {
	CopyContext cx=CopyContext.getCopyInfo();
	Iterator iter=((NestedArray)listeners.directClone(cx)).iterator();
	// The context is needed only while directClone runs, so it returns to the pool immediately.
	cx.release();
	return iter;
    }
    protected void removeListenerAt(int i) {
	listeners.delete(i,1);
    }
    protected void removeAllListeners() {
	listeners.clear();
    }
    private void appendListener(EventListener listener) {
	listeners.add(listener);
    }
}
