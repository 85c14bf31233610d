/*
 * Simulates a controller for tests. start switches to Started and, when delay is zero or more, a
 * daemon timer finishes it after delay milliseconds; the progress factory instead drives Integer
 * progress steps from a second timer. finish, cancel and fail all take lockObject, change the
 * state or the failure flag, then set the finished flag and notify it, which releases threads
 * blocked in waitForFinish. Once the failure flag is set, start, cancel, finish and waitForFinish
 * fire an error event, throw a RuntimeException and cancel the timer. States can be mapped to
 * results, so entering a state also sets the result.
 */
package org.bralazo.controllers.impl;

import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.bralazo.commons.patterns.Lockable_1x0;
import org.bralazo.commons.patterns.observer.event.ActionEventAfter_1x0;
import org.bralazo.commons.patterns.observer.listener.ActionListener_1x0;
import org.bralazo.controllers.Controller_1x3;

public class MockController_1x3<P, R> extends AbstractController_1x3<P, R> implements Lockable_1x0
{
	// Attributes
	private long delay;
	private Timer timer;
	/**
	 * Optional state-to-result table, created on the first getStateResultMap call; setState
	 * applies a mapped result before the state change is published.
	 */
	private Map<State_1x3, R> stateResultMap;

	/**
	 * Timer is initialized as daemon.
	 * 
	 * @param delay
	 *            >= 0 -> after start delay fire task finish.
	 */
	public MockController_1x3(final long delay)
	{
		this(delay, new Object());
	}

	public MockController_1x3(final long delay, final Object lockObject)
	{
		super();

		Preconditions.checkNotNull(lockObject);

		this.delay = delay;
		this.lockObject = lockObject;
		// Daemon thread, so a pending finish task does not keep the JVM alive; each instance has
		// its own timer, named with its ID.
		this.timer = new Timer(this.getClass().getName() + " timer, id=" + this.getID(), true);
	}

	public static <P, R> MockController_1x3<P, R> of(final long delay)
	{
		return new MockController_1x3<P, R>(delay);
	}

	public static <P, R> MockController_1x3<P, R> of(final long delay, final Object lockObject)
	{
		return new MockController_1x3<P, R>(delay, lockObject);
	}

	public static <R> MockController_1x3<Integer, R> of(final int startProgress, final int endProgress,
			final int deltaProgress, final long eventDelay)
	{
		return of(startProgress, endProgress, deltaProgress, eventDelay, new Object());
	}

	public static <R> MockController_1x3<Integer, R> of(final int startProgress, final int endProgress,
			final int deltaProgress, final long eventDelay, final Object lockObject)
	{
		Preconditions.checkNotNull(startProgress);
		Preconditions.checkNotNull(startProgress);
		Preconditions.checkArgument(startProgress < endProgress, "start progress must be smaller as the endProgress!");
		Preconditions.checkNotNull(deltaProgress);
		Preconditions.checkArgument(0 < deltaProgress);
		Preconditions.checkArgument(0 < eventDelay);

		// Delay -1 keeps start from scheduling the automatic finish, so progress and finishing
		// come only from the listener below.
		final MockController_1x3<Integer, R> c = new MockController_1x3<Integer, R>(-1, lockObject);
		final AtomicReference<Timer> timerRef = new AtomicReference<Timer>();
		final AtomicInteger currentProgress = new AtomicInteger(startProgress);

		c.getOnStateChanged().add(new ActionListener_1x0<ActionEventAfter_1x0<State_1x3>>()
		{
			@Override
			public void actionPerformedImpl(final ActionEventAfter_1x0<State_1x3> event)
			{
				State_1x3 s = event.getData();
				if (State_1x3.Started.equals(s))
				{
					synchronized (timerRef)
					{
						// A second Started notification fails here, so the progress timer is
						// created at most once per controller.
						Preconditions.checkState(timerRef.get() == null,
								"timer was already initialized and can be initialized the second time!");

						// Unlike the instance timer this one is not a daemon; it runs until end
						// progress is reached or a Finished or Canceled state cancels it.
						Timer timer = new Timer(MockController_1x3.class.getSimpleName() + " id=" + c.getID());

						timerRef.set(timer);

						timer.schedule(new TimerTask()
						{
							@Override
							public void run()
							{
								// Example: start 0, end 10, delta 3 reports 3, 6 and 9, then 12 is
								// clamped to 10, the timer is cancelled and finish is called.
								int p = currentProgress.addAndGet(deltaProgress);

								if (endProgress <= p)
								{
									p = endProgress;
									timer.cancel();
								}

								c.setProgress(p);

								if (endProgress <= p)
								{
									c.finish();
								}
							}
						}, eventDelay, eventDelay);
					}
				} else if (State_1x3.Canceled.equals(s) || State_1x3.Finished.equals(s))
				{
					// If the controller is cancelled before it was started, no timer exists yet
					// and nothing is cancelled.
					Timer timer = timerRef.get();

					if (timer != null)
					{
						timer.cancel();
					}
				}
			}
		});

		return c;
	}

	// Attributes
	private boolean throwException = false;

	/**
	 * Signal and monitor for waitForFinish; it is only ever set to true, so once released, later
	 * waits return at once.
	 */
	private AtomicBoolean finished = new AtomicBoolean(false);

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();

