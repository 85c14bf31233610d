package org.bralazo.collections.maps.decorators;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.SortedMap;

import org.bralazo.collections.maps.EntryImpl_1x0;

/**
 * Sorted-map decorator that fires the get events of EventMap_1x2 for firstKey and lastKey and
 * keeps the same events on headMap, subMap and tailMap views.
 */
public class EventSortedMap_1x2<K, V> extends EventMap_1x2<K, V>
		implements SortedMap<K, V> {

	public static <K, V> EventSortedMap_1x2<K, V> of(SortedMap<K, V> decorated) {
		return new EventSortedMap_1x2<K, V>(decorated);
	}

	/**
	 * We need the decoratable for the sorted interface.
	 * 
	 * @param decorateable
	 */
	public EventSortedMap_1x2(SortedMap<K, V> decorateable) {
		super(decorateable);
	}

	@Override
	public Comparator<? super K> comparator() {
		return ((SortedMap<K, V>) decorated).comparator();
	}

	@Override
	public K firstKey() {
		SortedMap<K, V> map = (SortedMap<K, V>) decorated;
		// An empty map throws NoSuchElementException, as lastKey below does.
		Iterator<Entry<K, V>> it = map.entrySet().iterator();
		if (!it.hasNext()) {
			throw new NoSuchElementException();
		} else {
			// The entry is copied before the before-get event, so listeners see the first entry
			// without holding the live map entry.
			EntryImpl_1x0<K, V> entry = new EntryImpl_1x0<K, V>(it.next());
			// A true result from the before-get event aborts the read, and the caller gets null as
			// if no key existed.
			if (fireOnBeforeGetEvent(entry)) {
				// aborted
				return null;
			}
			fireOnAfterGetEvent(entry.getKey(), entry.getValue());
			return entry.getKey();
		}
	}

	@Override
	public K lastKey() {
		SortedMap<K, V> map = (SortedMap<K, V>) decorated;
		// On an empty map this throws NoSuchElementException from the decorated map, and no event
		// is fired.
		K key = map.lastKey();
		// The value is fetched with a second lookup so the get events carry the full entry, not
		// just the key.
		V value = map.get(key);
		EntryImpl_1x0<K, V> entry = new EntryImpl_1x0<K, V>(key, value);
		if (fireOnBeforeGetEvent(entry)) {
			// aborted
			return null;
		}
		fireOnAfterGetEvent(key, entry.getValue());
		return key;
	}

	private SortedMap<K, V> decorateMap(SortedMap<K, V> map) {
		// The view map is decorated again, and every hook is forwarded to the enclosing map, so
		// listeners on the parent also see reads and writes made through the view.
		return new EventSortedMap_1x2<K, V>(map) {
			protected void fireOnAfterClearEvent() {
				// pass on events to the parent
				// could handle this (add, get, ...) event
				// but we don't have to
				EventSortedMap_1x2.this.fireOnAfterClearEvent();
			}

			protected void fireOnAfterGetEvent(K key, V value) {
				// pass on events to the parent
				// could handle this (add, get, ...) event
				// but we don't have to
				EventSortedMap_1x2.this.fireOnAfterGetEvent(key, value);
			}

			protected void fireOnAfterPutEvent(K key, V value) {
				// pass on events to the parent
				// could handle this (add, get, ...) event
				// but we don't have to
				EventSortedMap_1x2.this.fireOnAfterPutEvent(key, value);
			}

			protected void fireOnAfterRemoveEvent(Entry<K, V> entry) {
				// pass on events to the parent
				// could handle this (add, get, ...) event
				// but we don't have to
				EventSortedMap_1x2.this.fireOnAfterRemoveEvent(entry);
			}

			protected boolean fireOnBeforeClearEvent() {
				// pass on events to the parent
				// could handle this (add, get, ...) event
				// but we don't have to
				return EventSortedMap_1x2.this.fireOnBeforeClearEvent();
			}

			protected boolean fireOnBeforeGetEvent(Entry<K, V> entry) {
				// pass on events to the parent
				// could handle this (add, get, ...) event
				// but we don't have to
				return EventSortedMap_1x2.this.fireOnBeforeGetEvent(entry);
			}

			protected boolean fireOnBeforePutEvent(
					EntryImpl_1x0<K, V> entry) {
				// pass on events to the parent
				// could handle this (add, get, ...) event
				// but we don't have to
				return EventSortedMap_1x2.this
						.fireOnBeforePutEvent(entry);
			}

			protected boolean fireOnBeforeRemoveEvent(K key) {
				// pass on events to the parent
				// could handle this (add, get, ...) event
				// but we don't have to
				return EventSortedMap_1x2.this
						.fireOnBeforeRemoveEvent(key);
			}
		};
	}

	@Override
	public SortedMap<K, V> headMap(K toKey) {
		SortedMap<K, V> map = (SortedMap<K, V>) decorated;
		SortedMap<K, V> headMap = map.headMap(toKey);
		// The returned view stays backed by the decorated map, so changes made through it reach
		// the parent map and fire the parent's events.
		return decorateMap(headMap);
	}

	@Override
	public SortedMap<K, V> subMap(K fromKey, K toKey) {
		SortedMap<K, V> map = (SortedMap<K, V>) decorated;
		SortedMap<K, V> subMap = map.subMap(fromKey, toKey);
		return decorateMap(subMap);
	}

	@Override
	public SortedMap<K, V> tailMap(K fromKey) {
		SortedMap<K, V> map = (SortedMap<K, V>) decorated;
		SortedMap<K, V> tailMap = map.tailMap(fromKey);
		return decorateMap(tailMap);
	}

}
