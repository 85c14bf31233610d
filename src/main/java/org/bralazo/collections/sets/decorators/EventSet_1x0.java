package org.bralazo.collections.sets.decorators;

import java.util.Set;

import org.bralazo.collections.decorators.EventCollection_1x0;

/**
 * Event decorator for sets: an {@link EventCollection_1x0} with the Set type.
 */
public class EventSet_1x0<E> extends EventCollection_1x0<E> implements Set<E> {
	
	public EventSet_1x0(Set<E> set) {
		// Uniqueness comes from the wrapped set; nothing here checks it.
		super(set);
	}
}
