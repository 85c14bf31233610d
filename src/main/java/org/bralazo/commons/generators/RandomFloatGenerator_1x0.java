package org.bralazo.commons.generators;

import java.util.Random;

import org.bralazo.commons.patterns.Generator_1x0;
import org.bralazo.commons.patterns.version.Version_1x0;
import org.bralazo.commons.util.Random_1x0;

/**
 * Generates Float values in a range using {@link Random_1x0} if you do not
 * provide the {@link Random} instance on creation, or the provided
 * {@link Random} instance if you do provid it on the construction.
 * 
 * @version 1.0
 */
public class RandomFloatGenerator_1x0 implements Generator_1x0<Float>,
		Version_1x0<Float> {

	private float min;
	private float max;
	Random random = null;

	/**
	 * Constructor
	 * 
	 * @param min
	 * @param max
	 */
	public RandomFloatGenerator_1x0(float min, float max) {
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
	public RandomFloatGenerator_1x0(float min, float max, Random random) {
		this(min, max);
		this.random = random;
	}

	@Override
	public Float generate() {
		
		// Equal bounds return min without consuming a random number.
		if(min ==max){
			return min;
		}
		
		if (random == null) {
			
			// Without a Random instance, the shared Random_1x0 draws the offset.
			return min + Random_1x0.randomFloat(max - min);
		}
		// nextFloat lies in [0, 1), so the result lies in [min, max).
		return min + random.nextFloat() * (max - min);
	}

	/**
	 * @return the min
	 */
	public float getMin() {
		return min;
	}

	/**
	 * @param min
	 *            the min to set
	 */
	public void setMin(float min) {
		this.min = min;
	}

	/**
	 * @return the max
	 */
	public float getMax() {
		return max;
	}

	/**
	 * @param max
	 *            the max to set
	 */
	public void setMax(float max) {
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
		return "RandomFloatGenerator_1x0 [min=" + min + ", max=" + max + "]";
	}
}
