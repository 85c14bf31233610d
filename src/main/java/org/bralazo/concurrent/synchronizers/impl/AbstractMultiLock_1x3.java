/*
 * Holds a set of locks, each mapped to a Permission_1x3, and moves through forward-only states
 * starting at Created, with Activated and Finished handled specially. Callers change permissions
 * through update, which checks every entry against the subclass's permissionUpdateAllowed before
 * writing any. They release locks through unlock, which first updates them to Unlocked and then
 * removes them; the no-argument unlock then requires an empty map and sets Finished. State and map
 * changes are guarded by one monitor object that can be replaced only while Created, and the two
 * change events go to lazily created delegates after the guarded section ends, except when update
 * runs inside unlock. Identity, hashing and equality rest on an id drawn from a counter shared by
 * all instances.
 */
package org.bralazo.concurrent.synchronizers.impl;

import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.bralazo.collections.decorators.UnmodifiableStrategy_1x0;
import org.bralazo.collections.maps.EntryImpl_1x0;
import org.bralazo.collections.maps.decorators.EventMap_1x2;
import org.bralazo.collections.maps.decorators.UnmodifiableMap_1x0;
import org.bralazo.commons.patterns.Lockable_1x0;
import org.bralazo.commons.patterns.observer.Delegate_1x0;
import org.bralazo.commons.patterns.observer.Delegate_1x0Impl;
import org.bralazo.commons.patterns.observer.decorators.SynchronizedDelegate_1x0;
import org.bralazo.commons.patterns.observer.event.ActionEventAfter_1x0;
import org.bralazo.commons.patterns.observer.event.ActionEventBefore_1x0;
import org.bralazo.commons.patterns.observer.listener.ActionListener_1x0;
import org.bralazo.concurrent.synchronizers.MultiLock_1x3;
import org.bralazo.concurrent.synchronizers.exception.MultiLockException_1x3;

/**
 * An abstract implementation of {@link MultiLock_1x3}.
 * 
 * @param <L>
 */
public abstract class AbstractMultiLock_1x3<L> implements MultiLock_1x3<L>, Lockable_1x0 {

	/**
	 * Shared by every instance; incrementAndGet gives the first instance id 1 and each later one
	 * the next value.
	 */
	private static AtomicLong idGenerator = new AtomicLong(0);

	private long id;
	/**
	 * Monitor guarding the state and the locks map; setLockObject may replace it only while the
	 * state is still Created.
	 */
	private Object lock = new Object();
	private AbstractMultiLock_1x3<L> parent;
	private State_1x3 state;
	/**
	 * One counter for both event kinds, so the state and permission events of one instance share a
	 * single increasing sequence of ids.
	 */
	private AtomicInteger eventIDGenerator = new AtomicInteger(0);

	private Delegate_1x0<ActionEventAfter_1x0<State_1x3>> onStateChanged;
	private Delegate_1x0<ActionEventAfter_1x0<Map<L, Permission_1x3>>> onPermissionChanged;
	private Map<L, Permission_1x3> locksMap;
	/**
	 * View handed out by getLocksMap; it wraps the same map, starts Modifiable and switches to
	 * RemoveAllowed when the state becomes Activated.
	 */
	private UnmodifiableMap_1x0<L, Permission_1x3> partllyUnmodifieableLocksMap;

	private long level = 0;

	/**
	 * {@link Set} of {@link AbstractMultiLock_1x3}, on which this
	 * {@link MultiLock_1x3} depends.
	 */
	private Set<AbstractMultiLock_1x3<L>> dependencyMultiLockSet;

	/**
	 * This is a top-root {@link MultiLock_1x3},<br>
	 * which has no owner(!)[see {@link #getParent()}]. <br>
	 * 
	 */
	public AbstractMultiLock_1x3() {
		// Root lock bound to the calling thread, with a null parent.
		this(Thread.currentThread());
	}

	public AbstractMultiLock_1x3(final Thread thread) {
		super();
		Preconditions.checkNotNull(thread);

		this.thread = thread;

		this.init(null);
	}

