/*
 * Tests controllers built through Controllers_1x3: executable, mock, stream copy, fork-join, float
 * progress, task limiter, retry, proxy, synchronized and time limiter. Listeners copy event data
 * into blocking queues, and the tests poll them with 5-second limits, so a missing event shows up
 * as null in the compared list rather than as a hang. Helper threads are first awaited by thread
 * state, then joined with a bounded wait. Each test gets its own cached thread pool for executable
 * controllers, shut down after the test.
 */
package org.bralazo.controllers;

import static org.bralazo.controllers.Controller_1x3.State_1x3.*;
import static org.junit.Assert.*;

import com.google.common.util.concurrent.Uninterruptibles;

import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.bralazo.commons.patterns.Factory_1x3;
import org.bralazo.commons.patterns.observer.event.ActionEventAfter_1x0;
import org.bralazo.commons.patterns.observer.listener.ActionListener_1x0;
import org.bralazo.controllers.decorators.ForkJoinPoolController_1x3;
import org.bralazo.controllers.decorators.SynchronizedController_1x3;
import org.bralazo.controllers.decorators.TaskLimiterController_1x3;
import org.bralazo.controllers.decorators.TimeLimiterController_1x3;
import org.bralazo.controllers.impl.ExecutableController_1x3;
import org.bralazo.controllers.impl.FloatProgressController_1x3;
import org.bralazo.controllers.impl.MockController_1x3;
import org.bralazo.controllers.impl.ProxyController_1x3;
import org.bralazo.controllers.impl.RetryController_1x3;
import org.bralazo.controllers.impl.StreamCopyController_1x3;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/** Tests of the controllers and their decorators, built through Controllers_1x3. */
public class ControllersTest {
	/**
	 * Bounds every test so a controller that never finishes fails the test instead of hanging the
	 * run.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(30);

	private final ExecutorService executor = Executors.newCachedThreadPool();

	@After
	public void shutdown() {
		// shutdownNow interrupts tasks still running, so pool threads do not outlive the test.
		executor.shutdownNow();
	}

	private static ActionListener into(BlockingQueue<Object> q) {
		// The event's data is the new state, the progress value or the error, depending on which
		// event list the listener is added to.
		return e -> q.add(((ActionEventAfter_1x0<?>) e).getData());
	}

	private static List<Object> take(BlockingQueue<Object> q, int n) throws InterruptedException {
		List<Object> l = new ArrayList<>();
		// A missing event adds null after 5 seconds, so the list comparison fails instead of
		// blocking.
		for (int i = 0; i < n; i++) l.add(q.poll(5, TimeUnit.SECONDS));
		return l;
	}

	private static Thread thread(Runnable r) {
		Thread t = new Thread(r);
		t.start();
		return t;
	}

	/** Waits until t parks or blocks in state s (or ends, which the caller's asserts then catch). */
	private static void await(Thread t, Thread.State s) throws InterruptedException {
		while (t.getState() != s && t.getState() != Thread.State.TERMINATED) Thread.sleep(1);
	}

	private static void join(Thread t) throws InterruptedException {
		t.join(5000);
		assertFalse(t.isAlive());
	}

	@Test
	public void stateAndProgressEventsReachListenerInOrder() throws Exception {
		BlockingQueue<Object> events = new LinkedBlockingQueue<>();
		// The callable returns r and ignores its argument.
		ExecutableController_1x3<String> c = Controllers_1x3.executeableController(p -> "r", executor);
		c.getOnStateChanged().add(into(events));
		c.getOnProgressChanged().add(into(events));
		assertTrue(c.start());
		// A single run gives Started, progress 1f and Finished, in that order.
		assertEquals(Arrays.asList(Started, 1f, Finished), take(events, 3));

		// Progress runs 4, 8 and is clamped to 10. The gate keeps the timer's first tick behind the
		// Started event recorded on this thread.
		Object gate = new Object();
		MockController_1x3<Integer, String> m = Controllers_1x3.mockController(0, 10, 4, 5);
		ActionListener rec = e -> { synchronized (gate) { events.add(((ActionEventAfter_1x0<?>) e).getData()); } };
		m.getOnStateChanged().add(rec);
		m.getOnProgressChanged().add(rec);
		// Holding the gate across start() blocks a timer tick in the listener until start()
		// returns, while Started, fired on this thread, enters the gate again since Java monitors
		// are reentrant.
		synchronized (gate) { assertTrue(m.start()); }
		assertEquals(Arrays.asList(Started, 4, 8, 10, Finished), take(events, 5));
		// Nothing follows Finished.
		assertTrue(events.isEmpty());
	}

