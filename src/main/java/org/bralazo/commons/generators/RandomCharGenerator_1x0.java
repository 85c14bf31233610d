package org.bralazo.commons.generators;

import java.util.Random;

import org.bralazo.commons.patterns.Generator_1x0;
import org.bralazo.commons.patterns.version.Version_1x0;

/**
 * Generate Characters in a range.
 */
public class RandomCharGenerator_1x0 implements Generator_1x0<Character>,
		Version_1x0<Float> {

	private RandomIntegerGenerator_1x0 randomIntegerGenerator;

	/**
	 * Constructor
	 * 
	 * @param min
	 * @param max
	 */
	public RandomCharGenerator_1x0(char min, char max) {
		// A null Random makes the integer generator fall back to Random_1x0.
		this(min, max, null);
	}

	/**
	 * Constructor
	 * 
	 * @param min
	 *            inclusive
	 * @param max
	 *            inclusive
	 * @param random
	 * @throws IllegalArgumentException
	 */
	public RandomCharGenerator_1x0(char min, char max, Random random) {
		// The integer generator excludes its upper bound, so max + 1 makes max reachable. For
		// example, 'a' to 'z' maps to 97 up to 123 exclusive.
		randomIntegerGenerator = new RandomIntegerGenerator_1x0(min,
				max + 1, random);
	}

	@Override
	public Character generate() {
		// Unboxes to int before narrowing, since an Integer cannot be cast straight to char.
		return (char) (int) randomIntegerGenerator.generate();
	}

	/**
	 * @return the randomIntegerGenerator
	 */
	public RandomIntegerGenerator_1x0 getRandomIntegerGenerator() {
		return randomIntegerGenerator;
	}

	/**
	 * @param randomIntegerGenerator
	 *            the randomIntegerGenerator to set
	 */
	public void setRandomIntegerGenerator(
			RandomIntegerGenerator_1x0 randomIntegerGenerator) {
		this.randomIntegerGenerator = randomIntegerGenerator;
	}

	@Override
	public Float getVersion() {
		return 1.0f;
	}

	@Override
	public String toString() {
		return "RandomCharGenerator_1x0 [randomIntegerGenerator="
				+ randomIntegerGenerator + "]";
	}
}
