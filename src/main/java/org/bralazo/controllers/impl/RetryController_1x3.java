/*
 * Runs a series of tries on a background thread, each try a fresh controller from the factory,
 * until one ends without error, the try limit is reached or the whole run is cancelled. start()
 * submits executeRetries() once to a private single-thread executor. Each try's errors are
 * recorded through an error listener or caught directly. Creating and starting a try, cancel() and
 * the final copy of state and result all synchronize on lockObject, so cancel() either finds the
 * running try in currentTryController or the loop sees the Canceled state and stops.
 * waitForFinish() blocks on finishedLatch, which the loop or cancel() counts down, then returns
 * the result or throws ManyRetriesException.
 */
package org.bralazo.controllers.impl;

import com.google.common.base.Preconditions;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.bralazo.collections.decorators.UnmodifiableStrategy_1x0;
import org.bralazo.collections.lists.decorators.UnmodifiableList_1x0;
import org.bralazo.commons.patterns.Factory_1x3;
import org.bralazo.commons.patterns.Lockable_1x0;
import org.bralazo.commons.patterns.executable.Executable_1x2;
import org.bralazo.commons.patterns.executable.decorators.ManyRetryExecutable_1x2;
import org.bralazo.commons.patterns.observer.Delegate_1x0;
import org.bralazo.commons.patterns.observer.Delegate_1x0Impl;
import org.bralazo.commons.patterns.observer.decorators.SynchronizedDelegate_1x0;
import org.bralazo.commons.patterns.observer.decorators.UnfireableDelegate_1x3;
import org.bralazo.commons.patterns.observer.event.ActionEventAfter_1x0;
import org.bralazo.commons.patterns.observer.event.ActionEventBefore_1x0;
import org.bralazo.commons.patterns.observer.listener.ActionListener_1x0;
import org.bralazo.controllers.Controller_1x3;

public class RetryController_1x3<P, R> extends AbstractController_1x3<P, R> implements Lockable_1x0 {
	
	/**
	 * At least 1, enforced by the constructor; also passed to ManyRetryExecutable_1x2 by cancel()
	 * along with the delay.
	 */
	private int maxTryNumber;
	/**
	 * Created lazily by getExceptionsList(); within this class entries are added only while
	 * holding lockObject, and at most one per try.
	 */
	private List<Throwable> exceptionsList;
	/**
	 * Created once by the first start(); a non-null value makes later start() calls return false
	 * without running anything.
	 */
	private ExecutorService executor;	
	
	public static <P,R> RetryController_1x3<P, R> of(int maxRetryNumber, long delayBeforeNextTry, Factory_1x3<Controller_1x3<P,R>> factrory) {
		return new RetryController_1x3<P, R>(maxRetryNumber, delayBeforeNextTry, factrory, new Object());
	}
	
	public static <P,R> RetryController_1x3<P, R> of(int maxRetryNumber, long delayBeforeNextTry, Factory_1x3<Controller_1x3<P,R>> factrory, Object lockObject) {
		return new RetryController_1x3<P, R>(maxRetryNumber, delayBeforeNextTry, factrory, lockObject);
	}
	
	/**
	 * Counted down by the end of executeRetries() and by every cancel(); extra countdowns on a
	 * latch of count 1 have no effect.
	 */
	private CountDownLatch finishedLatch = new CountDownLatch(1);
	/**
	 * Counts tries started so far, so it is 0 before the first try and equals the number of the
	 * running try during it.
	 */
	private AtomicInteger tryCounter = new AtomicInteger(0);
	private Factory_1x3<Controller_1x3<P, R>> factory;
	private AtomicReference<Controller_1x3<P, R>> currentTryController = new AtomicReference<Controller_1x3<P,R>>(null);
	private Object lockObject;
	private long delayBeforeNextTry;
	