	@Test
	public void executableResultAndFailure() {
		assertEquals("r", Controller_1x3.Utils.executeController(Controllers_1x3.executeableController(p -> "r", executor)));
		IllegalStateException boom = new IllegalStateException("boom");
		// The callable throws this one instance.
		ExecutableController_1x3<String> c = Controllers_1x3.executeableController(p -> { throw boom; }, executor);
		try {
			Controller_1x3.Utils.executeController(c);
			fail();
		} catch (IllegalStateException e) {
			// The very same instance is rethrown, not wrapped.
			assertSame(boom, e);
		}
		// A failed run ends in Canceled, not Finished.
		assertEquals(Canceled, c.getState());
	}

	@Test
	public void forkJoinPoolReturnsExecutableResult() {
		ForkJoinPoolController_1x3<Float, Integer> c = Controllers_1x3.forkJoinPoolController(
				Controllers_1x3.executeableController(p -> 42, executor), ForkJoinPool.commonPool());
		assertTrue(c.start());
		// waitForFinish returns the executable's result, which getResult then also gives.
		assertEquals(Integer.valueOf(42), c.waitForFinish());
		assertEquals(Integer.valueOf(42), c.getResult());
		assertEquals(Finished, c.getState());
	}

	@Test
	public void streamCopyCopiesBytesAndMegabytes() throws Exception {
		// 3 bytes, then 3 << 20 = 3145728 bytes.
		for (int size : new int[] { 3, 3 << 20 }) {
			byte[] data = new byte[size];
			// Using the size as seed makes the data repeatable.
			new Random(size).nextBytes(data);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			BlockingQueue<Object> progress = new LinkedBlockingQueue<>();
			StreamCopyController_1x3 c = Controllers_1x3.streamCopyController(new ByteArrayInputStream(data), out);
			c.getOnProgressChanged().add(into(progress));
			assertTrue(c.start());
			// The result is the number of bytes copied.
			assertEquals(Long.valueOf(size), c.waitForFinish());
			assertEquals(Finished, c.getState());
			assertArrayEquals(data, out.toByteArray());
			List<Object> p = new ArrayList<>(progress);
			// The last progress event carries the full count.
			assertEquals(Long.valueOf(size), p.get(p.size() - 1));
			// The large copy must report progress more than 100 times, so progress comes during
			// the copy, not just at the end.
			if (size > 3) assertTrue(p.size() > 100);
		}
	}

	@Test
	public void streamCopyCanceledDuringCopyStaysCanceled() throws Exception {
		// The second read blocks until the copy is canceled; its bytes are not copied.
		final CountDownLatch blocked = new CountDownLatch(1), release = new CountDownLatch(1);
		InputStream in = new InputStream() {
			// Counts calls to the bulk read; the single-byte read always reports end of stream.
			private int reads;
			public int read() {
				return -1;
			}
			public int read(byte[] b, int off, int len) {
				// The wait ignores interrupts, so only release.countDown() ends it.
				if (++reads == 2) {
					blocked.countDown();
					Uninterruptibles.awaitUninterruptibly(release);
				}
				// The first two bulk reads report 3 bytes each, later ones end of stream.
				return reads <= 2 ? 3 : -1;
			}
		};
		BlockingQueue<Object> errors = new LinkedBlockingQueue<>();
		StreamCopyController_1x3 c = Controllers_1x3.streamCopyController(in, new ByteArrayOutputStream());
		c.getOnErrorEvent().add(into(errors));
		assertTrue(c.start());
		blocked.await();
		// Cancel while the second read is blocked.
		assertTrue(c.cancel());
		release.countDown();
		// The result counts only the first read's 3 bytes, the state stays Canceled and no error
		// event is sent.
		assertEquals(Long.valueOf(3), c.waitForFinish());
		assertEquals(Canceled, c.getState());
		assertTrue(errors.isEmpty());
	}

