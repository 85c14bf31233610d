package org.bralazo.commons.patterns.observer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

/**
 * An observable event source: listeners are registered and called synchronously, in the order
 * added, when an event of type E is fired.
 */
public interface Delegate_1x0<E extends ActionEvent> {
	public void add(ActionListener listener);

	public void remove(ActionListener listener);

	/** Calls every listener with the event; a RuntimeException of a listener is passed on. */
	public void fire(E event);

	/**
	 * A count at the time of the call; listeners may be added or removed right after.
	 */
	public int getListenerCount();

	/** Returns a copy of the registered listeners, in the order added. */
	public List<ActionListener> getListeners();
}
