/*
 * Wraps a collection so that add, remove, clear and lookups pass through before-events and
 * after-events, each held in a delegate that its getter creates on first use. A before-event
 * carries the element in an ObjectPointer_1x0: listeners may swap the element through setData or
 * cancel, and the fire method writes the possibly new element back into the pointer before the
 * operation uses it. After-events fire only once the decorated collection has been changed or
 * read. Bulk operations and the iterator route each element through the single-element events, and
 * the iterator's remove sets iteratorLock so that add and remove skip events while it runs.
 */
package org.bralazo.collections.decorators;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.bralazo.collections.decorators.iterators.IteratorDecorator_1x0;
import org.bralazo.commons.patterns.observer.Delegate_1x0;
import org.bralazo.commons.patterns.observer.Delegate_1x0Impl;
import org.bralazo.commons.patterns.observer.event.ActionEventAfter_1x0;
import org.bralazo.commons.patterns.observer.event.ActionEventBefore_1x0;
import org.bralazo.commons.patterns.observer.listener.ActionListener_1x0;
import org.bralazo.commons.util.ObjectPointer_1x0;

/**
 * Decorator for collections which fires events before and after add, remove,
 * clear and get operations. Listeners of the before-events may replace the
 * element or cancel the operation.
 */
public class EventCollection_1x0<E> extends CollectionDecorator_1x0<E, Collection<E>> {
	
	public static <E> EventCollection_1x0<E> of(Collection<E> c) {
		return new EventCollection_1x0<E>(c);
	}
	
	public static <E> EventCollection_1x0<E> of(Collection<E> c, boolean decorateIterators) {
		return new EventCollection_1x0<E>(c, decorateIterators);
	}
	
	/**
	 * set while the iterator removes an element, so that add and remove go
	 * straight to the decorated collection without firing events
	 */
	private boolean				iteratorLock										= false;
	
	/**
	 * counter for the ids of the fired events
	 */
	protected static int		eventID											= 0;
	
	/**
	 * Command strings put on each event so listeners can tell the operations apart.
	 */
	public static final String	CM_BEFORE_ADD									= "before add";
	public static final String	CM_AFTER_ADD									= "after add";
	
	public static final String	CM_BEFORE_REMOVE								= "before remove";
	public static final String	CM_AFTER_REMOVE								= "after remove";
	public static final String	CM_BEFORE_CLEAR								= "before clear";
	public static final String	CM_AFTER_CLEAR									= "after clear";
	public static final String	CM_BEFORE_GET										= "before get";
	public static final String	CM_AFTER_GET										= "after get";
	
	/**
	 * Each delegate stays null until its getter is first called; the fire methods treat null like
	 * a delegate with no listeners and build no event.
	 */
	protected Delegate_1x0<ActionEventBefore_1x0<E>>				onBeforeAddEvent							= null;
	protected Delegate_1x0<ActionEventAfter_1x0<E>>					onAfterAddEvent								= null;
	
	protected Delegate_1x0<ActionEventBefore_1x0<Collection<E>>>	onBeforeClearEvent						= null;
	protected Delegate_1x0<ActionEventAfter_1x0<Collection<E>>>	onAfterClearEvent							= null;
	
	protected Delegate_1x0<ActionEventBefore_1x0<E>>					onBeforeRemoveEvent						= null;
	protected Delegate_1x0<ActionEventAfter_1x0<E>>					onAfterRemoveEvent						= null;
	
	/**
	 * The modify delegates are never fired here directly; their getters hook forwarders onto the
	 * add and remove delegates.
	 */
	protected Delegate_1x0<ActionEventBefore_1x0<E>>					onBeforeModifyEvent						= null;
	protected Delegate_1x0<ActionEventAfter_1x0<E>>						onAfterModifyEvent						= null;
	
	protected Delegate_1x0<ActionEventBefore_1x0<E>>						onBeforeGetEvent								= null;
	protected Delegate_1x0<ActionEventAfter_1x0<E>>							onAfterGetEvent								= null;
	
