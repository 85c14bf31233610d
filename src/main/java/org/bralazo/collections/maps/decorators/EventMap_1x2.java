package org.bralazo.collections.maps.decorators;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.bralazo.collections.maps.EntryImpl_1x0;
import org.bralazo.collections.sets.decorators.EventSet_1x0;
import org.bralazo.commons.patterns.observer.Delegate_1x0;
import org.bralazo.commons.patterns.observer.Delegate_1x0Impl;
import org.bralazo.commons.patterns.observer.event.ActionEventAfter_1x0;
import org.bralazo.commons.patterns.observer.event.ActionEventBefore_1x0;
import org.bralazo.commons.patterns.observer.listener.ActionListener_1x0;
import org.bralazo.commons.util.ObjectPointer_1x0;

/**
 * <p>
 * Decorator pattern for Map that supports observers for specified events for
 * Map operations.
 * </p>
 * <p>
 * Event observers be added when adding an ActionListener via
 * {@link EventMap_1x2#getOnBeforePutEvent()},
 * {@link EventMap_1x2#getOnAfterPutEvent()},
 * {@link EventMap_1x2#getOnBeforeRemoveEvent()},
 * {@link EventMap_1x2#getOnAfterRemoveEvent()},
 * {@link EventMap_1x2#getOnBeforeClearEvent()},
 * {@link EventMap_1x2#getOnAfterClearEvent()} ,
 * {@link EventMap_1x2#getOnBeforeGetEvent()},
 * {@link EventMap_1x2#getOnAfterGetEvent()},
 * {@link EventMap_1x2#getOnBeforeModifyEvent()} (sepcial case),
 * {@link EventMap_1x2#getOnAfterModifyEvent()} (sepcial case).
 * </p>
 * <h3>Example 1</h3>
 * 
 * <pre>
 * Map&lt;Integer, String&gt; mapBase = new HashMap&lt;Integer, String&gt;();
 * EventMap_1x2&lt;Integer, String&gt; eventMap = EventMap_1x2.of(mapBase);
 * eventMap.getOnAfterPutEvent().add(new ActionListener_1x0&lt;ActionEventAfter_1x0&lt;Entry&lt;Integer, String&gt;&gt;&gt;() {
 * 	&#064;Override
 * 	public void actionPerformedImpl(ActionEventAfter_1x0&lt;Entry&lt;Integer, String&gt;&gt; e) {
 * 		Entry&lt;Integer, String&gt; data = e.getData();
 * 		System.out.println(String.format(&quot;Put-operation with key=%s value=%s&quot;, data.getKey(), data.getValue()));
 * 	}
 * });
 * eventMap.put(1, &quot;abcde&quot;);
 * </pre>
 * 
 * It is possible to use the specialized event-Delegates; however, if one is
 * enough, use just the special modify-events, which are available for all
 * basic-events:
 * {@link EventMap_1x2#getOnAfterModifyEvent()}(ActionEventAfter_1x0) (always
 * fired no matter what operation would have changed the map),
 * {@link EventMap_1x2#getOnBeforeModifyEvent()}(ActionEventBefore_1x0) (if not
 * canceld, the operation follows immediately).
 * </p>
 * <h3>Example 2</h3>
 * 
 * <pre>
 * Map&lt;Integer, String&gt; mapBase = new HashMap&lt;Integer, String&gt;();
 * EventMap_1x2&lt;Integer, String&gt; eventMap = EventMap_1x2.of(mapBase);
 * eventMap.getOnAfterModifyEvent().add(new ActionListener_1x0&lt;ActionEventAfter_1x0&lt;Entry&lt;Integer, String&gt;&gt;&gt;() {
 * 	&#064;Override
 * 	public void actionPerformedImpl(ActionEventAfter_1x0&lt;Entry&lt;Integer, String&gt;&gt; e) {
 * 		Entry&lt;Integer, String&gt; data = e.getData();
 * 		System.out.println(String.format(&quot;Modification-operation with key=%s value=%s&quot;, data.getKey(), data.getValue()));
 * 	}
 * });
 * eventMap.put(1, &quot;abcde&quot;);
 * </pre>
 * 
 * </p>
 * <p>
 * An observer can stop the insertion or deletion as well, just depending on
 * which event has been chosen for the appropriate listener.
 * </p>
 * <h3>Example: canceling put operatin (with key=2) and removing operaton (with key=1)</h3>
 * 
 * <pre>
 * Map&lt;Integer, String&gt; mapBase = new LinkedHashMap&lt;Integer, String&gt;();
 * EventMap_1x2&lt;Integer, String&gt; eventMap = EventMap_1x2.of(mapBase);
 * eventMap.getOnBeforePutEvent().add(new ActionListener_1x0&lt;ActionEventBefore_1x0&lt;EntryImpl_1x0&lt;Integer, String&gt;&gt;&gt;() {
 * 	&#064;Override
 * 	public void actionPerformedImpl(ActionEventBefore_1x0&lt;EntryImpl_1x0&lt;Integer, String&gt;&gt; e) {
 * 		EntryImpl_1x0&lt;Integer, String&gt; data = e.getData();
 * 		if (data.getKey() == 2) {
 * 			e.setCanceled(true);
 * 		}
 * 	}
 * });
 * eventMap.getOnBeforeRemoveEvent().add(new ActionListener_1x0&lt;ActionEventBefore_1x0&lt;Integer&gt;&gt;() {
 * 	&#064;Override
 * 	public void actionPerformedImpl(ActionEventBefore_1x0&lt;Integer&gt; e) {
 * 		Integer key = e.getData();
 * 		if (key == 1) {
 * 			e.setCanceled(true);
 * 		}
 * 	}
 * });
 * eventMap.put(1, &quot;abcde&quot;);
 * eventMap.put(2, &quot;fghijklmn&quot;);
 * eventMap.put(3, &quot;opqrstuvwxyz&quot;);
 * eventMap.remove(1);
 * eventMap.remove(2);
 * </pre>
 * 
 * <p>
 * As we can see in our example, it is easy to modify the behaviour of the Map
 * by adding new [SPECIFIC]Listener
 * </p>
 * <h3>Important Note</h3>
 * <p>
 * {@link #clear()} fires the onBeforeRemove-event for every entry and the
 * onAfterRemove-event for every removed entry, so registered listeners on
 * onBeforeRemove or onAfterRemove will be executed as well. Entries whose
 * removal was canceled stay in the map.
 * </p>
 * 
 * @see Map
 * @see HashMap
 * @see MapDecorator_1x0
 * @see EventSet_1x0
 * @see ActionListener_1x0
 * @see ActionEventBefore_1x0
 */
