/*
 * Grants top level MultiLocks in arrival order: lock gives each one a level above every MultiLock
 * already registered on its locks and makes it wait on a latch while an earlier unfinished
 * MultiLock holds a conflicting permission. For each such blocker it registers a permission-change
 * listener that calls removeDependencies, which drops locks no longer in conflict and counts the
 * latch down. Nested MultiLocks take their parent's level and run at once.
 */
package org.bralazo.concurrent.synchronizers.impl;

import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.bralazo.commons.patterns.observer.event.ActionEventAfter_1x0;
import org.bralazo.commons.patterns.observer.listener.ActionListener_1x0;
import org.bralazo.concurrent.synchronizers.MultiLock_1x3;

/**
 * FIFOSynchronizer grants MultiLocks in the order they were requested. A new
 * top level MultiLock waits until the earlier MultiLocks holding conflicting
 * permissions on its locks have finished or downgraded those permissions.
 * 
 * @param <L>
 *            Lock object type
 */
public class FIFOSynchronizer_1x3<L> extends AbstractSynchronizer_1x3<L> {

	protected class FIFOMultiLock_1x3 extends AbstractMultiLock_1x3<L> {

		public FIFOMultiLock_1x3(AbstractMultiLock_1x3<L> parent) {
			super(parent);
		}

		public FIFOMultiLock_1x3() {
			super();
		}

		/**
		 * Allows a change only to the same or a lower ordinal than the current permission.
		 */
		@Override
		protected boolean permissionUpdateAllowed(
				MultiLock_1x3.Permission_1x3 newPermission,
				MultiLock_1x3.Permission_1x3 oldPermission) {

			Preconditions.checkNotNull(newPermission);
			Preconditions.checkNotNull(oldPermission);

			if (newPermission.ordinal() <= oldPermission.ordinal()) {
				return true;
			}

			return false;
		}

	}

	@Override
	protected AbstractMultiLock_1x3<L> createMultiLock(
			AbstractMultiLock_1x3<L> parent) {

		if (parent == null) {

			return new FIFOMultiLock_1x3();
		} else {

			return new FIFOMultiLock_1x3(parent);
		}
	}

