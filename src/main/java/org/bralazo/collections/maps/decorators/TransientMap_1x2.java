package org.bralazo.collections.maps.decorators;

import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.bralazo.commons.patterns.observer.event.ActionEventAfter_1x0;
import org.bralazo.commons.patterns.observer.listener.ActionListener_1x0;

/**
 * A map decorator which removes all entries after a predefined time. A garbage
 * collection thread (using the {@link Timer} class) is started when we enter
 * values.
 * 
 * To use this events, we need a listener active and a time.
 * 
 * This class is thread safe.
 * 
 * @param <K>
 * @param <V>
 */
public class TransientMap_1x2<K, V> extends MapDecorator_1x0<K, V> {

	/**
	 * Returns a new transient map. A transient map is removing values which are
	 * a longer time in the map as given with maxAge.
	 * 
	 * @param <K>
	 *            key type (hashcode/equals based or not...doesn't matter).
	 * @param <V>
	 *            values type
	 * @param decorated
	 *            the decorated map. The map will be modified.
	 * @param maxAge
	 *            the max age of entries in the map.
	 * @param updatePeriod
	 *            the time between two runs of the background thread. In worst
	 *            case the map will be maxAge+updatePeriod long in the background
	 *            thread.
	 * @return a transient map.
	 */
	public static <K, V> TransientMap_1x2<K, V> of(Map<K, V> decorated,
			long maxAge, long updatePeriod) {
		// maxAge and updatePeriod are in milliseconds, as they are compared with
		// System.currentTimeMillis and passed to Timer.schedule.
		return new TransientMap_1x2<K,V>(decorated, maxAge, updatePeriod);
	}

	/**
	 * The lock guarding the state of this map.
	 */
	private Object lockObject = new Object();

	/**
	 * The background thread.
	 */
	private Timer timer;

	/**
	 * A map for the entries.
	 */
	private Map<K, Long> ageMap;

	/**
	 * A map we can return (unmodifiable).
	 */
	Map<K, Long> unmodifiableAgeMap;

	
	/**
	 * The max time the entries should live in the map. Expired entries will be
	 * removed from the map.
	 */
	private long maxAge;

	/**
	 * The time between updating the map.
	 */
	private long updatePeriod;
	
	/**
	 * Internal representation of the decorated map, which we return. The
	 * decorated map is a synmchronized version of the internal decoratedInternal
	 * map.
	 */
	private Map<K,V> decoratedInternal;

	/**
	 * Constructor, which has no default values.
	 */
	public TransientMap_1x2(Map<K, V> decorated, long maxAge,
			long updatePeriod) {
		super(decorated);
		this.maxAge = maxAge;
		this.updatePeriod = updatePeriod;
		setDecorated(decorated);
	}

