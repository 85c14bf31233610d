/*
 * Controllers_1x3 is a static factory facade over the controller decorators and implementations.
 * Each method only forwards its arguments to the matching static of method. The only exception is
 * the Number overload of progressFloatController, which first builds a converter from progress to
 * a fraction. Each decorator factory takes an existing Controller_1x3 and returns a type with the
 * same P and R. Decorators can therefore wrap one another, for example a time-limited controller
 * that is then synchronized. The class cannot be instantiated.
 */
package org.bralazo.controllers;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.Semaphore;

import org.bralazo.commons.patterns.Factory_1x3;
import org.bralazo.commons.patterns.executable.Executable_1x2;
import org.bralazo.controllers.decorators.ForkJoinPoolController_1x3;
import org.bralazo.controllers.decorators.SynchronizedController_1x3;
import org.bralazo.controllers.decorators.TaskLimiterController_1x3;
import org.bralazo.controllers.decorators.TimeLimiterController_1x3;
import org.bralazo.controllers.impl.ExecutableController_1x3;
import org.bralazo.controllers.impl.FloatProgressController_1x3;
import org.bralazo.controllers.impl.MockController_1x3;
import org.bralazo.controllers.impl.ProxyController_1x3;
import org.bralazo.controllers.impl.RetryController_1x3;
import org.bralazo.controllers.impl.StreamCopyController_1x3;

public final class Controllers_1x3 {
	private Controllers_1x3(){}
	
	/**
	 * The decorated controller is started on the given ForkJoinPool rather than on the calling
	 * thread.
	 */
	public static <P, R> ForkJoinPoolController_1x3<P, R> forkJoinPoolController(Controller_1x3<P, R> decorated,ForkJoinPool forkJoinPool){
		return ForkJoinPoolController_1x3.of(decorated, forkJoinPool);
	}
	
	/**
	 * lockObject is the monitor the decorator uses for start and cancel. Passing a shared object
	 * orders these calls across several controllers.
	 */
	public static <P, R> ForkJoinPoolController_1x3<P, R> forkJoinPoolController(Controller_1x3<P, R> decorated,ForkJoinPool forkJoinPool,Object lockObject){
		return ForkJoinPoolController_1x3.of(decorated, forkJoinPool, lockObject);
	}
	
	public static <P, R> SynchronizedController_1x3<P, R> synchronizedController(Controller_1x3<P, R> decorated){
		return SynchronizedController_1x3.of(decorated);
	}
	
	public static <P, R> SynchronizedController_1x3<P, R> synchronizedController(Controller_1x3<P, R> decorated,Object lockObject){
		return SynchronizedController_1x3.of(decorated, lockObject);
	}
	
	/**
	 * The semaphore is handed to the decorator unchanged. Sharing one semaphore among several
	 * decorators lets them draw on one pool of permits.
	 */
	public static <P, R> TaskLimiterController_1x3<P, R> taskLimiterController(Controller_1x3<P, R> decorated,Semaphore semaphore){
		return TaskLimiterController_1x3.of(decorated, semaphore);
	}
	
	public static <P, R> TimeLimiterController_1x3<P, R> timeLimiterController(Controller_1x3<P, R> decorated,long maxExecutionTime){
		return TimeLimiterController_1x3.of(decorated, maxExecutionTime);
	}
	
	/**
	 * The executable takes a Void parameter and produces the controller's result of type R. It
	 * runs on the given executor.
	 */
	public static <R> ExecutableController_1x3<R> executeableController(Executable_1x2<R, Void> executable, ExecutorService executor){
		return ExecutableController_1x3.of(executable, executor);
	}
	
	public static <P, R> FloatProgressController_1x3<P,R> progressFloatController(Controller_1x3<P,R> controller){
		return FloatProgressController_1x3.of(controller);
	}
	
	/**
	 * progressConverter maps each progress value of type P to the Float progress the returned
	 * controller exposes.
	 */
	public static <P, R> FloatProgressController_1x3<P,R> progressFloatController(Controller_1x3<P,R> controller, Executable_1x2<Float, P> progressConverter){
		return FloatProgressController_1x3.of(controller, progressConverter);
	}
	
