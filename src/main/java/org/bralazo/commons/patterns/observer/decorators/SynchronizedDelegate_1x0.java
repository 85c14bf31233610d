package org.bralazo.commons.patterns.observer.decorators;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import org.bralazo.commons.patterns.decorator.Decorator_1x0Impl;
import org.bralazo.commons.patterns.observer.Delegate_1x0;

/**
 * Thread-safe {@link Delegate_1x0} decorator. The listener list is accessed under a lock, but
 * listeners are called outside of it (on a snapshot), so a listener may take other monitors.
 */
public class SynchronizedDelegate_1x0<E extends ActionEvent> extends Decorator_1x0Impl<Delegate_1x0<E>> implements Delegate_1x0<E> {
	public static <E extends ActionEvent> SynchronizedDelegate_1x0<E> of(Delegate_1x0<E> decorated) {
		return new SynchronizedDelegate_1x0<E>(decorated);
	}

	/**
	 * A private lock, so outside code synchronizing on this decorator can't block it.
	 */
	private final Object lock = new Object();

	protected SynchronizedDelegate_1x0(Delegate_1x0<E> decorated) {
		super(decorated);
	}

	@Override
	public void add(ActionListener listener) {
		synchronized (lock) {
			decorated.add(listener);
		}
	}

	@Override
	public void remove(ActionListener listener) {
		synchronized (lock) {
			decorated.remove(listener);
		}
	}

	@Override
	public void fire(E event) {
		// Listeners run outside the lock on a snapshot; one added during this fire is first called
		// by the next fire.
		for (ActionListener l : getListeners()) {
			l.actionPerformed(event);
		}
	}

	@Override
	public int getListenerCount() {
		synchronized (lock) {
			return decorated.getListenerCount();
		}
	}

	@Override
	public List<ActionListener> getListeners() {
		synchronized (lock) {
			// The decorated delegate must return a copy, or callers would iterate its list outside
			// the lock.
			return decorated.getListeners();
		}
	}
}
