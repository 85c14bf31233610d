package org.bralazo.commons.patterns;

import java.util.HashSet;
import java.util.Set;

/**
 * Generates values of type T.
 */
public interface Generator_1x0<T> {
	public T generate();

	/** Helper methods for generators. */
	public static final class Utils {
		private Utils() {
		}

		/** Draws from the generator until the set holds size distinct values. */
		public static <T> Set<T> generateSet(Generator_1x0<T> generator, int size) {
			Set<T> set = new HashSet<T>();
			// Duplicates don't count, so this loops forever if the generator yields fewer than
			// size distinct values.
			while (set.size() < size) {
				set.add(generator.generate());
			}
			return set;
		}
	}
}
