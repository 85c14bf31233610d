/*
 * Runs a command while holding a set of locks, each with a permission, through a MultiLock whose
 * granting policy a subclass supplies via createMultiLock and lock. A call to synchronize
 * validates the requested locks, creates a MultiLock whose parent is the top of the calling
 * thread's stack, pushes it, waits in lock, runs the command and releases in a finally block once
 * lock has returned. Two maps are shared under one monitor object: each thread's stack of nested
 * MultiLocks, and for each lock the level-sorted set of top level MultiLocks using it, which the
 * subclass's lock fills and release empties. The fixed-arity overloads null-check their arguments
 * and merge duplicate locks before reaching the map version.
 */
package org.bralazo.concurrent.synchronizers.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicLong;

import org.bralazo.commons.patterns.Lockable_1x0;
import org.bralazo.commons.patterns.executable.Executable_1x2;
import org.bralazo.commons.util.Pair_1x0;
import org.bralazo.concurrent.synchronizers.MultiLock_1x3;
import org.bralazo.concurrent.synchronizers.Synchronizer_1x3;
import org.bralazo.concurrent.synchronizers.exception.MultiLockException_1x3;

public abstract class AbstractSynchronizer_1x3<L> implements Synchronizer_1x3<L>, Lockable_1x0 {

	/**
	 * Orders MultiLocks by level only, so a TreeSet built with it holds at most one MultiLock per
	 * level and treats two MultiLocks of the same level as the same element.
	 */
	protected class MultiLockLevelComparator implements
			Comparator<AbstractMultiLock_1x3<?>> {

		@Override
		public int compare(AbstractMultiLock_1x3<?> o1,
				AbstractMultiLock_1x3<?> o2) {

			// For levels 4 and 6 this gives -2, placing the level 4 MultiLock first.
			return (int) (o1.getLevel() - o2.getLevel());
		}
	}

	protected final MultiLockLevelComparator multiLockLevelComparator = new MultiLockLevelComparator();

	/**
	 * Shared by all synchronizers, so each instance gets a distinct id starting at 1; equals and
	 * hashCode rest on that id alone.
	 */
	private static AtomicLong idGenerator = new AtomicLong(0);

	/**
	 * Thread mapped stack of nested MultiLocks. The top of the stack is the
	 * parent of the next MultiLock created by the same Thread. Nested
	 * MultiLocks may only use locks that their parent already holds.
	 */
	private Map<Thread, Stack<AbstractMultiLock_1x3<L>>> threadStackMap;

	/**
	 * map: lock -> active MultiLocks using it, sorted by level
	 */
	private Map<L, SortedSet<AbstractMultiLock_1x3<L>>> locksMap;

	private Long id;

	/**
	 * Monitor guarding both maps; setLockObject can replace it only while locksMap is empty.
	 */
	private Object lock = new Object();

	public AbstractSynchronizer_1x3() {
		this.id = idGenerator.incrementAndGet();
		this.threadStackMap = new HashMap<Thread, Stack<AbstractMultiLock_1x3<L>>>();
		this.locksMap = new HashMap<L, SortedSet<AbstractMultiLock_1x3<L>>>();
	}

	protected Map<Thread, Stack<AbstractMultiLock_1x3<L>>> getThreadStackMap() {
		return threadStackMap;
	}

	protected Map<L, SortedSet<AbstractMultiLock_1x3<L>>> getLocksMap() {
		return locksMap;
	}

	/**
	 * The steps inside the monitor only register the MultiLock; lock is called after the monitor
	 * is left because a subclass may block there until other threads release, and releasing needs
	 * this same monitor. The parameter locksMap shadows the field of the same name.
	 */
	@Override
	public final <R> R synchronize(Map<L, MultiLock_1x3.Permission_1x3> locksMap,
			Executable_1x2<R, MultiLock_1x3<L>> command)
			throws MultiLockException_1x3 {

		AbstractMultiLock_1x3<L> mLock = null;

		synchronized (lock) {

			// Validation runs before the stack is touched, so a rejected request leaves the
			// thread's stack and both maps unchanged.
			validateLocks(locksMap);

			AbstractMultiLock_1x3<L> parent = null;

			Thread currentThread = Thread.currentThread();
			Stack<AbstractMultiLock_1x3<L>> lockStack = getThreadStackMap().get(
					currentThread);

			// No stack means no enclosing synchronize on this thread, so the new MultiLock is top
			// level with a null parent.
			if (lockStack == null) {

				lockStack = new Stack<AbstractMultiLock_1x3<L>>();

				getThreadStackMap().put(currentThread, lockStack);

			} else {

				// A stack kept in the map is never empty, because release removes the entry when
				// it clears the last element, so peek does not throw here.
				parent = lockStack.peek();
			}

			Preconditions.checkNotNull(lockStack);

			mLock = createMultiLock(parent);
			// The requested locks are copied into the MultiLock before it is pushed, since a
			// nested call's validateLocks reads them from the top of this stack.
			mLock.getLocksMap().putAll(locksMap);

			Preconditions.checkNotNull(mLock);

			lockStack.push(mLock);

		}

		lock(mLock);

		R res;
		try {
			res = command.execute(mLock);
		} finally {
			// Runs even when the command throws, popping this MultiLock and taking it out of the
			// lock sets.
			release(mLock);
		}

		return res;
	}