	@Override
	protected void lock(final AbstractMultiLock_1x3<L> mLock) {

		Preconditions.checkNotNull(mLock);

		AbstractMultiLock_1x3<L> parent = mLock.getParent();

		// A nested MultiLock only names locks its parent already holds, so it skips the queue and
		// is never added to the lock sets.
		if (parent != null) {

			mLock.setLevel(parent.getLevel());
			mLock.setState(MultiLock_1x3.State_1x3.Running);

			return;
		}

		boolean dependenciesExists = false;
		// lets the permission listeners reach the latch created below
		final AtomicReference<CountDownLatch> waitLatchReference = new AtomicReference<CountDownLatch>(
				null);

		synchronized (getLockObject()) {

			// Maps each blocking MultiLock to the locks on which it conflicts; its size becomes
			// the latch count.
			final Map<AbstractMultiLock_1x3<L>, Set<L>> dependenciesMap = new HashMap<AbstractMultiLock_1x3<L>, Set<L>>();

			for (Map.Entry<L, MultiLock_1x3.Permission_1x3> entry : mLock.getLocksMap()
					.entrySet()) {

				Map<L, SortedSet<AbstractMultiLock_1x3<L>>> locksMap = getLocksMap();

				final L lock = entry.getKey();
				MultiLock_1x3.Permission_1x3 requiredPerm = entry.getValue();

				SortedSet<AbstractMultiLock_1x3<L>> activatedMultiLockSet = locksMap
						.get(lock);

				// The first MultiLock on a lock gets a new set and has nothing to wait for there.
				if (activatedMultiLockSet == null) {

					activatedMultiLockSet = new TreeSet<AbstractMultiLock_1x3<L>>(
							multiLockLevelComparator);

					locksMap.put(lock, activatedMultiLockSet);

				} else for (final AbstractMultiLock_1x3<L> activatedMultiLock : activatedMultiLockSet) {

					// Every earlier MultiLock on this lock is checked for a conflict, not only the
					// most recently queued one: a writer may sit below a queued reader.

					MultiLock_1x3.Permission_1x3 currentPerm = activatedMultiLock.getLocksMap().get(lock);

					// only an unfinished MultiLock with a conflicting permission blocks this one; one
					// that released this lock early with unlock(Set) no longer holds it
					if (currentPerm != null && !MultiLock_1x3.State_1x3.Finished.equals(activatedMultiLock.getState()) && dependencyExists(requiredPerm, currentPerm)) {

						// A blocker already recorded only gains another lock, so its listener is
						// registered just once.
						if (dependenciesMap.keySet().contains(activatedMultiLock)) {

							Set<L> locksOfMLockSet = dependenciesMap.get(activatedMultiLock);

							Preconditions.checkNotNull(locksOfMLockSet);

							locksOfMLockSet.add(lock);

						} else {

							Set<L> locksOfMLockSet = new HashSet<L>();

							locksOfMLockSet.add(lock);
							dependenciesMap.put(activatedMultiLock,
									locksOfMLockSet);

							dependenciesExists = true;

							activatedMultiLock
									.getOnPermissionChanged()
									.add(new ActionListener_1x0<ActionEventAfter_1x0<Map<L, MultiLock_1x3.Permission_1x3>>>() {
										@Override
										public void actionPerformedImpl(
												ActionEventAfter_1x0<Map<L, MultiLock_1x3.Permission_1x3>> event) {

											// The listener takes the same monitor as lock, and the
											// latch is stored before lock leaves that monitor, so
											// a listener running after that point sees the latch.
											synchronized (FIFOSynchronizer_1x3.this.getLockObject()) {
												Map<L, MultiLock_1x3.Permission_1x3> newPermissionsMap = event
														.getData();

												removeDependencies(mLock,
														waitLatchReference
																.get(),
														activatedMultiLock,
														newPermissionsMap,
														dependenciesMap);

											}
										}

									});
						}

					}

					// Members are visited in ascending level, so raising past each one leaves
					// mLock above the whole set: from level 2 against levels 3 and 5 it becomes 4,
					// then 6. Otherwise the comparator would rank it equal to a member and add
					// would not insert it.
					long level = activatedMultiLock.getLevel();

					if (mLock.getLevel() <= level) {
						mLock.setLevel(level + 1);
					}
				}

				activatedMultiLockSet.add(mLock);
			}

			// The count is only known after all locks are scanned, which is why the listeners
			// reach the latch through a reference.
			waitLatchReference.set(new CountDownLatch(dependenciesMap.size()));
		}

		if (dependenciesExists) {

			try {
				// Waiting happens outside the monitor so other threads can release or downgrade
				// their MultiLocks and fire the listeners.
				waitLatchReference.get().await();
			} catch (InterruptedException e) {
				// On interrupt the MultiLock is not marked Running and the exception is rethrown
				// wrapped.
				throw new IllegalStateException(e);
			}

		}

		mLock.setState(MultiLock_1x3.State_1x3.Running);
	}

	/**
	 * Called from a listener under the synchronizer's monitor. Removes each lock of the changed
	 * MultiLock whose new permission no longer conflicts with mLock's request; once none remain,
	 * that MultiLock leaves mLock's dependency set, and the latch counts down when that set is
	 * empty.
	 */
	private void removeDependencies(AbstractMultiLock_1x3<L> mLock,
			CountDownLatch waitLatch,
			AbstractMultiLock_1x3<L> permissionChangedmLock,
			Map<L, MultiLock_1x3.Permission_1x3> newPermissionsMap,
			Map<AbstractMultiLock_1x3<L>, Set<L>> dependenciesMap) {

		Preconditions.checkNotNull(mLock);
		Preconditions.checkNotNull(waitLatch);
		Preconditions.checkNotNull(permissionChangedmLock);
		Preconditions.checkNotNull(newPermissionsMap);
		Preconditions.checkNotNull(dependenciesMap);

		Set<L> locksOfMLockSet = dependenciesMap.get(permissionChangedmLock);
		Set<AbstractMultiLock_1x3<L>> dependencyMultiLockSet = mLock
				.getDependencyMultiLockSet();

		Iterator<L> it = locksOfMLockSet.iterator();

		while (it.hasNext()) {

			L lock = it.next();
			MultiLock_1x3.Permission_1x3 newPerm = newPermissionsMap.get(lock);

			// A lock absent from the event's map keeps its conflict.
			if (newPerm == null) {
				continue;
			}

			MultiLock_1x3.Permission_1x3 requiredPerm = mLock.getLocksMap()
					.get(lock);

			if (!dependencyExists(requiredPerm, newPerm)) {

				it.remove();

				if (locksOfMLockSet.isEmpty()) {

					// We doesn't have to observe permission of
					// permissionChangedmLock anymore
					dependencyMultiLockSet.remove(permissionChangedmLock);

					if (dependencyMultiLockSet.isEmpty()) {

						waitLatch.countDown();
					}
				}

			}
		}
	}
}
