/*
 * Counts tries from 1 in an endless loop that ends only by returning a result or throwing. Each
 * RuntimeException leads to a sleep and another try, until the count reaches the limit.
 */
package org.bralazo.commons.patterns.executable.decorators;

import org.bralazo.commons.patterns.decorator.Decorator_1x0Impl;
import org.bralazo.commons.patterns.executable.Executable_1x2;

/**
 * Runs the decorated executable up to maxTryNumber times, waiting delayBeforeNextTry ms after
 * each failure; if every try fails, the last exception is rethrown.
 */
public class ManyRetryExecutable_1x2<R, P> extends Decorator_1x0Impl<Executable_1x2<R, P>> implements Executable_1x2<R, P> {
	public static <R, P> ManyRetryExecutable_1x2<R, P> of(Executable_1x2<R, P> decorated, int maxTryNumber, long delayBeforeNextTry) {
		return new ManyRetryExecutable_1x2<R, P>(decorated, maxTryNumber, delayBeforeNextTry);
	}

	private final int maxTryNumber;
	private final long delayBeforeNextTry;

	protected ManyRetryExecutable_1x2(Executable_1x2<R, P> decorated, int maxTryNumber, long delayBeforeNextTry) {
		super(decorated);
		this.maxTryNumber = maxTryNumber;
		this.delayBeforeNextTry = delayBeforeNextTry;
	}

	@Override
	public R execute(P parameter) {
		for (int tryNumber = 1;; tryNumber++) {
			try {
				// Errors are not caught, so they end execution on the first try.
				return decorated.execute(parameter);
			} catch (RuntimeException e) {
				// With maxTryNumber 3, tries 1 and 2 fail and sleep, and the exception from try 3
				// is rethrown without a final sleep; a limit of 0 or less still allows one try.
				if (tryNumber >= maxTryNumber) {
					throw e;
				}
			}
			try {
				Thread.sleep(delayBeforeNextTry);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new IllegalStateException(e);
			}
		}
	}
}
