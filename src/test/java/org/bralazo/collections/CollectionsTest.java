/*
 * Exercises the collection and map decorators from the outside. Each test wraps a plain JDK
 * collection, drives it through the decorator or one of its views, and then reads the wrapped base
 * directly to see what actually reached it. Event tests register listeners, often through the
 * adapter below, and then veto, rewrite or record event data. Lock tests hold a shared monitor in
 * the test thread and check that a second thread cannot proceed until it is released. Tests share
 * no state: each builds its own base, decorator and lock.
 */
package org.bralazo.collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bralazo.collections.decorators.EventCollection_1x0;
import org.bralazo.collections.decorators.SynchronizedCollection_1x2;
import org.bralazo.collections.decorators.UnmodifiableStrategy_1x0;
import org.bralazo.collections.maps.EntryImpl_1x0;
import org.bralazo.collections.maps.decorators.EventMap_1x2;
import org.bralazo.collections.maps.decorators.EventSortedMap_1x2;
import org.bralazo.collections.maps.decorators.SynchronizedMap_1x2;
import org.bralazo.collections.maps.decorators.TransientMap_1x2;
import org.bralazo.collections.maps.decorators.UnmodifiableMap_1x0;
import org.bralazo.collections.sets.decorators.EventSortedSet_1x0;
import org.bralazo.collections.sets.decorators.SynchronizedSortedSet_1x2;
import org.bralazo.collections.sets.decorators.UnmodifiableSet_1x0;
import org.bralazo.commons.patterns.observer.event.ActionEventAfter_1x0;
import org.bralazo.commons.patterns.observer.event.ActionEventBefore_1x0;
import org.bralazo.commons.patterns.observer.listener.ActionListener_1x0;
import org.junit.Test;

/**
 * Tests of the collection decorators: events, vetoes, unmodifiable strategies and views.
 */
public class CollectionsTest {

