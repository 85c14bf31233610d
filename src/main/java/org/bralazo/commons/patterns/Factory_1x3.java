package org.bralazo.commons.patterns;

/**
 * Creates new objects of type T.
 */
public interface Factory_1x3<T> {
	/**
	 * Each call returns a newly created T.
	 */
	public T create();
}
