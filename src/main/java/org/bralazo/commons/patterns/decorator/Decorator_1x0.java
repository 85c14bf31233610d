package org.bralazo.commons.patterns.decorator;

/**
 * An object which wraps (decorates) another object of type T.
 */
public interface Decorator_1x0<T> {
	/**
	 * Returns the wrapped object; setDecorated replaces it in place.
	 */
	public T getDecorated();

	public void setDecorated(T decorated);
}
