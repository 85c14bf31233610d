package org.bralazo.controllers.impl;

import com.google.common.base.Preconditions;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import org.bralazo.commons.patterns.executable.Executable_1x2;
import org.bralazo.controllers.Controller_1x3;

/**
 * an ExecutableController executes the given executable with the <tt>java.util.concurrent.ExecutorService</tt>.
 * The ExecutableController will be in the state finished after has terminated the execution of the executeable execute method.   
 * 
 * @param <R> The executable result type.
 */
public class ExecutableController_1x3<R> extends AbstractController_1x3<Float, R> {

	public static <R> ExecutableController_1x3<R> of(Executable_1x2<R, Void> executable, ExecutorService executor){
		Preconditions.checkNotNull(executable);
		return new ExecutableController_1x3<R>(executable,executor);
	}
	
	public static ExecutableController_1x3<Void> of(final Runnable r,final ExecutorService executor){
		return new ExecutableController_1x3<Void>(Executable_1x2.Utils.of(r),executor);
	}

	private Executable_1x2<R, Void> executeable;
	/**
	 * Counted down once when the task ends in any way, which releases all waitForFinish callers.
	 */
	private CountDownLatch waitForFinishLatch = new CountDownLatch(1);
	private ExecutorService executor;



	public ExecutableController_1x3(Executable_1x2<R, Void> executeable, ExecutorService executor) {
		Preconditions.checkNotNull(executeable);
		Preconditions.checkNotNull(executor);
		this.executor = executor;
		this.executeable = executeable;
		// Progress starts at 0 and is set to 1 only after a successful run.
		setProgress(0.0f);
	}

	@Override
	public R waitForFinish() {
		try {
			waitForFinishLatch.await();
		} catch (InterruptedException e) {
			// An interrupted wait reports the error, keeps the thread's interrupt status and
			// ends with IllegalStateException, as the task may still run.
			fireOnErrorEvent(e);
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		}
		return getResult();
	}

	@Override
	public Boolean start() {
		setState(Controller_1x3.State_1x3.Started);
		executor.execute(new Runnable() {

			@Override
			public void run() {
				R result = null;
				try {
					result = executeable.execute(null);
					setResult(result);
					setProgress(1f);
					// The result and progress are stored before Finished, so listeners reacting to
					// Finished can read them.
					setState(Controller_1x3.State_1x3.Finished);
				} catch (Throwable e) {
					fireOnErrorEvent(e);
					// On failure the controller ends Canceled unless it is already final, so every
					// run reaches a final state before the latch opens.
					Controller_1x3.State_1x3 s = getState();
					if (!Controller_1x3.State_1x3.Finished.equals(s)
							&& !Controller_1x3.State_1x3.Canceled.equals(s)) {
						setState(Controller_1x3.State_1x3.Canceled);
					}
				} finally {
					waitForFinishLatch.countDown();
				}
			}
		});
		return true;

	}

	@Override
	public Boolean cancel() {
		throw new UnsupportedOperationException();
	}

}
