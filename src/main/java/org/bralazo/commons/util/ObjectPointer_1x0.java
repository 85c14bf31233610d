package org.bralazo.commons.util;

/**
 * A mutable box holding one object, e.g. to let a listener or an inner class replace a value.
 */
public class ObjectPointer_1x0<T> {
	
	public static <T> ObjectPointer_1x0<T> of(T object) {
		return new ObjectPointer_1x0<T>(object);
	}
	
	/**
	 * A plain field with no synchronization; updates across threads need outside locking.
	 */
	private T	object;
	
	public ObjectPointer_1x0(T object) {
		this.object = object;
	}
	
	public T getObject() {
		return object;
	}
	
	public void setObject(T object) {
		this.object = object;
	}
}
