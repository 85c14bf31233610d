package org.bralazo.commons.patterns.observer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Simple, not thread-safe {@link Delegate_1x0} backed by a list of listeners.
 */
public class Delegate_1x0Impl<E extends ActionEvent> implements Delegate_1x0<E> {
	private final List<ActionListener> listeners = new ArrayList<ActionListener>();

	public Delegate_1x0Impl() {
	}

	@Override
	public void add(ActionListener listener) {
		// Duplicates are kept, so a listener added twice is called twice per fire.
		listeners.add(listener);
	}

	@Override
	public void remove(ActionListener listener) {
		// Removes only the first equal listener; a listener never added is ignored.
		listeners.remove(listener);
	}

	@Override
	public void fire(E event) {
		// Iterate over a copy, so a listener may add or remove listeners while being called.
		for (ActionListener l : getListeners()) {
			l.actionPerformed(event);
		}
	}

	@Override
	public int getListenerCount() {
		return listeners.size();
	}

	@Override
	public List<ActionListener> getListeners() {
		return new ArrayList<ActionListener>(listeners);
	}
}
