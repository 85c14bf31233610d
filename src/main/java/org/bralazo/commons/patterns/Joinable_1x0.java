package org.bralazo.commons.patterns;

/**
 * An object whose completion can be waited for.
 */
public interface Joinable_1x0 {
	/**
	 * Blocks the caller until the object's work has completed.
	 */
	public void join();
}
