package org.bralazo.controllers.decorators;

import com.google.common.base.Preconditions;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.bralazo.commons.patterns.observer.event.ActionEventAfter_1x0;
import org.bralazo.commons.patterns.observer.listener.ActionListener_1x0;
import org.bralazo.controllers.Controller_1x3;

/**
 * Decorator that holds one permit of the shared semaphore while the decorated controller runs. The
 * permit is given back once, on the first error or when the controller reaches Canceled or
 * Finished.
 */
public class TaskLimiterController_1x3<P,R> extends ControllerDecorator_1x3<P, R>{
	
	public static <P,R> TaskLimiterController_1x3<P, R> of(Controller_1x3<P, R> decorated,Semaphore semaphore){
		return new TaskLimiterController_1x3<P, R>(decorated,semaphore);
	}
	
	private boolean isStarted=false;
	
	private Semaphore semaphore;
	
	private AtomicBoolean semaphorReleased=new AtomicBoolean(false);
	
	private AtomicBoolean decoratedStarted=new AtomicBoolean(false);
	
	private AtomicInteger eventID=new AtomicInteger(0);
	
	public TaskLimiterController_1x3(Controller_1x3<P, R> decorated,Semaphore semaphore) {
		super(decorated);
		Preconditions.checkNotNull(semaphore);
		this.semaphore=semaphore;
	}

	@Override
	public Boolean start() {
		if(isStarted)return false;
		isStarted=true;
		decorated.getOnErrorEvent().add(new ActionListener_1x0<ActionEventAfter_1x0<Throwable>>() {			
			@Override
			public void actionPerformedImpl(ActionEventAfter_1x0<Throwable> event) {
				releasePermit();
			}
		});
		decorated.getOnStateChanged().add(new ActionListener_1x0<ActionEventAfter_1x0<State_1x3>>() {
			@Override
			public void actionPerformedImpl(ActionEventAfter_1x0<State_1x3> event) {
					State_1x3 state = decorated.getState();
					// Only final states return the permit. Started and other intermediate states
					// are ignored.
					if(!State_1x3.Canceled.equals(state) && !State_1x3.Finished.equals(state))return;
					
					releasePermit();
			}
		});
		
		try {
			// Blocks until a permit is free, so no more decorated controllers run at once than the
			// semaphore has permits.
			this.semaphore.acquire();
			State_1x3 state = decorated.getState();
			if(State_1x3.Canceled.equals(state)){
				// The decorated controller fires no further state change, so the permit is given back
				// here, and waiters in waitForFinish go on to the decorated controller's own wait.
				releasePermit();
				signalDecoratedStarted();
				return false;
			}
		} catch (Exception e) {
			// No permit was acquired, so the error event fired below must not give one back.
			semaphorReleased.set(true);
			ActionEventAfter_1x0<Throwable> event=new ActionEventAfter_1x0<Throwable>(this, eventID.getAndIncrement(), "Exception", e );
			getOnErrorEvent().fire(event);
		}
		Boolean result=false;
		try{
			result=decorated.start();			
		}finally{
			// This is set in finally, so waiters in waitForFinish wake up even if decorated.start
			// throws.
			signalDecoratedStarted();
		}
		return result;
		
	}

	/**
	 * Every caller locks the same flag, so the permit is released at most once, even when an error
	 * and a final state both arrive.
	 */
	private void releasePermit(){
		synchronized(semaphorReleased){
			if(!semaphorReleased.get()){
				semaphore.release();
				semaphorReleased.set(true);
			}
		}
	}

	/** Wakes the callers of waitForFinish that wait for start to pass the decorated controller. */
	private void signalDecoratedStarted(){
		synchronized(decoratedStarted){
			decoratedStarted.set(true);
			decoratedStarted.notifyAll();
		}
	}
	@Override
	public R waitForFinish() {
		try {
			// Waits until start has passed the decorated start call, or refused an already canceled
			// controller, so super.waitForFinish is not reached before the decorated controller was
			// started.
			synchronized (decoratedStarted) {
				while(!decoratedStarted.get())decoratedStarted.wait();
			}
		} catch (Exception e) {
			ActionEventAfter_1x0<Throwable> event=new ActionEventAfter_1x0<Throwable>(this, eventID.getAndIncrement(), "Exception", e );
			getOnErrorEvent().fire(event);
		}
		return super.waitForFinish();
	}


}
