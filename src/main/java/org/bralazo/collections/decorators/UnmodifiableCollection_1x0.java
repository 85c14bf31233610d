package org.bralazo.collections.decorators;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;

/**
 * Collection decorator which refuses adding and/or removing, as its {@link UnmodifiableStrategy_1x0}
 * says. Every operation goes through an {@link EventCollection_1x0} whose before-listeners throw
 * UnsupportedOperationException for the forbidden ones; the strategy can be changed at runtime.
 */
public class UnmodifiableCollection_1x0<E> extends CollectionDecorator_1x0<E, Collection<E>> {
	
	private final EventCollection_1x0<E>	eventCollection;
	
	private UnmodifiableStrategy_1x0		strategy;
	
	/**
	 * attached to before-add if adding is not allowed
	 */
	private final ActionListener addVeto = new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent event) {
			// Throwing from the listener is what refuses the add; the message names the strategy
			// current at that moment.
			throw new UnsupportedOperationException("The collection can't be modified! Choose another strategy as " + getStrategy()
					+ ", if you want to add elements");
		}
	};
	
	/**
	 * attached to before-remove and before-clear if removing is not allowed
	 */
	private final ActionListener removeVeto = new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent event) {
			throw new UnsupportedOperationException("The collection can't be modified! Choose another strategy as " + getStrategy()
					+ ", if you want to remove elements");
		}
	};
	
	public UnmodifiableCollection_1x0(Collection<E> decorateable) {
		this(decorateable, UnmodifiableStrategy_1x0.Unmodifiable);
	}
	
	public UnmodifiableCollection_1x0(Collection<E> decorateable, UnmodifiableStrategy_1x0 strategy) {
		// true makes iterator() use iteratorImpl, so iteration goes through the event collection
		// like the other operations.
		super(decorateable, true);
		// Must be set before setStrategy, which attaches the vetoes to it. createEventCollection
		// is called from the constructor, so an override sees the subclass's fields not yet
		// initialised.
		this.eventCollection = createEventCollection(decorateable);
		setStrategy(strategy);
	}
	
	/**
	 * Creates the event collection all operations go through; called by the constructor.
	 */
	protected EventCollection_1x0<E> createEventCollection(Collection<E> decorateable) {
		return EventCollection_1x0.of(decorateable);
	}
	
	public EventCollection_1x0<E> getEventCollection() {
		return eventCollection;
	}
	
	public UnmodifiableStrategy_1x0 getStrategy() {
		return strategy;
	}
	
	public void setStrategy(UnmodifiableStrategy_1x0 strategy) {
		this.strategy = strategy;
		// Detach the old vetoes first, so no veto of a previous strategy stays attached.
		eventCollection.getOnBeforeAddEvent().remove(addVeto);
		eventCollection.getOnBeforeRemoveEvent().remove(removeVeto);
		eventCollection.getOnBeforeClearEvent().remove(removeVeto);
		// Modifiable, or a null strategy, attaches no veto.
		if (UnmodifiableStrategy_1x0.Unmodifiable == strategy || UnmodifiableStrategy_1x0.RemoveAllowed == strategy) {
			eventCollection.getOnBeforeAddEvent().add(addVeto);
		}
		if (UnmodifiableStrategy_1x0.Unmodifiable == strategy || UnmodifiableStrategy_1x0.AddAllowed == strategy) {
			eventCollection.getOnBeforeRemoveEvent().add(removeVeto);
			// Clearing counts as removing.
			eventCollection.getOnBeforeClearEvent().add(removeVeto);
		}
	}
	
	/**
	 * size, isEmpty, equals, hashCode and toString are inherited and go straight to the decorated
	 * collection.
	 */
	@Override
	protected Iterator<E> iteratorImpl() {
		return eventCollection.iterator();
	}
	
	@Override
	public boolean add(E e) {
		return eventCollection.add(e);
	}
	
	@Override
	public boolean addAll(Collection<? extends E> c) {
		return eventCollection.addAll(c);
	}
	
	@Override
	public void clear() {
		eventCollection.clear();
	}
	
	@Override
	public boolean contains(Object o) {
		return eventCollection.contains(o);
	}
	
	@Override
	public boolean containsAll(Collection<?> c) {
		return eventCollection.containsAll(c);
	}
	
	@Override
	public boolean remove(Object o) {
		return eventCollection.remove(o);
	}
	
	@Override
	public boolean removeAll(Collection<?> c) {
		return eventCollection.removeAll(c);
	}
	
	@Override
	public boolean retainAll(Collection<?> c) {
		return eventCollection.retainAll(c);
	}
	
	@Override
	public Object[] toArray() {
		return eventCollection.toArray();
	}
	
	@Override
	public <T> T[] toArray(T[] a) {
		return eventCollection.toArray(a);
	}
}
