package org.bralazo.commons.generators;

import java.util.Random;

import org.bralazo.commons.patterns.Generator_1x0;
import org.bralazo.commons.patterns.version.Version_1x0;
import org.bralazo.commons.util.Random_1x0;

/**
 * Generate Integers in a range. If you do not provide the {@link Random}
 * instance on construction, it will use the {@link Random_1x0} to generate the
 * int. If the instance is available, this one will do the work.
 * 
 * @see Random
 * @see Random_1x0
 */
public class RandomIntegerGenerator_1x0 implements Generator_1x0<Integer>,
		Version_1x0<Float> {

	private int min;
	private int max;
	Random random = null;

	/**
	 * Constructor
	 * 
	 * @param min
	 * @param max
	 */
	public RandomIntegerGenerator_1x0(int min, int max) {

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
	public RandomIntegerGenerator_1x0(int min, int max, Random random) {
		this(min, max);
		this.random = random;
	}

	@Override
	public Integer generate() {

		// Equal bounds return min. This also avoids nextInt(0), which throws.
		if (min == max) {
			return min;
		}
		if (random == null) {
			return min + Random_1x0.randomInt(max - min);
		}
		// nextInt(n) gives 0 to n-1, so max is excluded. For example, 2 and 5 yield 2, 3 or 4.
		return min + random.nextInt(max - min);
	}

	/**
	 * @return the min
	 */
	public int getMin() {
		return min;
	}

	/**
	 * @param min
	 *            the min to set
	 */
	public void setMin(int min) {
		this.min = min;
	}

	/**
	 * @return the max
	 */
	public int getMax() {
		return max;
	}

	/**
	 * @param max
	 *            the max to set
	 */
	public void setMax(int max) {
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
		return "RandomIntegerGenerator_1x0 [min=" + min + ", max=" + max + "]";
	}
}
