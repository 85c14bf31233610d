/*
 * Runs a decorated controller under a time limit. start starts it through the parent decorator,
 * hands super.waitForFinish to a one-thread watcher and schedules a Timer for maxExecutionTime
 * milliseconds. Whichever of the two first takes finishedLock while its flag is still false
 * decides the outcome: if the timer wins, it cancels the decorated controller, fires a
 * TimeoutException error event and marks the run failed. waitForFinish blocks on finishedLock
 * until the flag is set, rethrows a stored timeout or exception, and only then returns the
 * decorated result.
 */
package org.bralazo.controllers.decorators;

import com.google.common.base.Preconditions;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.bralazo.commons.patterns.observer.event.ActionEventAfter_1x0;
import org.bralazo.controllers.Controller_1x3;

/**
 * A TimeLimiterController has a maxExecutionTime. If TimeLimiterController was not finished during the config period an ActionEvent with an TimoutException will be fired. 
 * If the decorated Controller throws an Exception, the TimeLimiterController will fire an ActionEventAfter_1 with the thrown Exception.
 */
public class TimeLimiterController_1x3<P,R> extends ControllerDecorator_1x3<P, R>{
	/**
	 * Delay in milliseconds as passed to Timer.schedule, and read again for the timeout message.
	 */
	private long maxExecutionTime;
	private ExecutorService executor;
	
	public static <P,R> TimeLimiterController_1x3<P, R> of(Controller_1x3<P, R> decorated, long maxExecutionTime){
		Preconditions.checkNotNull(decorated);
		// A zero or negative limit fails here with IllegalStateException.
		Preconditions.checkState(0<maxExecutionTime, "The maxExecutionTime must be bigger then zero!");
		return new TimeLimiterController_1x3<P, R>(decorated,maxExecutionTime);
	}
	/**
	 * Set once the outcome is decided, by a failing start, by the watcher task or by the timer; it
	 * is also the monitor that every wait and notify here uses.
	 */
	private AtomicBoolean finishedLock=new AtomicBoolean(false);
	/**
	 * Set only by the timer when the limit ran out first, so waitForFinish throws instead of
	 * returning.
	 */
	private AtomicBoolean failed=new AtomicBoolean(false);

	private Timer timer;

	/**
	 * Shared by all instances; numbers thread names, timer names and event IDs.
	 */
	private static final AtomicInteger idGenerator=new AtomicInteger(0);
	private boolean isStarted=false;
	/**
	 * Holds an exception from start or from the watched wait; waitForFinish wraps it in
	 * IllegalStateException.
	 */
	private AtomicReference<Throwable> exceptionThrown=new AtomicReference<Throwable>(null);

	
	public TimeLimiterController_1x3(Controller_1x3<P, R> decorated, final long maxExecutionTime) {
		super(decorated);
		Preconditions.checkNotNull(decorated);
		Preconditions.checkState(0<maxExecutionTime, "The maxExecutionTime must be bigger then zero!");
		this.maxExecutionTime=maxExecutionTime;
	}

	