public class EventMap_1x2<K, V> extends MapDecorator_1x0<K, V> {
	
	/**
	 * creates a new EventMap-intance based on the {@code decorated}- Map as
	 * a {@link MapDecorator_1x0} and enriches the Map-functionality with the
	 * event-functionality of {@link ActionListener_1x0}
	 * 
	 * @param decorated
	 *            the decorated map
	 */
	public static <K, V> EventMap_1x2<K, V> of(Map<K, V> decorated) {
		return new EventMap_1x2<K, V>(decorated);
	}

	/**
	 * @see #getOnBeforePutEvent()
	 */
	public static final String CM_BEFORE_PUT = "before put";

	/**
	 * @see #getOnAfterPutEvent()
	 */
	public static final String CM_AFTER_PUT = "after put";

	/**
	 * @see #getOnBeforeRemoveEvent()
	 */
	public static final String CM_BEFORE_REMOVE = "before remove";

	/**
	 * @see #getOnAfterRemoveEvent()
	 */
	public static final String CM_AFTER_REMOVE = "after remove";

	/**
	 * @see #getOnBeforeClearEvent()
	 */
	public static final String CM_BEFORE_CLEAR = "before clear";

	/**
	 * @see #getOnAfterClearEvent()
	 */
	public static final String CM_AFTER_CLEAR = "after clear";

	/**
	 * @see #getOnBeforeGetEvent()
	 */
	public static final String CM_BEFORE_GET = "before get";

	/**
	 * @see #getOnAfterGetEvent()
	 */
	public static final String CM_AFTER_GET = "after get";

	/**
	 * the event which is fired before a {@link #put(Object, Object)}-operation
	 */
	protected Delegate_1x0<ActionEventBefore_1x0<EntryImpl_1x0<K, V>>> onBeforePutEvent = null;

	/**
	 * the event which is fired after a {@link #put(Object, Object)}-operation
	 */
	protected Delegate_1x0<ActionEventAfter_1x0<Entry<K, V>>> onAfterPutEvent = null;

	/**
	 * the event which is fired before a {@link #remove(Object)}-operation
	 */
	protected Delegate_1x0<ActionEventBefore_1x0<K>> onBeforeRemoveEvent = null;

	/**
	 * the event which is fired after a {@link #remove(Object)}-operation
	 */
	protected Delegate_1x0<ActionEventAfter_1x0<Entry<K, V>>> onAfterRemoveEvent = null;

