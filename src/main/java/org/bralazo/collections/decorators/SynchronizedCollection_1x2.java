/*
 * Wraps a collection so every operation runs in a synchronized block on a lock object, which
 * defaults to the wrapper itself or can be supplied so several objects share one lock. Each method
 * takes the lock, delegates to the decorated collection and releases it. The iterator locks each
 * hasNext, next and remove call on its own, so a traversal that must not interleave with other
 * threads needs the caller to hold getLockObject() around the whole loop.
 */
package org.bralazo.collections.decorators;

import java.util.Collection;
import java.util.Iterator;

import org.bralazo.commons.patterns.Lockable_1x0;

/**
 * Collection decorator which synchronizes every operation on a lock object.
 */
public class SynchronizedCollection_1x2<E> extends
CollectionDecorator_1x0<E, Collection<E>> implements Lockable_1x0 {
	
	public static <E>SynchronizedCollection_1x2<E> of (Collection<E> c) {
		return new SynchronizedCollection_1x2<E>(c);
	}
	
	public static <E>SynchronizedCollection_1x2<E> of (Collection<E> c, Object lockObject) {
		return new SynchronizedCollection_1x2<E>(c, lockObject);
	}
	
	/**
	 * object used for synchronization
	 */
	private Object lockObject;
	
	/**
	 * Iterators are decorated by default, and the wrapper serves as its own lock.
	 */
	public SynchronizedCollection_1x2(Collection<E> decorateable) {
		this(decorateable, true);
	}
	
	public SynchronizedCollection_1x2(Collection<E> decorateable,
			boolean decorateIterators) {
		super (decorateable, decorateIterators);
		
		// With the wrapper as lock, outside code can synchronize on the wrapper itself to join the
		// same lock.
		setLockObject(this);
	}
	
	public SynchronizedCollection_1x2(Collection<E> decorateable, Object lockObject) {
		this(decorateable, lockObject, true);
	}
	
	public SynchronizedCollection_1x2(Collection<E> decorateable,
			Object lockObject, boolean decorateIterators) {
		super (decorateable, decorateIterators);
		
		setLockObject(lockObject);
	}
	
	public Object getLockObject() {
		return lockObject;
	}
	
	/**
	 * Null is rejected because a synchronized block on null would throw NullPointerException in
	 * every method.
	 */
	public void setLockObject(Object lockObject) {
		if (lockObject == null) {
			throw new IllegalArgumentException("The lockObject can't be null!");
		}
		
		this.lockObject = lockObject;
	}
	
	/**
	 * Each call reads the lockObject field anew, so a lock set later through setLockObject also
	 * applies to iterators already handed out.
	 */
	protected Iterator<E> iteratorImpl() {
		
		return new Iterator<E>() {
			
			Iterator<E>	it;
			
			{
				// The underlying iterator is created when this iterator is built, under the lock
				// held by iterator().
				it = decorated.iterator();
			}
			
			public boolean hasNext() {
				synchronized (lockObject) {
					return it.hasNext();
				}
			}
			
			public E next() {
				synchronized (lockObject) {
					return it.next();
				}
			}
			
			public void remove() {
				synchronized (lockObject) {
					it.remove();
				}
			}
		};
	}
	
	/*
	 * (non-Javadoc) @see java.util.Collection#add(java.lang.Object)
	 */
	public boolean add(E e) {
		synchronized (lockObject) {
			return decorated.add(e);
		}
	}
	
	/*
	 * (non-Javadoc) @see java.util.Collection#addAll(java.util.Collection)
	 */
	public boolean addAll(Collection<? extends E> c) {
		synchronized (lockObject) {
			return decorated.addAll(c);
		}
	}
	
	/*
	 * (non-Javadoc) @see java.util.Collection#clear()
	 */
	public void clear() {
		synchronized (lockObject) {
			decorated.clear();
		}
	}
	
	/*
	 * (non-Javadoc) @see java.util.Collection#contains(java.lang.Object)
	 */
	public boolean contains(Object o) {
		synchronized (lockObject) {
			return decorated.contains(o);
		}
	}
	
	/*
	 * (non-Javadoc) @see java.util.Collection#containsAll(java.util.Collection)
	 */
	public boolean containsAll(Collection<?> c) {
		synchronized (lockObject) {
			return decorated.containsAll(c);
		}
	}
	
	/*
	 * (non-Javadoc) @see java.util.Collection#hashCode()
	 */
	public int hashCode() {
		// The hash code is the decorated collection's, computed under the lock.
		synchronized (lockObject) {
			return decorated.hashCode();
		}
	}
	
	/*
	 * (non-Javadoc) @see java.util.Collection#isEmpty()
	 */
	public boolean isEmpty() {
		synchronized (lockObject) {
			return decorated.isEmpty();
		}
	}
	
	/*
	 * (non-Javadoc) @see java.util.Collection#iterator()
	 */
	public Iterator<E> iterator() {
		synchronized (lockObject) {
			return super.iterator();
		}
	}
	
	/*
	 * (non-Javadoc) @see java.util.Collection#remove(java.lang.Object)
	 */
	public boolean remove(Object o) {
		synchronized (lockObject) {
			return decorated.remove(o);
		}
	}
	
	/*
	 * (non-Javadoc) @see java.util.Collection#removeAll(java.util.Collection)
	 */
	public boolean removeAll(Collection<?> c) {
		synchronized (lockObject) {
			return decorated.removeAll(c);
		}
	}
	
	/*
	 * (non-Javadoc) @see java.util.Collection#retainAll(java.util.Collection)
	 */
	public boolean retainAll(Collection<?> c) {
		synchronized (lockObject) {
			return decorated.retainAll(c);
		}
	}
	
	/*
	 * (non-Javadoc) @see java.util.Collection#size()
	 */
	public int size() {
		synchronized (lockObject) {
			return decorated.size();
		}
	}
	
	/*
	 * (non-Javadoc) @see java.util.Collection#toArray()
	 */
	public Object[] toArray() {
		synchronized (lockObject) {
			return decorated.toArray();
		}
	}
	
	/*
	 * (non-Javadoc) @see java.util.Collection#toArray(java.lang.Object[])
	 */
	public <T> T[] toArray(T[] a) {
		synchronized (lockObject) {
			// The given array is filled or replaced while the lock is held, so it reflects one
			// state of the collection.
			return decorated.toArray(a);
		}
	}
	
	/*
	 * (non-Javadoc) @see java.lang.Object#toString()
	 */
	public String toString() {
		synchronized (lockObject) {
			// The text is built under the lock, so no other thread can change the collection while
			// it is being written out.
			return decorated.toString();
		}
	}

}
