/*
 * Samples generators many times, mostly from seeded Random instances, and checks the values seen:
 * their ranges, lengths or frequencies. Range tests go through the draw helper, which collects
 * distinct values in sorted order. Step sequences and the interpolating iterator are compared as
 * whole lists. The synchronized generator is tested by holding its lock in the test thread while
 * another thread tries to generate.
 */
package org.bralazo.commons.generators;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.bralazo.commons.generators.decorators.SynchronizedGenerator_1x0;
import org.bralazo.commons.generators.iterators.InterpolateDoubleStepIterator_1x3;
import org.bralazo.commons.patterns.Generator_1x0;
import org.bralazo.commons.util.Random_1x0;
import org.junit.Test;

/**
 * Tests of the random, composite, step and synchronized generators.
 */
public class GeneratorsTest {

	/**
	 * Returns the distinct values from n calls in sorted order. TreeSet needs mutually comparable
	 * values, so only comparable types can be drawn this way.
	 */
	private static <T> Set<T> draw(Generator_1x0<T> g, int n) {
		Set<T> seen = new TreeSet<>();
		for (int i = 0; i < n; i++) {
			seen.add(g.generate());
		}
		return seen;
	}

	@Test
	public void factoryGeneratorsStayInTheirRanges() {
		Random_1x0.singelton().setSeed(1);
		// For int and long the upper bound is excluded, while for char it is included: (2, 5)
		// yields 2 to 4, and ('a', 'c') yields a to c. 500 draws are enough to see every value.
		assertEquals(new TreeSet<>(Arrays.asList(2, 3, 4)), draw(Generators_1x3.integerRandomGenerator(2, 5), 500));
		assertEquals(new TreeSet<>(Arrays.asList('a', 'b', 'c')), draw(Generators_1x3.charRandomGenerator('a', 'c'), 500));
		assertEquals(new TreeSet<>(Arrays.asList(10L, 11L, 12L, 13L)), draw(Generators_1x3.longRandomGenerator(10, 14), 500));
		assertEquals(new TreeSet<>(Arrays.asList(10L, 11L, 12L, 13L)), draw(new RandomLongGenerator_1x0(10, 14, new Random(2)), 500));
		// Doubles and floats must fall in [low, high), with low included and high excluded.
		for (double d : draw(Generators_1x3.doubleRandomGenerator(-1, 1), 500)) {
			assertTrue(d >= -1 && d < 1);
		}
		for (float f : draw(new RandomFloatGenerator_1x0(2f, 3f, new Random(3)), 500)) {
			assertTrue(f >= 2f && f < 3f);
		}
		// equal bounds give a constant
		assertEquals(Collections.singleton(7), draw(Generators_1x3.integerRandomGenerator(7, 7), 10));
		assertEquals(Collections.singleton(1.5), draw(Generators_1x3.doubleRandomGenerator(1.5, 1.5), 10));
		// A lower bound above the upper bound is rejected for both ints and floats.
		assertThrows(IllegalArgumentException.class, () -> Generators_1x3.integerRandomGenerator(3, 2));
		assertThrows(IllegalArgumentException.class, () -> Generators_1x3.floatRandomGenerator(3, 2));

		Set<String> picked = draw(Generators_1x3.collectionRandomObjectGenerator(Arrays.asList("x", "y", "z")), 300);
		assertEquals(new TreeSet<>(Arrays.asList("x", "y", "z")), picked);
		// An empty array gives null rather than throwing.
		assertNull(Generators_1x3.arrayRandomObjectGenerator(new String[0]).generate());
	}

	@Test
	public void randomLongsWithTheirOwnRandomComeUpAlike() {
		RandomLongGenerator_1x0 g = new RandomLongGenerator_1x0(10, 13, new Random(8));
		int[] counts = new int[3];
		for (int i = 0; i < 3000; i++) {
			// Values 10 to 12 map to slots 0 to 2. With 3000 draws each slot expects about 1000,
			// and the band 850 to 1150 allows 15 percent either way.
			counts[(int) (g.generate() - 10)]++;
		}
		for (int c : counts) {
			assertTrue(Arrays.toString(counts), 850 < c && c < 1150);
		}
	}

