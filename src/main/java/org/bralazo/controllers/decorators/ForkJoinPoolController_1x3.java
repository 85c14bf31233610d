/*
 * ForkJoinPoolController_1x3 runs the wrapped controller's start on a ForkJoinPool and returns
 * true as soon as the start task is queued. It copies every state change of the wrapped controller
 * into its own state and fires the wrapped controller's errors again as its own. A one-count latch
 * is released when the queued start task ends or when the wrapped controller reaches Finished or
 * Canceled. waitForFinish waits on that latch. The lock ties cancel to the task's check of
 * isCanceled and its call to start, so a cancel that arrives first makes the task skip start.
 */
package org.bralazo.controllers.decorators;

import com.google.common.base.Preconditions;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bralazo.commons.patterns.Lockable_1x0;
import org.bralazo.commons.patterns.decorator.Decorator_1x0;
import org.bralazo.commons.patterns.observer.event.ActionEventAfter_1x0;
import org.bralazo.commons.patterns.observer.listener.ActionListener_1x0;
import org.bralazo.commons.util.Random_1x0;
import org.bralazo.controllers.Controller_1x3;
import org.bralazo.controllers.impl.AbstractController_1x3;

public class ForkJoinPoolController_1x3<P, R> extends AbstractController_1x3<P, R> implements Decorator_1x0<Controller_1x3<P, R>>, Lockable_1x0 {
	
	private ForkJoinPool forkJoinPool;
	private Controller_1x3<P, R> decorated;
	private Object lock;
	public static <P, R> ForkJoinPoolController_1x3<P, R> of(Controller_1x3<P, R> decorated, ForkJoinPool forkJoinPool){
		return new ForkJoinPoolController_1x3<>(decorated, forkJoinPool);
	}

	public static <P, R> ForkJoinPoolController_1x3<P, R> of(Controller_1x3<P, R> decorated, ForkJoinPool forkJoinPool, Object lock){
		return new ForkJoinPoolController_1x3<>(decorated, forkJoinPool, lock);
	}
	
	/**
	 * A CountDownLatch stays open once released, so later countDown calls from the task or the
	 * state listener have no effect.
	 */
	private CountDownLatch waitLatch =  new CountDownLatch(1);
	/**
	 * isStarted holds the value the wrapped controller's start returned. cancel uses it to decide
	 * whether to forward the call.
	 */
	private AtomicBoolean isStarted = new AtomicBoolean(false);
	private AtomicBoolean isCanceled = new AtomicBoolean(false);
	
	public ForkJoinPoolController_1x3(Controller_1x3<P, R> decorated, ForkJoinPool forkJoinPool) {
		this(decorated, forkJoinPool, new Object());
	}

	public ForkJoinPoolController_1x3(Controller_1x3<P, R> decorated, ForkJoinPool forkJoinPool, Object lock) {
		super();
		Preconditions.checkNotNull(forkJoinPool);
		Preconditions.checkNotNull(decorated);
		this.decorated = decorated;
		this.forkJoinPool = forkJoinPool;
		this.lock = lock;
		
		// Errors of the wrapped controller are fired again through this controller's own error
		// delegate.
		this.decorated.getOnErrorEvent().add(new ActionListener_1x0<ActionEventAfter_1x0<Throwable>>(){

			@Override
			public void actionPerformedImpl(ActionEventAfter_1x0<Throwable> event) {
				fireOnErrorEvent(event.getData());
			}
			
		});
		
		// The wrapped controller's state is copied into this one, and a final state releases the
		// latch.
		this.decorated.getOnStateChanged().add(new ActionListener_1x0<ActionEventAfter_1x0<State_1x3>>(){

			@Override
			public void actionPerformedImpl(ActionEventAfter_1x0<State_1x3> event) {
				State_1x3 state = event.getData();
				setState(state);
				if (Controller_1x3.State_1x3.Finished.equals(state) || Controller_1x3.State_1x3.Canceled.equals(state)){
					waitLatch.countDown();
				} 
			}
			
		});
	}

	public ForkJoinPool getForkJoinPool() {
		return forkJoinPool;
	}