	/**
	 * Creates a {@link MultiLock_1x3} owned by the given parent,<br>
	 * running on the same {@link Thread} as the parent.
	 * 
	 * @param parent
	 */
	public AbstractMultiLock_1x3(final AbstractMultiLock_1x3<L> parent) {
		super();
		Preconditions.checkNotNull(parent);

		// A child runs on its parent's thread rather than the one creating it.
		this.thread = parent.getThread();

		this.init(parent);
	}

	private void init(final AbstractMultiLock_1x3<L> parent) {
		this.id = idGenerator.incrementAndGet();
		this.parent = parent;

		// do event-notification Map.
		final EventMap_1x2<L, Permission_1x3> eventLockMap = EventMap_1x2.of(new HashMap<L, Permission_1x3>());
		// Rejects a null key or a null permission before a put reaches the backing HashMap, with a
		// NullPointerException carrying the message.
		eventLockMap.getOnBeforePutEvent().add(new ActionListener_1x0<ActionEventBefore_1x0<EntryImpl_1x0<L, Permission_1x3>>>() {
			@Override
			public void actionPerformedImpl(final ActionEventBefore_1x0<EntryImpl_1x0<L, Permission_1x3>> event) {
				// test entries.
				final EntryImpl_1x0<L, Permission_1x3> entry = event.getData();
				final L lock = entry.getKey();
				Preconditions.checkNotNull(lock, "one of added locks is null! But null as lock is not allowed!");
				final Permission_1x3 perm = entry.getValue();
				Preconditions.checkNotNull(perm, "Permision of lock " + lock + " can't be null!");
			}
		});
		this.locksMap = eventLockMap;
		this.state = State_1x3.Created;
		
		this.partllyUnmodifieableLocksMap = UnmodifiableMap_1x0.of(this.locksMap, UnmodifiableStrategy_1x0.Modifiable);

		this.dependencyMultiLockSet = new HashSet<AbstractMultiLock_1x3<L>>();
	}

	/**
	 * 
	 * @see #hashCode()
	 */
	@Override
	public Long getID() {
		// Autoboxes the primitive id.
		return this.id;
	}

	@Override
	public AbstractMultiLock_1x3<L> getParent() {
		return this.parent;
	}

	@Override
	public State_1x3 getState() {
		return this.state;
	}

	/**
	 * Sets the <code>state</code> of this {@link MultiLock_1x3}.<br>
	 * The state could be only <b>changed forward</b>.<br>
	 * 
	 * 
	 * @throws NullPointerException<br>
	 *             - if the given state is null;<br>
	 * @throws IllegalStateException<br>
	 *             - if the given state lies before the current state;<br>
	 *             - if the state is set to finished while locks are still held.<br>
	 * 
	 */
	protected void setState(final State_1x3 state) {
		boolean changed = false;
		synchronized (this.lock) {
			// test.
			Preconditions.checkNotNull(state);
			// A backward move fails here with IllegalStateException; setting the current state
			// again passes both checks but is not reported as a change.
			Preconditions.checkState(this.state.ordinal() <= state.ordinal());
			changed = !this.state.equals(state);
			if(changed) {
				Preconditions.checkArgument(this.state.ordinal() < state.ordinal(),
						"The state:" + state + " couldn't be seted because current state was:" + this.state);
			}
			
			if (State_1x3.Activated.equals(state)) {
				this.partllyUnmodifieableLocksMap.setStrategy(UnmodifiableStrategy_1x0.RemoveAllowed);
			}else if (State_1x3.Finished.equals(state)) {
				// Finished is refused with IllegalStateException while any lock is still held,
				// which is why unlock() empties the map first.
				Preconditions.checkState(this.locksMap.isEmpty(), "not all ressources were removed from MultiLock, although the state was " + state.name());
			}	
			// Assigned after the checks, so a refused Finished leaves the state unchanged.
			this.state = state;
		}
		// Listeners run outside this method's synchronized block, but still under the monitor when
		// the caller holds it, as unlock() does.
		if(changed) {
			this.fireOnStateChanged(state);
		}
	}