	@Test
	public void namesAndStringsUseTheirLengthsAndCharacters() {
		RandomNameGenerator_1x0 names = new RandomNameGenerator_1x0(3, 6, new Random(4));
		boolean lower = false, upper = false, digit = false;
		for (int i = 0; i < 200; i++) {
			String name = names.generate();
			// Name length is at least 3 and below 6, so the upper bound is excluded.
			assertTrue(name, name.length() >= 3 && name.length() < 6);
			assertTrue(name, name.matches("[a-zA-Z0-9]+"));
			lower |= !name.equals(name.toUpperCase());
			upper |= !name.equals(name.toLowerCase());
			digit |= name.matches(".*[0-9].*");
		}
		// Across 200 names, lower case, upper case and digits must each appear at least once.
		assertTrue(lower && upper);
		assertTrue("names must contain digits", digit);
		assertEquals("", Generators_1x3.stringRandomNameGenerator(0, 0).generate());
		assertThrows(IllegalArgumentException.class, () -> Generators_1x3.stringRandomNameGenerator(4, 3));

		// Here the length bounds exclude the upper end while the character bounds include it, so
		// lengths run from 2 to 4 over x, y and z.
		RandomStringGenerator_1x0 strings = new RandomStringGenerator_1x0(2, 5, 'x', 'z', new Random(5));
		Set<Integer> lengths = new HashSet<>();
		for (int i = 0; i < 200; i++) {
			String s = strings.generate();
			lengths.add(s.length());
			assertTrue(s, s.matches("[xyz]*"));
		}
		assertEquals(new HashSet<>(Arrays.asList(2, 3, 4)), lengths);
	}

	@Test
	public void compositeGeneratorHonoursWeights() {
		Map<Float, Generator_1x0<String>> map = new LinkedHashMap<>();
		map.put(1f, () -> "a");
		map.put(3f, () -> "b");
		CompositeGenerator_1x0<String> g = new CompositeGenerator_1x0<>(map, new Random(6));
		int b = 0;
		for (int i = 0; i < 4000; i++) {
			b += g.generate().equals("b") ? 1 : 0;
		}
		// Weights 1 and 3 give b three quarters of the draws, about 3000 of 4000. The band allows
		// 200 either side.
		assertTrue("b drawn " + b + " of 4000", b > 2800 && b < 3200);

		map.remove(3f);
		// With one entry left only a is drawn, and an empty map gives null.
		assertEquals(Collections.singleton("a"), draw(Generators_1x3.compositeGenerator(map), 20));
		map.clear();
		assertNull(Generators_1x3.compositeGenerator(map).generate());
	}

	@Test
	public void stepGeneratorsAndInterpolationProduceTheirSequences() {
		// With an int third argument, that argument is a count of values, so 5 values from 0 to 1
		// lie 0.25 apart. With a double third argument it is the step instead, and an int first
		// argument is a count placed before start and step.
		assertEquals(Arrays.asList(0.0, 0.25, 0.5, 0.75, 1.0), Generators_1x3.doubleStepGenerator(0.0, 1.0, 5).generate().asList());
		assertEquals(Arrays.asList(0.0, 0.5, 1.0), Generators_1x3.doubleStepGenerator(0.0, 1.0, 0.5).generate().asList());
		assertEquals(Arrays.asList(1.0, 3.0, 5.0), Generators_1x3.doubleStepGenerator(3, 1.0, 2.0).generate().asList());
		// A step pointing away from the end, equal start and end, and a count of 0 are each
		// rejected.
		assertThrows(IllegalArgumentException.class, () -> Generators_1x3.doubleStepGenerator(0.0, 1.0, -0.5));
		assertThrows(IllegalArgumentException.class, () -> Generators_1x3.doubleStepGenerator(1.0, 1.0, 0.5));
		assertThrows(IllegalArgumentException.class, () -> Generators_1x3.doubleStepGenerator(0, 1.0, 2.0));

		assertEquals(Arrays.asList(0.0, 0.25, 0.5, 0.75, 1.0), iterate(new InterpolateDoubleStepIterator_1x3(0.0, 1.0, 5)));
		// end off the grid: the last value is the largest one below it
		assertEquals(Arrays.asList(0.0, 0.4, 0.8), iterate(new InterpolateDoubleStepIterator_1x3(0.0, 1.0, 0.4)));
		assertEquals(Arrays.asList(2.0), iterate(new InterpolateDoubleStepIterator_1x3(2.0, 2.0, 1)));
		InterpolateDoubleStepIterator_1x3 done = new InterpolateDoubleStepIterator_1x3(2.0, 2.0, 1);
		iterate(done);
		// Once the last value is returned, next throws instead of repeating it.
		assertThrows(NoSuchElementException.class, done::next);
		// Asking for two values between equal ends, a start above the end, and a zero step are
		// each rejected.
		assertThrows(IllegalArgumentException.class, () -> new InterpolateDoubleStepIterator_1x3(2.0, 2.0, 2));
		assertThrows(IllegalArgumentException.class, () -> new InterpolateDoubleStepIterator_1x3(1.0, 0.0, 3));
		assertThrows(IllegalArgumentException.class, () -> new InterpolateDoubleStepIterator_1x3(0.0, 1.0, 0.0));
	}

