/*
 * Checked exception for a missing field; each constructor passes message and cause straight to
 * Exception, and getVersion reports 1.0 through the version interface.
 */
package org.bralazo.commons.exceptions;

import org.bralazo.commons.patterns.version.Version_1x0;

/**
 * Exception thrown to indicate that a field not found.
 */
public class FieldNotFoundException_1x0 extends Exception implements
		Version_1x0<Float> {

	/**
	 * Fixed serial id, because Exception is Serializable.
	 */
	private static final long serialVersionUID = 389149314042564168L;

	public FieldNotFoundException_1x0() {
		super();
	}

	public FieldNotFoundException_1x0(String msg, Throwable cause) {
		super(msg, cause);
	}

	public FieldNotFoundException_1x0(String msg) {
		super(msg);
	}

	public FieldNotFoundException_1x0(Throwable cause) {
		super(cause);
	}

	@Override
	public Float getVersion() {
		return 1.0f;
	}
}