	public long getLevel() {
		return this.level;
	}

	public void setLevel(final long level) {
		this.level = level;
	}

	@Override
	public void update(final Map<L, Permission_1x3> permissionsMap) throws MultiLockException_1x3 {
		// Only entries whose permission actually differs are collected, so an update with
		// identical values writes nothing and fires no event.
		final Map<L, Permission_1x3> permissionsChangedMap = new HashMap<L, Permission_1x3>();
		synchronized (this.lock) {
			Preconditions.checkNotNull(permissionsMap);
			// An empty argument is an IllegalArgumentException.
			Preconditions.checkArgument(!permissionsMap.isEmpty());

			for (final Map.Entry<L, Permission_1x3> entry : permissionsMap.entrySet()) {
				final L lock = entry.getKey();
				Preconditions.checkNotNull(lock);

				final Permission_1x3 newPerm = entry.getValue();
				final Permission_1x3 oldPerm = this.locksMap.get(lock);
				Preconditions.checkNotNull(newPerm);
				// Only locks already held can be updated; an unknown key fails here with a
				// NullPointerException.
				Preconditions.checkNotNull(oldPerm, "resource:" + lock + " doesn't belong to the ressources of MultiLock with id=" + getID() + " and can be updated!");

				// Every entry is validated before anything is written, so a refusal or failed
				// check midway leaves the map as it was.
				if (this.permissionUpdateAllowed(newPerm, oldPerm)) {
					if (!oldPerm.equals(newPerm)) {
						permissionsChangedMap.put(lock, newPerm);
					}
				} else {
					throw new MultiLockException_1x3("The ressource " + lock + " can't be updated from permission:" + oldPerm.name() + " to " + newPerm.name());
				}
			}
			if (!permissionsChangedMap.isEmpty()) {
				this.locksMap.putAll(permissionsChangedMap);
			}
		}
		if (!permissionsChangedMap.isEmpty()) {
			this.fireOnPermissionChanged(permissionsChangedMap);
		}
	}

	/**
	 * Subclasses decide which permission transitions are legal; returning false makes update throw
	 * MultiLockException_1x3 and write nothing.
	 */
	protected abstract boolean permissionUpdateAllowed(Permission_1x3 newPerm, Permission_1x3 oldPerm);

	@Override
	public void unlock(final Set<L> locks) {
		synchronized (this.lock) {
			final Map<L, Permission_1x3> permissions = new HashMap<L, Permission_1x3>();
			for (final L key : locks) {
				permissions.put(key, Permission_1x3.Unlocked);
			}
			// Keys this lock does not hold are dropped; unlocking {a, b} when only a is held
			// updates and removes only a.
			permissions.keySet().retainAll(this.locksMap.keySet());
			// nothing of this MultiLock to unlock
			if (!permissions.isEmpty()) {
				// Going through update lets the subclass refuse the move to Unlocked and fires the
				// permission event before the keys disappear; if update throws, nothing is
				// removed.
				this.update(permissions);
			}
			this.locksMap.keySet().removeAll(permissions.keySet());
		}
	}

	@Override
	public Map<L, Permission_1x3> getLocksMap() {
		return this.partllyUnmodifieableLocksMap;
	}

	/**
	 * Unlocks all locks of this {@link MultiLock_1x3} and sets its state to
	 * {@link State_1x3#Finished}.
	 */
	@Override
	public void unlock() {
		synchronized (this.lock) {
			// Passes the live key set; the overload copies it into its own map before removing, so
			// the set is not changed while it is iterated.
			this.unlock(this.locksMap.keySet());
			Preconditions.checkState(this.locksMap.isEmpty());

			// Cannot fail on a non-empty map here, since the check above already ensured it is
			// empty.
			this.setState(State_1x3.Finished);

			Preconditions.checkState(State_1x3.Finished.equals(this.getState()));
		}
	}

	private Object onStateChangedLock = new Object();

