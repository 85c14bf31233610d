/*
 * Adds the SortedSet methods to SynchronizedCollection_1x2: first and last read the decorated set
 * while holding getLockObject(), and each range view is wrapped in a new instance built with that
 * same lock object, so a view and its parent synchronize on one monitor.
 */
package org.bralazo.collections.sets.decorators;

import java.util.Comparator;
import java.util.Set;
import java.util.SortedSet;

import org.bralazo.collections.decorators.SynchronizedCollection_1x2;

public class SynchronizedSortedSet_1x2<E> extends SynchronizedCollection_1x2<E> implements SortedSet<E> {

	/**
	 * The set must really be a SortedSet: parameters are typed Set, but comparator, first, last
	 * and the range methods cast decorated to SortedSet and throw ClassCastException otherwise.
	 */
	public static <E> SynchronizedSortedSet_1x2<E> of(Set<E> c) {
		return new SynchronizedSortedSet_1x2<E>(c);
	}

	public static <E> SynchronizedSortedSet_1x2<E> of(Set<E> c, Object lockObject) {
		return new SynchronizedSortedSet_1x2<E>(c, lockObject);
	}
	
	public SynchronizedSortedSet_1x2(Set<E> decorateable, boolean decorateIterators) {
		super(decorateable, decorateIterators);
	}

	public SynchronizedSortedSet_1x2(Set<E> decorateable, Object lockObject, boolean decorateIterators) {
		super(decorateable, lockObject, decorateIterators);
	}

	public SynchronizedSortedSet_1x2(Set<E> decorateable, Object lockObject) {
		super(decorateable, lockObject);
	}

	public SynchronizedSortedSet_1x2(Set<E> decorateable) {
		super(decorateable);
	}

	@Override
	public Comparator<? super E> comparator() {
		return ((SortedSet<E>)decorated).comparator();
	}

	@Override
	public SortedSet<E> subSet(E fromElement, E toElement) {
		// The view is built with the two-argument constructor, so its iterator setting is that
		// constructor's default.
		return new SynchronizedSortedSet_1x2<E>(((SortedSet<E>)decorated).subSet(fromElement, toElement), getLockObject());
	}

	@Override
	public SortedSet<E> headSet(E toElement) {
		return new SynchronizedSortedSet_1x2<E>(((SortedSet<E>)decorated).headSet(toElement), getLockObject());
	}

	@Override
	public SortedSet<E> tailSet(E fromElement) {
		return new SynchronizedSortedSet_1x2<E>(((SortedSet<E>)decorated).tailSet(fromElement), getLockObject());
	}

	@Override
	public E first() {
		synchronized(getLockObject()) {
			return ((SortedSet<E>)decorated).first();
		}
	}

	@Override
	public E last() {
		synchronized(getLockObject()) {
			return ((SortedSet<E>)decorated).last();
		}
	}
}