	/**
	 * The converter divides the progress by maxProgressValue in double precision and narrows the
	 * result to float. A max of zero turns positive progress into Infinity, which is then clamped
	 * to 1. Zero progress with a zero max gives NaN, which passes through.
	 */
	public static <P extends Number, R> FloatProgressController_1x3<P,R> progressFloatController(Controller_1x3<P,R> controller, final P maxProgressValue){
		Executable_1x2<Float, P> progressConverter = new Executable_1x2<Float, P>() {
			
			@Override
			public Float execute(P parameter) {
				// For example, 150 of a max of 200 gives 0.75f, and 250 of 200 gives 1.25f before
				// clamping.
				Float progress = (float) (parameter.doubleValue()/maxProgressValue.doubleValue());
				// Only the upper end is clamped, so negative progress gives a negative fraction.
				if(1f < progress){
					progress = 1f;
				}
				return progress;
			}
		};
		return FloatProgressController_1x3.of(controller, progressConverter);
	}

	public static <P, R> MockController_1x3<P, R> mockController(long eventDelay){
		return MockController_1x3.of(eventDelay);
	}
	
	public static <P, R> MockController_1x3<P, R> mockController(long eventDelay, Object lock){
		return MockController_1x3.of(eventDelay, lock);
	}
	
	/**
	 * Progress is fixed to Integer here, and the four values are passed to the mock unchanged.
	 */
	public static <P, R> MockController_1x3<Integer, R> mockController(int startProgress, int endProgress, int deltaProgress, long eventDelay){
		return MockController_1x3.of(startProgress, endProgress, deltaProgress, eventDelay);
	}
	
	public static <R> MockController_1x3<Integer, R> mockController(int startProgress, int endProgress, int deltaProgress, long eventDelay, Object lock){
		return MockController_1x3.of(startProgress, endProgress, deltaProgress, eventDelay, lock);
	}
	
	/**
	 * The factory supplies the controller that the proxy forwards to.
	 */
	public static <P, R> ProxyController_1x3<P,R> proxyController(Factory_1x3<Controller_1x3<P,R>> factory){
		return ProxyController_1x3.of(factory);
	}
	
	public static <P, R> ProxyController_1x3<P,R> proxyController(Factory_1x3<Controller_1x3<P,R>> factory,Object lockObject){
		return ProxyController_1x3.of(factory, lockObject);
	}

	/**
	 * maxRetryNumber, delayBeforeNextTry and the factory are passed through unchanged. The factory
	 * is the source of the controllers that are tried.
	 */
	public static <P, R> RetryController_1x3<P,R> retryController(int maxRetryNumber, long delayBeforeNextTry,Factory_1x3<Controller_1x3<P,R>> factory){
		return RetryController_1x3.of(maxRetryNumber, delayBeforeNextTry, factory);
	}
	
	public static <P, R> RetryController_1x3<P,R> retryController(int maxRetryNumber, long delayBeforeNextTry,Factory_1x3<Controller_1x3<P,R>> factory,Object lockObject){
		return RetryController_1x3.of(maxRetryNumber, delayBeforeNextTry, factory, lockObject);
	}

	public static StreamCopyController_1x3 streamCopyController(InputStream in, OutputStream out){
		return StreamCopyController_1x3.of(in, out);
	}
	
	/**
	 * fireEventAfterByteNumber is forwarded to the copy controller along with the two streams.
	 */
	public static StreamCopyController_1x3 streamCopyController(InputStream in, OutputStream out, int fireEventAfterByteNumber){
		return StreamCopyController_1x3.of(in, out, fireEventAfterByteNumber);
	}
	
	/**
	 * The executor overloads hand the copy work's executor to the controller. The other overloads
	 * leave that choice to StreamCopyController_1x3.of.
	 */
	public static StreamCopyController_1x3 streamCopyController(InputStream in, OutputStream out, ExecutorService executor){
		return StreamCopyController_1x3.of(in, out,executor);
	}
	
	public static StreamCopyController_1x3 streamCopyController(InputStream in, OutputStream out, ExecutorService executor, int fireEventAfterByteNumber){
		return StreamCopyController_1x3.of(in, out,executor,fireEventAfterByteNumber);
	}
	
}
