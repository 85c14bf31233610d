/*
 * Tests a FIFO synchronizer that runs a callback while holding read or write permissions on named
 * locks, passing the callback a MultiLock_1x3 it can downgrade, partly unlock or nest calls under.
 * Each test starts helper threads whose synchronize call logs a name once it gets its locks, waits
 * until they park, then checks the order of the shared log. JUnit makes a new instance for each
 * test method, so every test gets a fresh synchronizer. The last test checks that the legacy
 * decorator takes Java monitors on the locked objects.
 */
package org.bralazo.concurrent;

import static org.bralazo.concurrent.synchronizers.MultiLock_1x3.Permission_1x3.*;
import static org.junit.Assert.*;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import org.bralazo.commons.patterns.Lockable_1x0;
import org.bralazo.commons.patterns.executable.Executable_1x2;
import org.bralazo.concurrent.synchronizers.MultiLock_1x3;
import org.bralazo.concurrent.synchronizers.MultiLock_1x3.Permission_1x3;
import org.bralazo.concurrent.synchronizers.Synchronizer_1x3;
import org.bralazo.concurrent.synchronizers.exception.MultiLockException_1x3;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/** Tests of the FIFO synchronizer and its legacy-monitor decorator, built through Synchronizers_1x3. */
public class SynchronizersTest {
	/**
	 * Bounds every test, so a deadlock fails the test instead of hanging the run.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(30);

	private final Synchronizer_1x3<String> s = Synchronizers_1x3.newFIFOSynchronizer();

	private static Thread thread(Runnable r) {
		Thread t = new Thread(r);
		t.start();
		return t;
	}

	/** Waits until t parks waiting for its grant, or ends (which the caller's asserts then catch). */
	private static void awaitWaiting(Thread t) {
		while (t.getState() != Thread.State.WAITING && t.getState() != Thread.State.TERMINATED) LockSupport.parkNanos(1_000_000);
	}

