package org.bralazo.commons.generators;

import java.util.Random;

import org.bralazo.commons.patterns.Generator_1x0;
import org.bralazo.commons.patterns.version.Version_1x0;
import org.bralazo.commons.util.Random_1x0;

/**
 * Generate Longs in a range. If you do not provide the {@link Random} instance
 * on construction, it will use the {@link Random_1x0} to generate the long. If
 * the instance is available, this one will do the work.
 * 
 * @see Random
 * @see Random_1x0
 */
public class RandomLongGenerator_1x0 implements Generator_1x0<Long>,
		Version_1x0<Float> {

	private long min;
	private long max;
	Random random = null;

	/**
	 * Constructor
	 * 
	 * @param min
	 * @param max
	 */
	public RandomLongGenerator_1x0(long min, long max) {

		// Equal bounds are allowed and give a constant value.
		if (min > max) {
			throw new IllegalArgumentException(
					"MIN must be smaller or equals to MAX");
		}

		this.min = min;
		this.max = max;
	}

	/**
	 * Constructor
	 * 
	 * @param min
	 * @param max
	 * @param random
	 *            maybe <code>null</code>
	 */
	public RandomLongGenerator_1x0(long min, long max, Random random) {
		this(min, max);
		this.random = random;
	}

	@Override
	public Long generate() {
		// Equal bounds return min without consuming a random number.
		if (min == max) {
			return min;
		}

		if (random == null) {
			return min + Random_1x0.randomLong(max - min);
		}

		// Scales a draw to [0, n) and cuts off the fraction, so 0..n-1 are equally likely. For
		// example, min 10 and max 14 give n = 4 and results 10 to 13.
		long n = max - min;
		return min + (long) (random.nextDouble() * n);
	}

	/**
	 * @return the min
	 */
	public long getMin() {
		return min;
	}

	/**
	 * @param min
	 *            the min to set
	 */
	public void setMin(long min) {
		this.min = min;
	}

	/**
	 * @return the max
	 */
	public long getMax() {
		return max;
	}

	/**
	 * @param max
	 *            the max to set
	 */
	public void setMax(long max) {
		this.max = max;
	}

	/**
	 * @return the random
	 */
	public Random getRandom() {
		return random;
	}

	/**
	 * @param random
	 *            the random to set
	 */
	public void setRandom(Random random) {
		this.random = random;
	}

	@Override
	public Float getVersion() {
		return 1.0f;
	}

	@Override
	public String toString() {
		return "RandomLongGenerator_1x0 [min=" + min + ", max=" + max + "]";
	}
}
