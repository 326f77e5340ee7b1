/*
 * Copy-on-write list wrapper. Readers use the current list without locking, and synchronized
 * writers publish a modified copy through the volatile field.
 */
package ru.evvetro.cms.core.util;

import java.util.Iterator;
import java.util.List;

abstract public class ImmutableList<E> {
    
    // add and remove replace ref with a modified copy; subclasses set the initial list
    protected volatile List<E> ref;

    public Iterator<E> iterator() {
        return ref.iterator();      
    }

    public List<E> get() {
        // Returns the live shared list. Mutating it would bypass copy-on-write and affect
        // concurrent readers.
        return ref;
    }

    public synchronized void add(E e) {
    	// Writers are synchronized so two concurrent changes cannot both copy the same old list
    	// and lose an update.
    	List<E> tmp = copy(ref);
        tmp.add(e);
        ref = tmp;
    }

    public synchronized void remove(E e) {
        List<E> tmp = copy(ref);
        tmp.remove(e);
        ref = tmp;
    }

    public int size() {
        return ref.size();
    }
    
    public boolean isEmpty() {
    	return ref.isEmpty();
    }
    
    public synchronized void clear() {
    	List<E> tmp = copy(ref);
    	tmp.clear();
    	ref = tmp;
    }
    
    public List<E> getList() {
    	return ref;
    }
    
    abstract protected List<E> copy(List<E> list);
}