	@Override
	protected void finalize() throws Throwable {
		if(executor!=null)executor.shutdownNow();
		if(timer!=null)timer.cancel();
		super.finalize();
	}
	@Override
	public Boolean start() {
		
		isStarted=true;
		
		ThreadFactory fac= new ThreadFactory() {
			
			@Override
			public Thread newThread(Runnable r) {
				return new Thread(r, TimeLimiterController_1x3.this.getClass().getSimpleName()+":"+idGenerator.incrementAndGet());
			}
		};
		this.executor= Executors.newSingleThreadExecutor(fac);
		Boolean res=false;
		try {
			res=super.start();
		} catch (Throwable e) {
			this.exceptionThrown.set(e);
			//because the start has thrown an error, the controller has never monitored the decorated controller
			//thus we have to inform all listeners, that the controller has finished!
			synchronized (finishedLock) {
				finishedLock.set(true);
				finishedLock.notifyAll();					
			}
		}
		// When start failed there is nothing to watch, so neither a watcher nor, below, a timer is
		// created.
		if(!finishedLock.get()){
			this.executor.execute(new Runnable() {
				
				@Override
				public void run() {
					try{
						TimeLimiterController_1x3.super.waitForFinish();
					}catch(Exception  e){
						getOnErrorEvent().fire(new ActionEventAfter_1x0<Throwable>(TimeLimiterController_1x3.this, idGenerator.incrementAndGet(), "Error in TimeLimmiterController", e));
						exceptionThrown.set(e);
					}finally{
						synchronized (finishedLock) {
							
							finishedLock.set(true);
							// Cancelling here stops a timer that was scheduled before the
							// decorated controller finished, so the timer never cancels a
							// completed run.
							if(timer!=null)timer.cancel();
							finishedLock.notifyAll();					
						}	
					}
				}
			});
			}


		
		// shutdown lets the submitted watcher run to its end while the executor accepts no new
		// tasks, so its thread can exit.
		this.executor.shutdown();
		// Creating the timer under the lock means the watcher either finished earlier, so no timer
		// is made, or finishes later and cancels it. For example, with a limit of 500 and a run of
		// 300, the watcher sets the flag at 300 and the timer never fires.
		synchronized (finishedLock) {
			
			if(!finishedLock.get()){
				timer=new Timer(TimeLimiterController_1x3.class.getSimpleName()+idGenerator.incrementAndGet());
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						synchronized (finishedLock) {
							if(!finishedLock.get()){
								// Reached only while no outcome was set: the decorated controller
								// is canceled before the error event fires, then failed marks the
								// run as timed out.
								TimeLimiterController_1x3.super.cancel();
								String msg="the decorated controller was not finished during defined maxTime:"+maxExecutionTime;
								Exception exception = new TimeoutException(msg);
								ActionEventAfter_1x0<Throwable> event=new ActionEventAfter_1x0<Throwable>(TimeLimiterController_1x3.this,
										idGenerator.incrementAndGet(),msg, exception);
								TimeLimiterController_1x3.super.getOnErrorEvent().fire(event );
								failed.set(true);
							}
							
							if(timer!=null)timer.cancel();
							finishedLock.set(true);
							finishedLock.notifyAll();					
						}
						
					}
				}, maxExecutionTime);
			}
		}
		return res;
	}

	@Override
	public R waitForFinish() {
		State_1x3 state = getState();
		// Final states skip the started check and the lock wait and go straight to the decorated
		// wait.
		if(State_1x3.Canceled.equals(state) || State_1x3.Finished.equals(state)){
			//next call will not block
			return super.waitForFinish();
		}
		
		if(!isStarted)throw new IllegalStateException("The controller "+this.getClass().getSimpleName()+" was not started, thus you can' wait for finish!");
		try {
			synchronized (finishedLock) {
				while(!finishedLock.get()){
					finishedLock.wait();
				}
				// A run stopped by the timer ends here in a RuntimeException that wraps a new
				// TimeoutException.
				if(failed.get())throw new RuntimeException(new TimeoutException("the decorated controller was not finished during defined maxTime:"+maxExecutionTime));
			}
		} catch (InterruptedException e) {
			//if an interrupt occurs, an undefined state could be occurred
			throw new IllegalStateException(e);
		}
		if(exceptionThrown.get()!=null){
			//if an exception occurs, an undefined state could be occurred
			throw new IllegalStateException(exceptionThrown.get());
		}
		R res=super.waitForFinish();
		State_1x3 finalState=getState();
		Preconditions.checkState(State_1x3.Finished.equals(finalState) || State_1x3.Canceled.equals(finalState), "state was "+finalState);
		return res;
	}
	public long getMaxExecutionTime() {
		return maxExecutionTime;
	}
	public void setMaxExecutionTime(long maxExecutionTime) {
		// The limit is fixed once start has run, because the timer is scheduled there.
		if(isStarted)throw new IllegalStateException("the controller was already started, thus the ma execution time can't be seted anymore!");
		this.maxExecutionTime = maxExecutionTime;
	}
}
