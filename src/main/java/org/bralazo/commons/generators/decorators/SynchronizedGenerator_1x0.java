/*
 * Wraps a generator so every generate call runs inside a synchronized block on a lock object,
 * which is a fresh private object by default or one the caller supplies. Wrappers given the same
 * lock therefore serialize their generate calls against each other, even across different
 * generators.
 */
package org.bralazo.commons.generators.decorators;

import com.google.common.base.Preconditions;

import org.bralazo.commons.patterns.Generator_1x0;
import org.bralazo.commons.patterns.Lockable_1x0;

public class SynchronizedGenerator_1x0<T> extends GeneratorDecorator_1x0<T> implements Lockable_1x0
{
	public static <T> SynchronizedGenerator_1x0<T> of(Generator_1x0<T> decorateable)
	{
		return new SynchronizedGenerator_1x0<T>(decorateable);
	}

	public static <T> SynchronizedGenerator_1x0<T> of(Generator_1x0<T> decorateable, Object lockObject)
	{
		return new SynchronizedGenerator_1x0<T>(decorateable,lockObject);
	}
	
	private Object	lockObject;

	public SynchronizedGenerator_1x0(Generator_1x0<T> decorateable)
	{
		this(decorateable, new Object());
	}

	public SynchronizedGenerator_1x0(Generator_1x0<T> decorateable, Object lockObject)
	{
		super(decorateable);

		// Goes through setLockObject so a null lock is rejected with a NullPointerException before
		// the object is usable.
		setLockObject(lockObject);

	}

	@Override
	public T generate()
	{
		// synchronize...
		synchronized (this.lockObject)
		{
			return super.generate();

		}
	}

	@Override
	public Object getLockObject()
	{
		return lockObject;
	}

	@Override
	public void setLockObject(Object lockObject)
	{
		Preconditions.checkNotNull(lockObject);
		this.lockObject = lockObject;
	}
}