	protected abstract void lock(AbstractMultiLock_1x3<L> mLock);

	/**
	 * Pops mLock only if it is on top of the thread's stack and drops the thread's entry when it
	 * was the last one, then removes a top level mLock from every lock set, deleting sets left
	 * empty, and calls unlock after leaving the monitor.
	 */
	private void release(AbstractMultiLock_1x3<L> mLock) {

		synchronized (lock) {

			Thread t = Thread.currentThread();

			Stack<AbstractMultiLock_1x3<L>> lockStack = threadStackMap.get(t);

			// Returns before the lock sets are touched and before unlock is called.
			if (lockStack == null) {
				return;
			}

			Preconditions.checkArgument(!lockStack.isEmpty());

			if (lockStack.peek().equals(mLock)) {

				if (lockStack.size() == 1) {

					lockStack.clear();
					threadStackMap.remove(t);

				} else {
					lockStack.pop();
				}
			}

			Map<L, SortedSet<AbstractMultiLock_1x3<L>>> locksSetMap = getLocksMap();

			// Every set is searched, since locks released early with unlock(Set) are no longer in
			// mLock's map; only mLock itself is taken out, not another MultiLock of its level.
			Iterator<SortedSet<AbstractMultiLock_1x3<L>>> it = locksSetMap.values().iterator();

			while (it.hasNext()) {

				SortedSet<AbstractMultiLock_1x3<L>> set = it.next();

				// Only a top level MultiLock was added to the sets; a nested one has its parent's
				// level, so removing it would drop the parent by comparator equality.
				if (mLock.getParent() == null && set.contains(mLock) && set.tailSet(mLock).first() == mLock) {

					set.remove(mLock);

					if (set.isEmpty()) {
						// Dropping emptied sets lets locksMap become empty again once no MultiLock
						// uses any lock, which setLockObject requires.
						it.remove();
					}
				}

			}
		}

		mLock.unlock();
	}

	/**
	 * A top level MultiLock (no stack for the thread) accepts any locks. A nested one may only
	 * name locks its parent holds, with a permission whose ordinal is at most the parent's.
	 */
	private void validateLocks(Map<L, MultiLock_1x3.Permission_1x3> newLocksMap)
			throws MultiLockException_1x3 {

		Set<Map.Entry<L, MultiLock_1x3.Permission_1x3>> newEntrySet = newLocksMap
				.entrySet();

		// Checked before the top level shortcut, so an empty map is rejected for top level and
		// nested MultiLocks alike.
		if (newEntrySet.isEmpty()) {
			throw new IllegalArgumentException(
					"MultiLock doesn't lock any locks and makes no sense to be executed!");
		}

		Thread t = Thread.currentThread();

		// If new MultiLock is a main object
		Stack<AbstractMultiLock_1x3<L>> lockStack = threadStackMap.get(t);

		if (lockStack == null) {
			return;
		}

		// The parent is the innermost MultiLock still on this thread's stack.
		MultiLock_1x3<L> parentMultiLock = lockStack.peek();

		Map<L, MultiLock_1x3.Permission_1x3> currentLocksMap = parentMultiLock.getLocksMap();

		// check that all new locks are held by the parent and all new locks
		// have compatible permissions
		for (Map.Entry<L, MultiLock_1x3.Permission_1x3> entry : newEntrySet) {

			MultiLock_1x3.Permission_1x3 parentPermission = currentLocksMap.get(entry.getKey());

			if (parentPermission == null) {

				throw new MultiLockException_1x3("The lock: "
						+ entry.getKey() + " was not locked in parent MultiLock: "
						+ parentMultiLock.toString() + "!");
			}

			// Ordinal order is the rule here: a child with a higher ordinal than the parent's
			// permission for the same lock is rejected.
			if (parentPermission.ordinal() < entry.getValue()
					.ordinal()) {

				throw new MultiLockException_1x3(
						"The permission for lock: " + entry.getKey()
								+ " was " + entry.getValue() + "but in the"
								+ " parent MultiLock " + parentMultiLock.toString()
								+ " it was " + parentPermission
								+ ". New permission is to restrective!"
								+ " You have to reduce the Permission"
								+ " to the most restrictiveness of the"
								+ " parent MultiLock!");
			}
		}
	}

