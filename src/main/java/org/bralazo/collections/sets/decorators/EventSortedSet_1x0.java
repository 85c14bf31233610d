/*
 * Wraps a SortedSet so that reads of its end elements and its three range views run through the
 * event hooks inherited from EventSet_1x0. first and last fetch the element, pass it through the
 * before-get hook in an ObjectPointer_1x0, and report the possibly replaced element to the
 * after-get hook. headSet, subSet and tailSet wrap the underlying view in another instance whose
 * hooks delegate back to this one, so listeners on this set also see what happens through its
 * views.
 */
package org.bralazo.collections.sets.decorators;

import java.util.Comparator;
import java.util.SortedSet;

import org.bralazo.commons.util.ObjectPointer_1x0;

public class EventSortedSet_1x0<E> extends EventSet_1x0<E>  implements SortedSet<E> {

	public static <E> EventSortedSet_1x0<E> of(SortedSet<E> set) {
		return new EventSortedSet_1x0<E> (set);
	}
	
	public EventSortedSet_1x0(SortedSet<E> set) {
		super(set);
	}

	@Override
	public Comparator<? super E> comparator() {
		SortedSet<E> set = (SortedSet<E>) decorated;
		return set.comparator();
	}

	@Override
	public E first() {
		SortedSet<E> set = (SortedSet<E>) decorated;
		// On an empty set SortedSet.first throws NoSuchElementException here, before any hook is
		// fired.
		E obj = set.first();

		ObjectPointer_1x0<E> p = ObjectPointer_1x0.of(obj);
		// A true result from the before-get hook makes the call return null without firing the
		// after-get hook; otherwise the element read back from the pointer is returned, so a hook
		// may substitute it.
		if(fireOnBeforeGetEvent(p)) {
			return null;
		}

		obj = p.getObject();
		fireOnAfterGetEvent(obj);
		
		return obj;
	}

	@Override
	public SortedSet<E> headSet(E toElement) {
		SortedSet<E> sortedSet = (SortedSet<E> ) decorated;
		SortedSet<E> headSet = sortedSet.headSet(toElement);
		return decorateEvents(headSet);
	}

	@Override
	public E last() {
		
		SortedSet<E> set = (SortedSet<E>) decorated;
		E obj = set.last();

		ObjectPointer_1x0<E> p = ObjectPointer_1x0.of(obj);
		if(fireOnBeforeGetEvent(p)) {
			return null;
		}

		obj = p.getObject();
		fireOnAfterGetEvent(obj);
		
		return obj;
	}

	@Override
	public SortedSet<E> subSet(E fromElement, E toElement) {
		SortedSet<E> sortedSet = (SortedSet<E> ) decorated;
		SortedSet<E> subSet = sortedSet.subSet(fromElement,toElement);
		return decorateEvents(subSet);
	}

	@Override
	public SortedSet<E> tailSet(E fromElement) {
		SortedSet<E> sortedSet = (SortedSet<E> ) decorated;
		SortedSet<E> tailSet = sortedSet.tailSet(fromElement);
		return decorateEvents(tailSet);
	}


	// wraps a view of the set so that its events are forwarded to this set's event methods
	private EventSortedSet_1x0<E> decorateEvents(SortedSet<E> view) {
		return new EventSortedSet_1x0<E>(view) {
			@Override
			protected void fireOnAfterAddEvent(E obj) {
				EventSortedSet_1x0.this.fireOnAfterAddEvent(obj);
			}
			@Override
			protected void fireOnAfterClearEvent() {
				EventSortedSet_1x0.this.fireOnAfterClearEvent();
			}
			@Override
			protected void fireOnAfterGetEvent(E obj) {
				EventSortedSet_1x0.this.fireOnAfterGetEvent(obj);
			}
			@Override
			protected void fireOnAfterRemoveEvent(E obj) {
				EventSortedSet_1x0.this.fireOnAfterRemoveEvent(obj);
			}
			@Override
			protected boolean fireOnBeforeAddEvent(ObjectPointer_1x0<E> p) {
				return EventSortedSet_1x0.this.fireOnBeforeAddEvent(p);
			}
			@Override
			protected boolean fireOnBeforeClearEvent() {
				return EventSortedSet_1x0.this.fireOnBeforeClearEvent();
			}
			@Override
			protected boolean fireOnBeforeGetEvent(ObjectPointer_1x0<E> p) {
				return EventSortedSet_1x0.this.fireOnBeforeGetEvent(p);
			}
			@Override
			protected boolean fireOnBeforeRemoveEvent(ObjectPointer_1x0<E> p) {
				return EventSortedSet_1x0.this.fireOnBeforeRemoveEvent(p);
			}
		};
	}
}
