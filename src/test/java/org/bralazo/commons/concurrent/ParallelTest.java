package org.bralazo.commons.concurrent;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinWorkerThread;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerArray;

import org.bralazo.commons.concurrent.loops.ForEachTask_1x0;
import org.bralazo.commons.concurrent.loops.Loop_1x0;
import org.bralazo.commons.concurrent.loops.Parallel_1x0;
import org.junit.Test;

/**
 * Tests of the parallel for and for-each loops and of the thread pool factories.
 */
public class ParallelTest {

	/** Runs For over [start, end) and checks every index was passed exactly once. */
	private static void assertEachIndexOnce(int start, int end, Runnable loop, AtomicIntegerArray hits) {
		loop.run();
		for (int i = 0; i < hits.length(); i++) {
			assertEquals("index " + i, start <= i && i < end ? 1 : 0, hits.get(i));
		}
	}

	@Test
	public void forCoversEveryIndexExactlyOnce() {
		AtomicIntegerArray a = new AtomicIntegerArray(1000);
		assertEachIndexOnce(0, 1000, () -> Parallel_1x0.For(0, 1000, a::incrementAndGet), a);
		AtomicIntegerArray b = new AtomicIntegerArray(110);
		assertEachIndexOnce(3, 100, () -> Parallel_1x0.For(3, 100, 7, b::incrementAndGet), b);
		AtomicIntegerArray c = new AtomicIntegerArray(60);
		assertEachIndexOnce(0, 50, () -> Parallel_1x0.For(0, 50, 4, 2, c::incrementAndGet), c);

		AtomicInteger finished = new AtomicInteger();
		Loop_1x0 loop = Parallel_1x0.createFor(0, 10, 3, i -> {});
		loop.getOnFinishedEvent().add(e -> finished.incrementAndGet());
		loop.join(); // join starts a loop not yet started
		assertTrue(finished.get() >= 1);

		assertThrows(IllegalArgumentException.class, () -> Parallel_1x0.createFor(0, 10, 0, i -> {}));
		assertThrows(IllegalArgumentException.class, () -> Parallel_1x0.createFor(5, 5, i -> {}));
		assertThrows(IllegalArgumentException.class, () -> Parallel_1x0.createFor(0, 5, null));
		assertThrows(IllegalArgumentException.class, () -> Parallel_1x0.For(0, 5, 1, 0, i -> {}));
	}

	@Test
	public void cancelStopsTheRestOfTheRange() {
		AtomicInteger runs = new AtomicInteger();
		Loop_1x0[] loop = new Loop_1x0[1];
		// one chunk holds the whole range, so the iterations run in order on one thread
		loop[0] = Parallel_1x0.createFor(0, 100, 100, i -> {
			runs.incrementAndGet();
			if (i == 5) {
				loop[0].cancel();
			}
		});
		loop[0].join();
		assertEquals(6, runs.get());
	}

	@Test
	public void forEachVisitsEveryElementOnce() {
		List<Integer> list = new ArrayList<>();
		for (int i = 0; i < 200; i++) {
			list.add(i);
		}
		Set<Integer> collection = new HashSet<>(list);
		Integer[] array = list.toArray(new Integer[0]);
		ConcurrentHashMap<Integer, AtomicInteger> counts = new ConcurrentHashMap<>();
		ForEachTask_1x0<Integer> count = e -> counts.computeIfAbsent(e, k -> new AtomicInteger()).incrementAndGet();

		Parallel_1x0.ForEach(collection, count);
		Parallel_1x0.ForEach(new LinkedList<>(list), 7, count);
		Parallel_1x0.ForEach(array, count);
		Parallel_1x0.ForEach(array, 9, count);
		assertEquals(200, counts.size());
		for (AtomicInteger c : counts.values()) {
			assertEquals(4, c.get());
		}

		// empty collections finish at once; an empty array is rejected
		Parallel_1x0.ForEach(Collections.<Integer>emptySet(), count);
		Parallel_1x0.ForEach(Collections.<Integer>emptyList(), 3, count);
		assertEquals(200, counts.size());
		assertThrows(IllegalArgumentException.class, () -> Parallel_1x0.createForEach(new Integer[0], count));
		assertThrows(IllegalArgumentException.class, () -> Parallel_1x0.createForEach(list, 0, count));
	}

	@Test
	public void poolsNameTheirThreads() throws Exception {
		ExecutorService fixed = ConcurrentUtils_1x2.createFixedExecutorService(2, "w-");
		ExecutorService cached = ConcurrentUtils_1x2.createCachedExecutorService("c-");
		ForkJoinPool fj = ConcurrentUtils_1x2.createForkJoinPool(2, "fj");
		try {
			assertEquals("w-1", fixed.submit(() -> Thread.currentThread().getName()).get());
			assertEquals("c-1", cached.submit(() -> Thread.currentThread().getName()).get());
			assertEquals(2, fj.getParallelism());
			assertTrue(fj.getAsyncMode());
			Thread worker = fj.submit(Thread::currentThread).get();
			assertTrue(worker instanceof ForkJoinWorkerThread);
			assertTrue(worker.getName(), worker.getName().matches("fj:\\d+"));
		} finally {
			fixed.shutdownNow();
			cached.shutdownNow();
			fj.shutdownNow();
		}
		assertThrows(IllegalArgumentException.class, () -> ConcurrentUtils_1x2.createFixedExecutorService(0, "x"));
		assertThrows(IllegalArgumentException.class, () -> ConcurrentUtils_1x2.createForkJoinPool(0, "x"));
	}
}