	@Test
	public void stepGeneratorCountsDownWithNegativeDelta() {
		// A negative step counts down from 1.0 and must end exactly on 0.0.
		assertEquals(Arrays.asList(1.0, 0.75, 0.5, 0.25, 0.0), Generators_1x3.doubleStepGenerator(1.0, 0.0, -0.25).generate().asList());
	}

	@Test
	public void interpolationInStepsGivesEveryStepAndEndsOnEnd() {
		List<Double> values = iterate(new InterpolateDoubleStepIterator_1x3(1.0, 2.0, 11));
		// Ten steps of 0.1, or thirty from 0 to 3, summed in floating point need not land exactly
		// on 2.0 or 3.0. The exact checks require the last value to be the end itself.
		assertEquals(11, values.size());
		assertEquals(Double.valueOf(2.0), values.get(10));
		values = iterate(new InterpolateDoubleStepIterator_1x3(0.0, 3.0, 31));
		assertEquals(31, values.size());
		assertEquals(Double.valueOf(3.0), values.get(30));
	}

	private static List<Double> iterate(InterpolateDoubleStepIterator_1x3 it) {
		List<Double> values = new ArrayList<>();
		// Drains the iterator and leaves it exhausted, which the NoSuchElementException check
		// relies on.
		while (it.hasNext()) {
			values.add(it.next());
		}
		return values;
	}

	@Test
	public void synchronizedGeneratorWaitsForItsLock() throws Exception {
		AtomicInteger calls = new AtomicInteger();
		Object lock = new Object();
		SynchronizedGenerator_1x0<Integer> g = Generators_1x3.synchronizedGenerator(calls::incrementAndGet, lock);
		Thread t = new Thread(g::generate);
		// As a daemon, the thread cannot keep the JVM running if it stays blocked after a failed
		// assertion.
		t.setDaemon(true);
		synchronized (lock) {
			t.start();
			long deadline = System.currentTimeMillis() + 5000;
			while (t.getState() != Thread.State.BLOCKED && System.currentTimeMillis() < deadline) {
				Thread.sleep(1);
			}
			assertEquals(Thread.State.BLOCKED, t.getState());
			// While the test thread holds the lock, the wrapped supplier has not been called.
			assertEquals(0, calls.get());
		}
		// Releasing the lock lets the blocked call run. The join is bounded, so a hang fails the
		// test instead of stalling it.
		t.join(5000);
		assertEquals(1, calls.get());
		// The generator without an explicit lock calls the same counter, so it returns 2.
		assertEquals(Integer.valueOf(2), Generators_1x3.synchronizedGenerator(calls::incrementAndGet).generate());
		// A null lock is rejected with NullPointerException.
		assertThrows(NullPointerException.class, () -> Generators_1x3.synchronizedGenerator(calls::incrementAndGet, null));
	}
}
