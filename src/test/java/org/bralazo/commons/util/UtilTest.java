/*
 * Exercises the static helpers of Random_1x0 (their ranges, repeatability from the shared seed,
 * even spread, and random sub-maps), the natural, inverted and cross-type comparators, Pair_1x0's
 * text form, and TimePeriod_1x0. The random tests reseed the instance returned by singelton(),
 * which the static helpers are shown to draw from.
 */
package org.bralazo.commons.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bralazo.commons.util.comparators.Comparator_1x0;
import org.bralazo.commons.util.comparators.InvertComparator_1x0;
import org.bralazo.commons.util.comparators.ObjectComparator;
import org.junit.Test;

/**
 * Tests of Random_1x0, the comparators, Pair_1x0 and TimePeriod_1x0.
 */
public class UtilTest {

	@Test
	public void randomHelpersStayInRangeAndFollowTheSharedSeed() {
		// Reseeding with the same value must make the four following draws repeat exactly.
		Random_1x0.singelton().setSeed(42);
		List<Object> first = Arrays.asList(Random_1x0.randomInt(3, 7), Random_1x0.randomLong(10, 20), Random_1x0.randomDouble(2, 3), Random_1x0.randomChar('a', 'c'));
		Random_1x0.singelton().setSeed(42);
		List<Object> second = Arrays.asList(Random_1x0.randomInt(3, 7), Random_1x0.randomLong(10, 20), Random_1x0.randomDouble(2, 3), Random_1x0.randomChar('a', 'c'));
		assertEquals(first, second);

		Set<Integer> ints = new HashSet<>();
		Set<Long> longs = new HashSet<>();
		for (int i = 0; i < 500; i++) {
			// With 500 draws every value from 3 to 6 appears and 7 never does, so the upper bound
			// is exclusive.
			ints.add(Random_1x0.randomInt(3, 7));
			longs.add(Random_1x0.randomLong(3));
			// With a negative bound the result lies in (-2.0, 0.0]: zero may occur, the bound may
			// not.
			double d = Random_1x0.randomDouble(-2.0);
			assertTrue(d > -2.0 && d <= 0.0);
			float f = Random_1x0.randomFloat(1f, 2f);
			assertTrue(f >= 1f && f < 2f);
			// Unlike randomInt, the character range includes both ends.
			char c = Random_1x0.randomChar('x', 'z');
			assertTrue(c >= 'x' && c <= 'z');
			// Length 2 or 3 (4 is excluded), letters only a or b; the string is the assert
			// message, so a failure prints it.
			String s = Random_1x0.randomString(2, 4, 'a', 'b');
			assertTrue(s, s.matches("[ab]{2,3}"));
		}
		assertEquals(new HashSet<>(Arrays.asList(3, 4, 5, 6)), ints);
		assertEquals(new HashSet<>(Arrays.asList(0L, 1L, 2L)), longs);
		assertEquals(5, Random_1x0.randomByteArray(5).length);
		// A zero bound or zero length is refused.
		assertThrows(IllegalArgumentException.class, () -> Random_1x0.randomLong(0));
		assertThrows(IllegalArgumentException.class, () -> Random_1x0.randomInt(0));
		assertThrows(IllegalArgumentException.class, () -> Random_1x0.randomByteArray(0));
	}

	@Test
	public void randomLongComesUpAlikeForEveryValue() {
		Random_1x0.singelton().setSeed(9);
		int[] counts = new int[3];
		for (int i = 0; i < 3000; i++) {
			counts[(int) Random_1x0.randomLong(3)]++;
		}
		for (int c : counts) {
			// 3000 draws over 3 values average 1000 each; with the fixed seed 9 every count must
			// fall between 850 and 1150.
			assertTrue(Arrays.toString(counts), 850 < c && c < 1150);
		}
	}

	@Test
	public void randomSubMapTakesEntriesOfTheOriginal() {
		Map<String, Integer> map = new LinkedHashMap<>();
		for (int i = 0; i < 5; i++) {
			map.put("k" + i, i);
		}
		for (int i = 0; i < 20; i++) {
			// Each sample has exactly 2 entries, and every value matches the original map's value
			// for that key.
			Map<String, Integer> sub = Random_1x0.randomSubMap(map, 2);
			assertEquals(2, sub.size());
			for (Map.Entry<String, Integer> e : sub.entrySet()) {
				assertEquals(map.get(e.getKey()), e.getValue());
			}
		}
		// The returned map is unmodifiable.
		assertThrows(UnsupportedOperationException.class, () -> Random_1x0.randomSubMap(map, 2).put("x", 9));
		// Asking for all 5 entries gives a map equal to the original, 0 gives an empty one, and 6
		// or -1 are refused.
		assertEquals(map, Random_1x0.randomSubMap(map, 5));
		assertTrue(Random_1x0.randomSubMap(map, 0).isEmpty());
		assertThrows(IllegalArgumentException.class, () -> Random_1x0.randomSubMap(map, 6));
		assertThrows(IllegalArgumentException.class, () -> Random_1x0.randomSubMap(map, -1));
	}

	@Test
	public void comparatorsOrderNaturallyInvertedAndAcrossObjects() {
		List<String> list = new ArrayList<>(Arrays.asList("b", "c", "a"));
		list.sort(new Comparator_1x0<String>());
		assertEquals(Arrays.asList("a", "b", "c"), list);
		list.sort(InvertComparator_1x0.of(new Comparator_1x0<String>()));
		assertEquals(Arrays.asList("c", "b", "a"), list);

		ObjectComparator oc = ObjectComparator.getSingelton();
		assertTrue(oc.compare(1, 2) < 0);
		assertTrue(oc.compare("b", "a") > 0);
		assertEquals(0, oc.compare(3, 3));
		// A plain Object is refused with IllegalArgumentException and a null with
		// NullPointerException.
		assertThrows(IllegalArgumentException.class, () -> oc.compare(new Object(), 1));
		assertThrows(NullPointerException.class, () -> oc.compare(1, null));
	}

	@Test
	public void pairPrintsNullsAndTimePeriodMeasuresItsDates() {
		// A null member is printed as the word null.
		assertEquals("Pair_1x0: first=a; second=null", Pair_1x0.of("a", null).toString());

		Date start = new Date(1000), end = new Date(1500);
		TimePeriod_1x0 p = new TimePeriod_1x0(start, end);
		assertEquals(500, p.getMilliseconds());
		// Setting -200 moves the end date to 1000 - 200 = 800, and the Date passed in changes too,
		// so the period keeps that very object.
		p.setMilliseconds(-200);
		assertEquals(800, end.getTime());
		assertEquals(-200, p.getMilliseconds());
		assertEquals(250, new TimePeriod_1x0(250).getMilliseconds());
	}
}
