package org.bralazo.commons.generators;

import java.util.Collection;
import java.util.Map;

import org.bralazo.commons.generators.decorators.SynchronizedGenerator_1x0;
import org.bralazo.commons.patterns.Generator_1x0;

/**
 * Static utility factory method for creating generator instances.
 * 
 * @version 1.3
 */
public final class Generators_1x3 {

	/**
	 * Private so the class only serves as a holder of static factory methods.
	 */
	private Generators_1x3() {
	}

	/**
	 * @param g
	 * @return the synchronized generator
	 */
	public static <T> SynchronizedGenerator_1x0<T> synchronizedGenerator(
			Generator_1x0<T> g) {
		// Wraps g so that calls to generate are synchronized.
		return SynchronizedGenerator_1x0.of(g);
	}
	
	/**
	 * @param g
	 * @param lockObject
	 * @return
	 */
	public static <T> SynchronizedGenerator_1x0<T> synchronizedGenerator(
			Generator_1x0<T> g, Object lockObject) {
		// Uses lockObject as the monitor, so several wrappers can share one lock.
		return SynchronizedGenerator_1x0.of(g, lockObject);
	}

	/**
	 * @param generatorsMap
	 * @return
	 */
	public static <T> CompositeGenerator_1x0<T> compositeGenerator(
			Map<Float, Generator_1x0<T>> generatorsMap) {
		// Map keys are weights; see CompositeGenerator_1x0 for how they are drawn.
		return CompositeGenerator_1x0.of(generatorsMap);
	}
	
	/**
	 * @param start
	 * @param end
	 * @param steps
	 * @return
	 */
	public static DoubleStepGenerator_1x0 doubleStepGenerator(Double start, Double end, int steps){
		return new DoubleStepGenerator_1x0(start, end, steps);
	}
	/**
	 * @param start
	 * @param end
	 * @param delta
	 * @return
	 */
	public static DoubleStepGenerator_1x0 doubleStepGenerator(Double start, Double end, Double delta){
		// End acts as an inclusive maximum here, and delta must point from start toward it.
		return new DoubleStepGenerator_1x0(start, end, delta);
	}
	/**
	 * @param steps
	 * @param start
	 * @param delta
	 * @return
	 */
	public static DoubleStepGenerator_1x0 doubleStepGenerator(int steps, Double start, Double delta){
		// Produces exactly steps values; steps must be greater than zero.
		return new DoubleStepGenerator_1x0(steps, start, delta);
	}
	
	/**
	 * @param min
	 * @param max
	 * @return
	 */
	public static RandomCharGenerator_1x0 charRandomGenerator(char min, char max){
		// Both bounds are inclusive.
		return new RandomCharGenerator_1x0(min, max);
	}
	
	/**
	 * @param min
	 * @param max
	 * @return
	 */
	public static RandomDoubleGenerator_1x0 doubleRandomGenerator(double min, double max){
		return new RandomDoubleGenerator_1x0(min, max);
	}
	
	/**
	 * @param min
	 * @param max
	 * @return
	 */
	public static RandomFloatGenerator_1x0 floatRandomGenerator(float min, float max){
		return new RandomFloatGenerator_1x0(min, max);
	}
	
	/**
	 * @param min
	 * @param max
	 * @return
	 */
	public static RandomIntegerGenerator_1x0 integerRandomGenerator(int min, int max){
		return new RandomIntegerGenerator_1x0(min, max);
	}
	/**
	 * @param min
	 * @param max
	 * @return
	 */
	public static RandomLongGenerator_1x0 longRandomGenerator(long min, long max){
		return new RandomLongGenerator_1x0(min, max);
	}
	
	/**
	 * @param minNameLength
	 * @param maxNameLength
	 * @return
	 */
	public static RandomNameGenerator_1x0 stringRandomNameGenerator(int minNameLength, int maxNameLength){
		// Lengths must be non-negative and min must not exceed max; both are checked in the
		// constructor.
		return new RandomNameGenerator_1x0(minNameLength, maxNameLength);
	}
	
	/**
	 * @param maxLength
	 * @return
	 */
	public static RandomStringGenerator_1x0 stringRandomGeenrator(int maxLength){
		return new RandomStringGenerator_1x0(maxLength);
	}
	
	/**
	 * @param minLength
	 * @param maxLength
	 * @return
	 */
	public static RandomStringGenerator_1x0 stringRandomGeenrator(int minLength, int maxLength){
		return new RandomStringGenerator_1x0(minLength, maxLength);
	}
	
	
	/**
	 * @param c
	 * @return
	 */
	public static <T> RandomObjectFromArrayGenerator_1x0<T> collectionRandomObjectGenerator(Collection<T> c){
		// Copies the collection into an array once, when the generator is created.
		return RandomObjectFromArrayGenerator_1x0.of(c);
	}
	
	
	/**
	 * @param arr
	 * @return
	 */
	public static <T> RandomObjectFromArrayGenerator_1x0<T> arrayRandomObjectGenerator(T[] arr){
		return RandomObjectFromArrayGenerator_1x0.of(arr);
	}
	
}
