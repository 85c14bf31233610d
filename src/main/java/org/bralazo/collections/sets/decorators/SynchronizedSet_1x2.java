/*
 * Gives SynchronizedCollection_1x2 the Set type; each constructor hands its arguments unchanged to
 * the matching superclass constructor and no method is added, so all locking comes from the
 * superclass.
 */
package org.bralazo.collections.sets.decorators;

import java.util.Set;

import org.bralazo.collections.decorators.SynchronizedCollection_1x2;

public class SynchronizedSet_1x2<E> extends SynchronizedCollection_1x2<E> implements Set<E> {

	/**
	 * Uses the single-argument constructor, so the lock and iterator settings are whatever
	 * SynchronizedCollection_1x2 uses by default.
	 */
	public static <E> SynchronizedSet_1x2<E> of(Set<E> c) {
		return new SynchronizedSet_1x2<E>(c);
	}

	public static <E> SynchronizedSet_1x2<E> of(Set<E> c, Object lockObject) {
		return new SynchronizedSet_1x2<E>(c, lockObject);
	}
	
	public SynchronizedSet_1x2(Set<E> decorateable, boolean decorateIterators) {
		super(decorateable, decorateIterators);
	}

	public SynchronizedSet_1x2(Set<E> decorateable, Object lockObject, boolean decorateIterators) {
		super(decorateable, lockObject, decorateIterators);
	}

	public SynchronizedSet_1x2(Set<E> decorateable, Object lockObject) {
		super(decorateable, lockObject);
	}

	public SynchronizedSet_1x2(Set<E> decorateable) {
		super(decorateable);
	}
}
