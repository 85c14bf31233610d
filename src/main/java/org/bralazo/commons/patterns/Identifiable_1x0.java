package org.bralazo.commons.patterns;

/**
 * An object with an identifier.
 */
public interface Identifiable_1x0<T> {
	/**
	 * The type of the identifier is chosen through T.
	 */
	public T getID();
}
