package org.bralazo.commons.patterns.observer.event;

import java.awt.event.ActionEvent;

/**
 * An {@link ActionEvent} fired before an action, carrying data of type T. A listener may cancel
 * the action or replace the data; the firing code reads both after firing.
 */
public class ActionEventBefore_1x0<T> extends ActionEvent {
	private static final long serialVersionUID = 1L;

	private T data;

	/**
	 * Listeners share one event: a later listener sees and may reset the flag, and the last value
	 * wins.
	 */
	private boolean canceled = false;

	public ActionEventBefore_1x0(Object source, int id, String command) {
		this(source, id, command, null);
	}

	public ActionEventBefore_1x0(Object source, int id, String command, T data) {
		super(source, id, command);
		this.data = data;
	}

	public T getData() {
		return data;
	}

	/**
	 * Listeners called after this one receive the replaced data.
	 */
	public void setData(T data) {
		this.data = data;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}
}
