package org.bralazo.commons.patterns.observer.listener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Typed {@link ActionListener}: casts the received event to T and passes it to
 * {@link #actionPerformedImpl(ActionEvent)}.
 */
public abstract class ActionListener_1x0<T extends ActionEvent> implements ActionListener {
	@SuppressWarnings("unchecked")
	@Override
	public void actionPerformed(ActionEvent e) {
		// The cast is erased to ActionEvent; a wrong event class fails with ClassCastException on
		// entering the subclass's method.
		actionPerformedImpl((T) e);
	}

	public abstract void actionPerformedImpl(T event);
}
