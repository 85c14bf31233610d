package org.bralazo.collections.decorators.iterators;

import java.util.Iterator;

/**
 * Iterator decorator which forwards hasNext, next and remove to the decorated iterator.
 */
public class IteratorDecorator_1x0<E> implements Iterator<E> {
	
	private final Iterator<E>	iterator;
	
	/**
	 * remove forwards, so whether it is supported depends on the decorated iterator.
	 */
	public IteratorDecorator_1x0(Iterator<E> iterator) {
		this.iterator = iterator;
	}
	
	public boolean hasNext() {
		return iterator.hasNext();
	}
	
	public E next() {
		return iterator.next();
	}
	
	public void remove() {
		iterator.remove();
	}
}