	/**
	 * the event which is fired before a {@link #clear()}-operation
	 */
	protected Delegate_1x0<ActionEventBefore_1x0<Map<K, V>>> onBeforeClearEvent = null;

	/**
	 * the event which is fired after a {@link #clear()}-operation
	 */
	protected Delegate_1x0<ActionEventAfter_1x0<Map<K, V>>> onAfterClearEvent = null;

	/**
	 * this event is a shortcut for listening simpler on put/remove/clear
	 */
	protected Delegate_1x0<ActionEventBefore_1x0<K>> onBeforeModifyEvent = null;

	/**
	 * this event is a shortcut for listening simpler on put/remove/clear
	 */
	protected Delegate_1x0<ActionEventAfter_1x0<Entry<K, V>>> onAfterModifyEvent = null;

	/**
	 * this delegate will be called just before an object is requested (maybe to
	 * change, maybe no).
	 */
	protected Delegate_1x0<ActionEventBefore_1x0<Entry<K, V>>> onBeforeGetEvent = null;

	/**
	 * this delegate will be called just after an object has been requested.
	 */
	protected Delegate_1x0<ActionEventAfter_1x0<Entry<K, V>>> onAfterGetEvent = null;

	/**
	 * Set only while put runs. A put that replaces an existing key also fires the remove events.
	 * The modify-shortcut listeners check this flag, so such a put reaches modify listeners once,
	 * as a put, and not also as a remove.
	 */
	private boolean putExecution = false;

	public EventMap_1x2(Map<K, V> decorateable) {
		super(decorateable);
	}