	public EventCollection_1x0(Collection<E> c) {
		this(c, true);
	}
	
	public EventCollection_1x0(Collection<E> c, boolean decorateIterators) {
		super (c, decorateIterators);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean add(E o) {
		
		// While the iterator removes, add bypasses all events and returns the decorated
		// collection's result.
		if (iteratorLock) {
			return decorated.add(o);
		}
		
		ObjectPointer_1x0<E> p = ObjectPointer_1x0.of(o);
		
		// A canceled before-add returns false without touching the decorated collection.
		if (fireOnBeforeAddEvent(p)) {
			return false;
		}
		
		// From here on the element as listeners may have replaced it is stored and reported, not
		// the argument.
		o = p.getObject();
		
		boolean ret = decorated.add(o);
		
		// No after-add event when the decorated collection rejects the element, e.g. a duplicate
		// in a set.
		if (ret == false) {
			return false;
		}
		
		fireOnAfterAddEvent(o);
		
		return true;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean addAll(Collection<? extends E> c) {
		// Each element goes through add(), so each gets its own events; add sits left of || so it
		// runs for every element even once r is true.
		boolean r = false;
		
		for (E elem : c) {
			r = add(elem) || r;
		}
		
		return r;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void clear() {
		// Canceling before-clear leaves every element in place and fires no further event.
		if (fireOnBeforeClearEvent()) {
			return;
		}
		
		ArrayList<E> listCanceled = new ArrayList<E>();
		ArrayList<E> listRemoved = new ArrayList<E>();
		// One pointer is reused for every element and reset before each before-remove event.
		ObjectPointer_1x0<E> p = new ObjectPointer_1x0<E>(null);
		
		for (final E obj : this) {
			p.setObject(obj);
			// Canceled elements, as the listener may have replaced them, are kept aside to be put
			// back; the rest are listed for after-remove.
			final boolean canceled = fireOnBeforeRemoveEvent(p);
			final E o = p.getObject();
			
			if (canceled) {
				listCanceled.add(o);
				continue;
			} else
				listRemoved.add(o);
		}
		
		// Clearing in one call and re-adding the kept elements avoids removing from the collection
		// while it is being iterated.
		decorated.clear();
		
		// elements whose removal was canceled are put back
		if (0 < listCanceled.size()) {
			decorated.addAll(listCanceled);
		}
		
		if (null != onAfterRemoveEvent)
			for (E obj : listRemoved) {
				fireOnAfterRemoveEvent(obj);
			}
		
		// After-clear fires even when some removals were canceled.
		fireOnAfterClearEvent();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean remove(Object o) {
		
		// Reached from the iterator's remove; goes to the superclass remove with no events.
		if (iteratorLock) {
			return super .remove(o);
		}
		
		E obj = (E) o;
		ObjectPointer_1x0<E> p = ObjectPointer_1x0.of(obj);
		
		if (fireOnBeforeRemoveEvent(p)) {
			return false;
		}
		
		obj = p.getObject();
		
		// contains() fires its own get events here; an element not present returns false with no
		// after-remove event.
		if (!contains(obj)) {
			return false;
		}
		
		boolean ret = decorated.remove(obj);
		fireOnAfterRemoveEvent(obj);
		
		return ret;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean removeAll(Collection<?> c) {
		boolean r = false;
		
		// Each element of c causes a full pass that removes every match through the iterator, so
		// all duplicates go and each removal fires the iterator's remove events; work grows with
		// the size of c times the collection's size.
		for (Object elem : c) {
			for (Iterator<E> it = iterator(); it.hasNext();) {
				E obj = it.next();
				
				// Two nulls match, a null never matches a non-null, otherwise equals decides.
				if (elem != null && obj != null ? elem.equals(obj) : elem == obj) {
					it.remove();
					// r turns true once a match reaches it.remove(), whether or not a listener
					// canceled that removal.
					r = true;
				}
			}
		}
		
		return r;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean retainAll(Collection<?> c) {
		
		// Elements to drop are collected first and removed afterwards, since removing inside the
		// for-each loop would change the collection under its iterator.
		ArrayList<E> list_toRemove = new ArrayList<E>();
		
		for (E obj : this)
			if (!c.contains(obj)) {
				list_toRemove.add(obj);
			}
		
		// An empty collection, or one whose elements are all in c, returns false without firing
		// any remove event.
		if (list_toRemove.size() <= 0)
			// nothing to remove
			return false;
		
		for (E obj : list_toRemove) {
			// Each removal goes through remove(), so it fires remove events and may be canceled;
			// the method still returns true.
			remove(obj);
		}
		
		return true;
		
	}
	
	/**
	 * Returns the exception instead of throwing it, null meaning the index passed. Example with
	 * size 3: index -1 fails, 3 passes, 4 fails.
	 */
	protected IndexOutOfBoundsException checkIndex(int index) {
		int length = decorated.size();
		
		if (index < 0) {
			return new IndexOutOfBoundsException("index must be grater then 0");
		}
		
		if (length < index) {
			return new IndexOutOfBoundsException(
					"index must be smaler then list.size()");
		}
		
		return null;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean contains(Object o) {
		// Before-get listeners may replace the probe or cancel; a canceled lookup reports false.
		ObjectPointer_1x0<E> p = new ObjectPointer_1x0<E>((E) o);
		
		if (fireOnBeforeGetEvent(p)) {
			return false;
		}
		
		o = p.getObject();
		
		final boolean contains = decorated.contains(o);
		
		// After-get fires with the probe whether it was found or not.
		fireOnAfterGetEvent((E) o);
		
		return contains;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean containsAll(Collection<?> c) {
		final ObjectPointer_1x0<E> p = new ObjectPointer_1x0<E>(null);
		final Collection<E> colToProof = new ArrayList<E>();
		
		for (final Object obj : c) {
			p.setObject((E) obj);
			
			// The first canceled probe returns false at once, before any after-get event fires.
			if (fireOnBeforeGetEvent(p)) {
				return false;
			}
			
			colToProof.add(p.getObject());
		}
		
		// The decorated collection is checked against the probes as listeners replaced them, then
		// after-get fires once per probe.
		final boolean contains = decorated.containsAll(colToProof);
		
		for (final E obj : colToProof) {
			fireOnAfterGetEvent(obj);
		}
		
		return contains;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected Iterator<E> iteratorImpl() {
		// The returned iterator wraps the decorated one and overrides next and remove to add
		// events.
		return new IteratorDecorator_1x0<E>(decorated.iterator()) {
			
			// element returned by the last call of next()
			private E	obj;
			
			public E next() {
				
				ObjectPointer_1x0<E> p = ObjectPointer_1x0.of(null);
				
				// skip elements whose get-operation was canceled
				while (true) {
					obj = super.next();
					
					p.setObject(obj);
					
					if (!fireOnBeforeGetEvent(p)) {
						break;
					}
					// If a canceled element is the last one left, next() throws even though
					// hasNext() returned true before the call.
					if (!super.hasNext())
						throw new NoSuchElementException(
								"the EventCollection.Iterator.next() caused runntime exception, because it reached the nunmberOfTasks of the collection, but couldn't return the last element because the get-operation for it was canceled in BeforeGetEvent!");
				}
				
				// obj now holds the element as listeners replaced it, which is what remove() later
				// works on.
				obj = p.getObject();
				
				fireOnAfterGetEvent(obj);
				
				return obj;
			}
			
			public void remove() {
				// Works on the element last returned by next().
				ObjectPointer_1x0<E> p = ObjectPointer_1x0.of(obj);
				
				// A canceled before-remove leaves the element in place, fires nothing more and
				// lets the iteration go on.
				if (fireOnBeforeRemoveEvent(p)) {
					// the event was canceled
					return;
				}
				
				// the iterator can only remove the element it points to
				if (obj != p.getObject()
						&& (obj == null || !obj.equals(p.getObject()))) {
					throw new IllegalStateException(
							"the object which should be removed was changed in the beforeRemoveEvent and can't be removed, because the iterator points to other object!!");
				}
				
				obj = p.getObject();
				
				// While the flag is set, this collection's add and remove skip their events;
				// finally clears it even if super.remove() throws.
				iteratorLock = true;
				
				try {
					super .remove();
				} finally {
					iteratorLock = false;
				}
				
				// Fires only after a successful removal, since an exception from super.remove()
				// skips it.
				fireOnAfterRemoveEvent(obj);
			}
		};
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.util.Collection#toArray()
	 */
	public Object[] toArray() {
		// Once the before-get delegate exists, the decorated collection is read directly and
		// canceled elements are left out. Example: a, b, c with b canceled gives [a, c].
		if (null != onBeforeGetEvent) {
			final Collection<E> c = new ArrayList<E>();
			final ObjectPointer_1x0<E> p = ObjectPointer_1x0.of(null);
			
			for (final E obj : decorated) {
				p.setObject(obj);
				
				if (fireOnBeforeGetEvent(p)) {
					continue;
				}
				
				c.add(p.getObject());
			}
			
			// After-get events fire only after every before-get check is done, one per element
			// kept.
			for (final E obj : c) {
				fireOnAfterGetEvent(obj);
			}
			
			return c.toArray();
			
		}
		
		// Without a before-get delegate, the loop walks the collection only for the side effects
		// of its iterator's next(); the array itself comes from super.toArray().
		for (final E obj : this) {
			;
		}
		return super .toArray();
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.util.Collection#toArray(java.lang.Object[])
	 */
	public <T> T[] toArray(T[] a) {
		// An empty array goes straight to super.toArray(a) without this method's event loop.
		if (0 == a.length) {
			return super .toArray(a);
		}
		
		// arr comes from toArray() above, so canceled elements are already left out and it may be
		// shorter than the collection.
		final Object[] arr = toArray();
		
		// An array too short for all elements is replaced by a new one of the same type.
		if (a.length < arr.length) {
			// Example: a.length 2 with 3 elements gives a new array of length 3 with a's runtime
			// type.
			return (T[]) Arrays.copyOf(arr, arr.length, a.getClass());
		}
		
		// clear the given array so no old entries remain
		Arrays.fill(a, null);
		
		// Copies min(a.length, arr.length) entries. Example: a.length 5 with 3 elements gives
		// a[0..2] filled and a[3..4] null.
		for (int i = 0; i < a.length && i < arr.length; i++) {
			a[i] = (T) arr[i];
		}
		
		return a;
	}
	
	/**
	 * Each fire method returns early without building an event when the delegate is missing or has
	 * no listeners; otherwise it takes the next value of the static eventID, shared by all
	 * instances.
	 */
	protected boolean fireOnBeforeAddEvent(ObjectPointer_1x0<E> p) {
		if (null == onBeforeAddEvent
				|| 0 >= onBeforeAddEvent.getListenerCount()) {
			return false;
		}
		
		final ActionEventBefore_1x0<E> e = new ActionEventBefore_1x0<E>(this, eventID++,
				EventCollection_1x0.CM_BEFORE_ADD);
		e.setData(p.getObject());
		onBeforeAddEvent.fire(e);
		// listeners may have replaced the element
		p.setObject(e.getData());
		// True tells the caller to skip the operation.
		return e.isCanceled();
	}
	
	protected void fireOnAfterAddEvent(E obj) {
		if (null == onAfterAddEvent
				|| 0 >= onAfterAddEvent.getListenerCount()) {
			return;
		}
		
		final ActionEventAfter_1x0<E> e = new ActionEventAfter_1x0<E>(this, eventID++,
				EventCollection_1x0.CM_AFTER_ADD);
		e.setData(obj);
		onAfterAddEvent.fire(e);
	}
	
	protected boolean fireOnBeforeClearEvent() {
		if (null == onBeforeClearEvent
				|| 0 >= onBeforeClearEvent.getListenerCount()) {
			return false;
		}
		
		final ActionEventBefore_1x0<Collection<E>> e = new ActionEventBefore_1x0<Collection<E>>(this,
				eventID++, EventCollection_1x0.CM_BEFORE_CLEAR);
		// Clear events carry the collection itself as data; it is not read back, so a replacement
		// by a listener has no effect.
		e.setData(this);
		onBeforeClearEvent.fire(e);
		
		return e.isCanceled();
	}
	
	protected void fireOnAfterClearEvent() {
		if (null == onAfterClearEvent
				|| 0 >= onAfterClearEvent.getListenerCount()) {
			return;
		}
		
		final ActionEventAfter_1x0<Collection<E>> e = new ActionEventAfter_1x0<Collection<E>>(this,
				eventID++, EventCollection_1x0.CM_AFTER_CLEAR);
		e.setData(this);
		onAfterClearEvent.fire(e);
	}
	
	protected boolean fireOnBeforeRemoveEvent(ObjectPointer_1x0<E> p) {
		if (null == onBeforeRemoveEvent
				|| 0 >= onBeforeRemoveEvent.getListenerCount()) {
			return false;
		}
		
		final ActionEventBefore_1x0<E> e = new ActionEventBefore_1x0<E>(this, eventID++,
				EventCollection_1x0.CM_BEFORE_REMOVE);
		e.setData(p.getObject());
		onBeforeRemoveEvent.fire(e);
		// Written back so the caller removes the element as listeners replaced it.
		p.setObject(e.getData());
		
		return e.isCanceled();
	}
	
	protected void fireOnAfterRemoveEvent(E obj) {
		if (null == onAfterRemoveEvent
				|| 0 >= onAfterRemoveEvent.getListenerCount()) {
			return;
		}
		
		final ActionEventAfter_1x0<E> e = new ActionEventAfter_1x0<E>(this, eventID++,
				EventCollection_1x0.CM_AFTER_REMOVE);
		e.setData(obj);
		onAfterRemoveEvent.fire(e);
	}
	
	/**
	 * Used by contains, containsAll, toArray and the iterator's next.
	 */
	protected boolean fireOnBeforeGetEvent(ObjectPointer_1x0<E> p) {
		if (null == onBeforeGetEvent
				|| 0 >= onBeforeGetEvent.getListenerCount()) {
			return false;
		}
		
		final ActionEventBefore_1x0<E> e = new ActionEventBefore_1x0<E>(this, eventID++,
				EventCollection_1x0.CM_BEFORE_GET);
		e.setData(p.getObject());
		onBeforeGetEvent.fire(e);
		p.setObject(e.getData());
		
		return e.isCanceled();
	}
	
	protected void fireOnAfterGetEvent(E obj) {
		if (null == onAfterGetEvent
				|| 0 >= onAfterGetEvent.getListenerCount()) {
			return;
		}
		
		final ActionEventAfter_1x0<E> e = new ActionEventAfter_1x0<E>(this, eventID++,
				EventCollection_1x0.CM_AFTER_GET);
		
		e.setData(obj);
		
		onAfterGetEvent.fire(e);
	}
	
	/**
	 * Each getter creates its delegate on first call, so listeners can be added before any event
	 * fires.
	 */
	public Delegate_1x0<ActionEventBefore_1x0<E>> getOnBeforeAddEvent() {
		if (null == onBeforeAddEvent) {
			onBeforeAddEvent = new Delegate_1x0Impl<ActionEventBefore_1x0<E>>();
		}
		
		return onBeforeAddEvent;
	}
	
	public Delegate_1x0<ActionEventAfter_1x0<E>> getOnAfterAddEvent() {
		if (null == onAfterAddEvent) {
			onAfterAddEvent = new Delegate_1x0Impl<ActionEventAfter_1x0<E>>();
		}
		
		return onAfterAddEvent;
	}
	
	public Delegate_1x0<ActionEventBefore_1x0<Collection<E>>> getOnBeforeClearEvent() {
		if (null == onBeforeClearEvent) {
			onBeforeClearEvent = new Delegate_1x0Impl<ActionEventBefore_1x0<Collection<E>>>();
		}
		
		return onBeforeClearEvent;
	}
	
	public Delegate_1x0<ActionEventAfter_1x0<Collection<E>>> getOnAfterClearEvent() {
		if (null == onAfterClearEvent) {
			onAfterClearEvent = new Delegate_1x0Impl<ActionEventAfter_1x0<Collection<E>>>();
		}
		
		return onAfterClearEvent;
	}
	
	public Delegate_1x0<ActionEventBefore_1x0<E>> getOnBeforeRemoveEvent() {
		if (null == onBeforeRemoveEvent) {
			onBeforeRemoveEvent = new Delegate_1x0Impl<ActionEventBefore_1x0<E>>();
		}
		
		return onBeforeRemoveEvent;
	}
	
	public Delegate_1x0<ActionEventAfter_1x0<E>> getOnAfterRemoveEvent() {
		if (null == onAfterRemoveEvent) {
			onAfterRemoveEvent = new Delegate_1x0Impl<ActionEventAfter_1x0<E>>();
		}
		
		return onAfterRemoveEvent;
	}
	
	/**
	 * Event fired before an element is added or removed; it forwards the
	 * before-add and before-remove events.
	 */
	public Delegate_1x0<ActionEventBefore_1x0<E>> getOnBeforeModifyEvent() {
		if (null == onBeforeModifyEvent) {
			onBeforeModifyEvent = new Delegate_1x0Impl<ActionEventBefore_1x0<E>>();
			// The same event object is forwarded, so a cancel or setData by a modify listener
			// reaches the add or remove that fired it. This getter also creates the add and remove
			// delegates, and the forwarders are registered once because they sit inside the null
			// check.
			getOnBeforeAddEvent().add(
					new ActionListener_1x0<ActionEventBefore_1x0<E>>() {
						@Override
						public void actionPerformedImpl(
								ActionEventBefore_1x0<E> event) {
							onBeforeModifyEvent.fire(event);
						}
					});
			getOnBeforeRemoveEvent().add(
					new ActionListener_1x0<ActionEventBefore_1x0<E>>() {
						@Override
						public void actionPerformedImpl(
								ActionEventBefore_1x0<E> event) {
							onBeforeModifyEvent.fire(event);
						}
					});
		}
		
		return onBeforeModifyEvent;
	}
	
	/**
	 * Event fired after an element was added or removed; it forwards the
	 * after-add and after-remove events.
	 */
	public Delegate_1x0<ActionEventAfter_1x0<E>> getOnAfterModifyEvent() {
		if (null == onAfterModifyEvent) {
			onAfterModifyEvent = new Delegate_1x0Impl<ActionEventAfter_1x0<E>>();
			// Forwards after-add and after-remove events unchanged; like the before variant,
			// calling this getter creates both underlying delegates.
			getOnAfterAddEvent().add(
					new ActionListener_1x0<ActionEventAfter_1x0<E>>() {
						@Override
						public void actionPerformedImpl(
								ActionEventAfter_1x0<E> event) {
							onAfterModifyEvent.fire(event);
						}
					});
			getOnAfterRemoveEvent().add(
					new ActionListener_1x0<ActionEventAfter_1x0<E>>() {
						@Override
						public void actionPerformedImpl(
								ActionEventAfter_1x0<E> event) {
							onAfterModifyEvent.fire(event);
						}
					});
		}
		
		return onAfterModifyEvent;
	}
	
	public Delegate_1x0<ActionEventBefore_1x0<E>> getOnBeforeGetEvent() {
		if (null == onBeforeGetEvent) {
			onBeforeGetEvent = new Delegate_1x0Impl<ActionEventBefore_1x0<E>>();
		}
		
		return onBeforeGetEvent;
	}
	
	public Delegate_1x0<ActionEventAfter_1x0<E>> getOnAfterGetEvent() {
		if (null == onAfterGetEvent) {
			onAfterGetEvent = new Delegate_1x0Impl<ActionEventAfter_1x0<E>>();
		}
		
		return onAfterGetEvent;
	}

}