	protected RetryController_1x3(int maxTryNumber, long delayBeforeNextTry, Factory_1x3<Controller_1x3<P, R>> factrory, Object lockObject) {
		super();
		
		Preconditions.checkArgument(0 < maxTryNumber);
		Preconditions.checkNotNull(factrory);
		Preconditions.checkNotNull(lockObject);
		Preconditions.checkArgument(0 <= delayBeforeNextTry);
		
		this.maxTryNumber = maxTryNumber;
		this.factory = factrory;
		this.lockObject = lockObject;
		this.delayBeforeNextTry = delayBeforeNextTry;
	}
	
	protected void finalize() throws Throwable {
		if (executor != null) {
			executor.shutdownNow();
		}
		
		super.finalize();
	}

	/**start retrying*/
	public Boolean start() {
		setState(Controller_1x3.State_1x3.Started);
		
		if (executor == null) {
			ThreadFactory threadFactory = new ThreadFactory() {			
				public Thread newThread(Runnable r) {
					// The name is built when the executor creates its thread for the submitted
					// task, so it shows the counter value at that moment.
					String threadName = "RetryController_1x3 id=" + getID() + " retry=" + tryCounter.get();
					return new Thread(r, threadName);
				}
			};
				
			executor = Executors.newSingleThreadScheduledExecutor(threadFactory);
			
			// With a counter of 0 and maxTryNumber of at least 1 this holds on the first start();
			// afterwards it is re-read for the return value.
			if(retryConditionFulfilled()) {
				executor.execute(new Runnable() {				
					public void run() {
						try {
							executeRetries();	
						} finally {
							if (executor != null) {
								executor.shutdown();
							}
						}
					}
				});
			}
			
			return retryConditionFulfilled();
		}
	
		return false;
		
	}
	