	/**
	 * Adapts a lambda that takes a specific event subtype into a plain ActionListener, so
	 * listeners can call getData without a cast at each call site. Because the cast is unchecked,
	 * a listener registered on the wrong event list fails with ClassCastException only when its
	 * body runs.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends ActionEvent> ActionListener on(Consumer<T> body) {
		return e -> body.accept((T) e);
	}

	@Test
	public void beforeAddListenerVetoesAndReplaces() {
		List<String> base = new ArrayList<>();
		EventCollection_1x0<String> c = EventCollection_1x0.of(base);
		// A veto makes add return false without touching base. Any other value is replaced before
		// it is stored, so adding "a" leaves ["A"] in base.
		c.getOnBeforeAddEvent().add(on((ActionEventBefore_1x0<String> e) -> {
			if ("veto".equals(e.getData())) {
				e.setCanceled(true);
			} else {
				e.setData(e.getData().toUpperCase());
			}
		}));
		assertFalse(c.add("veto"));
		assertTrue(c.add("a"));
		assertEquals(List.of("A"), base);
	}

	@Test
	public void iteratorRemoveFiresRemoveEvents() {
		List<String> base = new ArrayList<>(List.of("a", "b", "c"));
		EventCollection_1x0<String> c = EventCollection_1x0.of(base);
		List<String> events = new ArrayList<>();
		c.getOnBeforeRemoveEvent().add(on((ActionEventBefore_1x0<String> e) -> events.add("before " + e.getData())));
		c.getOnAfterRemoveEvent().add(on((ActionEventAfter_1x0<String> e) -> events.add("after " + e.getData())));
		List<String> seen = new ArrayList<>();
		// Removal goes through the decorator's iterator rather than the list, so the remove events
		// must come from the iterator itself. Iteration still yields all three elements.
		for (Iterator<String> it = c.iterator(); it.hasNext();) {
			seen.add(it.next());
			if ("b".equals(seen.get(seen.size() - 1))) {
				it.remove();
			}
		}
		assertEquals(List.of("a", "b", "c"), seen);
		assertEquals(List.of("before b", "after b"), events);
		assertEquals(List.of("a", "c"), base);
	}

	@Test
	public void unmodifiableSetFollowsStrategyChange() {
		Set<String> base = new HashSet<>();
		UnmodifiableSet_1x0<String> set = UnmodifiableSet_1x0.of(base);
		// Under the default strategy every write throws. After switching to Modifiable, the same
		// instance passes writes through to base.
		assertThrows(UnsupportedOperationException.class, () -> set.add("x"));
		set.setStrategy(UnmodifiableStrategy_1x0.Modifiable);
		assertTrue(set.add("x"));
		assertEquals(Set.of("x"), base);
	}

	@Test
	public void eventMapKeySetRemoveFiresMapRemoveEvents() {
		Map<Integer, String> base = new HashMap<>(Map.of(1, "a", 2, "b"));
		EventMap_1x2<Integer, String> map = EventMap_1x2.of(base);
		List<Object> events = new ArrayList<>();
		// Before-remove carries only the key, while after-remove carries the removed key and value
		// as an entry. This is why the expected list mixes 1 with an entry equal to (1, "a").
		map.getOnBeforeRemoveEvent().add(on((ActionEventBefore_1x0<Integer> e) -> events.add(e.getData())));
		map.getOnAfterRemoveEvent().add(on((ActionEventAfter_1x0<Entry<Integer, String>> e) -> events.add(e.getData())));
		assertTrue(map.keySet().remove(1));
		assertEquals(List.of(1, new EntryImpl_1x0<>(1, "a")), events);
		assertEquals(Map.of(2, "b"), base);
	}

	@Test
	public void sortedSubViewsFireParentEvents() {
		List<Integer> added = new ArrayList<>();
		EventSortedSet_1x0<Integer> set = EventSortedSet_1x0.of(new TreeSet<>(List.of(1, 2, 3)));
		set.getOnAfterAddEvent().add(on((ActionEventAfter_1x0<Integer> e) -> added.add(e.getData())));
		// Both writes go through sub-views rather than the parent, yet they must reach listeners
		// registered on the parent. 5 fits headSet(10) and 7 fits tailMap(0), so the expected
		// order is 5 then 7.
		set.headSet(10).add(5);
		EventSortedMap_1x2<Integer, String> map = EventSortedMap_1x2.of(new TreeMap<>());
		map.getOnAfterPutEvent().add(on((ActionEventAfter_1x0<Entry<Integer, String>> e) -> added.add(e.getData().getKey())));
		map.tailMap(0).put(7, "x");
		assertEquals(List.of(5, 7), added);
	}

	@Test
	public void synchronizedSetWaitsForItsSharedLock() throws InterruptedException {
		Object lock = new Object();
		Set<Integer> set = SynchronizedSortedSet_1x2.of(new TreeSet<>(), lock);
		Thread adder = new Thread(() -> set.add(1));
		// The test thread owns the lock for this whole block, so the adder must block on it. The
		// isEmpty call below re-enters the same monitor, which Java allows for its owner, and sees
		// nothing added yet.
		synchronized (lock) {
			adder.start();
			// Polls for up to five seconds instead of sleeping a fixed time, because the time a
			// thread takes to start varies.
			for (long end = System.currentTimeMillis() + 5000; adder.getState() != Thread.State.BLOCKED && System.currentTimeMillis() < end;) {
				Thread.sleep(1);
			}
			assertEquals(Thread.State.BLOCKED, adder.getState());
			assertTrue(set.isEmpty());
		}
		// Leaving the synchronized block released the lock, so the pending add can complete before
		// join returns.
		adder.join();
		assertEquals(Set.of(1), set);
	}

	@Test
	public void synchronizedMapValuesViewKeepsDuplicatesAndRemoves() {
		SynchronizedMap_1x2<Integer, String> map = SynchronizedMap_1x2.of(new HashMap<>(Map.of(1, "a", 2, "a")));
		Collection<String> values = map.values();
		// Both keys map to "a", so the values view must count each mapping separately. Removing
		// "a" then drops only one of the two mappings.
		assertEquals(2, values.size());
		assertTrue(values.remove("a"));
		assertEquals(1, map.size());
	}

	@Test
	public void unmodifiableMapRemoveAllowedEntrySet() {
		Map<Integer, String> base = new HashMap<>(Map.of(1, "a"));
		Set<Entry<Integer, String>> entries = UnmodifiableMap_1x0.of(base, UnmodifiableStrategy_1x0.RemoveAllowed).entrySet();
		// RemoveAllowed rejects adding entries and setting values through an entry. Removal
		// through the view's iterator still reaches base.
		assertThrows(UnsupportedOperationException.class, () -> entries.add(new EntryImpl_1x0<>(2, "b")));
		Iterator<Entry<Integer, String>> it = entries.iterator();
		Entry<Integer, String> entry = it.next();
		assertThrows(UnsupportedOperationException.class, () -> entry.setValue("c"));
		it.remove();
		assertTrue(base.isEmpty());
	}

	@Test
	public void unmodifiableMapViewsRegisterOneStrategyListenerEach() {
		UnmodifiableMap_1x0<Integer, String> map = UnmodifiableMap_1x0.of(new HashMap<>(Map.of(1, "a")));
		// Each view is requested three times. A listener count of 3 shows that each kind of view
		// registers its strategy listener once, not once per call.
		for (int i = 0; i < 3; i++) {
			map.keySet();
			map.values();
			map.entrySet();
		}
		assertEquals(3, map.getOnStrategyChanged().getListenerCount());
		map.setStrategy(UnmodifiableStrategy_1x0.Modifiable);
		// The strategy change must reach the already created keySet view through that listener.
		assertTrue(map.keySet().remove(1));
	}

	@Test
	public void transientMapDropsExpiredEntry() throws InterruptedException {
		TransientMap_1x2<Integer, String> map = TransientMap_1x2.of(new HashMap<>(), 50, 10);
		map.put(1, "a");
		assertTrue(map.containsKey(1));
		// Polls until key 1 is gone instead of sleeping a fixed time. The five second deadline
		// only stops a hang; the assert after the loop then fails.
		long deadline = System.currentTimeMillis() + 5000;
		while (map.containsKey(1) && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
		}
		assertFalse(map.containsKey(1));
	}

	@Test
	public void transientMapExpiresKeysGivenAtConstructionFromBothMaps() throws InterruptedException {
		// Entries already in the map passed to of must expire as well, not only entries added
		// later through put.
		TransientMap_1x2<Integer, String> map = TransientMap_1x2.of(new HashMap<>(Map.of(1, "a", 2, "b")), 100, 20);
		long deadline = System.currentTimeMillis() + 1000;
		while (!map.isEmpty() && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
		}
		assertTrue(map.isEmpty());
		// The age map must empty along with the map rather than keep ages for keys that were
		// dropped.
		assertTrue(map.getAgeMap().isEmpty());
	}

	/**
	 * Runs the action in another thread while this thread holds the lock, and checks that it waits.
	 */
	private static void assertWaitsFor(Object lock, final Runnable action) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				action.run();
				done.countDown();
			}
		});
		synchronized (lock) {
			thread.start();
			// Failing to finish within 100 ms while the lock is held counts as waiting. After
			// release, the action must finish within one second, so a thread that never ran also
			// fails.
			assertFalse(done.await(100, TimeUnit.MILLISECONDS));
		}
		assertTrue(done.await(1, TimeUnit.SECONDS));
	}

	@Test
	public void synchronizedSortedSetViewsShareItsLock() throws InterruptedException {
		Object lock = new Object();
		final SortedSet<Integer> set = SynchronizedSortedSet_1x2.of(new TreeSet<Integer>(), lock);
		assertWaitsFor(lock, new Runnable() {
			@Override
			public void run() {
				// Each of the three views gets one write, so every view must wait on the parent's
				// lock. All three writes must land in the parent set.
				set.subSet(0, 5).add(1);
				set.headSet(5).add(2);
				set.tailSet(5).add(7);
			}
		});
		assertEquals(Set.of(1, 2, 7), set);
	}

	@Test
	public void synchronizedCollectionIteratorWaitsForItsLock() throws InterruptedException {
		Object lock = new Object();
		final Iterator<Integer> it = SynchronizedCollection_1x2.of(new ArrayList<>(List.of(1)), lock).iterator();
		assertWaitsFor(lock, new Runnable() {
			@Override
			public void run() {
				// Even a read on the iterator must take the collection's lock.
				it.hasNext();
			}
		});
	}

	@Test
	public void synchronizedMapEntrySetWaitsForItsLock() throws InterruptedException {
		Object lock = new Object();
		final Set<Entry<Integer, String>> entries = SynchronizedMap_1x2.of(new HashMap<>(Map.of(1, "a")), lock).entrySet();
		// The iterator is created inside the other thread, so both creating it and calling next
		// happen while the test thread holds the lock.
		assertWaitsFor(lock, () -> entries.iterator().next());
	}

	@Test
	public void eventCollectionToArrayFiresBeforeGetOncePerElement() {
		EventCollection_1x0<String> c = EventCollection_1x0.of(new ArrayList<>(List.of("a", "b", "c")));
		final List<String> seen = new ArrayList<>();
		// The listener rewrites each element, so toArray must fire one before-get per element and
		// put the rewritten value in the array. Meanwhile, seen keeps the originals in list order.
		c.getOnBeforeGetEvent().add(new ActionListener_1x0<ActionEventBefore_1x0<String>>() {
			@Override
			public void actionPerformedImpl(ActionEventBefore_1x0<String> e) {
				seen.add(e.getData());
				e.setData(e.getData() + "!");
			}
		});
		assertArrayEquals(new Object[] { "a!", "b!", "c!" }, c.toArray());
		assertEquals(List.of("a", "b", "c"), seen);
	}

	@Test
	public void eventCollectionToArrayGrowsShortArray() {
		EventCollection_1x0<String> c = EventCollection_1x0.of(new ArrayList<>(List.of("a", "b", "c")));
		// An array of length 1 is too short for three elements, so a new array holding all three
		// must be returned.
		assertArrayEquals(new String[] { "a", "b", "c" }, c.toArray(new String[1]));
	}

	@Test
	public void eventMapVetoStandsOnceModifyEventIsRequested() {
		Map<Integer, String> base = new HashMap<>(Map.of(2, "b"));
		EventMap_1x2<Integer, String> map = EventMap_1x2.of(base);
		map.getOnBeforePutEvent().add(new ActionListener_1x0<ActionEventBefore_1x0<EntryImpl_1x0<Integer, String>>>() {
			@Override
			public void actionPerformedImpl(ActionEventBefore_1x0<EntryImpl_1x0<Integer, String>> e) {
				e.setCanceled(true);
			}
		});
		map.getOnBeforeRemoveEvent().add(new ActionListener_1x0<ActionEventBefore_1x0<Integer>>() {
			@Override
			public void actionPerformedImpl(ActionEventBefore_1x0<Integer> e) {
				e.setCanceled(true);
			}
		});
		// The getter is called only for its effect. The put and remove vetoes must still hold
		// afterwards: each call returns null and base keeps only 2=b.
		map.getOnBeforeModifyEvent();
		assertNull(map.put(1, "a"));
		assertNull(map.remove(2));
		assertEquals(Map.of(2, "b"), base);
	}

	@Test
	public void eventMapEntryViewKeepsStoredValue() {
		Map<Integer, String> base = new HashMap<>(Map.of(1, "secret"));
		EventMap_1x2<Integer, String> map = EventMap_1x2.of(base);
		map.getOnBeforeGetEvent().add(new ActionListener_1x0<ActionEventBefore_1x0<Entry<Integer, String>>>() {
			@Override
			public void actionPerformedImpl(ActionEventBefore_1x0<Entry<Integer, String>> e) {
				// The listener masks the value on every get. Both the values view and each entry's
				// getValue must show the mask, while base keeps the stored value.
				e.setData(new EntryImpl_1x0<>(e.getData().getKey(), "***"));
			}
		});
		assertEquals("***", map.values().iterator().next());
		assertEquals("***", map.entrySet().iterator().next().getValue());
		assertEquals(Map.of(1, "secret"), base);
	}

	@Test
	public void eventMapKeyAndEntryViewsClearLikeTheMap() {
		Map<Integer, String> base = new HashMap<>(Map.of(1, "a", 2, "b", 3, "c"));
		EventMap_1x2<Integer, String> map = EventMap_1x2.of(base);
		final List<String> removed = new ArrayList<>();
		map.getOnAfterRemoveEvent().add(new ActionListener_1x0<ActionEventAfter_1x0<Entry<Integer, String>>>() {
			@Override
			public void actionPerformedImpl(ActionEventAfter_1x0<Entry<Integer, String>> e) {
				removed.add(e.getData().getKey() + "=" + e.getData().getValue());
			}
		});
		// Clearing the key view fires one after-remove per mapping. The expected order is the base
		// HashMap's iteration order for these small Integer keys.
		map.keySet().clear();
		assertEquals(List.of("1=a", "2=b", "3=c"), removed);
		map.getOnBeforeRemoveEvent().add(new ActionListener_1x0<ActionEventBefore_1x0<Integer>>() {
			@Override
			public void actionPerformedImpl(ActionEventBefore_1x0<Integer> e) {
				// Unboxes the key and vetoes only key 2, so a later clear removes the other keys
				// and leaves 2=b.
				if (e.getData() == 2) {
					e.setCanceled(true);
				}
			}
		});
		// Refills base directly, bypassing the decorator, so the refill fires no events.
		base.putAll(Map.of(1, "a", 2, "b", 3, "c"));
		map.keySet().clear();
		assertEquals(Map.of(2, "b"), base);
		base.putAll(Map.of(1, "a", 3, "c"));
		// The entry view's clear must honour the same before-remove veto as the key view.
		map.entrySet().clear();
		assertEquals(Map.of(2, "b"), base);
	}
}
