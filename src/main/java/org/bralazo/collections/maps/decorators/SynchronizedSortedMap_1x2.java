package org.bralazo.collections.maps.decorators;

import java.util.Comparator;
import java.util.SortedMap;

/**
 * A synchronized decorated but using an internal lock object.
 * 
 * This is more elegant to use than using {@link Collections}#synchronized...
 * 
 * @param <K>
 *            key elements
 * @param <V>
 *            values elements
 */
public class SynchronizedSortedMap_1x2<K, V> extends
		SynchronizedMap_1x2<K, V> implements SortedMap<K, V> {

	/**
	 * We choose a factory method.
	 * 
	 * @param <K>
	 *            key
	 * @param <V>
	 *            value
	 * @return
	 */
	public static <K, V> SynchronizedSortedMap_1x2<K, V> of(
			SortedMap<K, V> decorated) {
		return new SynchronizedSortedMap_1x2<K, V>(decorated);
	}

	/**
	 * We choose a factory method.
	 * 
	 * @param <K>
	 *            key
	 * @param <V>
	 *            value
	 * @return
	 */
	public static <K, V> SynchronizedSortedMap_1x2<K, V> of(
			SortedMap<K, V> decorated, Object lockObject) {
		return new SynchronizedSortedMap_1x2<K, V>(decorated, lockObject);
	}

	/**
	 * Constructor.
	 */
	public SynchronizedSortedMap_1x2(SortedMap<K, V> decorateable) {
		super(decorateable);
	}

	/**
	 * Constructor.
	 */
	public SynchronizedSortedMap_1x2(SortedMap<K, V> decorateable,
			Object lockObject) {
		super(decorateable, lockObject);
	}

	@Override
	public Comparator<? super K> comparator() {
		// The comparator is read without the lock, since this call does not touch the entries.
		return ((SortedMap<K, V>) decorated).comparator();
	}

	@Override
	public SortedMap<K, V> subMap(K fromKey, K toKey) {
		synchronized (getLockObject()) {
			// The sub-map view is wrapped with the same lock object, so reads and writes through
			// the view stay serialised with the parent.
			return new SynchronizedSortedMap_1x2<K, V>(
					((SortedMap<K, V>) decorated).subMap(fromKey, toKey),
					getLockObject());
		}
	}

	@Override
	public SortedMap<K, V> headMap(K toKey) {
		synchronized (getLockObject()) {
			return new SynchronizedSortedMap_1x2<K, V>(
					((SortedMap<K, V>) decorated).headMap(toKey),
					getLockObject());
		}
	}

	@Override
	public SortedMap<K, V> tailMap(K fromKey) {
		synchronized (getLockObject()) {
			return new SynchronizedSortedMap_1x2<K, V>(
					((SortedMap<K, V>) decorated).tailMap(fromKey),
					getLockObject());
		}
	}

	@Override
	public K firstKey() {
		synchronized (getLockObject()) {
			// On an empty map this throws NoSuchElementException from the decorated map.
			return ((SortedMap<K, V>) decorated).firstKey();
		}
	}

	@Override
	public K lastKey() {
		synchronized (getLockObject()) {
			return ((SortedMap<K, V>) decorated).lastKey();
		}
	}

}
