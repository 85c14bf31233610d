package org.bralazo.collections.maps.decorators;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.bralazo.collections.decorators.SynchronizedCollection_1x2;
import org.bralazo.collections.sets.decorators.SynchronizedSet_1x2;
import org.bralazo.commons.patterns.Lockable_1x0;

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
public class SynchronizedMap_1x2<K, V> extends
		MapDecorator_1x0<K, V> implements Lockable_1x0 {

	/**
	 * We choose a factory method.
	 * 
	 * @param <K>
	 *            key
	 * @param <V>
	 *            value
	 * @return
	 */
	public static <K, V> SynchronizedMap_1x2<K, V> of(
			Map<K, V> map) {
		return new SynchronizedMap_1x2<K, V>(map);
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
	public static <K, V> SynchronizedMap_1x2<K, V> of(
			Map<K, V> map, Object lockObject) {
		return new SynchronizedMap_1x2<K, V>(map, lockObject);
	}

	/**
	 * lock mechanism.
	 */
	private Object lockObject;

	/**
	 * Constructor.
	 */
	public SynchronizedMap_1x2(Map<K, V> decorateable) {
		super(decorateable);
		// By default the lock is this decorator itself, so outside code can synchronize on the map
		// to group several calls together.
		setLockObject(this);
	}

	/**
	 * Constructor.
	 */
	public SynchronizedMap_1x2(Map<K, V> decorateable, Object lockObject) {
		super(decorateable);
		setLockObject(lockObject);
	}

	@Override
	public Object getLockObject() {
		return lockObject;
	}

	@Override
	public void setLockObject(Object lockObject) {
		// A null lock is rejected because synchronized(null) would throw a NullPointerException on
		// every later call.
		if (lockObject == null) {
			throw new IllegalArgumentException(
					"The lockObject can't be null!");
		}
		this.lockObject = lockObject;
	}

	@Override
	public void clear() {
		synchronized (lockObject) {
			super.clear();
		}
	}

	@Override
	public boolean containsKey(Object key) {
		boolean retVal;
		synchronized (lockObject) {
			retVal = super.containsKey(key);
		}
		return retVal;
	}

	@Override
	public boolean containsValue(Object value) {
		boolean retVal;
		synchronized (lockObject) {
			retVal = super.containsValue(value);
		}
		return retVal;
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		Set<Map.Entry<K, V>> retVal;
		synchronized (lockObject) {
			// Like the key and value views, the removal-only entry set shares the lock object. A
			// whole traversal is atomic only if the caller holds the lock around the loop.
			retVal = SynchronizedSet_1x2.of(super.entrySet(), lockObject);
		}
		return retVal;
	}

	@Override
	public V get(Object key) {
		V retVal;
		synchronized (lockObject) {
			retVal = super.get(key);
		}
		return retVal;
	}

	

	@Override
	public boolean isEmpty() {
		boolean retVal;
		synchronized (lockObject) {
			retVal = super.isEmpty();
		}
		return retVal;
	}

	@Override
	public Set<K> keySet() {
		Set<K> retVal;
		synchronized (lockObject) {
			// The key set view shares the same lock, so its calls exclude map calls. Building it
			// under the lock only guards the creation.
			retVal = SynchronizedSet_1x2.of(decorated.keySet(),
					lockObject);
		}
		return retVal;
	}

	
	@Override
	public V put(K key, V value) {
		V retVal;
		synchronized (lockObject) {
			retVal = super.put(key, value);
		}
		return retVal;
	}
	
	@Override
	public void putAll(Map<? extends K, ? extends V> m) {
		synchronized (lockObject) {
			super.putAll(m);
		}
	}

	@Override
	public V remove(Object key) {
		V retVal;
		synchronized (lockObject) {
			retVal = super.remove(key);
		}
		return retVal;
	}
	
	
	@Override
	public int size() {
		int retVal;
		synchronized (lockObject) {
			retVal = super.size();
		}
		return retVal;
	}

	@Override
	public Collection<V> values() {
		SynchronizedCollection_1x2<V> retVal;
		synchronized (lockObject) {
			// The values view also shares the lock object, so calls on it and on the map exclude
			// each other.
			retVal = SynchronizedCollection_1x2.of(decorated.values(),
					lockObject);
		}
		return retVal;
	}

	

}