	@Override
	public Long getID() {
		return id;
	}

	@Override
	public Float getVersion() {
		return 1.3F;
	}

	@Override
	public Object getLockObject() {
		return lock;

	}

	@Override
	public void setLockObject(Object lockObject) {
		synchronized (lock) {

			Preconditions.checkNotNull(lockObject);
			// The replacement is accepted only while no lock set remains in locksMap.
			Preconditions.checkArgument(locksMap.isEmpty(),
					"Scheduler executes code and use the lock,"
							+ " thus it can't be seted!");

			this.lock = lockObject;
		}
	}

	/**
	 * Returns a top level MultiLock for a null parent, else a nested one; synchronize calls it
	 * inside the monitor and then fills its lock map.
	 */
	protected abstract AbstractMultiLock_1x3<L> createMultiLock(
			AbstractMultiLock_1x3<L> parent);

	/**
	 * Tells whether another MultiLock holding currentPerm blocks a request for requiredPerm:
	 * Unlocked never waits, Read waits for anything but Unlocked or Read, Write waits for anything
	 * but Unlocked. For example Read against Read gives false, Read against Write true, Write
	 * against Read true.
	 */
	protected boolean dependencyExists(MultiLock_1x3.Permission_1x3 requiredPerm,
			MultiLock_1x3.Permission_1x3 currentPerm) {

		Preconditions.checkNotNull(requiredPerm);
		Preconditions.checkNotNull(currentPerm);

		switch (requiredPerm) {
		case Unlocked:
			return false;

		case Read:

			switch (currentPerm) {
			case Unlocked:
				return false;
			case Read:
				return false;
			default:
				return true;
			}

		case Write:
			switch (currentPerm) {
			case Unlocked:
				return false;

			default:
				return true;

			}

		// Any required permission other than these three fails with IllegalStateException.
		default:
			throw new IllegalStateException(requiredPerm.name()
					+ " is not supported!");
		}

	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AbstractSynchronizer_1x3<?> other = (AbstractSynchronizer_1x3<?>) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "AbstractSynchronizer_1x3 [id=" + id + "]";
	}

	@Override
	public final <R> R synchronize(L l1, MultiLock_1x3.Permission_1x3 p1,
			Executable_1x2<R, MultiLock_1x3<L>> command)
			throws MultiLockException_1x3 {

		Preconditions.checkNotNull(l1);
		Preconditions.checkNotNull(p1);
		Preconditions.checkNotNull(command);

		// A single pair cannot hold a duplicate, so the map is built directly without createMap.
		Map<L, MultiLock_1x3.Permission_1x3> map = ImmutableMap.of(l1, p1);

		return synchronize(map, command);
	}

	@Override
	public final <R> R synchronize(L l1, MultiLock_1x3.Permission_1x3 p1, L l2,
			MultiLock_1x3.Permission_1x3 p2,
			Executable_1x2<R, MultiLock_1x3<L>> command)
			throws MultiLockException_1x3 {

		Preconditions.checkNotNull(l1);
		Preconditions.checkNotNull(p1);
		Preconditions.checkNotNull(l2);
		Preconditions.checkNotNull(p2);
		Preconditions.checkNotNull(command);

		ImmutableList<Pair_1x0<L, MultiLock_1x3.Permission_1x3>> locksList = ImmutableList
				.of(Pair_1x0.of(l1, p1), Pair_1x0.of(l2, p2));

		Map<L, MultiLock_1x3.Permission_1x3> map = createMap(locksList);

		return synchronize(map, command);
	}

