package org.bralazo.commons.generators;

import java.util.Random;

import org.bralazo.commons.patterns.Generator_1x0;
import org.bralazo.commons.patterns.version.Version_1x0;
import org.bralazo.commons.util.Random_1x0;

/**
 * Generates Double values in a range using {@link Random_1x0} if you do not
 * provide the {@link java.util.Random} instance on creation, or the provided
 * {@link java.util.Random} instance if you do provid it on the construction.
 * This is similar to {@link RandomFloatGenerator_1x0}.
 */
public class RandomDoubleGenerator_1x0 implements Generator_1x0<Double>,
		Version_1x0<Float> {

	private double min;
	private double max;
	Random random = null;

	/**
	 * Constructor
	 * 
	 * @param min
	 * @param max
	 */
	public RandomDoubleGenerator_1x0(double min, double max) {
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
	public RandomDoubleGenerator_1x0(double min, double max, Random random) {
		this(min, max);
		this.random = random;
	}

	@Override
	public Double generate() {
		// Equal bounds return min without consuming a random number.
		if(min ==max){
			return min;
		}
		if (random == null) {
			// Without a Random instance, the shared Random_1x0 draws the offset.
			return min + Random_1x0.randomDouble(max - min);
		}
		// nextDouble lies in [0, 1), so the result lies in [min, max).
		return min + random.nextDouble() * (max - min);
	}

	/**
	 * @return the min
	 */
	public double getMin() {
		return min;
	}

	/**
	 * @param min
	 *            the min to set
	 */
	public void setMin(double min) {
		this.min = min;
	}

	/**
	 * @return the max
	 */
	public double getMax() {
		return max;
	}

	/**
	 * @param max
	 *            the max to set
	 */
	public void setMax(double max) {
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
		return "RandomDoubleGenerator_1x0 [min=" + min + ", max=" + max + "]";
	}
}
