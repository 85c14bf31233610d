package org.bralazo.commons.patterns.observer.event;

import java.awt.event.ActionEvent;

/**
 * An {@link ActionEvent} fired after an action happened, carrying data of type T.
 */
public class ActionEventAfter_1x0<T> extends ActionEvent {
	private static final long serialVersionUID = 1L;

	private T data;

	/**
	 * Without data the event carries null until setData is called.
	 */
	public ActionEventAfter_1x0(Object source, int id, String command) {
		this(source, id, command, null);
	}

	public ActionEventAfter_1x0(Object source, int id, String command, T data) {
		super(source, id, command);
		this.data = data;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
