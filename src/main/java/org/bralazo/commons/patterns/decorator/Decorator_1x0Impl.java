package org.bralazo.commons.patterns.decorator;

/**
 * Base implementation of {@link Decorator_1x0}: holds the decorated object in a protected field.
 */
public class Decorator_1x0Impl<T> implements Decorator_1x0<T> {
	/** The decorated object; subclasses read and assign it directly. */
	protected T decorated;

	public Decorator_1x0Impl(T decorated) {
		// Set the field directly: subclasses override setDecorated with state not yet initialised here.
		this.decorated = decorated;
	}

	@Override
	public T getDecorated() {
		return decorated;
	}

	/**
	 * Subclasses forward through the field, so after this call they use the new object at once.
	 */
	@Override
	public void setDecorated(T decorated) {
		this.decorated = decorated;
	}
}