	@Override
	public Delegate_1x0<ActionEventAfter_1x0<State_1x3>> getOnStateChanged() {
		// Created lazily under a separate monitor, so registering a listener does not need the
		// state lock.
		synchronized (this.onStateChangedLock) {
			if (this.onStateChanged == null) {
				this.onStateChanged = SynchronizedDelegate_1x0.of(new Delegate_1x0Impl<ActionEventAfter_1x0<State_1x3>>());
			}
			return this.onStateChanged;
		}
	}

	/**
	 * @param state
	 */
	protected void fireOnStateChanged(final State_1x3 state) {
		// no delegate created yet, so nobody listens.
		if (null == this.onStateChanged) {
			return;
		}
		
		AbstractMultiLock_1x3<L> surce = this;
		// An id is drawn only when a delegate exists, so events nobody could hear consume no ids.
		final int eventID = this.eventIDGenerator.incrementAndGet();
	
		final String command = "State_1x3 Changed : " + state;
		final ActionEventAfter_1x0<State_1x3> e = new ActionEventAfter_1x0<State_1x3>(surce, eventID, command, state);
		this.onStateChanged.fire(e);
	}

	private Object onPermissionChangedLock = new Object();
	private Thread thread;

	@Override
	public Delegate_1x0<ActionEventAfter_1x0<Map<L, Permission_1x3>>> getOnPermissionChanged() {
		synchronized (this.onPermissionChangedLock) {
			// Same lazy creation as the state delegate, under its own monitor.
			if (this.onPermissionChanged == null) {
				this.onPermissionChanged = SynchronizedDelegate_1x0.of(new Delegate_1x0Impl<ActionEventAfter_1x0<Map<L, Permission_1x3>>>());
			}
			return this.onPermissionChanged;
		}
	}

	/**
	 * @param permissions
	 */
	protected void fireOnPermissionChanged(final Map<L, Permission_1x3> permissions) {
		// no delegate created yet, so nobody listens.
		if (null == this.onPermissionChanged) {
			return;
		}
		
		AbstractMultiLock_1x3<L> surce = this;
		final int eventID = this.eventIDGenerator.incrementAndGet();
		final String command = "Permissions Changed : " + permissions;
		// Listeners get a read-only view of the changed entries only, not of the whole locks map.
		final ActionEventAfter_1x0<Map<L, Permission_1x3>> e = new ActionEventAfter_1x0<Map<L, Permission_1x3>>(surce, eventID, command, Collections.unmodifiableMap(permissions));
		this.onPermissionChanged.fire(e);
	}

	@Override
	public Object getLockObject() {
		return this.lock;
	}

	@Override
	public void setLockObject(final Object lockObject) {
		synchronized (this.lock) {
			
		// test.
			Preconditions.checkState(MultiLock_1x3.State_1x3.Created.equals(this.getState()),
					"The lock object could be seted because the state of the MultiLock was: " + this.getState());
			
		// do.
			this.lock = lockObject;
		}
	}

	protected Set<AbstractMultiLock_1x3<L>> getDependencyMultiLockSet() {
		return this.dependencyMultiLockSet;
	}

	@Override
	public Thread getThread() {
		return this.thread;
	}

	@Override
	public Float getVersion() {
		return 1.3f;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit id into an int; id 5 gives 31 * 1 + 5 = 36, matching equals, which also
		// compares only ids.
		result = prime * result + (int) (this.id ^ (this.id >>> 32));
		return result;
	}

	/**
	 * The {@link MultiLock_1x3} equals only by id of the object.<br>
	 * <br>
	 * In other terms, the <code>this</code> {@link MultiLock_1x3} is equal to
	 * <code>obj</code> if<br>
	 * both are of the same class and their {@link #getID()} is equal.
	 * 
	 * @see Object#equals(Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class match: instances of two different subclasses are never equal, even with
		// equal ids.
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		final AbstractMultiLock_1x3<?> other = (AbstractMultiLock_1x3<?>) obj;
		if (this.id != other.id) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "AbstractMultiLock_1x3 [id=" + this.id + ", state=" + this.state + ", level=" + this.level + "]";
	}
}
