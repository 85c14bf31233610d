/*
 * Checks three kinds of stream decorators over in-memory byte streams: cancelation that makes
 * later reads and writes throw while keeping the bytes already passed through, a block() call that
 * parks a thread until the stream is closed, and events that report running byte totals. Each test
 * wraps a ByteArrayInputStream or ByteArrayOutputStream through a static of factory and compares
 * the results with the wrapped data. The write-event test also depends on a timer thread, so its
 * listener stores totals in a synchronized list and signals a latch.
 */
package org.bralazo.commons.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.bralazo.commons.io.streams.decorators.BlockingInputStream_1x2;
import org.bralazo.commons.io.streams.decorators.BlockingOutputStream_1x2;
import org.bralazo.commons.io.streams.decorators.CancelableInputStream_1x2;
import org.bralazo.commons.io.streams.decorators.CancelableOutputStream_1x2;
import org.bralazo.commons.io.streams.decorators.EventInputStream_1x2;
import org.bralazo.commons.io.streams.decorators.EventOutputStream_1x2;
import org.bralazo.commons.patterns.observer.event.ActionEventAfter_1x0;
import org.junit.Test;

/**
 * Tests of the cancelable, blocking and event stream decorators.
 */
public class StreamsTest {

	/**
	 * Lets the helper take either decorator's block method as a method reference (in::block,
	 * out::block).
	 */
	private interface Blocker {
		void block() throws InterruptedException;
	}

	@Test
	public void cancelStopsEveryReadAndWriteButKeepsEarlierBytes() throws IOException {
		CancelableInputStream_1x2 in = CancelableInputStream_1x2.of(new ByteArrayInputStream(new byte[] { 1, 2, 3, 4 }));
		byte[] b = new byte[2];
		assertEquals(2, in.read(b));
		assertArrayEquals(new byte[] { 1, 2 }, b);
		// cancel() reports success even though two bytes remain in the source, and from then on
		// every read overload must throw IOException.
		assertTrue(in.cancel());
		assertThrows(IOException.class, () -> in.read());
		assertThrows(IOException.class, () -> in.read(b));
		assertThrows(IOException.class, () -> in.read(b, 0, 1));

		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		CancelableOutputStream_1x2 out = CancelableOutputStream_1x2.of(sink);
		out.write(7);
		out.write(new byte[] { 8, 9 });
		assertTrue(out.cancel());
		assertThrows(IOException.class, () -> out.write(1));
		assertThrows(IOException.class, () -> out.write(b));
		assertThrows(IOException.class, () -> out.write(b, 0, 1));
		// Only the bytes written before cancel reach the sink: 7, then 8 and 9.
		assertArrayEquals(new byte[] { 7, 8, 9 }, sink.toByteArray());
	}

	/** Waits until a thread sits in block(), then checks that close() releases it. */
	private static void assertBlockReleasedByClose(Blocker blocker, Closeable stream) throws Exception {
		// Counts down only when block() returns normally; an interrupt ends the thread without
		// counting.
		CountDownLatch released = new CountDownLatch(1);
		Thread t = new Thread(() -> {
			try {
				blocker.block();
				released.countDown();
			} catch (InterruptedException e) {
			}
		});
		// A daemon thread still stuck in block() after a failed assert does not keep the JVM
		// alive.
		t.setDaemon(true);
		t.start();
		long deadline = System.currentTimeMillis() + 5000;
		// Polls for up to 5 seconds, so close() is called only once the thread is parked inside
		// block(); otherwise the test could pass without block() ever waiting.
		while (t.getState() != Thread.State.WAITING && System.currentTimeMillis() < deadline) {
			Thread.sleep(1);
		}
		assertEquals("block() must wait before close()", Thread.State.WAITING, t.getState());
		stream.close();
		assertTrue(released.await(5, TimeUnit.SECONDS));
		// once closed, block() returns at once
		blocker.block();
	}

	@Test
	public void blockWaitsUntilClose() throws Exception {
		BlockingInputStream_1x2 in = BlockingInputStream_1x2.of(new ByteArrayInputStream(new byte[] { 5 }));
		assertEquals(5, in.read());
		// The single byte is already consumed, yet block() must still wait until close().
		assertBlockReleasedByClose(in::block, in);
		BlockingOutputStream_1x2 out = BlockingOutputStream_1x2.of(new ByteArrayOutputStream());
		assertBlockReleasedByClose(out::block, out);
	}

	@Test
	public void readEventsCarryRunningTotalOfBytesRead() throws IOException {
		EventInputStream_1x2 in = EventInputStream_1x2.of(new ByteArrayInputStream(new byte[10]));
		// bytes read before the delegate is requested are not counted
		assertEquals(2, in.read(new byte[2]));
		List<Integer> totals = new ArrayList<>();
		// The listener records each event's data, the running total.
		in.getOnReadEvent().add(e -> totals.add(((ActionEventAfter_1x0<Integer>) e).getData()));
		assertEquals(3, in.read(new byte[5], 1, 3));
		assertEquals(0, in.read());
		// Only 4 of the 10 bytes remain (2 + 3 + 1 were read), so this read returns 4 and the
		// total becomes 3 + 1 + 4 = 8.
		assertEquals(4, in.read(new byte[8]));
		// end of stream fires nothing
		assertEquals(-1, in.read());
		assertEquals(-1, in.read(new byte[4]));
		assertEquals(Arrays.asList(3, 4, 8), totals);
	}

	@Test
	public void writeEventsFireAtThresholdAndTimerReportsTheRest() throws Exception {
		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		// The events at 4 and 8 below show a threshold of 4 bytes; the third argument drives the
		// timer that reports what is left below the next threshold.
		EventOutputStream_1x2 out = EventOutputStream_1x2.of(sink, 4, 300);
		List<Integer> totals = Collections.synchronizedList(new ArrayList<>());
		CountDownLatch rest = new CountDownLatch(1);
		out.getOnWriteEvent().add(e -> {
			int total = ((ActionEventAfter_1x0<Integer>) e).getData();
			totals.add(total);
			if (total == 10) {
				rest.countDown();
			}
		});
		// Writes indices 1 through 7, seven bytes, which crosses the threshold at 4.
		out.write(new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 }, 1, 7);
		// The total goes from 7 to 9, crossing 8; the single byte after it brings it to 10, short
		// of 12.
		out.write(new byte[] { 9, 10 });
		out.write(11);
		// Only 4 and 8 fired during the writes; the total of 10 has to come from the timer, which
		// the latch waits for.
		assertEquals(Arrays.asList(4, 8), new ArrayList<>(totals));
		assertTrue("timer must report the last bytes", rest.await(5, TimeUnit.SECONDS));
		assertEquals(Arrays.asList(4, 8, 10), new ArrayList<>(totals));
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 9, 10, 11 }, sink.toByteArray());

		// Offset 2 plus length 2 runs past the 3-byte array.
		assertThrows(IndexOutOfBoundsException.class, () -> out.write(new byte[3], 2, 2));
		// A zero threshold is refused by the constructor, and a zero timer value is refused by of.
		assertThrows(IllegalArgumentException.class, () -> new EventOutputStream_1x2(sink, 0));
		assertThrows(IllegalArgumentException.class, () -> EventOutputStream_1x2.of(sink, 1, 0));
	}
}
