package org.bralazo.commons.patterns;

/**
 * An object which synchronizes on an exchangeable lock object.
 */
public interface Lockable_1x0 {
	/**
	 * Callers synchronize on the returned object, which setLockObject may replace.
	 */
	public Object getLockObject();

	public void setLockObject(Object lockObject);
}
