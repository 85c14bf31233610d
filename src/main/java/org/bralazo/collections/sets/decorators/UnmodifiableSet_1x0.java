/*
 * Types UnmodifiableCollection_1x0 as a Set; all behaviour comes from that superclass and the
 * UnmodifiableStrategy_1x0 it is given.
 */
package org.bralazo.collections.sets.decorators;

import java.util.Collection;
import java.util.Set;

import org.bralazo.collections.decorators.UnmodifiableCollection_1x0;
import org.bralazo.collections.decorators.UnmodifiableStrategy_1x0;

public class UnmodifiableSet_1x0<E> extends UnmodifiableCollection_1x0<E> implements Set<E> {

	public static <E> UnmodifiableSet_1x0<E> of(Set<E> decorateable) {
		// Without an explicit strategy the set uses UnmodifiableStrategy_1x0.Unmodifiable.
		return of(decorateable, UnmodifiableStrategy_1x0.Unmodifiable);
	}
	
	public static <E> UnmodifiableSet_1x0<E> of(Set<E> decorateable, UnmodifiableStrategy_1x0 strategy) {
		return new UnmodifiableSet_1x0<E>(decorateable, strategy);
	}
	
	/**
	 * The constructors accept any Collection, while the of factories require a Set.
	 */
	public UnmodifiableSet_1x0(Collection<E> decorateable, UnmodifiableStrategy_1x0 strategy) {
		super(decorateable, strategy);
	}

	public UnmodifiableSet_1x0(Collection<E> decorateable) {
		super(decorateable);
	}

}
