/*
 * Extends the unmodifiable set to SortedSet by building its event collection as an
 * EventSortedSet_1x0 and routing first, last and the three range views through
 * getEventCollection(), so those reads reach the same hooks as the rest of the decorator;
 * comparator alone reads decorated directly.
 */
package org.bralazo.collections.sets.decorators;

import java.util.Collection;
import java.util.Comparator;
import java.util.SortedSet;

import org.bralazo.collections.decorators.EventCollection_1x0;
import org.bralazo.collections.decorators.UnmodifiableStrategy_1x0;

public class UnmodifiableSortedSet_1x0<E> extends UnmodifiableSet_1x0<E> implements SortedSet<E> {

	public static <E> UnmodifiableSortedSet_1x0<E> of(SortedSet<E> decorateable) {
		return of(decorateable, UnmodifiableStrategy_1x0.Unmodifiable);
	}
	
	public static <E> UnmodifiableSortedSet_1x0<E> of(SortedSet<E> decorateable, UnmodifiableStrategy_1x0 strategy) {
		return new UnmodifiableSortedSet_1x0<E>(decorateable, strategy);
	}

	public UnmodifiableSortedSet_1x0(SortedSet<E> decorateable, UnmodifiableStrategy_1x0 strategy) {
		super(decorateable, strategy);
	}

	public UnmodifiableSortedSet_1x0(SortedSet<E> decorateable) {
		super(decorateable);
	}

	@Override
	protected EventCollection_1x0<E> createEventCollection(Collection<E> decorateable) {
		// The cast holds because both constructors only accept a SortedSet; the casts of
		// getEventCollection() in the methods below depend on this factory returning an
		// EventSortedSet_1x0.
		return EventSortedSet_1x0.of((SortedSet<E>) decorateable);
	}

	@Override
	public Comparator<? super E> comparator() {
		return ((SortedSet<E>) decorated).comparator();
	}

	@Override
	public E first() {
		return ((SortedSet<E>) getEventCollection() ).first();
	}

	@Override
	public E last() {
		return ((SortedSet<E>) getEventCollection() ).last();
	}

	@Override
	public SortedSet<E> headSet(E toElement) {
		// The returned view is the EventSortedSet_1x0 wrapper, whose hooks forward to the event
		// collection's.
		return ((SortedSet<E>) getEventCollection() ).headSet(toElement);
	}

	@Override
	public SortedSet<E> tailSet(E fromElement) {
		return ((SortedSet<E>) getEventCollection() ).tailSet(fromElement);
	}

	@Override
	public SortedSet<E> subSet(E fromElement, E toElement) {
		return ((SortedSet<E>) getEventCollection() ).subSet(fromElement, toElement);
	}
}
