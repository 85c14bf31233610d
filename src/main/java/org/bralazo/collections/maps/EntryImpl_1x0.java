/*
 * Holds one key and a replaceable value; the copy constructor reads the given entry's key and
 * value once, so a later setValue on either entry does not reach the other.
 */
package org.bralazo.collections.maps;

import java.util.Map;
import java.util.Objects;

/**
 * A mutable, detached map entry; setValue only changes this entry. equals and hashCode follow the
 * Map.Entry contract.
 */
public class EntryImpl_1x0<K, V> implements Map.Entry<K, V> {
	
	private final K	key;
	
	private V		value;
	
	public EntryImpl_1x0(K key, V value) {
		this.key = key;
		this.value = value;
	}
	
	public EntryImpl_1x0(Map.Entry<K, V> entry) {
		this(entry.getKey(), entry.getValue());
	}
	
	@Override
	public K getKey() {
		return key;
	}
	
	@Override
	public V getValue() {
		return value;
	}
	
	@Override
	public V setValue(V value) {
		V old = this.value;
		this.value = value;
		return old;
	}
	
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Map.Entry)) {
			return false;
		}
		Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
		return Objects.equals(key, e.getKey()) && Objects.equals(value, e.getValue());
	}
	
	@Override
	public int hashCode() {
		// XOR of the two hash codes, with null counting as zero, agrees with equals: equal key and
		// value give equal hashes.
		return Objects.hashCode(key) ^ Objects.hashCode(value);
	}
}
