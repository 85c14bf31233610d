package org.bralazo.commons.patterns.version;

/**
 * An object which knows its version.
 */
public interface Version_1x0<T> {
	/**
	 * The type and format of the version are left to T.
	 */
	public T getVersion();
}
