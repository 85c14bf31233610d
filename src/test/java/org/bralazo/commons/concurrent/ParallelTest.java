/*
 * Checks the parallel loops by their effects. Iterations record hits in atomic counters or a
 * concurrent map, and the tests assert on those counts after join, or after For and ForEach
 * return. Cancel and failure tests build a loop with createFor or createForEach and keep it in a
 * one-slot array so its own body can reach it. Some of these run on a dedicated FJTaskRunnerGroup
 * that is interrupted at the end. The last test checks the thread names and settings of the pools
 * made by ConcurrentUtils_1x2.
 */
package org.bralazo.commons.concurrent;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinWorkerThread;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerArray;

import org.bralazo.commons.concurrent.loops.ForEachTask_1x0;
import org.bralazo.commons.concurrent.loops.ForTask_1x0;
import org.bralazo.commons.concurrent.loops.Loop_1x0;
import org.bralazo.commons.concurrent.loops.Parallel_1x0;
import org.junit.Test;

import EDU.oswego.cs.dl.util.concurrent.FJTaskRunnerGroup;

/**
 * Tests of the parallel for and for-each loops and of the thread pool factories.
 */
public class ParallelTest {

	/** Runs For over [start, end) and checks every index was passed exactly once. */
	private static void assertEachIndexOnce(int start, int end, Runnable loop, AtomicIntegerArray hits) {
		loop.run();
		// Hit arrays are longer than the range, so indexes outside it must stay at 0. For example,
		// for [3, 100) over 110 slots, slots 0 to 2 and 100 to 109 must read 0.
		for (int i = 0; i < hits.length(); i++) {
			assertEquals("index " + i, start <= i && i < end ? 1 : 0, hits.get(i));
		}
	}

	@Test
	public void forCoversEveryIndexExactlyOnce() {
		AtomicIntegerArray a = new AtomicIntegerArray(1000);
		assertEachIndexOnce(0, 1000, () -> Parallel_1x0.For(0, 1000, a::incrementAndGet), a);
		AtomicIntegerArray b = new AtomicIntegerArray(110);
		// The 97 indexes of [3, 100) do not divide evenly by a chunk size of 7, so one chunk must
		// be shorter and still be covered.
		assertEachIndexOnce(3, 100, () -> Parallel_1x0.For(3, 100, 7, b::incrementAndGet), b);
		AtomicIntegerArray c = new AtomicIntegerArray(60);
		assertEachIndexOnce(0, 50, () -> Parallel_1x0.For(0, 50, 4, 2, c::incrementAndGet), c);

		AtomicInteger finished = new AtomicInteger();
		Loop_1x0 loop = Parallel_1x0.createFor(0, 10, 3, i -> {});
		loop.getOnFinishedEvent().add(e -> finished.incrementAndGet());
		loop.join(); // join starts a loop not yet started
		// The check only requires that the finished event fired at least once by the time join
		// returns.
		assertTrue(finished.get() >= 1);

		// A chunk size of 0, an empty range [5, 5), a null body and a zero fourth argument are
		// each rejected.
		assertThrows(IllegalArgumentException.class, () -> Parallel_1x0.createFor(0, 10, 0, i -> {}));
		assertThrows(IllegalArgumentException.class, () -> Parallel_1x0.createFor(5, 5, i -> {}));
		assertThrows(IllegalArgumentException.class, () -> Parallel_1x0.createFor(0, 5, null));
		assertThrows(IllegalArgumentException.class, () -> Parallel_1x0.For(0, 5, 1, 0, i -> {}));
	}

	@Test
	public void cancelStopsTheRestOfTheRange() {
		AtomicInteger runs = new AtomicInteger();
		// A one-slot array lets the body refer to the loop while it is still being created, since
		// a lambda can only capture effectively final locals.
		Loop_1x0[] loop = new Loop_1x0[1];
		// one chunk holds the whole range, so the iterations run in order on one thread
		loop[0] = Parallel_1x0.createFor(0, 100, 100, i -> {
			runs.incrementAndGet();
			if (i == 5) {
				loop[0].cancel();
			}
		});
		loop[0].join();
		// Indexes 0 to 5 run before the cancel takes effect, so there are exactly 6 runs.
		assertEquals(6, runs.get());

		// the same for a list loop
		runs.set(0);
		List<Integer> list = new ArrayList<>(Collections.nCopies(100, 0));
		// Every element is 0, so the list loop counts calls instead of reading the element.
		loop[0] = Parallel_1x0.createForEach(list, 100, e -> {
			if (runs.incrementAndGet() == 6) {
				loop[0].cancel();
			}
		});
		loop[0].join();
		assertEquals(6, runs.get());
	}

