package org.bralazo.collections.maps.decorators;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.bralazo.collections.decorators.UnmodifiableStrategy_1x0;
import org.bralazo.collections.sets.decorators.UnmodifiableSet_1x0;
import org.bralazo.commons.patterns.observer.Delegate_1x0Impl;
import org.bralazo.commons.patterns.observer.event.ActionEventAfter_1x0;
import org.bralazo.commons.patterns.observer.event.ActionEventBefore_1x0;
import org.bralazo.commons.patterns.observer.listener.ActionListener_1x0;

/**
 * Instances of this decorator will protect the underlying map from modifications (Unmodifiable) or restrict actions to remove or put elements
 * (if one of the strategies is set). </br>
 * The strategy could be change at runtime, which will cause an event. For already existing decorators (e.g. keySet), the strategy will be
 * changed as well!
 * 
 * @see UnmodifiableStrategy_1x0
 */
public class UnmodifiableMap_1x0<K, V> extends MapDecorator_1x0<K, V> {
	/**
	 * Creates an unmodifiable map-entry
	 */
	public static <K, V> Entry<K, V> unmodifieableEntry(final K key, final V value) {
		// The key and value are captured when the entry is built, so later changes to the map are
		// not seen through this entry.
		return new Entry<K, V>() {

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
				throw new UnsupportedOperationException("the operation is not supported because of the unmodifieable strategy!");
			}
		};
	}

	/**
	 * Transform an entry to an unmodifieable entry.
	 */
	public static <K, V> Entry<K, V> unmodifieableEntry(final Entry<K, V> entry) {
		// Reads go through to the wrapped entry, so the value seen follows the underlying map;
		// only setValue is blocked.
		return new Entry<K, V>() {

			@Override
			public K getKey() {
				return entry.getKey();
			}

			@Override
			public V getValue() {
				return entry.getValue();
			}

			@Override
			public V setValue(V value) {
				throw new UnsupportedOperationException("the operation is not supported because of the unmodifieable strategy!");
			}

		};
	}

	/**
	 * Returns an instance with the unmodifiable strategy
	 */
	public static <K, V> UnmodifiableMap_1x0<K, V> of(Map<K, V> decorateable) {
		return of(decorateable, UnmodifiableStrategy_1x0.Unmodifiable);
	}

	/**
	 * Returns an instance with the given strategy
	 */
	public static <K, V> UnmodifiableMap_1x0<K, V> of(Map<K, V> decorateable, UnmodifiableStrategy_1x0 strategy) {
		return new UnmodifiableMap_1x0<K, V>(decorateable, strategy);
	}

	@SuppressWarnings("rawtypes")
	protected final class UnmodifieableEntrySet extends UnmodifiableSet_1x0<Map.Entry<K, V>> {

		@SuppressWarnings({ "unchecked" })
		protected UnmodifieableEntrySet(Collection<Entry<K, V>> decorateable, UnmodifiableStrategy_1x0 strategy) {
			super(decorateable, strategy);
			this.getEventCollection().getOnBeforeGetEvent().add(new ActionListener_1x0<ActionEventBefore_1x0<Entry<K, V>>>() {

				@Override
				public void actionPerformedImpl(ActionEventBefore_1x0<Entry<K, V>> event) {
					// The strategy is read on every get, so an entry set created earlier follows
					// later calls to setStrategy.
					if (!(UnmodifiableStrategy_1x0.Modifiable.equals(getStrategy()))) {
						// Entries read through this set are wrapped before the caller sees them,
						// so setValue on them throws unless the strategy is Modifiable at the time
						// of the read.
						event.setData(UnmodifiableMap_1x0.unmodifieableEntry(event.getData()));
					}
				}
			});
		}
	}

	/**
	 * The observable-delegate for the change of the strategy
	 */
	private Delegate_1x0Impl<ActionEventAfter_1x0<UnmodifiableStrategy_1x0>> onStrategyChanged = null;

	/**
	 * The strategy which is actually used
	 */
	private UnmodifiableStrategy_1x0 strategy;

	/**
	 * The map, which could do several actions on the decorated map
	 */
	private EventMap_1x2<K, V> eventMap;

	/**
	 * The views, each made on its first request and then returned again
	 */
	private Set<Entry<K, V>> entrySetView;
	private Set<K> keySetView;
	private Collection<V> valuesView;

	/**
	 * The listener which is attached if add is not allowed
	 */
	@SuppressWarnings("unchecked")
	protected ActionListener beforePutListener = new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent event) {
			throw new UnsupportedOperationException("The collection can't be modified! Choose another strategy as " + UnmodifiableMap_1x0.this.getStrategy()
					+ ", if you want to add elements");
		}
	};

	/**
	 * The listener which is attached if remove is not allowed
	 */
	@SuppressWarnings("unchecked")
	protected ActionListener beforeRemoveListener = new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent event) {
			throw new UnsupportedOperationException("The collection can't be modified! Choose another strategy as " + UnmodifiableMap_1x0.this.getStrategy()
					+ ", if you want to reove elements");
		}
	};

	/**
	 * Returns an instance with the unmodifiable strategy
	 */
	public UnmodifiableMap_1x0(Map<K, V> decorateable) {
		this(decorateable, UnmodifiableStrategy_1x0.Unmodifiable);
	}

	/**
	 * Returns an instance which decorates the given map
	 * 
	 * @param decorated the underlying map
	 * @param strategy the startet strategy
	 */
	public UnmodifiableMap_1x0(Map<K, V> decorated, UnmodifiableStrategy_1x0 strategy) {
		super(decorated);
		// All mutating calls are routed through this event map, so the listeners attached in
		// setStrategy can veto them by throwing before the decorated map changes.
		this.eventMap = EventMap_1x2.of(decorated);
		// Runs while this.strategy is still null, so the change event is always fired here; it
		// reaches no one, because onStrategyChanged is only created once a view or caller asks for
		// it.
		setStrategy(strategy);
	}

	/**
	 * Removes all listeners
	 */
	protected void removeAllListeners() {
		this.eventMap.getOnBeforePutEvent().remove(beforePutListener);
		this.eventMap.getOnBeforeRemoveEvent().remove(beforeRemoveListener);
		this.eventMap.getOnBeforeClearEvent().remove(beforeRemoveListener);
	}

	/**
	 * Returns the strategy which is used
	 */
	public UnmodifiableStrategy_1x0 getStrategy() {
		return strategy;
	}

	/**
	 * Sets a new strategy, which controls the ability for putting or removing elements of this map. If the strategy differs from the
	 * previous one, the strategy-changed event is fired, so all already delivered sub-things (e.g. the keySet) follow the new strategy.
	 * 
	 * @param strategy the new strategy
	 * @see UnmodifiableStrategy_1x0
	 */
	@SuppressWarnings("unchecked")
	public void setStrategy(UnmodifiableStrategy_1x0 strategy) {
		boolean strategyHasChanged = false;

		// A null previous strategy means construction, which always counts as a change.
		if (this.strategy == null) {
			strategyHasChanged = true;
		} else {
			strategyHasChanged = !this.strategy.equals(strategy);
		}

		this.strategy = strategy;
		// Every old listener is detached first, so switching strategies never leaves a veto from
		// the previous one attached.
		removeAllListeners();
		// RemoveAllowed and Unmodifiable both forbid put.
		if (UnmodifiableStrategy_1x0.RemoveAllowed.equals(this.strategy) || UnmodifiableStrategy_1x0.Unmodifiable.equals(this.strategy)) {
			this.eventMap.getOnBeforePutEvent().add(beforePutListener);
		}
		// AddAllowed and Unmodifiable both forbid remove; clear is treated as a remove and gets
		// the same veto.
		if (UnmodifiableStrategy_1x0.AddAllowed.equals(this.strategy) || UnmodifiableStrategy_1x0.Unmodifiable.equals(this.strategy)) {
			this.eventMap.getOnBeforeRemoveEvent().add(beforeRemoveListener);
			this.eventMap.getOnBeforeClearEvent().add(beforeRemoveListener);
		}

		// The event is fired only after the listeners are in place, so views reacting to it see a
		// consistent map.
		if (strategyHasChanged) {
			fireOnStrategyChanged(strategy);
		}
	}

	/**
	 * Returning an unmodifieable entry-set.
	 */
	public Set<Entry<K, V>> entrySet() {
		if (entrySetView != null) {
			return entrySetView;
		}
		@SuppressWarnings("rawtypes")
		final UnmodifiableSet_1x0<Entry<K, V>> entrySet = new UnmodifieableEntrySet(decorated.entrySet(), getStrategy());
		// The listener keeps a reference to the view for as long as this map lives, so the view is
		// made once and later calls return it.
		getOnStrategyChanged().add(new ActionListener_1x0<ActionEventAfter_1x0<UnmodifiableStrategy_1x0>>() {

			@Override
			public void actionPerformedImpl(ActionEventAfter_1x0<UnmodifiableStrategy_1x0> event) {
				entrySet.setStrategy(event.getData());
			}
		});

		return entrySetView = entrySet;
	}

	/**
	 * Returning an unmodifieable key-set
	 */
	public Set<K> keySet() {
		// Like entrySet, the first call registers a listener that keeps this view's strategy in
		// step with the map.
		if (keySetView != null) {
			return keySetView;
		}
		final UnmodifiableSet_1x0<K> keySet = new UnmodifiableSet_1x0<K>(decorated.keySet(), getStrategy());
		getOnStrategyChanged().add(new ActionListener_1x0<ActionEventAfter_1x0<UnmodifiableStrategy_1x0>>() {

			@Override
			public void actionPerformedImpl(ActionEventAfter_1x0<UnmodifiableStrategy_1x0> event) {
				keySet.setStrategy(event.getData());
			}
		});
		return keySetView = keySet;
	}

	/**
	 * Returning an unmodifieable value-collection.
	 */
	public Collection<V> values() {
		if (valuesView != null) {
			return valuesView;
		}
		// The values are wrapped with the set decorator even though a map's values may hold
		// duplicates.
		final UnmodifiableSet_1x0<V> values = new UnmodifiableSet_1x0<V>(decorated.values(), getStrategy());
		getOnStrategyChanged().add(new ActionListener_1x0<ActionEventAfter_1x0<UnmodifiableStrategy_1x0>>() {

			@Override
			public void actionPerformedImpl(ActionEventAfter_1x0<UnmodifiableStrategy_1x0> event) {
				values.setStrategy(event.getData());
			}
		});
		return valuesView = values;
	}

	/**
	 * Fires the event of changed strategy
	 */
	@SuppressWarnings("unchecked")
	protected void fireOnStrategyChanged(UnmodifiableStrategy_1x0 newStrategy) {
		// With no delegate created, nobody can be listening, so nothing is built or fired.
		if (onStrategyChanged == null) {
			return;
		}

		onStrategyChanged.fire(new ActionEventAfter_1x0<UnmodifiableStrategy_1x0>(this, 0, "unmodifiable-strategy has changed", newStrategy));
	}

	/**
	 * Returns the delegate which signals, that the unmodifiable-strategy was changed.
	 */
	public Delegate_1x0Impl<ActionEventAfter_1x0<UnmodifiableStrategy_1x0>> getOnStrategyChanged() {
		// Created lazily, so maps whose views are never requested carry no delegate.
		if (onStrategyChanged == null) {
			onStrategyChanged = new Delegate_1x0Impl<ActionEventAfter_1x0<UnmodifiableStrategy_1x0>>();
		}
		return onStrategyChanged;
	}

	/**
	 * Override if you need other behaviour separately!
	 */
	@Override
	public void setDecorated(Map<K, V> decorated) {
		// The event map is switched first, so mutations that go through it already reach the new
		// map when the base decorator is updated.
		this.eventMap.setDecorated(decorated);
		super.setDecorated(decorated);
		// Views of the old map are not handed out again.
		entrySetView = null;
		keySetView = null;
		valuesView = null;
	}

	// ==================================================================
	// Overwritte-Delegates
	@Override
	public void clear() {
		// Goes through the event map so that the clear veto can throw before anything is removed.
		eventMap.clear();
	}

	@Override
	public boolean containsKey(Object key) {
		return eventMap.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return eventMap.containsValue(value);
	}

	/**
	 * Goes through the event map so the put veto applies; putAll is routed the same way.
	 */
	@Override
	public V put(K key, V value) {
		return eventMap.put(key, value);
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> m) {
		eventMap.putAll(m);
	}

	@Override
	public V remove(Object key) {
		return eventMap.remove(key);
	}
}