		if (this.timer != null)
		{
			this.timer.cancel();
		}
	}

	@Override
	public R waitForFinish()
	{
		this.tryToThrowException();

		// Finished or Canceled skip the wait and return the current result.
		if (State_1x3.Created.equals(this.getState()))
		{
			throw new IllegalStateException("controller was not yet started!");
		} else if (State_1x3.Started.equals(this.getState()))
		{
			try
			{
				// wait for finish
				synchronized (this.finished)
				{
					while (!this.finished.get())
					{
						this.finished.wait();
						// Rechecked after each wake-up so that fail turns a waiting call into the
						// test exception.
						this.tryToThrowException();
					}
				}
			} catch (InterruptedException e)
			{
				throw new IllegalStateException(e);
			}
		}

		return this.getResult();
	}

	@Override
	public Boolean start()
	{
		this.tryToThrowException();

		this.setState(State_1x3.Started);

		// Start the task simulator
		if (0 <= this.delay)
		{
			this.timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					try
					{
						// Same lock as cancel and finish, so the timed finish cannot interleave
						// with a concurrent cancel.
						synchronized (MockController_1x3.this.lockObject)
						{
							if (State_1x3.Started.equals(MockController_1x3.this.getState()))
							{
								MockController_1x3.this.finish();
							} else if (State_1x3.Created.equals(MockController_1x3.this.getState()))
							{
								MockController_1x3.this
										.fireOnErrorEvent(new IllegalStateException("the state of "
												+ MockController_1x3.class.getCanonicalName() + " was: "
												+ State_1x3.Created
												+ ", but it is not posible at this state!"));
							}
						}
					} catch (Exception e)
					{
						MockController_1x3.this.fireOnErrorEvent(e);
					}
				}
			}, this.delay);
		}

		return true;
	}

	@Override
	public Boolean cancel()
	{
		synchronized (this.lockObject)
		{
			try
			{
				this.tryToThrowException();

				// A finished controller cannot be cancelled; the finally block still releases
				// waiters.
				if (State_1x3.Finished.equals(this.getState()))
				{
					return false;
				}

				this.setState(State_1x3.Canceled);
			} finally
			{
				// fire finish
				synchronized (this.finished)
				{
					this.finished.set(true);
					this.finished.notifyAll();
				}
			}

			this.tryToThrowException();
		}

		return true;
	}

	public void finish()
	{
		synchronized (this.lockObject)
		{
			try
			{
				this.tryToThrowException();

				// Canceled takes precedence over a later finish; waiters are released either way.
				if (State_1x3.Canceled.equals(this.getState()))
				{
					return;
				}

				this.setState(State_1x3.Finished);
			} finally
			{
				// fire finish
				synchronized (this.finished)
				{
					this.finished.set(true);
					this.finished.notifyAll();
				}
			}
		}
	}

	public void fail()
	{
		// thread safe
		synchronized (this.lockObject)
		{
			// From now on start, cancel, finish and waitForFinish throw, and threads already
			// waiting wake up and throw.
			this.throwException = true;

			synchronized (this.finished)
			{
				this.finished.set(true);
				this.finished.notifyAll();
			}
		}

		this.fireOnErrorEvent(new RuntimeException("TestException of " + MockController_1x3.class.getCanonicalName()));
	}

	@Override
	public void setResult(R result)
	{
		super.setResult(result);
	}

	public boolean isThrowException()
	{
		return this.throwException;
	}

	public void setThrowException(boolean throwException)
	{
		this.throwException = throwException;
	}

	private void tryToThrowException()
	{
		if (this.throwException)
		{
			try
			{
				// throwException always throws, so this finally cancels the timer before the
				// exception leaves.
				this.throwException();
			} finally
			{
				// Stop the task simulator
				if (this.timer != null)
				{
					this.timer.cancel();
				}
			}
		}
	}

	private void throwException()
	{
		RuntimeException e = new RuntimeException("TestException of " + MockController_1x3.class.getCanonicalName());

		this.fireOnErrorEvent(e);

		throw e;
	}

	public Map<State_1x3, R> getStateResultMap()
	{
		if (this.stateResultMap == null)
		{
			this.stateResultMap = new HashMap<Controller_1x3.State_1x3, R>();
		}
		return this.stateResultMap;
	}

	@Override
	protected void setState(final State_1x3 state)
	{
		Preconditions.checkNotNull(state);

		// The result is set before super.setState so that state listeners already see the mapped
		// result.
		if (this.stateResultMap != null && this.stateResultMap.containsKey(state))
		{
			this.setResult(this.stateResultMap.get(state));
		}

		super.setState(state);

		if (State_1x3.Canceled.equals(state) || State_1x3.Finished.equals(state))
		{
			// Terminal states stop the instance timer, so a pending delayed finish never runs.
			timer.cancel();
		}
	}

	// Getters, Setters
	@Override
	public String toString()
	{
		return "MockController_1x3 [delay=" + this.delay + ", getID()=" + this.getID() + ", getState()="
				+ this.getState() + ", getResult()=" + this.getResult() + ", getData()=" + this.getData() + "]";
	}

	// LockObject
	private Object lockObject;

	@Override
	public Object getLockObject()
	{
		return this.lockObject;
	}

	@Override
	public void setLockObject(final Object lockObject)
	{
		// The lock is fixed at construction.
		throw new UnsupportedOperationException();
	}

	public long getDelay()
	{
		return this.delay;
	}

}