	/**
	 * Merges the pairs so that a lock named twice keeps the permission with the higher
	 * getPriority, and on a tie the first one stays; for example (a, p) then (a, q) with q of
	 * higher priority leaves a mapped to q.
	 */
	protected Map<L, MultiLock_1x3.Permission_1x3> createMap(
			List<Pair_1x0<L, MultiLock_1x3.Permission_1x3>> locksList) {

		Map<L, MultiLock_1x3.Permission_1x3> map = new HashMap<L, MultiLock_1x3.Permission_1x3>();

		for (Pair_1x0<L, MultiLock_1x3.Permission_1x3> pair : locksList) {
			L lock = pair.getFst();
			MultiLock_1x3.Permission_1x3 perm = pair.getSnd();

			MultiLock_1x3.Permission_1x3 currentPerm = map.get(lock);

			if (currentPerm == null) {
				map.put(lock, perm);
				continue;
			}

			if (currentPerm.getPriority() < perm.getPriority()) {
				map.put(lock, perm);
			}
		}
		return map;
	}

	@Override
	public final <R> R synchronize(L l1, MultiLock_1x3.Permission_1x3 p1, L l2,
			MultiLock_1x3.Permission_1x3 p2, L l3,
			MultiLock_1x3.Permission_1x3 p3,
			Executable_1x2<R, MultiLock_1x3<L>> command)
			throws MultiLockException_1x3 {

		Preconditions.checkNotNull(l1);
		Preconditions.checkNotNull(p1);
		Preconditions.checkNotNull(l2);
		Preconditions.checkNotNull(p2);
		Preconditions.checkNotNull(l3);
		Preconditions.checkNotNull(p3);
		Preconditions.checkNotNull(command);

		ImmutableList<Pair_1x0<L, MultiLock_1x3.Permission_1x3>> locksList = ImmutableList
				.of(Pair_1x0.of(l1, p1), Pair_1x0.of(l2, p2),
						Pair_1x0.of(l3, p3));

		Map<L, MultiLock_1x3.Permission_1x3> map = createMap(locksList);

		return synchronize(map, command);
	}

	@Override
	public final <R> R synchronize(L l1, MultiLock_1x3.Permission_1x3 p1, L l2,
			MultiLock_1x3.Permission_1x3 p2, L l3,
			MultiLock_1x3.Permission_1x3 p3, L l4,
			MultiLock_1x3.Permission_1x3 p4,
			Executable_1x2<R, MultiLock_1x3<L>> command)
			throws MultiLockException_1x3 {

		Preconditions.checkNotNull(l1);
		Preconditions.checkNotNull(p1);
		Preconditions.checkNotNull(l2);
		Preconditions.checkNotNull(p2);
		Preconditions.checkNotNull(l3);
		Preconditions.checkNotNull(p3);
		Preconditions.checkNotNull(l4);
		Preconditions.checkNotNull(p4);
		Preconditions.checkNotNull(command);

		ImmutableList<Pair_1x0<L, MultiLock_1x3.Permission_1x3>> locksList = ImmutableList
				.of(Pair_1x0.of(l1, p1), Pair_1x0.of(l2, p2),
						Pair_1x0.of(l3, p3), Pair_1x0.of(l4, p4));

		Map<L, MultiLock_1x3.Permission_1x3> map = createMap(locksList);

		return synchronize(map, command);
	}

	@Override
	public final <R> R synchronize(L l1, MultiLock_1x3.Permission_1x3 p1, L l2,
			MultiLock_1x3.Permission_1x3 p2, L l3,
			MultiLock_1x3.Permission_1x3 p3, L l4,
			MultiLock_1x3.Permission_1x3 p4, L l5,
			MultiLock_1x3.Permission_1x3 p5,
			Executable_1x2<R, MultiLock_1x3<L>> command)
			throws MultiLockException_1x3 {

		Preconditions.checkNotNull(l1);
		Preconditions.checkNotNull(p1);
		Preconditions.checkNotNull(l2);
		Preconditions.checkNotNull(p2);
		Preconditions.checkNotNull(l3);
		Preconditions.checkNotNull(p3);
		Preconditions.checkNotNull(l4);
		Preconditions.checkNotNull(p4);
		Preconditions.checkNotNull(l5);
		Preconditions.checkNotNull(p5);
		Preconditions.checkNotNull(command);

		ImmutableList<Pair_1x0<L, MultiLock_1x3.Permission_1x3>> locksList = ImmutableList
				.of(Pair_1x0.of(l1, p1), Pair_1x0.of(l2, p2),
						Pair_1x0.of(l3, p3), Pair_1x0.of(l4, p4),
						Pair_1x0.of(l5, p5));

		Map<L, MultiLock_1x3.Permission_1x3> map = createMap(locksList);

		return synchronize(map, command);
	}
}
