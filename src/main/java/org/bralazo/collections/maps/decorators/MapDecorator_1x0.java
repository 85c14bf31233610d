package org.bralazo.collections.maps.decorators;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.bralazo.collections.decorators.UnmodifiableStrategy_1x0;
import org.bralazo.collections.sets.decorators.UnmodifiableSet_1x0;
import org.bralazo.commons.patterns.decorator.Decorator_1x0Impl;
import org.bralazo.commons.patterns.version.Version_1x0;

/**
 * A general map decorator class. We don't allow modification of the decorated
 * data structure -> we will extend the decorator with our explicit wrapper
 * methods handled explicit
 * 
 * A decorator to solve one of the biggest problems of the Map interface:
 * {@link Map#entrySet()}, which allows manipulation of the underlying
 * map.Removal is only allowed, other methods are not allowed.
 * 
 * @param <K>
 *            key element
 * @param <V>
 *            value element
 */
public abstract class MapDecorator_1x0<K, V> extends
		Decorator_1x0Impl<Map<K, V>> implements Map<K, V>,
		Version_1x0<Float> {

	/**
	 * Constructor. We need the decorated element.
	 */
	public MapDecorator_1x0(Map<K, V> decorateable) {
		super(decorateable);
	}

	@Override
	public void clear() {
		decorated.clear();
	}

	@Override
	public boolean containsKey(Object key) {
		return decorated.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return decorated.containsValue(value);
	}

	@Override
	public Set<java.util.Map.Entry<K, V>> entrySet() {
		// the view only allows removal
		return new UnmodifiableSet_1x0<Map.Entry<K, V>>(decorated.entrySet(),
				UnmodifiableStrategy_1x0.RemoveAllowed);
	}

	@Override
	public boolean equals(Object o) {
		// Equality and hash code are taken from the decorated map, so the decorator compares equal
		// to the plain map with the same entries.
		return decorated.equals(o);
	}

	@Override
	public V get(Object key) {
		return decorated.get(key);
	}

	@Override
	public int hashCode() {
		return decorated.hashCode();
	}

	@Override
	public boolean isEmpty() {
		return decorated.isEmpty();
	}

	@Override
	public Set<K> keySet() {
		// the view only allows removal
		return new UnmodifiableSet_1x0<K>(decorated.keySet(),
				UnmodifiableStrategy_1x0.RemoveAllowed);
	}

	@Override
	public V put(K key, V value) {
		return decorated.put(key, value);
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> m) {
		decorated.putAll(m);
	}

	@Override
	public V remove(Object key) {
		return decorated.remove(key);
	}

	@Override
	public int size() {
		return decorated.size();
	}

	@Override
	public Collection<V> values() {
		// The values collection is wrapped as a set type here. Duplicate values are still kept
		// because the decorated values collection is passed through unchanged.
		return new UnmodifiableSet_1x0<V>(decorated.values(),
				UnmodifiableStrategy_1x0.RemoveAllowed);
	}

	@Override
	public Float getVersion() {
		// The version of this decorator contract, not of the map contents.
		return 1.0F;
	}

	@Override
	public String toString() {
		return "MapDecorator_1x0 [decorated=" + decorated + "]";
	}

}
