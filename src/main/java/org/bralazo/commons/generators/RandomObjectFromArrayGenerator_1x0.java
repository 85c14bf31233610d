/*
 * Returns a random element of an array or collection. The input is held as an Object array, and a
 * RandomIntegerGenerator from 0 to the array's length supplies the index. The static of methods
 * mirror the four constructors, which all pass through init.
 */
package org.bralazo.commons.generators;

import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.Collection;
import java.util.Random;

import org.bralazo.commons.patterns.Generator_1x0;
import org.bralazo.commons.util.Random_1x0;

/**
 * Generate objects randomly from the array.
 * 
 * @param <T>
 */
public class RandomObjectFromArrayGenerator_1x0<T> implements Generator_1x0<T> {

	private Object[] arr;
	private Random random;
	private RandomIntegerGenerator_1x0 generator;

	/**
	 * 
	 * @param c
	 * @return
	 */
	public static <T> RandomObjectFromArrayGenerator_1x0<T> of(Collection<T> c) {
		return new RandomObjectFromArrayGenerator_1x0<T>(c);
	}

	/**
	 * 
	 * @param c
	 * @param random
	 * @return
	 */
	public static <T> RandomObjectFromArrayGenerator_1x0<T> of(Collection<T> c,
			Random random) {
		return new RandomObjectFromArrayGenerator_1x0<T>(c, random);
	}

	/**
	 * 
	 * @param arr
	 * @return
	 */
	public static <T> RandomObjectFromArrayGenerator_1x0<T> of(T[] arr) {
		return new RandomObjectFromArrayGenerator_1x0<T>(arr);
	}

	/**
	 * 
	 * @param arr
	 * @param random
	 * @return
	 */
	public static <T> RandomObjectFromArrayGenerator_1x0<T> of(T[] arr,
			Random random) {
		return new RandomObjectFromArrayGenerator_1x0<T>(arr, random);
	}

	/**
	 * Constructor
	 */
	public RandomObjectFromArrayGenerator_1x0(Collection<T> c) {
		this(c, Random_1x0.singelton());
	}

	/**
	 * Constructor
	 */
	public RandomObjectFromArrayGenerator_1x0(Collection<T> c, Random random) {
		// Collection.toArray returns a new array, so later changes to the collection are not seen.
		init(c.toArray(), random);
	}

	/**
	 * Constructor
	 */
	public RandomObjectFromArrayGenerator_1x0(T[] arr) {
		// A null array is rejected here before init reads its length.
		Preconditions.checkNotNull(arr);
		init(arr, Random_1x0.singelton());
	}

	/**
	 * Constructor
	 */
	public RandomObjectFromArrayGenerator_1x0(T[] arr, Random random) {
		init(arr, random);
	}

	protected void init(Object[] arr, Random random) {
		if (this.random == null) {
			this.random = Random_1x0.singelton();
		}
		this.arr = arr;
		// With a supplied Random, nextInt excludes the upper bound, so 4 elements give indexes 0
		// to 3. The index generator gets the random argument rather than the field, so a null
		// argument makes it use Random_1x0.
		generator = new RandomIntegerGenerator_1x0(0, arr.length, random);
	}

	@SuppressWarnings("unchecked")
	@Override
	public T generate() {
		// An empty array would give min equal to max, so the index generator would return 0, which
		// is out of bounds.
		if (arr.length == 0) {
			return null;
		}
		int index = generator.generate();

		return (T) arr[index];
	}

	@Override
	public String toString() {
		return "RandomObjectFromArrayGenerator_1x0 [arr=" + Arrays.toString(arr)
				+ "]";
	}
}
