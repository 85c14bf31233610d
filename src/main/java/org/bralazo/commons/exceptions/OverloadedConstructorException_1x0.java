package org.bralazo.commons.exceptions;

import org.bralazo.commons.patterns.version.Version_1x0;

/**
 * Exception thrown to prevent that some constructors of a class can be used,
 * and prevent that some others not can be used.
 */
public class OverloadedConstructorException_1x0 extends RuntimeException
		implements Version_1x0<Float> {

	/**
	 * Fixed serialization id, so serialized instances stay compatible while the class shape is
	 * unchanged.
	 */
	private static final long serialVersionUID = 6569035766465431164L;

	/**
	 * Unchecked, so a constructor can throw it without every caller declaring it.
	 */
	public OverloadedConstructorException_1x0() {
		super();
	}

	public OverloadedConstructorException_1x0(String msg, Throwable cause) {
		super(msg, cause);
	}

	public OverloadedConstructorException_1x0(String msg) {
		super(msg);
	}

	public OverloadedConstructorException_1x0(Throwable cause) {
		super(cause);
	}

	@Override
	public Float getVersion() {
		return 1.0f;
	}
}
