package org.bralazo.commons.generators;

import java.util.Random;

import org.bralazo.commons.patterns.Generator_1x0;
import org.bralazo.commons.patterns.version.Version_1x0;

/**
 * Builds strings whose length comes from an integer generator and whose characters come from a
 * char generator, one call per character.
 */
public class RandomStringGenerator_1x0 implements Generator_1x0<String>, Version_1x0<Float>
{
	RandomCharGenerator_1x0					randomCharGenerator;

	RandomIntegerGenerator_1x0					randomIntegerGenerator;

	public RandomStringGenerator_1x0(int maxLength)
	{
		// The length starts at 0 and the character range is the whole char range.
		this(0, maxLength);
	}

	public RandomStringGenerator_1x0(int length, Random random)
	{
		this(0, length, random);
	}

	public RandomStringGenerator_1x0(int length, char minCharValue, char maxCharValue)
	{
		// The upper length bound handed on is length + 1, not length.
		this(0, length + 1, minCharValue, maxCharValue);
	}

	public RandomStringGenerator_1x0(int minStringLength, int maxStringLength)
	{
		// The range 0 to Character.MAX_VALUE includes surrogate code units, so generated strings
		// need not be well-formed text.
		this(minStringLength, maxStringLength, (char) 0, Character.MAX_VALUE);
	}

	public RandomStringGenerator_1x0(int minStringLength, int maxStringLength, Random random)
	{
		this(minStringLength, maxStringLength, (char) 0, Character.MAX_VALUE, random);
	}

	public RandomStringGenerator_1x0(int minStringLength, int maxStringLength, char minCharValue, char maxCharValue)
	{
		// The null Random is passed on unchanged, and the inner generators decide what it means.
		this(minStringLength, maxStringLength, minCharValue, maxCharValue, null);
	}

	/**
	 * One Random is passed to both inner generators, so a seeded Random fixes lengths and
	 * characters together.
	 */
	public RandomStringGenerator_1x0(int minStringLength, int maxStringLength, char minCharValue, char maxCharValue, Random random)
	{
		// check if minStringLength is bigger then zero
		if (minStringLength < 0)
		{
			throw new IllegalArgumentException("minStringLength should be bigger the zero");
		}

		// check if maxStringLenght is samller than minStringLength
		if (maxStringLength < minStringLength)
		{
			throw new IllegalArgumentException("maxStringLength should be bigger or equal to maxStringLength");
		}

		// check if maxCharValue is smaller then minCharValue
		if (maxCharValue < minCharValue)
		{
			throw new IllegalArgumentException("minCharValue should be bigger or equal to maxCharValue");
		}

		// init intergerGenerator for calculatin the  length of generated string
		this.randomIntegerGenerator = new RandomIntegerGenerator_1x0(minStringLength, maxStringLength, random);

		// init char generator for generating the characters in generated string
		this.randomCharGenerator = new RandomCharGenerator_1x0(minCharValue, maxCharValue, random);
	}

	/**
	 * Both generators are kept by reference, without copying.
	 */
	public RandomStringGenerator_1x0(RandomIntegerGenerator_1x0 randomIntegerGenerator, RandomCharGenerator_1x0 randomCharGenerator)
	{
		// check if randomIntegerGenerator is null
		if (randomIntegerGenerator == null)
		{
			throw new IllegalArgumentException("randomIntegerGenerator can't be null!");
		}
		// check if randomCharGenerator is null
		if (randomCharGenerator == null)
		{
			throw new IllegalArgumentException("randomCharGenerator can't be null!");
		}

		// set the attributes
		this.randomIntegerGenerator = randomIntegerGenerator;
		this.randomCharGenerator = randomCharGenerator;
	}


	/**
	 * The length of returned string is calculated with the our random intoeger generator. And the charaster are generated with ourr random char generator.
	 * If the random intger generator return zero than we return an empty string.
	 */
	@Override
	public String generate()
	{
		// Stays empty when the generated length is zero or negative, since the loop then never
		// runs.
		String ret = "";

		// calculate the length of string..
		int length = this.randomIntegerGenerator.generate();

		// and generate that many charatecters
		for (int i = 0; i < length; i++)
		{
			// generate a charaterc
			Character ch = this.randomCharGenerator.generate();
			// add it to our return val
			ret += ch;
		}

		return ret;
	}

	public RandomCharGenerator_1x0 getRandomCharGenerator()
	{
		return randomCharGenerator;
	}

	public void setRandomCharGenerator(RandomCharGenerator_1x0 randomCharGenerator)
	{
		this.randomCharGenerator = randomCharGenerator;
	}

	public RandomIntegerGenerator_1x0 getRandomIntegerGenerator()
	{
		return randomIntegerGenerator;
	}

	public void setRandomIntegerGenerator(RandomIntegerGenerator_1x0 randomIntegerGenerator)
	{
		this.randomIntegerGenerator = randomIntegerGenerator;
	}

	@Override
	public Float getVersion()
	{
		return 1.0f;
	}

	@Override
	public String toString()
	{
		return "RandomStringGenerator_1x0 [randomCharGenerator=" + randomCharGenerator + ", randomIntegerGenerator=" + randomIntegerGenerator + "]";
	}

}
