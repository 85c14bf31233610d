/*
 * Wraps a controller that a factory creates lazily. The first call to any delegating method
 * creates it under lockObject, subscribes listeners that copy its state, progress and error events
 * onto this proxy's own events, and seeds state and progress from its current values. Data, ID,
 * result, start, cancel and waitForFinish are all forwarded to the wrapped controller, so even
 * reading the ID triggers creation.
 */
package org.bralazo.controllers.impl;

import org.bralazo.commons.patterns.Factory_1x3;
import org.bralazo.commons.patterns.Lockable_1x0;
import org.bralazo.commons.patterns.observer.event.ActionEventAfter_1x0;
import org.bralazo.commons.patterns.observer.listener.ActionListener_1x0;
import org.bralazo.controllers.Controller_1x3;

public class ProxyController_1x3<P, R> extends //
		AbstractController_1x3<P, R> implements Lockable_1x0
{
	// Attributes
	private Object lockObject;
	private Factory_1x3<Controller_1x3<P, R>> factory;

	// Constructors
	public static <P, R> ProxyController_1x3<P, R> of(final Factory_1x3<Controller_1x3<P, R>> factory)
	{
		return new ProxyController_1x3<P, R>(factory);
	}

	public static <P, R> ProxyController_1x3<P, R> of(final Factory_1x3<Controller_1x3<P, R>> factory,
			final Object lockObject)
	{
		return new ProxyController_1x3<P, R>(factory, lockObject);
	}

	public ProxyController_1x3(final Factory_1x3<Controller_1x3<P, R>> factory)
	{
		this(factory, new Object());
	}

	public ProxyController_1x3(final Factory_1x3<Controller_1x3<P, R>> factory, final Object lockObject)
	{
		super();
		this.factory = factory;
		this.lockObject = lockObject;
	}

	private Controller_1x3<P, R> controller = null;

	protected Controller_1x3<P, R> getController()
	{
		// Holding the lock makes creation happen once even when several threads call in first.
		synchronized (this.lockObject)
		{
			if (this.controller == null)
			{
				// The factory is called only once; its result is kept for the life of the proxy.
				this.controller = this.factory.create();
				this.controller.getOnStateChanged().add(
						new ActionListener_1x0<ActionEventAfter_1x0<State_1x3>>()
				{
					@Override
					public void actionPerformedImpl(final ActionEventAfter_1x0<State_1x3> event)
					{
						ProxyController_1x3.this.setState(event.getData());
					}
				});

				this.controller.getOnProgressChanged().add(new ActionListener_1x0<ActionEventAfter_1x0<P>>()
				{
					@Override
					public void actionPerformedImpl(final ActionEventAfter_1x0<P> event)
					{
						ProxyController_1x3.this.setProgress(event.getData());
					}
				});

				ActionListener_1x0<ActionEventAfter_1x0<Throwable>> errorListener //
				= new ActionListener_1x0<ActionEventAfter_1x0<Throwable>>()
				{
					@Override
					public void actionPerformedImpl(final ActionEventAfter_1x0<Throwable> event)
					{
						ProxyController_1x3.this.fireOnErrorEvent(event.getData());
					}
				};
				this.controller.getOnErrorEvent().add(errorListener);

				// init field
				this.setState(this.controller.getState()); // --- state
				P progress = this.controller.getProgress();
				// Null progress is skipped, leaving the proxy's own progress untouched.
				if (progress != null)
				{
					this.setProgress(progress); // -- progress
				}

			}
			return this.controller;
		}
	}

	// Getters, Setters
	@Override
	public Object getData()
	{
		return getController().getData();
	}

	@Override
	public void setData(final Object data)
	{
		getController().setData(data);
	}

	@Override
	public Long getID()
	{
		return getController().getID();
	}

	@Override
	public R waitForFinish()
	{
		return getController().waitForFinish();
	}

	@Override
	public R getResult()
	{
		return getController().getResult();
	}

	@Override
	public Boolean start()
	{
		return getController().start();
	}

	@Override
	public Boolean cancel()
	{
		return getController().cancel();
	}

	@Override
	public Object getLockObject()
	{
		return this.lockObject;
	}

	@Override
	public void setLockObject(final Object lockObject)
	{
		// The new lock only guards later getController calls; a call already holding the old lock
		// is unaffected.
		this.lockObject = lockObject;
	}
}