	private static void join(Thread t) {
		try {
			// Bounded join; the isAlive check then fails rather than waiting forever.
			t.join(5000);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		assertFalse(t.isAlive());
	}

	private Thread run(String lock, Permission_1x3 p, List<String> log, String name) {
		// The name is logged only inside the callback, so its place in the log shows when the
		// thread got its locks.
		return thread(() -> s.synchronize(lock, p, m -> log.add(name)));
	}

	@Test
	public void writeLockExcludesWritersGrantedInFifoOrder() throws Exception {
		List<String> log = Collections.synchronizedList(new ArrayList<>());
		List<Thread> writers = new ArrayList<>();
		// While this thread holds x for writing, w1 and then w2 are started, and each is parked
		// before the next starts, which fixes their queue order.
		String res = s.synchronize("x", Write, m -> {
			for (String name : new String[] { "w1", "w2" }) {
				Thread t = run("x", Write, log, name);
				awaitWaiting(t);
				writers.add(t);
			}
			log.add("main");
			return "done";
		});
		for (Thread t : writers) join(t);
		assertEquals("done", res);
		// After main releases x, the writers get it in the order they queued.
		assertEquals(Arrays.asList("main", "w1", "w2"), log);
	}

	@Test
	public void readLocksSharedAndWriterWaitsForReader() throws Exception {
		List<String> log = Collections.synchronizedList(new ArrayList<>());
		Thread[] writer = new Thread[1];
		s.synchronize("x", Read, m -> {
			// A second reader gets x while main holds it for reading, so the join returns inside
			// the callback and reader is logged first.
			join(run("x", Read, log, "reader"));
			writer[0] = run("x", Write, log, "writer");
			// The writer has to wait for main's read lock, so it is logged last.
			awaitWaiting(writer[0]);
			return log.add("main");
		});
		join(writer[0]);
		assertEquals(Arrays.asList("reader", "main", "writer"), log);
	}

	@Test
	public void readerWaitsForWriterBelowQueuedReader() throws Exception {
		final List<String> log = Collections.synchronizedList(new ArrayList<String>());
		final Thread[] readers = new Thread[2];
		s.synchronize("x", Write, new Executable_1x2<Boolean, MultiLock_1x3<String>>() {
			@Override
			public Boolean execute(MultiLock_1x3<String> m) {
				// Both readers queue while main holds x for writing.
				for (int i = 0; i < readers.length; i++) {
					readers[i] = run("x", Read, log, "r" + i);
					awaitWaiting(readers[i]);
				}
				return log.add("main");
			}
		});
		for (Thread t : readers) join(t);
		// Only main's first place and the total are checked; the order of the two readers is not.
		assertEquals(3, log.size());
		assertEquals("main", log.get(0));
	}

	@Test
	public void downgradeLetsReaderInAndUpgradeIsRefused() throws Exception {
		List<String> log = Collections.synchronizedList(new ArrayList<>());
		s.synchronize("x", Write, m -> {
			Thread reader = run("x", Read, log, "reader");
			awaitWaiting(reader);
			// The reader stays parked while x is held for writing.
			assertTrue(log.isEmpty());
			// Lowering x to Read lets the queued reader in, so it finishes and logs before main.
			m.update(ImmutableMap.of("x", Read));
			join(reader);
			try {
				// Raising x back to Write is refused with MultiLockException_1x3.
				m.update(ImmutableMap.of("x", Write));
				fail();
			} catch (MultiLockException_1x3 expected) {
			}
			return log.add("main");
		});
		assertEquals(Arrays.asList("reader", "main"), log);
	}

	@Test
	public void lockReleasedEarlyIsFreeWhileHolderRunsAndAfter() throws Exception {
		List<String> log = Collections.synchronizedList(new ArrayList<>());
		s.synchronize("a", Write, "b", Write, m -> {
			// b is released while the callback still runs, so another thread can take it for
			// writing and finish before holder is logged.
			m.unlock(Collections.singleton("b"));
			join(run("b", Write, log, "other"));
			return log.add("holder");
		});
		// Once the callback returns, b can be taken again.
		s.synchronize("b", Read, m -> log.add("after"));
		assertEquals(Arrays.asList("other", "holder", "after"), log);
		// no MultiLock is left under b, so the lock object may be set again
		((Lockable_1x0) s).setLockObject(new Object());
	}

	@Test
	public void nestedLocksAndReleaseOnFailure() throws Exception {
		// A nested call on a held lock runs at once, and the outer lock still excludes a writer.
		List<String> log = Collections.synchronizedList(new ArrayList<>());
		Thread[] writer = new Thread[1];
		// Outer call holds x for writing and y for reading; the nested call on x runs at once and
		// its result is returned by the outer call.
		assertEquals("inner", s.synchronize("x", Write, "y", Read, m -> {
			String r = s.synchronize("x", Write, n -> "inner");
			// The nested call has returned, yet this writer still waits, since the outer call
			// keeps x.
			writer[0] = run("x", Write, log, "writer");
			awaitWaiting(writer[0]);
			log.add("outer");
			return r;
		}));
		join(writer[0]);
		assertEquals(Arrays.asList("outer", "writer"), log);
		try {
			// The nested call asks for z, which the outer call does not hold, so it fails.
			s.synchronize("x", Write, m -> s.synchronize("z", Read, n -> "not held"));
			fail();
		} catch (MultiLockException_1x3 expected) {
		}
		try {
			// An empty lock map is refused.
			s.synchronize(new LinkedHashMap<String, Permission_1x3>(), m -> "none");
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// The failed calls released x, so another thread gets it at once.
		join(run("x", Write, log, "after"));
		assertEquals(Arrays.asList("outer", "writer", "after"), log);
	}

	@Test
	public void nestedLockMayWeakenButNotStrengthenPermission() throws Exception {
		// A one-element array lets the anonymous class see the permission changed between the two
		// runs.
		final Permission_1x3[] inner = { Read };
		// The top level call nests itself once on x with the inner permission.
		Executable_1x2<String, MultiLock_1x3<String>> nest = new Executable_1x2<String, MultiLock_1x3<String>>() {
			@Override
			public String execute(MultiLock_1x3<String> m) {
				// getParent() is null only at the top level, which then nests itself once by
				// passing this; the nested level returns inner.
				return m.getParent() == null ? s.synchronize("x", inner[0], this) : "inner";
			}
		};
		// Write outside with Read inside is accepted.
		assertEquals("inner", s.synchronize("x", Write, nest));
		inner[0] = Write;
		try {
			// Read outside with Write inside is refused, and the message contains the word as
			// spelled here.
			s.synchronize("x", Read, nest);
			fail();
		} catch (MultiLockException_1x3 expected) {
			assertTrue(expected.getMessage().contains("restrective"));
		}
	}

	@Test
	public void legacyHoldsMonitorsOfLockedObjects() {
		Object a = new Object(), b = new Object(), c = new Object();
		// The legacy decorator wraps a new FIFO synchronizer.
		Synchronizer_1x3<Object> legacy = Synchronizers_1x3.legacySynchronizer(Synchronizers_1x3.newFIFOSynchronizer());
		Map<Object, Permission_1x3> locks = new LinkedHashMap<>();
		locks.put(a, Write);
		// c is listed as Unlocked, so no monitor is taken on it.
		locks.put(c, Unlocked);
		locks.put(b, Read);
		assertEquals("r", legacy.synchronize(locks, m -> {
			// Inside the callback this thread holds the monitors of a (Write) and b (Read).
			assertTrue(Thread.holdsLock(a) && Thread.holdsLock(b));
			assertFalse(Thread.holdsLock(c));
			return "r";
		}));
		// Both monitors are released once the call returns.
		assertFalse(Thread.holdsLock(a) || Thread.holdsLock(b));
	}
}
