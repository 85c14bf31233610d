package org.bralazo.collections.decorators;

import java.util.Collection;
import java.util.Iterator;

import org.bralazo.commons.patterns.decorator.Decorator_1x0Impl;

/**
 * Base decorator for collections: forwards every Collection method, equals, hashCode and toString
 * to the decorated collection. Subclasses may decorate the iterators by overriding
 * {@link #iteratorImpl()}.
 */
public abstract class CollectionDecorator_1x0<E, C extends Collection<E>> extends Decorator_1x0Impl<C> implements Collection<E> {
	
	/**
	 * whether iterator() returns iteratorImpl() instead of the decorated collection's iterator
	 */
	private final boolean	decorateIterators;
	
	public CollectionDecorator_1x0(C decorated, boolean decorateIterators) {
		super(decorated);
		// Fixed at construction: with false, iteratorImpl is never called.
		this.decorateIterators = decorateIterators;
	}
	
	/**
	 * The iterator used when iterators are decorated; by default the decorated collection's one.
	 */
	protected Iterator<E> iteratorImpl() {
		return decorated.iterator();
	}
	
	public Iterator<E> iterator() {
		return decorateIterators ? iteratorImpl() : decorated.iterator();
	}
	
	/**
	 * Modifications go straight to the decorated collection; subclasses override them to
	 * intercept.
	 */
	public boolean add(E e) {
		return decorated.add(e);
	}
	
	public boolean addAll(Collection<? extends E> c) {
		return decorated.addAll(c);
	}
	
	public void clear() {
		decorated.clear();
	}
	
	public boolean contains(Object o) {
		return decorated.contains(o);
	}
	
	public boolean containsAll(Collection<?> c) {
		return decorated.containsAll(c);
	}
	
	public boolean isEmpty() {
		return decorated.isEmpty();
	}
	
	public boolean remove(Object o) {
		return decorated.remove(o);
	}
	
	public boolean removeAll(Collection<?> c) {
		return decorated.removeAll(c);
	}
	
	public boolean retainAll(Collection<?> c) {
		return decorated.retainAll(c);
	}
	
	public int size() {
		return decorated.size();
	}
	
	public Object[] toArray() {
		return decorated.toArray();
	}
	
	public <T> T[] toArray(T[] a) {
		return decorated.toArray(a);
	}
	
	/**
	 * Equality and hash both come from the decorated collection, so hashCode stays consistent with
	 * equals.
	 */
	public boolean equals(Object o) {
		return decorated.equals(o);
	}
	
	public int hashCode() {
		return decorated.hashCode();
	}
	
	public String toString() {
		return decorated.toString();
	}
}