	@Override
	public Boolean start() {
		// The state is set to Started before the task is queued, so that waitForFinish waits on
		// the latch instead of calling the wrapped controller before it has started.
		setState(State_1x3.Started);
		// The task takes the same monitor, so even on another thread it cannot call start until
		// this submit has returned.
		synchronized (lock) {
			forkJoinPool.submit(new Runnable() {

				@SuppressWarnings("synthetic-access")
				@Override
				public void run() {
					try{
						Boolean started = false;
						synchronized (lock) {
							// A cancel that got the lock first sets isCanceled, so the task
							// returns without starting. The finally block still releases the
							// latch.
							if (isCanceled.get()){
								return;
							}
							started = decorated.start();
							// A null return throws inside this try block and is then reported as
							// an error with that exception as the cause.
							Preconditions.checkNotNull(started);
							isStarted.set(started);
						}
						// A start that returns false is reported as an IllegalStateException with
						// no cause.
						if (!started){
							fireErrror(null);
						}
					}catch (Throwable e) {
						fireErrror(e);
					}finally{
						// The latch is released in every case: success, failure or skip. A
						// successful start therefore wakes waiters while the wrapped controller is
						// still running, and waitForFinish handles that case.
						waitLatch.countDown();
					}
				}
				
				// The event's source is this decorator and its id is random. The fixed message
				// serves as both the command and the exception text.
				private void fireErrror(Throwable e) {
					ActionEventAfter_1x0<Throwable> event ;
					Object source = ForkJoinPoolController_1x3.this; 
					int id = Random_1x0.randomInt();
					String command = "controller couldn't be started in ForkJoinPoolController decorator!"; 
					Throwable data = null;
					if (e == null){
						data = new IllegalStateException(command);
					}else{
						data = new IllegalStateException(command,e);
					}
					event = new ActionEventAfter_1x0<Throwable>(source,id,command,data);
					getOnErrorEvent().fire(event);
				}
			});
			return true;
		}
	}
	
	@Override
	public R waitForFinish() {
		// A controller still in Created was never started here, so waiting is left to the wrapped
		// controller.
		if (Controller_1x3.State_1x3.Created.equals(getState())){
			return decorated.waitForFinish();
		}
		try {
			waitLatch.await();
		} catch (InterruptedException e) {
			throw new IllegalStateException("Exception during waitForFinish() method was thrown!", e);
		}
		// State Started after the latch means the wrapped start ran, so the wrapped controller's
		// waitForFinish blocks until the real end. Otherwise the state must be Finished or
		// Canceled, and the result is read directly.
		if (Controller_1x3.State_1x3.Started.equals(getState())){
			return decorated.waitForFinish();
		}else{
			State_1x3 state = getState();
			Preconditions.checkState(Controller_1x3.State_1x3.Finished.equals(state) || Controller_1x3.State_1x3.Canceled.equals(state),"state was " + state);
			return getResult();
		}
	}

	@Override
	public Boolean cancel() {
		synchronized (lock) {
			if (Controller_1x3.State_1x3.Finished.equals(getState())){
				return false;
			}
			if(isStarted.get()){
				return decorated.cancel();
			}else{
				isCanceled.set(true);
			}
		}
		setState(Controller_1x3.State_1x3.Canceled);
		return true;
	}
	
	@Override
	public Float getVersion() {
		return 1.3f;
	}

	@Override
	public P getProgress() {
		return decorated.getProgress();
	}

	@Override
	public R getResult() {
		return decorated.getResult();
	}

	@Override
	public Controller_1x3<P, R> getDecorated() {
		return decorated;
	}
	/**
	 * The wrapped controller can be swapped only while the state is still Created.
	 */
	@Override
	public void setDecorated(Controller_1x3<P, R> decorated) {
		if (!State_1x3.Created.equals(getState())){
			throw new IllegalStateException("you can't set decorateable controller, if the controller was started! The controller state was: " + getState());
		}
		Preconditions.checkNotNull(decorated);
		this.decorated = decorated;
	}

	@Override
	public Object getLockObject() {
		return this.lock;
	}

	/**
	 * The lock can be replaced only before start, because start and the queued task must use the
	 * same monitor.
	 */
	@Override
	public void setLockObject(Object lock) {
		if (!State_1x3.Created.equals(getState())){
			throw new IllegalStateException("you can't set lock object, if the controller was started! The controller state was: " + getState());
		}
		this.lock = lock;
	}
	
}
