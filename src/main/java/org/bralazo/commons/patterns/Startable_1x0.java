package org.bralazo.commons.patterns;

/**
 * An object which can be started.
 */
public interface Startable_1x0<T> {
	/**
	 * What the returned T holds is left to each implementation.
	 */
	public T start();
}