	private void executeRetries() {
			
		R result = null;
		
		while (true) {
			// With maxTryNumber 3, the third failed try leaves the counter at 3 and 3 < 4 holds,
			// so the loop exits here without setting a state; waitForFinish() then sees the fail
			// condition and throws.
			if(failConditionFulfilled()) {
				finishedLatch.countDown();
				return;
			}
			
			// Shared by the error listener and the catch block so a try that both reports an error
			// and throws still adds only one exception.
			final AtomicBoolean exceptionAddedToTheList = new AtomicBoolean(false);
			Controller_1x3<P, R> c = null;
			
			try {
				// Only tries after the first are announced; a listener that cancels the event
				// stops the whole run.
				if (0 < tryCounter.get()) {
					//if case of retry than fire onRetry event
					//and if it canceled
					if (fireOnRetryEvent(tryCounter.get())) {
						try {
							cancel();
						} catch (Throwable t) {
							//ignore, if there will be another attempt to cancel call
						}
						
						break;
					}
					// An interrupt during the sleep throws InterruptedException, which the catch
					// below records like a failed try.
					if (!Controller_1x3.State_1x3.Canceled.equals(getState())) Thread.sleep(delayBeforeNextTry);
				}
				
				tryCounter.incrementAndGet();
				
				final AtomicBoolean exceptionThrown = new AtomicBoolean(false);
				
				// Checking the state, creating the try and publishing it happen under the lock
				// cancel() takes, so a cancel that lands here is either seen before the try starts
				// or finds it in currentTryController.
				synchronized(lockObject) {
					Controller_1x3.State_1x3 state = getState();
					if(Controller_1x3.State_1x3.Canceled.equals(state) || Controller_1x3.State_1x3.Finished.equals(state) ) {
						break;
					}
					
					//create new controller and start it
					c = factory.create();
					
					Preconditions.checkNotNull(c);
					
					//if error occure in controller set exceptionCaught flag
					//to trigger retry cycle
					c.getOnErrorEvent().add(new ActionListener_1x0<ActionEventAfter_1x0<Throwable>>() {					
						public void actionPerformedImpl(ActionEventAfter_1x0<Throwable> event) {
							// Runs on whatever thread the try reports its error from, so it takes
							// the same lock as the catch block before touching the list.
							synchronized(lockObject) {
								if(!exceptionAddedToTheList.get()) {
									getExceptionsList().add(event.getData());
									exceptionAddedToTheList.set(true);
								}

								exceptionThrown.set(true);								
							}	
						}
					});
					
					//test if after creation and registration 
					//state wasn't canceled than set currentController
					//and start executing it
					if( !Controller_1x3.State_1x3.Canceled.equals(getState())) {						
						currentTryController.set(c);
						//start execution of the controller
						if (!c.start()) {
							// A try that refuses to start ends the loop; the result step then reports
							// it and counts down the latch, so a waiter is not left blocked.
							break;
						}						
					} else {
						break;
					}
				}
				
				//wait for result
				c.waitForFinish();
				
				//test if the exception was thrown
				if (!exceptionThrown.get()){
					Controller_1x3.State_1x3 state = c.getState();
					boolean tryEnded = Controller_1x3.State_1x3.Finished.equals(state) || Controller_1x3.State_1x3.Canceled.equals(state);
					
					if (!tryEnded) {
						// Always throws here; the catch below records the exception as this try's
						// failure.
						Preconditions.checkState(tryEnded, "state was " + state);
					}
					
					//if result was received without error than finish
					break;
				}
				
			} catch (Throwable e) {
				synchronized(lockObject) {
					if(!exceptionAddedToTheList.get()) {
						getExceptionsList().add(e);
						exceptionAddedToTheList.set(true);
						
						// Once the counter reaches maxTryNumber the loop ends; otherwise the next
						// pass fires onRetry and starts another try.
						if(maxTryNumber < (tryCounter.get() + 1)) {
							break;
						}
					}
				}				
				
			} finally {
				if(c != null) {
					// Taken from the latest try whether it succeeded or failed, so the reported
					// result is that of the last try started.
					result = c.getResult();
				}
			}
			
		}
		
		//fire result
		try {
			synchronized(getLockObject()) {
				setResult(result);
				
				//if this controller was't canceled than from c get result and exception if it was thrown
				if(!Controller_1x3.State_1x3.Canceled.equals( getState() )) {
					Controller_1x3<P, R> currentController = currentTryController.get();
					Preconditions.checkNotNull(currentController);
					
					Controller_1x3.State_1x3 state = currentController.getState();
					Preconditions.checkState(Controller_1x3.State_1x3.Finished.equals(state) || Controller_1x3.State_1x3.Canceled.equals(state));
					
					if(!Controller_1x3.State_1x3.Canceled.equals(getState())) {
						setState(currentController.getState());
					}
				}	
			}			
		} catch (Throwable e) {
			fireOnErrorEvent(e);
		} finally {
			// Runs even when the result step throws, so waitForFinish() never stays blocked after
			// the loop ends.
			finishedLatch.countDown();
		}
		
	}
	
	/**cancel retries*/
	public Boolean cancel() {
		try {
			// If the state is already Finished this returns false; otherwise it marks the run
			// Canceled, cancels the current try and copies its result, or returns true when no try
			// has been published yet.
			Executable_1x2<Boolean, Void> decorated = new Executable_1x2<Boolean, Void>() {
				
				public Boolean execute(Void parameter) {
					//perform calling of cancel on current controller
					synchronized(lockObject) {
						if (Controller_1x3.State_1x3.Finished.equals(getState())) {
							//if controller is finished than exit
							return false;
						} else {
							setState(Controller_1x3.State_1x3.Canceled);
						}
						
						Controller_1x3<P, R> c = currentTryController.get();
						if (c != null) {
							Boolean result = false;
							try{
								result = c.cancel();
								setResult(c.getResult());
								return result;
							} catch(final Throwable t) {
								// A failure while cancelling the try also stops the executor
								// before the exception is passed on, wrapped when it is checked.
								if (executor != null) {
									executor.shutdownNow();
								}
								
								if (t instanceof RuntimeException) {
									throw (RuntimeException) t;
								} else {
									throw new IllegalStateException(t);
								}
							}
							
						}
					}
					
					return true;
				}
			};
			
			Executable_1x2<Boolean, Void> executeable = ManyRetryExecutable_1x2.of(decorated, maxTryNumber, delayBeforeNextTry);
			
			return executeable.execute(null);
		} finally {
			// Counting down even on failure lets waiters return; since the state is Canceled,
			// waitForFinish() then returns the current result instead of throwing.
			if (finishedLatch != null) {
				finishedLatch.countDown();
			}
		}
	}
	