	/**
	 * Starts the cleanup timer if it is not running and returns it. Once cancelled, a timer is
	 * set to null so a new one is made here.
	 */
	protected Timer updateTimer() {
		synchronized (lockObject) {
			if (timer == null) {
				String name = TransientMap_1x2.class.getSimpleName()
						+ "-Timer";
				// A non-daemon timer keeps the JVM alive until the timer is cancelled, which
				// happens when the map becomes empty or in finalize.
				boolean isDaemon = false;
				timer = new Timer(name, isDaemon);
				long startDelay = 0;
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						synchronized (lockObject) {
							// update the current data.
							cleanup();
						}
					}
				};
				// Cleanup runs at once and then every updatePeriod ms. An entry can therefore live
				// up to maxAge plus updatePeriod.
				timer.schedule(task, startDelay, updatePeriod);
			}
			return timer;
		}
	}

	/**
	 * Called when this map is garbage collected. Internally used to
	 * clean up unused threads.
	 */
	@Override
	protected void finalize() throws Throwable {
		synchronized (lockObject) {
			if (timer != null) {
				// stop thread
				timer.cancel();
			}
		}
		// call super
		super.finalize();
	}

	/**
	 * The cleanup method. Call regularly.
	 */
	protected void cleanup() {
		// The raw decorated map fires no remove listener, so an expired key is removed from ageMap
		// through this loop's iterator.
		Set<Entry<K, Long>> entrySet = ageMap.entrySet();
		long currentTime = System.currentTimeMillis();
		Map<K, V> decoratedMap = getDecorated();
		for (Iterator<Entry<K, Long>> it = entrySet.iterator(); it.hasNext();) {
			Entry<K, Long> entry = it.next();
			Long valueTime = entry.getValue();
			Preconditions.checkNotNull(valueTime);
			long lifeTime = currentTime - valueTime.longValue();
			synchronized (lockObject) {
				// An entry expires only when it is strictly older than maxAge. For example, with
				// maxAge 1000, an entry aged 1000 ms stays and one aged 1001 ms is removed.
				if (maxAge < lifeTime) {
					decoratedMap.remove(entry.getKey());
					it.remove();
				}
				// The timer stops itself once the map is empty. The next put restarts it through
				// updateTimer.
				if (decoratedMap.isEmpty()) {
					if (timer != null) {
						// stop thread
						timer.cancel();
						// a cancelled timer can't be reused
						timer = null;
					}
				}
			}
		}
	}

	@Override
	public void setDecorated(Map<K, V> decorated) {
		// check for null
		Preconditions.checkNotNull(decorated);
		synchronized (lockObject) {
			// and clean cache
			ageMap = new HashMap<K, Long>();
			unmodifiableAgeMap = null;
			// Every existing key gets the same start time, so all of them expire together after
			// maxAge.
			Long value = System.currentTimeMillis();
			for (K key : decorated.keySet()) {
				ageMap.put(key, value);
				updateTimer();
			}
			// The chain is synchronized map, then event map, then the caller's map. Writes through
			// this class fire the listeners that keep ageMap and the timer in step.
			EventMap_1x2<K, V> eventMap = EventMap_1x2.of(decorated);
			// and add events
			eventMap.getOnAfterGetEvent().add(
					new ActionListener_1x0<ActionEventAfter_1x0<Entry<K, V>>>() {
						@Override
						public void actionPerformedImpl(
								ActionEventAfter_1x0<Entry<K, V>> event) {
							// A read refreshes the age, so entries that are read often do not
							// expire.
							synchronized (lockObject) {
								K key = event.getData().getKey();
								Long value = System.currentTimeMillis();
								// update, when you get an object from the map
								ageMap.put(key, value);
							}
						}

					});

			eventMap.getOnAfterPutEvent().add(
					new ActionListener_1x0<ActionEventAfter_1x0<Entry<K, V>>>() {
						@Override
						public void actionPerformedImpl(
								ActionEventAfter_1x0<Entry<K, V>> event) {
							synchronized (lockObject) {
								updateTimer();
								K key = event.getData().getKey();
								Long value = System.currentTimeMillis();
								// update, when you put a new object to it
								ageMap.put(key, value);
							}
						}

					});

			eventMap.getOnAfterRemoveEvent().add(
					new ActionListener_1x0<ActionEventAfter_1x0<Entry<K, V>>>() {
						@Override
						public void actionPerformedImpl(
								ActionEventAfter_1x0<Entry<K, V>> event) {
							K key = event.getData().getKey();
							// remove object
							ageMap.remove(key);
							synchronized (lockObject) {
								// stop timer, if empty
								if (ageMap.isEmpty()) {
									if (timer != null) {
										// stop thread
										timer.cancel();
										// a cancelled timer can't be reused
										timer = null;
									}
								}
							}
						}

					});

			// the super map must be thread safe, but we need an extension using
			// foreach.

			SynchronizedMap_1x2<K, V> synchMap = SynchronizedMap_1x2.of(
					eventMap, lockObject);
			// The superclass now delegates to the synchronized event chain, while getDecorated
			// returns the caller's raw map.
			super.setDecorated(synchMap);
			
			// the decorated instance is returned.
			this.decoratedInternal=decorated;
		}
	}

	@Override
	public Map<K, V> getDecorated() {
		synchronized (lockObject) {
			return decoratedInternal;
		}
	}

	public long getMaxAge() {
		return maxAge;
	}

	public long getUpdatePeriod() {
		return updatePeriod;
	}
	
	public Map<K,Long> getAgeMap() {
		// create a synchronized map instance
		if(unmodifiableAgeMap==null) {
			unmodifiableAgeMap=Collections.unmodifiableMap(SynchronizedMap_1x2.of(ageMap, lockObject));
		}
		return unmodifiableAgeMap;
	}

}