	@Override
	public V put(K key, V value) {
		putExecution = true;
		try {
			EntryImpl_1x0<K, V> entry = new EntryImpl_1x0<K, V>(key, value);
			if (fireOnBeforePutEvent(entry)) {
				// A canceled put returns null and leaves the map untouched.
				return null;
			}

			// A before-put listener may change the value in the entry, and the value stored is the
			// one left there. For example, put(1, "a") stores "b" if a listener set "b".
			value = entry.getValue();

			// Checked before the write, because afterwards a replaced key and a fresh insert cannot
			// be told apart when the old value was null.
			boolean containskey = decorated.containsKey(key);
			// Replacing an existing key counts as removing its old entry, so remove listeners can
			// veto it. A veto leaves the map unchanged and returns null, not the current value.
			if (containskey && fireOnBeforeRemoveEvent(key)) {
				return null;
			}

			V ret = decorated.put(key, value);
			if (containskey) {
				// The after-remove event carries the replaced old value and fires before the
				// after-put event for the new one.
				fireOnAfterRemoveEvent(new EntryImpl_1x0<K, V>(key, ret));
			}

			fireOnAfterPutEvent(key, value);

			return ret;
		} finally {
			// Reset on every return or throw, or later remove events would be hidden from modify
			// listeners.
			putExecution = false;
		}
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> m) {
		// Each entry goes through put, so every entry gets its own events and can be vetoed on its
		// own.
		for (Entry<? extends K, ? extends V> entry : m.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public V remove(Object key) {
		// Fired whether or not the key is present. The cast is unchecked, so a key of another type
		// reaches remove listeners as it is.
		if (fireOnBeforeRemoveEvent((K) key)) {
			// A vetoed remove returns null even if the key is mapped.
			return null;
		}

		// The present-check is taken before removing. After-remove then fires only when an entry
		// really went away, even if its value was null.
		boolean doContains = decorated.containsKey(key);
		V ret = decorated.remove(key);
		if (doContains) {
			fireOnAfterRemoveEvent(new EntryImpl_1x0<K, V>((K) key, ret));
		}

		return ret;
	}

	@Override
	public void clear() {
		// A veto here stops the whole clear before any per-entry remove event is sent.
		if (fireOnBeforeClearEvent()) {
			return;
		}

		// Removal is decided entry by entry. Vetoed entries are collected to be restored after the
		// backing map is cleared, and the rest are collected to be reported as removed.
		Map<K, V> mapCanceled = new HashMap<K, V>();
		Map<K, V> mapRemoved = new HashMap<K, V>();
		for (Entry<K, V> entry : entrySet()) {
			// Per-entry vetoes go through the remove event, so modify listeners see
			// CM_BEFORE_REMOVE for each key. The clear event itself is not forwarded to them.
			boolean canceled = fireOnBeforeRemoveEvent(entry.getKey());
			if (canceled) {
				mapCanceled.put(entry.getKey(), entry.getValue());
			} else {
				mapRemoved.put(entry.getKey(), entry.getValue());
			}
		}
		// The kept entries are put back into decorated directly, so no put events fire for them.
		// They pass through a HashMap first, so an insertion-ordered backing map gets them back in
		// HashMap iteration order, not their old order.
		decorated.clear();
		if (0 < mapCanceled.size()) {
			decorated.putAll(mapCanceled);
		}
		// After-remove events are sent only once the backing map has settled, so listeners see the
		// map without the removed entries and with the vetoed ones restored.
		if (onAfterRemoveEvent != null) {
			for (Entry<K, V> entry : mapRemoved.entrySet()) {
				fireOnAfterRemoveEvent(entry);
			}
		}
		// Fired even when every entry's removal was vetoed and the map is unchanged.
		fireOnAfterClearEvent();
	}

	@Override
	public Set<java.util.Map.Entry<K, V>> entrySet() {
		// Each call wraps a fresh view with its own forwarding listeners, so removals, clears and
		// reads through the set reach the map's delegates. Listeners added to the returned set
		// apply to that instance only.
		EventSet_1x0<Entry<K, V>> eventSet = new EventSet_1x0<Entry<K, V>>(super.entrySet()) {
			@Override
			public void clear() {
				// Goes through the map's clear, as values() does, so vetoed entries stay.
				EventMap_1x2.this.clear();
			}
		};
		eventSet.getOnBeforeRemoveEvent().add(new ActionListener_1x0<ActionEventBefore_1x0<Entry<K, V>>>() {
			@Override
			public void actionPerformedImpl(ActionEventBefore_1x0<Entry<K, V>> event) {
				Entry<K, V> entry = event.getData();
				if (fireOnBeforeRemoveEvent(entry.getKey())) {
					event.setCanceled(true);
				}
			}
		});

		eventSet.getOnAfterRemoveEvent().add(new ActionListener_1x0<ActionEventAfter_1x0<Entry<K, V>>>() {
			@Override
			public void actionPerformedImpl(ActionEventAfter_1x0<Entry<K, V>> event) {
				Entry<K, V> entry = event.getData();
				fireOnAfterRemoveEvent(entry);
			}
		});

		eventSet.getOnBeforeGetEvent().add(new ActionListener_1x0<ActionEventBefore_1x0<Entry<K, V>>>() {
			@Override
			public void actionPerformedImpl(ActionEventBefore_1x0<Entry<K, V>> event) {
				// A value substituted by a listener goes into a copy handed to the caller, not into
				// the map's live entry.
				Entry<K, V> entry = onBeforeGetEvent == null ? event.getData() : new EntryImpl_1x0<K, V>(event.getData());
				if (fireOnBeforeGetEvent(entry)) {
					event.setCanceled(true);
				}
				event.setData(entry);
			}
		});

		eventSet.getOnAfterGetEvent().add(new ActionListener_1x0<ActionEventAfter_1x0<Entry<K, V>>>() {
			@Override
			public void actionPerformedImpl(ActionEventAfter_1x0<Entry<K, V>> event) {
				Entry<K, V> entry = event.getData();
				fireOnAfterGetEvent(entry.getKey(), entry.getValue());
			}
		});
		return eventSet;
	}

	@Override
	public Set<K> keySet() {
		// Like entrySet, each call returns a fresh forwarding wrapper around the key view.
		EventSet_1x0<K> eventSet = new EventSet_1x0<K>(super.keySet()) {
			@Override
			public void clear() {
				EventMap_1x2.this.clear();
			}
		};
		eventSet.getOnBeforeRemoveEvent().add(new ActionListener_1x0<ActionEventBefore_1x0<K>>() {
			@Override
			public void actionPerformedImpl(ActionEventBefore_1x0<K> e) {
				if (fireOnBeforeRemoveEvent(e.getData())) {
					e.setCanceled(true);
				}
			}
		});

		// A key set knows only keys. This holder keeps the value read just before a removal, so
		// the after-remove event can report the whole entry. It holds one value: the one from the
		// latest before-remove on this key-set instance.
		final ObjectPointer_1x0<V> valueToBeRemoved = new ObjectPointer_1x0<V>(null);
		eventSet.getOnBeforeRemoveEvent().add(new ActionListener_1x0<ActionEventBefore_1x0<K>>() {
			@Override
			public void actionPerformedImpl(ActionEventBefore_1x0<K> event) {
				K key = event.getData();
				// Read while the key is still mapped, since the removal has not happened yet.
				V value = decorated.get(key);
				valueToBeRemoved.setObject(value);
			}
		});

		eventSet.getOnAfterRemoveEvent().add(new ActionListener_1x0<ActionEventAfter_1x0<K>>() {
			@Override
			public void actionPerformedImpl(ActionEventAfter_1x0<K> e) {
				fireOnAfterRemoveEvent(new EntryImpl_1x0<K, V>(e.getData(), valueToBeRemoved.getObject()));
			}
		});

		eventSet.getOnBeforeGetEvent().add(new ActionListener_1x0<ActionEventBefore_1x0<K>>() {
			@Override
			public void actionPerformedImpl(ActionEventBefore_1x0<K> event) {
				K key = event.getData();
				V value = decorated.get(key);
				// Built from the current value, so get listeners receive an entry just as they do
				// from get. A value substituted by a listener is dropped, because the key set
				// returns keys.
				EntryImpl_1x0<K, V> entry = new EntryImpl_1x0<K, V>(key, value);
				if (fireOnBeforeGetEvent(entry)) {
					event.setCanceled(true);
				}
			}
		});
		eventSet.getOnAfterGetEvent().add(new ActionListener_1x0<ActionEventAfter_1x0<K>>() {
			@Override
			public void actionPerformedImpl(ActionEventAfter_1x0<K> event) {
				K key = event.getData();
				// The key set yields no value, so after-get listeners receive null as the value
				// here.
				fireOnAfterGetEvent(key, null);
			}
		});

		return eventSet;
	}

	@Override
	public Collection<V> values() {
		return new AbstractCollection<V>() {

			private Collection<V> valuesCollection = EventMap_1x2.super.values();
			// Captured once per values view. Iteration goes through this event entry set, so
			// removals through the iterator fire the map's remove events. AbstractCollection's
			// remove, removeAll and retainAll also use the iterator, so they fire those events
			// too.
			private Set<Entry<K, V>> entrySet = EventMap_1x2.this.entrySet();

			@Override
			public boolean add(V e) {
				// A value alone cannot become a mapping, so adding is refused.
				throw new UnsupportedOperationException("cant't add elements to the set, "
						+ "because the set represents the values of the map. It can't add value without the key");
			}

			@Override
			public boolean addAll(Collection<? extends V> c) {
				throw new UnsupportedOperationException("cant't add elements to the set, "
						+ "because the set represents the values of the map. It can't add value without the key");
			}

			@Override
			public void clear() {
				// Goes through the map's clear, so the clear and per-entry remove events and their
				// vetoes apply.
				EventMap_1x2.this.clear();
			}

			@Override
			public Iterator<V> iterator() {
				Iterator<Entry<K, V>> it = entrySet.iterator();
				return new Iterator<V>() {
					@Override
					public boolean hasNext() {
						return it.hasNext();
					}

					@Override
					public V next() {
						return it.next().getValue();
					}

					@Override
					public void remove() {
						it.remove();
					}
				};
			}

			@Override
			public int size() {
				// Size is taken from the plain values view, so counting fires no get events.
				return valuesCollection.size();
			}
		};
	}

	@Override
	public V get(Object key) {
		// The value is read before the before-get event, so listeners see the stored value and may
		// replace it. The replacement is what get returns and what after-get reports.
		V value = super.get(key);
		K k = (K) key;
		// A null key skips both get events and returns the stored value unchanged.
		if (k != null) {
			EntryImpl_1x0<K, V> entry = new EntryImpl_1x0<K, V>(k, value);
			if (fireOnBeforeGetEvent(entry)) {
				// A vetoed get throws instead of returning null, so a caller can tell a veto apart
				// from an absent or null-valued key.
				throw new NoSuchElementException("the get-operation in EventMap was canceled "
						+ "in an registered ActionListener on the EventMap_1x0.OnBeforeGetEvent");
			}
			value = entry.getValue();
			fireOnAfterGetEvent(k, value);
		}
		return value;

	}

	/**
	 * return the {@link #onBeforePutEvent}- event
	 * 
	 * @return {@link #onBeforePutEvent}
	 */
	public Delegate_1x0<ActionEventBefore_1x0<EntryImpl_1x0<K, V>>> getOnBeforePutEvent() {
		// Delegates are made on first request. Until then the matching fire method does nothing
		// and builds no event.
		if (onBeforePutEvent == null) {
			onBeforePutEvent = new Delegate_1x0Impl<ActionEventBefore_1x0<EntryImpl_1x0<K, V>>>();
		}
		return onBeforePutEvent;
	}

	/**
	 * return the {@link #onAfterPutEvent}- event
	 * 
	 * @return {@link #onAfterPutEvent}
	 */
	public Delegate_1x0<ActionEventAfter_1x0<Entry<K, V>>> getOnAfterPutEvent() {
		if (onAfterPutEvent == null) {
			onAfterPutEvent = new Delegate_1x0Impl<ActionEventAfter_1x0<Entry<K, V>>>();
		}
		return onAfterPutEvent;
	}

	/**
	 * return the {@link #onBeforeRemoveEvent}- event
	 * 
	 * @return {@link #onBeforeRemoveEvent}
	 */
	public Delegate_1x0<ActionEventBefore_1x0<K>> getOnBeforeRemoveEvent() {
		if (onBeforeRemoveEvent == null) {
			onBeforeRemoveEvent = new Delegate_1x0Impl<ActionEventBefore_1x0<K>>();
		}
		return onBeforeRemoveEvent;
	}

	/**
	 * return the {@link #onAfterRemoveEvent}- event
	 * 
	 * @return {@link #onAfterRemoveEvent}
	 */
	public Delegate_1x0<ActionEventAfter_1x0<Entry<K, V>>> getOnAfterRemoveEvent() {
		if (onAfterRemoveEvent == null) {
			onAfterRemoveEvent = new Delegate_1x0Impl<ActionEventAfter_1x0<Entry<K, V>>>();
		}
		return onAfterRemoveEvent;
	}

	/**
	 * return the {@link #onBeforeClearEvent}- Delegate
	 * 
	 * @return {@link #onBeforeClearEvent}
	 */
	public Delegate_1x0<ActionEventBefore_1x0<Map<K, V>>> getOnBeforeClearEvent() {
		if (onBeforeClearEvent == null) {
			onBeforeClearEvent = new Delegate_1x0Impl<ActionEventBefore_1x0<Map<K, V>>>();
		}
		return onBeforeClearEvent;
	}

	/**
	 * return the {@link #onAfterClearEvent}- Delegate
	 * 
	 * @return {@link #onAfterClearEvent}
	 */
	public Delegate_1x0<ActionEventAfter_1x0<Map<K, V>>> getOnAfterClearEvent() {
		if (onAfterClearEvent == null) {
			onAfterClearEvent = new Delegate_1x0Impl<ActionEventAfter_1x0<Map<K, V>>>();
		}
		return onAfterClearEvent;
	}

	/**
	 * invokes actionPerformed on the {@link #onBeforePutEvent} and returns
	 * whether the put-operations should be canceled
	 * 
	 * @param entry
	 *            the entry that will be added
	 * @return should canceled the put-operation
	 */
	protected boolean fireOnBeforePutEvent(EntryImpl_1x0<K, V> entry) {
		if (onBeforePutEvent != null) {
			// The event carries the same entry object that put reads back afterwards, so a value
			// changed by a listener takes effect.
			ActionEventBefore_1x0<EntryImpl_1x0<K, V>> actionBefore = new ActionEventBefore_1x0<EntryImpl_1x0<K, V>>(this, 0, CM_BEFORE_PUT,
					entry);
			onBeforePutEvent.fire(actionBefore);
			return actionBefore.isCanceled();
		}
		return false;
	}

	/**
	 * invokes actionPerformed on the {@link #onAfterPutEvent}
	 * 
	 * @param key
	 *            the added key
	 * @param value
	 *            the added value
	 */
	protected void fireOnAfterPutEvent(K key, V value) {
		if (onAfterPutEvent != null) {
			onAfterPutEvent.fire(new ActionEventAfter_1x0<Entry<K, V>>(this, 0, CM_AFTER_PUT, new EntryImpl_1x0<K, V>(key, value)));
		}
	}

	/**
	 * invokes actionPerformed on the {@link #onBeforeRemoveEvent} and returns
	 * whether the remove-operations should be canceled
	 * 
	 * @param key
	 *            the key that will be removed
	 * @return should canceled the remove-operation
	 */
	protected boolean fireOnBeforeRemoveEvent(K key) {
		if (onBeforeRemoveEvent != null) {
			ActionEventBefore_1x0<K> actionBefore = new ActionEventBefore_1x0<K>(this, 0, CM_BEFORE_REMOVE, key);
			onBeforeRemoveEvent.fire(actionBefore);
			return actionBefore.isCanceled();
		}
		return false;
	}

	/**
	 * invokes actionPerformed on the {@link #onAfterRemoveEvent}
	 * 
	 * @param entry
	 *            the removed entry
	 */
	protected void fireOnAfterRemoveEvent(Entry<K, V> entry) {
		if (onAfterRemoveEvent != null) {
			onAfterRemoveEvent.fire(new ActionEventAfter_1x0<Entry<K, V>>(this, 0, CM_AFTER_REMOVE, entry));
		}
	}

	/**
	 * invokes actionPerformed on the {@link #onBeforeClearEvent} and returns
	 * whether the clear-operations should be canceled
	 * 
	 * @return should canceled the clear-operation
	 */
	protected boolean fireOnBeforeClearEvent() {
		if (onBeforeClearEvent != null) {
			// The map itself is the event data, so before-clear listeners can inspect the full
			// contents before anything is removed.
			ActionEventBefore_1x0<Map<K, V>> actionBefore = new ActionEventBefore_1x0<Map<K, V>>(this, 0, CM_BEFORE_CLEAR, this);
			onBeforeClearEvent.fire(actionBefore);
			return actionBefore.isCanceled();
		}
		return false;
	}

	/**
	 * invokes actionPerformed on the {@link #onAfterClearEvent}
	 */
	protected void fireOnAfterClearEvent() {
		if (onAfterClearEvent != null) {
			ActionEventAfter_1x0<Map<K, V>> actionAfter = new ActionEventAfter_1x0<Map<K, V>>(this, 0, CM_AFTER_CLEAR, this);
			onAfterClearEvent.fire(actionAfter);
		}
	}

	/**
	 * this delegate is a kind of shortcut for all put-, remove- or
	 * clear-events. should canceled, if the the modification-operation
	 * (put/remove/clear) will be canceled. Otherwise, the operation will occur
	 * normally.
	 * 
	 * @return {@link #onBeforeModifyEvent}
	 */
	public Delegate_1x0<ActionEventBefore_1x0<K>> getOnBeforeModifyEvent() {
		if (onBeforeModifyEvent == null) {
			onBeforeModifyEvent = new Delegate_1x0Impl<ActionEventBefore_1x0<K>>();

			// Requesting the modify delegate subscribes it to the put and remove delegates,
			// creating them if needed. A veto of the modify listeners is added to the put's own, with
			// the put's key and CM_BEFORE_PUT as the command.
			getOnBeforePutEvent().add(new ActionListener_1x0<ActionEventBefore_1x0<EntryImpl_1x0<K, V>>>() {
				@Override
				public void actionPerformedImpl(ActionEventBefore_1x0<EntryImpl_1x0<K, V>> event) {
					event.setCanceled(fireOnBeforeeModifyEvent(event.getData().getKey(), event.getActionCommand()) || event.isCanceled());
				}
			});

			getOnBeforeRemoveEvent().add(new ActionListener_1x0<ActionEventBefore_1x0<K>>() {
				@Override
				public void actionPerformedImpl(ActionEventBefore_1x0<K> event) {
					// Skipped during put, so a replacing put is offered to modify listeners only
					// as a put. Removes from remove, clear and the views pass CM_BEFORE_REMOVE.
					if (!putExecution) {
						event.setCanceled(fireOnBeforeeModifyEvent(event.getData(), event.getActionCommand()) || event.isCanceled());
					}
				}
			});
		}
		return onBeforeModifyEvent;
	}

	/**
	 * invokes actionPerformed on the {@link #onBeforeModifyEvent} and returns
	 * whether the modification-operation should be canceled
	 * 
	 * @param key
	 *            the key that will be modified
	 * @param modificationOperation
	 *            the operation which is represented as String constant
	 *            {@link #CM_BEFORE_CLEAR} or {@link #CM_BEFORE_REMOVE} or
	 *            {@link #CM_BEFORE_PUT}
	 * @return should canceled the modification-operation
	 */
	protected boolean fireOnBeforeeModifyEvent(K key, String modificationOperation) {
		if (onBeforeModifyEvent != null) {
			ActionEventBefore_1x0<K> actionBefore = new ActionEventBefore_1x0<K>(this, 0, modificationOperation, key);
			onBeforeModifyEvent.fire(actionBefore);
			return actionBefore.isCanceled();
		}
		return false;
	}

	/**
	 * this delegate is a kind of shortcut for all put-, remove- or
	 * clear-events. will added, if the modification-operation (put/remove/clear)
	 * has been executed .
	 * 
	 * @return {@link #onAfterModifyEvent}
	 */
	public Delegate_1x0<ActionEventAfter_1x0<Entry<K, V>>> getOnAfterModifyEvent() {
		if (onAfterModifyEvent == null) {
			onAfterModifyEvent = new Delegate_1x0Impl<ActionEventAfter_1x0<Entry<K, V>>>();

			// After-modify listeners get the original entry and command, CM_AFTER_PUT or
			// CM_AFTER_REMOVE. A clear reaches them only through its per-entry after-remove
			// events.
			getOnAfterPutEvent().add(new ActionListener_1x0<ActionEventAfter_1x0<Entry<K, V>>>() {
				@Override
				public void actionPerformedImpl(ActionEventAfter_1x0<Entry<K, V>> event) {
					fireOnAfterModifyEvent(event.getData(), event.getActionCommand());
				}
			});

			getOnAfterRemoveEvent().add(new ActionListener_1x0<ActionEventAfter_1x0<Entry<K, V>>>() {
				@Override
				public void actionPerformedImpl(ActionEventAfter_1x0<Entry<K, V>> event) {
					// Skipped during put for the same reason as on the before side, so a replacing
					// put reports once, with the new value.
					if (!putExecution) {
						fireOnAfterModifyEvent(event.getData(), event.getActionCommand());
					}
				}
			});
		}
		return onAfterModifyEvent;
	}

	/**
	 * invokes actionPerformed on the {@link #onAfterModifyEvent}
	 * 
	 * @param entry
	 *            the modified entry
	 * @param modificationOperation
	 *            the operation which is represented as String constant
	 *            {@link #CM_AFTER_CLEAR} or {@link #CM_AFTER_REMOVE} or
	 *            {@link #CM_AFTER_PUT}
	 */
	protected void fireOnAfterModifyEvent(Entry<K, V> entry, String modificationOperation) {
		if (onAfterModifyEvent != null) {
			ActionEventAfter_1x0<Entry<K, V>> actionAfter = new ActionEventAfter_1x0<Entry<K, V>>(this, 0, modificationOperation, entry);
			onAfterModifyEvent.fire(actionAfter);
		}
	}

	/**
	 * return the {@code onBeforeGetEvent}-Delegate, or creates the appropriate
	 * Delegate, if it was uninitialized
	 * 
	 * @return the {@code onBeforeGetEvent}
	 */
	public Delegate_1x0<ActionEventBefore_1x0<Entry<K, V>>> getOnBeforeGetEvent() {
		if (onBeforeGetEvent == null) {
			onBeforeGetEvent = new Delegate_1x0Impl<ActionEventBefore_1x0<Entry<K, V>>>();
		}
		return onBeforeGetEvent;
	}

	/**
	 * return the {@code OnAfterGetEvent}-Delegate, or creates the appropriate
	 * Delegate, if there is not available
	 * 
	 * @return the {@code OnAfterGetEvent}
	 */
	public Delegate_1x0<ActionEventAfter_1x0<Entry<K, V>>> getOnAfterGetEvent() {
		if (onAfterGetEvent == null) {
			onAfterGetEvent = new Delegate_1x0Impl<ActionEventAfter_1x0<Entry<K, V>>>();
		}
		return onAfterGetEvent;
	}

	/**
	 * Fires the {@code onBeforeGetEvent}-{@link Delegate_1x0} with the
	 * {@link ActionEventBefore_1x0} which holds the requested entry. Sets the
	 * value of the entry to the one left in the event by the
	 * {@link ActionListener_1x0}s.
	 * 
	 * @param entry
	 *            the requested entry
	 * @return true if a listener canceled the get-operation, false otherwise
	 *         or if the delegate is not initialized
	 */
	protected boolean fireOnBeforeGetEvent(Entry<K, V> entry) {
		if (onBeforeGetEvent != null) {
			ActionEventBefore_1x0<Entry<K, V>> actionBefore = new ActionEventBefore_1x0<Entry<K, V>>(this, 0, CM_BEFORE_GET, entry);
			onBeforeGetEvent.fire(actionBefore);
			// Copies the value left in the event back into the caller's entry. This is how get
			// lets a listener substitute the returned value.
			entry.setValue(actionBefore.getData().getValue());
			return actionBefore.isCanceled();
		}
		return false;
	}

	/**
	 * Fires the {@code onAfterGetEvent}-{@link Delegate_1x0} with the
	 * {@link ActionEventAfter_1x0}
	 * 
	 * @param key
	 *            the requested key
	 * @param value
	 *            the returned value
	 */
	protected void fireOnAfterGetEvent(K key, V value) {
		if (onAfterGetEvent != null) {
			onAfterGetEvent.fire(new ActionEventAfter_1x0<Entry<K, V>>(this, 0, CM_AFTER_GET, new EntryImpl_1x0<K, V>(key, value)));
		}
	}

	private static final long serialVersionUID = 5575390146106060647L;

	@Override
	public Float getVersion() {
		return 1.3f;
	}

}
