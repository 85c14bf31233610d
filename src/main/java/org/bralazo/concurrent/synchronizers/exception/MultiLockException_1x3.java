/*
 * Unchecked exception raised by the multi-lock code, for example when a lock's permission may not
 * be changed to the requested one; each constructor only hands its arguments to RuntimeException.
 */
package org.bralazo.concurrent.synchronizers.exception;

public class MultiLockException_1x3 extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public MultiLockException_1x3() {
		super();
	}

	public MultiLockException_1x3(final String message, final Throwable cause, final boolean enableSuppression, final boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public MultiLockException_1x3(final String message, final Throwable cause) {
		super(message, cause);
	}

	public MultiLockException_1x3(final String message) {
		super(message);
	}

	public MultiLockException_1x3(final Throwable cause) {
		super(cause);
	}
}
