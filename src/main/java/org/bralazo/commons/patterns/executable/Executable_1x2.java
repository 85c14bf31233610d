package org.bralazo.commons.patterns.executable;

/**
 * A unit of work taking a parameter of type P and returning a result of type R.
 */
public interface Executable_1x2<R, P> {
	public R execute(P parameter);

	/** Helper methods for executables. */
	public static final class Utils {
		private Utils() {
		}

		/** Returns an executable which runs the given runnable and returns null. */
		public static <R, P> Executable_1x2<R, P> of(final Runnable r) {
			// Ignores the parameter and always returns null; anything run throws reaches the
			// caller.
			return new Executable_1x2<R, P>() {
				@Override
				public R execute(P parameter) {
					r.run();
					return null;
				}
			};
		}
	}
}