	@Test
	public void mockRefusesInvalidArguments() {
		// Rows have a zero third value, a first value above the second, and a zero fourth value;
		// each must be refused.
		for (int[] a : new int[][] { { 0, 10, 0, 10 }, { 10, 0, 1, 10 }, { 0, 10, 1, 0 } }) {
			try {
				Controllers_1x3.mockController(a[0], a[1], a[2], a[3]);
				fail(Arrays.toString(a));
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void floatProgressConvertsAndRefusesOutOfRange() throws Exception {
		FloatProgressController_1x3<Long, Long> f = Controllers_1x3.progressFloatController(
				Controllers_1x3.streamCopyController(new ByteArrayInputStream(new byte[3]), new ByteArrayOutputStream()), 6L);
		assertTrue(f.start());
		assertEquals(Long.valueOf(3), f.waitForFinish());
		assertEquals(Long.valueOf(3), f.getResult());
		// 3 of 6 gives progress 0.5f.
		assertEquals(0.5f, f.getProgress(), 0f);
		assertEquals(Finished, f.getState());

		// The refusal is thrown inside the progress listener, so the copy fails and reports it.
		BlockingQueue<Object> errors = new LinkedBlockingQueue<>();
		FloatProgressController_1x3<Long, Long> bad = FloatProgressController_1x3.of(
				Controllers_1x3.streamCopyController(new ByteArrayInputStream(new byte[3]), new ByteArrayOutputStream()), p -> 2f);
		bad.getOnErrorEvent().add(into(errors));
		assertTrue(bad.start());
		// The failed copy returns -1.
		assertEquals(Long.valueOf(-1), bad.waitForFinish());
		// Polled without waiting, so the error must already be queued when waitForFinish returns.
		assertTrue(errors.poll() instanceof IllegalArgumentException);
		assertNotEquals(Finished, bad.getState());
	}

	@Test
	public void taskLimiterLimitsConcurrency() throws Exception {
		// One permit shared by both limiters.
		Semaphore sem = new Semaphore(1);
		MockController_1x3<Integer, String> m1 = Controllers_1x3.mockController(-1), m2 = Controllers_1x3.mockController(-1);
		TaskLimiterController_1x3<Integer, String> l2 = Controllers_1x3.taskLimiterController(m2, sem);
		// The first limiter takes the only permit.
		assertTrue(Controllers_1x3.taskLimiterController(m1, sem).start());
		// The second start waits for the permit on its own thread, and m2 is not started yet.
		Thread t = thread(l2::start);
		await(t, Thread.State.WAITING);
		assertEquals(Created, m2.getState());
		// Finishing m1 frees the permit, so the waiting start takes it and starts m2.
		m1.finish();
		join(t);
		assertEquals(Started, m2.getState());
		// The permit stays taken until m2 finishes.
		assertEquals(0, sem.availablePermits());
		m2.finish();
		assertEquals(1, sem.availablePermits());

		// An error followed by a final state gives the permit back once.
		TaskLimiterController_1x3<Float, Object> failing = Controllers_1x3.taskLimiterController(
				Controllers_1x3.executeableController(p -> { throw new IllegalStateException(); }, executor), sem);
		assertTrue(failing.start());
		failing.waitForFinish();
		// The permit count is back to 1, not 2, after the error and the Canceled state.
		assertEquals(Canceled, failing.getState());
		assertEquals(1, sem.availablePermits());

		// A decorated controller canceled before start: start refuses, keeps no permit, and
		// waitForFinish returns.
		MockController_1x3<Integer, String> canceled = Controllers_1x3.mockController(-1);
		canceled.start();
		canceled.cancel();
		TaskLimiterController_1x3<Integer, String> lc = Controllers_1x3.taskLimiterController(canceled, sem);
		// start refuses and the permit count stays at 1.
		assertFalse(lc.start());
		assertEquals(1, sem.availablePermits());
		lc.waitForFinish();

		// An interrupted wait for a permit is reported as an error event.
		BlockingQueue<Object> errors = new LinkedBlockingQueue<>();
		// The permit it never got is not given back.
		Semaphore none = new Semaphore(0);
		TaskLimiterController_1x3<Integer, String> l3 = Controllers_1x3.taskLimiterController(
				Controllers_1x3.<Integer, String>mockController(-1), none);
		List<Integer> ids = new ArrayList<>();
		// Records the event ID and the error itself.
		l3.getOnErrorEvent().add(e -> { ids.add(e.getID()); errors.add(((ActionEventAfter_1x0<?>) e).getData()); });
		t = thread(l3::start);
		await(t, Thread.State.WAITING);
		// Interrupt the starter while it waits for the permit.
		t.interrupt();
		join(t);
		assertTrue(errors.poll() instanceof InterruptedException);
		// Exactly one error event, with ID 0.
		assertEquals(Arrays.asList(0), ids);
		assertEquals(0, none.availablePermits());
	}

	@Test
	public void retryRetriesFailingControllerUntilSuccess() {
		AtomicInteger made = new AtomicInteger();
		// Up to 5 tries, no delay between them; each factory call builds a fresh controller.
		RetryController_1x3<Float, String> r = Controllers_1x3.retryController(5, 0, () -> {
			// Tries 1 and 2 throw and try 3 returns ok.
			int n = made.incrementAndGet();
			return Controllers_1x3.executeableController(p -> {
				if (n < 3) throw new IllegalStateException("try " + n);
				return "ok";
			}, executor);
		});
		assertTrue(r.start());
		assertEquals("ok", r.waitForFinish());
		assertEquals(3, made.get());
		// The two failed tries' exceptions are kept.
		assertEquals(2, r.getExceptionsList().size());
		assertEquals(Finished, r.getState());

		RetryController_1x3<Float, String> never = Controllers_1x3.retryController(2, 0,
				() -> Controllers_1x3.<String>executeableController(p -> { throw new IllegalStateException(); }, executor));
		assertTrue(never.start());
		try {
			never.waitForFinish();
			fail();
		} catch (RetryController_1x3.ManyRetriesException e) {
			// Both failures are listed, and the cause is an IllegalStateException.
			assertEquals(2, e.getThrowableList().size());
			assertTrue(e.getCause() instanceof IllegalStateException);
		}

		// A try whose start() refuses ends the retries, and the waiter gets an error, not a hang.
		RetryController_1x3<Integer, String> refused = Controllers_1x3.retryController(2, 0, () -> new MockController_1x3<Integer, String>(-1) {
			public Boolean start() {
				return false;
			}
		});
		// The retry controller's own start still succeeds; the refusal shows up only in
		// waitForFinish.
		assertTrue(refused.start());
		try {
			refused.waitForFinish();
			fail();
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void retryWaitsDelayBeforeNextTryAndCancelEndsTheWait() throws Exception {
		// Every try reports an error as it starts, stays cancelable, and records when it failed.
		final BlockingQueue<Long> failedAt = new LinkedBlockingQueue<>();
		final AtomicReference<Thread> retryThread = new AtomicReference<>();
		RetryController_1x3<Integer, String> r = Controllers_1x3.retryController(3, 200, new Factory_1x3<Controller_1x3<Integer, String>>() {
			public Controller_1x3<Integer, String> create() {
				// Records the thread that runs the tries, so the test can later see it sleeping
				// out the delay.
				retryThread.set(Thread.currentThread());
				final MockController_1x3<Integer, String> m = Controllers_1x3.mockController(-1);
				m.getOnStateChanged().add(new ActionListener_1x0<ActionEventAfter_1x0<Controller_1x3.State_1x3>>() {
					public void actionPerformedImpl(ActionEventAfter_1x0<Controller_1x3.State_1x3> e) {
						// When a try reports Started it is made to fail at once, and the time of
						// failure is recorded.
						if (Started.equals(e.getData())) {
							m.fail();
							m.setThrowException(false);
							failedAt.add(System.nanoTime());
						}
					}
				});
				return m;
			}
		});
		assertTrue(r.start());
		Long first = failedAt.poll(5, TimeUnit.SECONDS), second = failedAt.poll(5, TimeUnit.SECONDS);
		// The second failure comes at least 200 ms after the first, so the delay was waited.
		assertTrue(second - first >= TimeUnit.MILLISECONDS.toNanos(200));

		// Canceled while waiting before the third try: no third try starts.
		await(retryThread.get(), Thread.State.TIMED_WAITING);
		// Cancel while the retry thread sleeps before the third try.
		assertTrue(r.cancel());
		join(retryThread.get());
		// No third try started.
		assertTrue(failedAt.isEmpty());
		assertEquals(Canceled, r.getState());
		// Must return rather than hang.
		r.waitForFinish();
	}

	@Test
	public void proxyCreatesControllerOnceAndMirrorsIt() throws Exception {
		AtomicInteger made = new AtomicInteger();
		ProxyController_1x3<Float, Integer> p = Controllers_1x3.proxyController(() -> {
			// Counts how many controllers the proxy asks for.
			made.incrementAndGet();
			return Controllers_1x3.executeableController(x -> 7, executor);
		});
		BlockingQueue<Object> states = new LinkedBlockingQueue<>();
		p.getOnStateChanged().add(into(states));
		assertTrue(p.start());
		assertEquals(Integer.valueOf(7), p.waitForFinish());
		assertEquals(Integer.valueOf(7), p.getResult());
		// The proxy forwards the inner controller's Started and Finished.
		assertEquals(Arrays.asList(Started, Finished), take(states, 2));
		assertEquals(1f, p.getProgress(), 0f);
		// start, waitForFinish and getResult together made the factory run only once.
		assertEquals(1, made.get());
	}

	@Test
	public void synchronizedStartsUnderLockButWaitsOutsideIt() throws Exception {
		Object lock = new Object();
		MockController_1x3<Integer, String> m = Controllers_1x3.mockController(-1);
		SynchronizedController_1x3<Integer, String> sc = Controllers_1x3.synchronizedController(m, lock);
		Thread starter;
		// This thread holds the lock, so start() blocks on it and m stays Created.
		synchronized (lock) {
			starter = thread(sc::start);
			await(starter, Thread.State.BLOCKED);
			assertEquals(Created, m.getState());
		}
		// Leaving the synchronized block lets start() proceed.
		join(starter);
		assertEquals(Started, m.getState());
		Thread waiter = thread(sc::waitForFinish);
		// The waiter parks WAITING, not BLOCKED, and cancel from this thread still succeeds while
		// it waits.
		await(waiter, Thread.State.WAITING);
		assertTrue(sc.cancel());
		join(waiter);
		assertEquals(Canceled, sc.getState());
	}

	@Test
	public void timeLimiterCancelsTooLongController() throws Exception {
		BlockingQueue<Object> errors = new LinkedBlockingQueue<>();
		MockController_1x3<Integer, String> slow = Controllers_1x3.mockController(-1);
		TimeLimiterController_1x3<Integer, String> tl = Controllers_1x3.timeLimiterController(slow, 20);
		tl.getOnErrorEvent().add(into(errors));
		assertTrue(tl.start());
		// The limiter reports a TimeoutException as an error event and cancels the slow
		// controller.
		assertTrue(errors.poll(5, TimeUnit.SECONDS) instanceof TimeoutException);
		assertEquals(Canceled, slow.getState());
	}
}
