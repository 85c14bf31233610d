/*
 * Forwards add, remove and the two listener queries unchanged to the wrapped delegate and refuses
 * fire. Registrations made here are therefore the wrapped delegate's own, and those listeners are
 * called when it fires.
 */
package org.bralazo.commons.patterns.observer.decorators;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import org.bralazo.commons.patterns.decorator.Decorator_1x0Impl;
import org.bralazo.commons.patterns.observer.Delegate_1x0;

/**
 * {@link Delegate_1x0} view through which listeners can be registered, but no events fired: only
 * the owner of the decorated delegate fires.
 */
public class UnfireableDelegate_1x3<E extends ActionEvent> extends Decorator_1x0Impl<Delegate_1x0<E>> implements Delegate_1x0<E> {
	public static <E extends ActionEvent> UnfireableDelegate_1x3<E> of(Delegate_1x0<E> decorated) {
		return new UnfireableDelegate_1x3<E>(decorated);
	}

	protected UnfireableDelegate_1x3(Delegate_1x0<E> decorated) {
		super(decorated);
	}

	@Override
	public void add(ActionListener listener) {
		decorated.add(listener);
	}

	@Override
	public void remove(ActionListener listener) {
		decorated.remove(listener);
	}

	@Override
	public void fire(E event) {
		// Throws for any event, null included, before the wrapped delegate is touched, so no
		// listener runs.
		throw new UnsupportedOperationException("this delegate can't be fired");
	}

	@Override
	public int getListenerCount() {
		return decorated.getListenerCount();
	}

	@Override
	public List<ActionListener> getListeners() {
		// Over Delegate_1x0Impl this is a fresh copy, so editing it leaves the registrations
		// unchanged.
		return decorated.getListeners();
	}
}