	/**wait for result
	 * @throws ManyRetriesException if all tries failed*/	
	public R waitForFinish() {
		try {
			finishedLatch.await();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		
		// The last recorded exception becomes the cause; with an empty list the cause is null and
		// the list is still attached.
		if (failConditionFulfilled()) {
			Throwable cause = null;
			if (!getExceptionsList().isEmpty()) {
				cause = getExceptionsList().get(getExceptionsList().size()-1);
			}
			
			throw new ManyRetriesException(cause, getExceptionsList());
			
		} else {
			Controller_1x3.State_1x3 state = getState();
			
			Preconditions.checkState(Controller_1x3.State_1x3.Canceled.equals(state) || Controller_1x3.State_1x3.Finished.equals(state), 
					"state was: " + state);
			
			return getResult();
		}
	}	
	
	private boolean retryConditionFulfilled() {
		return tryCounter.get() <= maxTryNumber;
	}
	
	/**test if maximum trys were processed*/
	private boolean failConditionFulfilled() {
		Controller_1x3.State_1x3 state = getState(); 
		if (Controller_1x3.State_1x3.Finished.equals(state) || Controller_1x3.State_1x3.Canceled.equals(state)) {
			return false;
		} else {
			// True once tryCounter >= maxTryNumber, e.g. 3 of 3; an ended or cancelled run never
			// counts as failed.
			return maxTryNumber < (tryCounter.get() + 1);
		}
	} 
	
	/**Exceptions thrown by the tries*/
	public List<Throwable> getExceptionsList() {
		if (exceptionsList == null) {
			// Wrapped with the AddAllowed strategy from UnmodifiableList_1x0.
			exceptionsList = UnmodifiableList_1x0.of(new ArrayList<Throwable>(), 
					UnmodifiableStrategy_1x0.AddAllowed);
		}
		
		return exceptionsList;
	}
	
	/**Number of current try. Begin from 1.*/
	public int getCurrentRetry() {
		return tryCounter.get();
	}	
	
	/*Max try number*/
	public int getMaxTryNumber() {
		return maxTryNumber;
	}
	
	/*Exception wrapping list of exceptions causing retry*/
	public static class ManyRetriesException extends RuntimeException {
		
		private static final long serialVersionUID = 6212595060238100011L;

		private List<Throwable> throwableList = new ArrayList<Throwable>();
		
		/**
		 * Every element must be non-null and is copied into this exception's own list; the cause
		 * itself may be null.
		 */
		protected ManyRetriesException(Throwable cause ,Collection<Throwable> exceptionsCol) {
			super(cause);
			
			Preconditions.checkNotNull(exceptionsCol);
			
			for(Throwable ex: exceptionsCol) {
				Preconditions.checkNotNull(ex);				
			}
			
			throwableList.addAll(exceptionsCol);			
		}
		
		public List<Throwable> getThrowableList() {
			return throwableList;
		}
		
		@Override
		public void printStackTrace() {
			super.printStackTrace();
			
			// Each listed exception prints its own stack trace after this one's.
			System.err.println("coused by folowing exceptions:");
			
			for(Throwable ex: getThrowableList()) {
				ex.printStackTrace();
			}
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder(super.toString());
			sb.append("caused by exceptions:\n");
			
			int number = 0;
			for (Throwable t : throwableList) {
				// Entries are numbered from 0 in list order, e.g. "(0)" for the first failure.
				sb.append("(" + number + ")" + t.toString() + "\n");
				number++;
			}
			
			return sb.toString();
		}

		@Override
		public String getMessage() {
			return super.getMessage();
		}

		@Override
		public StackTraceElement[] getStackTrace() {
			return super.getStackTrace();
		}

		@Override
		public void printStackTrace(PrintStream arg0) {
			super.printStackTrace(arg0);
		}

		@Override
		public void printStackTrace(PrintWriter arg0) {
			super.printStackTrace(arg0);
		}
		
		
	}

	public int getTryCounter() {
		return tryCounter.get();
	}

public Controller_1x3<P, R> getCurrentTryController() {
	return currentTryController.get();
}
	
	public Object getLockObject() {
		return lockObject;
	}

	public void setLockObject(Object lockObject) {
		// The lock may be swapped only in the Created state, before any try or cancel has used it.
		if (!Controller_1x3.State_1x3.Created.equals(getState())) {
			throw new IllegalStateException("the lockObject can't be setted in " 
						+ getClass().getCanonicalName() 
						+ " if the current state of controller is: " + getState());			
		}
		
		this.lockObject = lockObject;
	}
	
	@Override
	protected void setState(Controller_1x3.State_1x3 state) {
		super.setState(state);

		// Reaching either end state stops the retry thread; a later start() still returns false
		// because the executor field stays set.
		if (Controller_1x3.State_1x3.Finished.equals(state) || Controller_1x3.State_1x3.Canceled.equals(state)) {
			if(executor != null) {
				executor.shutdownNow();
			}			
		}
	}
	
	/**delay before next try*/
	public long getDelayBeforeNextTry() {
		return delayBeforeNextTry;
	}
	
	/**
	 * Supplies event ids for onRetry events, starting at 1 for this instance.
	 */
	private AtomicInteger idGenerator = new AtomicInteger(0);
	
	//*********************************************************************//
	// RETRY EVENT
	//*********************************************************************//
	/**Fired before each retry with the current retry number*/
	private Delegate_1x0<ActionEventBefore_1x0<Integer>> onRetryEvent; 
	private Delegate_1x0<ActionEventBefore_1x0<Integer>> unfireableOnRetryEvent;
	
	/**Fires an onRetry-Event by synchronous calling of all registered listeners. 
	 * If the returned value is true, the retrying should be canceled
	 * */
	protected boolean fireOnRetryEvent(Integer retrynumber) {
		Preconditions.checkNotNull(retrynumber);
		Preconditions.checkArgument(0 < retrynumber);
		
		// Without anyone having asked for getOnRetryEvent(), the delegate is null and retries are
		// never cancelled this way.
		if (onRetryEvent != null) {
			Object surce = this;
			int id = idGenerator.incrementAndGet();
			String command = "Next Retry event";
			
			
			ActionEventBefore_1x0<Integer> e = new ActionEventBefore_1x0<Integer>(surce, id, command, retrynumber);
			onRetryEvent.fire(e);
			
			// The cancel flag is read after all listeners have run synchronously, so any of them
			// can veto the retry.
			return e.isCanceled();
		}
		
		return false;
	}
	
	public Delegate_1x0<ActionEventBefore_1x0<Integer>> getOnRetryEvent() {
		if (onRetryEvent == null) {
			//create the delegate lazily on first access
			onRetryEvent = SynchronizedDelegate_1x0.of(new Delegate_1x0Impl<ActionEventBefore_1x0<Integer>>());
			// Callers receive the UnfireableDelegate_1x3 wrapper, while fireOnRetryEvent() fires
			// the inner synchronized delegate directly.
			unfireableOnRetryEvent = UnfireableDelegate_1x3.of(onRetryEvent);
		}
		
		return unfireableOnRetryEvent;
	}		
}
