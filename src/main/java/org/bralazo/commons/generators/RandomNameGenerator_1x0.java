/*
 * Builds random alphanumeric strings. One integer generator picks the length, and for each
 * position another picks which of three character generators (lowercase, uppercase, digit)
 * supplies the character. All five generators are built in the constructor from the same Random
 * argument. When that argument is null, they all fall back to Random_1x0.
 */
package org.bralazo.commons.generators;

import java.util.Random;

import org.bralazo.commons.patterns.Generator_1x0;
import org.bralazo.commons.patterns.version.Version_1x0;

/**
 * Generating String Names, from a minLength to a maxLength.
 */
public class RandomNameGenerator_1x0 implements Generator_1x0<String>,
		Version_1x0<Float> {

	private RandomCharGenerator_1x0 randomCharGenerator1;
	private RandomCharGenerator_1x0 randomCharGenerator2;
	private RandomCharGenerator_1x0 randomCharGenerator3;
	private RandomIntegerGenerator_1x0 randomIntegerGenerator;
	private RandomIntegerGenerator_1x0 randomIntegerGeneratorLegth;

	/**
	 * 
	 * @param minNameLength
	 * @param maxNameLength
	 * @throws IllegalArgumentException
	 */
	public RandomNameGenerator_1x0(int minNameLength, int maxNameLength) {
		this(minNameLength, maxNameLength, null);
	}

	/**
	 * 
	 * @param minNameLength
	 * @param maxNameLength
	 * @param random
	 * @throws IllegalArgumentException
	 */
	public RandomNameGenerator_1x0(int minNameLength, int maxNameLength,
			Random random) {

		// Zero is accepted, giving an empty name whenever the drawn length is zero.
		if (minNameLength < 0) {
			throw new IllegalArgumentException(
					"minNameLength must be bigger as 0");
		}

		if (maxNameLength < minNameLength) {
			throw new IllegalArgumentException(
					"minNameLength can't be smaller then maxNameLength!");
		}

		randomCharGenerator1 = new RandomCharGenerator_1x0('a', 'z', random);
		randomCharGenerator2 = new RandomCharGenerator_1x0('A', 'Z', random);
		randomCharGenerator3 = new RandomCharGenerator_1x0('0', '9', random);

		// Bounds 0 and 3 choose among the three character classes; with a supplied Random,
		// nextInt(3) yields 0, 1 or 2 with equal chance.
		randomIntegerGenerator = new RandomIntegerGenerator_1x0(0, 3, random);
		// With a supplied Random the upper bound is exclusive, so bounds 3 and 6 give lengths 3 to
		// 5, while equal bounds give exactly that length.
		randomIntegerGeneratorLegth = new RandomIntegerGenerator_1x0(
				minNameLength, maxNameLength, random);
	}

	@Override
	public String generate() {
		String name = "";
		int length = randomIntegerGeneratorLegth.generate();

		for (int i = 0; i < length; i++) {
			int sw = randomIntegerGenerator.generate();
			Character ch;
			// Anything other than 0 or 1 falls through to the digit generator.
			if (sw == 0) {
				ch = randomCharGenerator1.generate();
			} else if (sw == 1) {
				ch = randomCharGenerator2.generate();
			} else {
				ch = randomCharGenerator3.generate();
			}
			name = name + ch;
		}

		return name;
	}

	@Override
	public Float getVersion() {
		return 1.0f;
	}

	@Override
	public String toString() {
		return "RandomNameGenerator_1x0 [randomCharGenerator1="
				+ randomCharGenerator1 + ", randomCharGenerator2="
				+ randomCharGenerator2 + ", randomCharGenerator3="
				+ randomCharGenerator3 + ", randomIntegerGenerator="
				+ randomIntegerGenerator + ", randomIntegerGeneratorLegth="
				+ randomIntegerGeneratorLegth + "]";
	}
}
