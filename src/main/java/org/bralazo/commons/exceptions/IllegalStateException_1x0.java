package org.bralazo.commons.exceptions;

import org.bralazo.commons.patterns.dataholder.DataHolder_1x0;
import org.bralazo.commons.patterns.version.Version_1x0;

/**
 * Signals that a method has been invoked at an illegal or inappropriate time.
 * In other words, the Java environment or Java application is not in an
 * appropriate state for the requested operation.
 */
public class IllegalStateException_1x0 extends IllegalStateException implements
		DataHolder_1x0<Object>, Version_1x0<Float> {

	private static final long serialVersionUID = 1L;

	/**
	 * Optional object carried with the exception so a handler can inspect the offending state; it
	 * may be null and can be replaced through setData.
	 */
	private Object data;

	/**
	 * Every constructor takes the data argument, so the payload is set at creation and never
	 * depends on a later setData call.
	 */
	public IllegalStateException_1x0(Object data) {
		super();
		this.data = data;
	}

	public IllegalStateException_1x0(String message, Throwable cause,
			Object data) {
		super(message, cause);
		this.data = data;
	}

	public IllegalStateException_1x0(String s, Object data) {
		super(s);
		this.data = data;
	}

	public IllegalStateException_1x0(Throwable cause, Object data) {
		super(cause);
		this.data = data;
	}

	@Override
	public Object getData() {
		return data;
	}

	@Override
	public void setData(Object data) {
		this.data = data;
	}

	@Override
	public Float getVersion() {
		return 1.0f;
	}
}
