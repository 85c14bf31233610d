package org.bralazo.commons.generators;

import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.bralazo.commons.patterns.Generator_1x0;
import org.bralazo.commons.patterns.version.Version_1x0;
import org.bralazo.commons.util.Random_1x0;

/**
 * A {@link CompositeGenerator_1x0} is a generator that takes a map of
 * {@link Generator_1x0}s with a weighted probability, and use the choosed
 * {@link Generator_1x0}s to generate the value.
 */
public class CompositeGenerator_1x0<T> implements Version_1x0<Float>,
		Generator_1x0<T> {

	/**
	 * Keys are relative weights and values are the generators they select. Because keys are
	 * unique, two generators with the same weight cannot both be stored.
	 */
	protected Map<Float, Generator_1x0<T>> generatorsMap;
	protected Random random;

	/**
	 * Constructor approach
	 */
	public static <T> CompositeGenerator_1x0<T> of(
			Map<Float, Generator_1x0<T>> generatorsMap) {
		return new CompositeGenerator_1x0<T>(generatorsMap);
	}

	/**
	 * Constructor
	 * 
	 * @param generatorsMap
	 */
	public CompositeGenerator_1x0(Map<Float, Generator_1x0<T>> generatorsMap) {
		this(generatorsMap, Random_1x0.singelton());
	}

	/**
	 * Constructor
	 * 
	 * @param generatorsMap
	 * @param random
	 */
	public CompositeGenerator_1x0(Map<Float, Generator_1x0<T>> generatorsMap,
			Random random) {
		this.generatorsMap = generatorsMap;
		this.random = random;
	}

	@Override
	public T generate() {
		// An empty map yields null. A single entry is returned without drawing a random number.
		if (generatorsMap.size() == 0) {
			return null;
		} else if (generatorsMap.size() == 1) {
			Generator_1x0<T> g = generatorsMap.entrySet().iterator().next()
					.getValue();

			return g.generate();
		}
		Set<Float> probabilities = generatorsMap.keySet();
		Float allP = 0f;
		for (Float p : probabilities) {
			allP += p;
		}
		// Picks a point on the cumulative weight line. For example, weights 1 and 3 give allP 4; a
		// draw of 0.5 gives untilP 2.
		Float untilP = allP * random.nextFloat();
		Float actual = 0f;
		Set<Map.Entry<Float, Generator_1x0<T>>> entrySet = generatorsMap.entrySet();
		Generator_1x0<T> g = null;

		// Walks entries in the map's iteration order, adding up weights. The first entry whose
		// running total reaches untilP wins: in the example the totals are 1 and then 4, so the
		// second generator is chosen.
		for (Map.Entry<Float, Generator_1x0<T>> entry : entrySet) {
			g = entry.getValue();
			actual = actual + entry.getKey();

			if (untilP <= actual) {
				break;
			}
		}
		return g.generate();
	}

	@Override
	public Float getVersion() {
		return 1.0f;
	}
}
