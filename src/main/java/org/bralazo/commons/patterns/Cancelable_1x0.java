package org.bralazo.commons.patterns;

/**
 * An object which can be canceled.
 */
public interface Cancelable_1x0<T> {
	/**
	 * What the returned T holds is left to each implementation.
	 */
	public T cancel();
}