	@Test(timeout = 10000)
	public void joinAfterCancelWaitsForTheChunksStillRunning() throws Exception {
		FJTaskRunnerGroup group = new FJTaskRunnerGroup(2);
		CountDownLatch running = new CountDownLatch(1);
		AtomicBoolean done = new AtomicBoolean();
		Loop_1x0[] loop = new Loop_1x0[1];
		// chunk [0,2) cancels while chunk [2,4) still runs, then sees the cancel at index 1
		loop[0] = Parallel_1x0.createFor(0, 4, 2, group, i -> {
			try {
				// Chunk [0,2) waits until chunk [2,4) has started before cancelling. If that wait
				// times out, it skips the cancel.
				if (i == 0 && running.await(5, TimeUnit.SECONDS)) {
					loop[0].cancel();
				} else if (i == 2) {
					running.countDown();
					// The sleep keeps chunk [2,4) busy after the cancel, so done is only true at
					// the assert if join waited for that chunk.
					Thread.sleep(300);
					done.set(true);
				}
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		});
		loop[0].join();
		assertTrue("join returned before the running chunk ended", done.get());
		// Stops the group's runner threads so they do not outlive the test.
		group.interruptAll();
	}

	@Test(timeout = 10000)
	public void joinRethrowsAFailedIteration() {
		// one runner thread: an exception left to it would end it, and the loop would never finish
		FJTaskRunnerGroup group = new FJTaskRunnerGroup(1);
		ForTask_1x0 fail = i -> {
			if (i == 1) {
				throw new IllegalStateException("iteration " + i);
			}
		};
		assertThrows(IllegalStateException.class, () -> Parallel_1x0.createFor(0, 3, 1, group, fail).join());
		// fail::iteration adapts the index task into an element task, so element 1 throws. The
		// last case uses a one-element list holding just 1.
		assertThrows(IllegalStateException.class, () -> Parallel_1x0.createForEach(Arrays.asList(0, 1, 2), 1, group, fail::iteration).join());
		assertThrows(IllegalStateException.class, () -> Parallel_1x0.createForEach(Arrays.asList(1), group, fail::iteration).join());
		group.interruptAll();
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
		// computeIfAbsent creates each counter only once, even under concurrent calls, so no hit
		// is lost.
		ForEachTask_1x0<Integer> count = e -> counts.computeIfAbsent(e, k -> new AtomicInteger()).incrementAndGet();

		Parallel_1x0.ForEach(collection, count);
		Parallel_1x0.ForEach(new LinkedList<>(list), 7, count);
		Parallel_1x0.ForEach(array, count);
		Parallel_1x0.ForEach(array, 9, count);
		assertEquals(200, counts.size());
		for (AtomicInteger c : counts.values()) {
			// Each of the 200 values is visited once by each of the four ForEach calls, so every
			// count is 4.
			assertEquals(4, c.get());
		}

		// empty collections and arrays finish at once
		Parallel_1x0.ForEach(Collections.<Integer>emptySet(), count);
		Parallel_1x0.ForEach(Collections.<Integer>emptyList(), 3, count);
		Parallel_1x0.ForEach(new Integer[0], count);
		assertEquals(200, counts.size());
		// A chunk size of 0 is rejected for list loops too.
		assertThrows(IllegalArgumentException.class, () -> Parallel_1x0.createForEach(list, 0, count));
	}

	@Test
	public void poolsNameTheirThreads() throws Exception {
		ExecutorService fixed = ConcurrentUtils_1x2.createFixedExecutorService(2, "w-");
		ExecutorService cached = ConcurrentUtils_1x2.createCachedExecutorService("c-");
		ForkJoinPool fj = ConcurrentUtils_1x2.createForkJoinPool(2, "fj");
		try {
			// The first thread of each executor is expected to be named by its prefix followed by
			// 1.
			assertEquals("w-1", fixed.submit(() -> Thread.currentThread().getName()).get());
			assertEquals("c-1", cached.submit(() -> Thread.currentThread().getName()).get());
			assertEquals(2, fj.getParallelism());
			assertTrue(fj.getAsyncMode());
			Thread worker = fj.submit(Thread::currentThread).get();
			assertTrue(worker instanceof ForkJoinWorkerThread);
			// Fork-join workers are expected to be named by the prefix, a colon and a number.
			assertTrue(worker.getName(), worker.getName().matches("fj:\\d+"));
		} finally {
			// shutdownNow sits in finally so all three pools stop even when an assertion fails.
			fixed.shutdownNow();
			cached.shutdownNow();
			fj.shutdownNow();
		}
		assertThrows(IllegalArgumentException.class, () -> ConcurrentUtils_1x2.createFixedExecutorService(0, "x"));
		assertThrows(IllegalArgumentException.class, () -> ConcurrentUtils_1x2.createForkJoinPool(0, "x"));
	}
}
