/*
 * Checks the parallel sorts of Arrays_1x0 by sorting copies of the same seeded data with
 * java.util.Arrays and comparing the results element by element, for objects with a comparator,
 * for ints, and for a sub-range.
 */
package org.bralazo.commons.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;

import org.junit.Test;

/**
 * Tests of the parallel sorts of {@link Arrays_1x0} against {@link java.util.Arrays#sort}.
 */
public class ArraysTest {

	private static final int SIZE = 300000;

	private static Integer[] shuffledObjects(long seed) {
		Random random = new Random(seed);
		Integer[] arr = new Integer[SIZE];
		for (int i = 0; i < SIZE; i++) {
			// Values stay below SIZE / 3 = 100000, so each value occurs about three times and the
			// sort must handle many equal keys.
			arr[i] = random.nextInt(SIZE / 3);
		}
		return arr;
	}

	@Test
	public void sortsObjectsWithComparatorAndInts() {
		Integer[] objects = shuffledObjects(1);
		// The copy is taken before sorting, so both sorts start from the same unsorted values.
		Integer[] expectedObjects = objects.clone();
		Comparator<Integer> comparator = Comparator.reverseOrder();
		Arrays_1x0.sort(objects, comparator);
		Arrays.sort(expectedObjects, comparator);
		assertArrayEquals(expectedObjects, objects);

		int[] ints = new Random(2).ints(SIZE).toArray();
		int[] expectedInts = ints.clone();
		Arrays_1x0.sort(ints);
		Arrays.sort(expectedInts);
		assertArrayEquals(expectedInts, ints);
	}

	@Test
	public void sortsOnlyTheSubRange() {
		Integer[] objects = shuffledObjects(3);
		Integer[] expected = objects.clone();
		// Sorts indices 1000 up to 298000 exclusive; comparing the whole array also checks that
		// elements outside that range did not move.
		Arrays_1x0.sort(objects, 1000, SIZE - 2000, Comparator.<Integer>naturalOrder());
		Arrays.sort(expected, 1000, SIZE - 2000);
		assertArrayEquals(expected, objects);
	}
}
