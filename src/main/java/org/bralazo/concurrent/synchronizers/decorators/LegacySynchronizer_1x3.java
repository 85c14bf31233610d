/*
 * Decorates a synchronizer so that a map-based call first takes this instance's global monitor and
 * then the Java monitor of each lock object that is not Unlocked, one nested synchronized block
 * per lock. The decorated synchronizer then runs, and the monitors are released in reverse order
 * as the recursion unwinds.
 */
package org.bralazo.concurrent.synchronizers.decorators;

import com.google.common.base.Preconditions;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.bralazo.commons.patterns.executable.Executable_1x2;
import org.bralazo.concurrent.synchronizers.MultiLock_1x3;
import org.bralazo.concurrent.synchronizers.MultiLock_1x3.Permission_1x3;
import org.bralazo.concurrent.synchronizers.Synchronizer_1x3;
import org.bralazo.concurrent.synchronizers.exception.MultiLockException_1x3;

public class LegacySynchronizer_1x3<L> extends SynchronizerDecorator_1x3<L>  {

	public static <L> LegacySynchronizer_1x3<L> of(Synchronizer_1x3<L> s){
		return new LegacySynchronizer_1x3<L>(s);
	}
	
	private Object globalLock = new Object();
	
	public LegacySynchronizer_1x3(Synchronizer_1x3<L> decorated) {
		super(decorated);
	}

	@Override
	public <R> R synchronize(Map<L, Permission_1x3> locksMap, Executable_1x2<R, MultiLock_1x3<L>> command)
			throws MultiLockException_1x3 {
		Preconditions.checkNotNull(locksMap);
		// An empty map skips every monitor, including the global one; the recursion's
		// checkArgument would reject an empty iterator.
		if(locksMap.isEmpty()) {
			return super.synchronize(locksMap, command);
		}
		// Holding this monitor lets only one non-empty call at a time through this instance.
		synchronized (globalLock) {
			Iterator<Entry<L, Permission_1x3>> it = locksMap.entrySet().iterator();
			return synchronizeRecursivelly(it,locksMap, command);
		}
		
	}
	
	// acquires the Java monitor of each lock object that is not Unlocked, one per recursion level,
	// and runs the decorated synchronizer while all of them are held
	private <R> R synchronizeRecursivelly(
			Iterator<Entry<L,Permission_1x3>> it,
			Map<L, Permission_1x3> locksMap,
			Executable_1x2<R, MultiLock_1x3<L>> command) {
		
		Preconditions.checkNotNull(it);
		Preconditions.checkArgument(it.hasNext());
		L lock = null;
		// Skips Unlocked entries; if the entries iterate as a=Read, b=Unlocked, c=Write, the first
		// level locks a and the next locks c.
		while(it.hasNext()) {
			Entry<L,Permission_1x3> entry = it.next();
			if(!Permission_1x3.Unlocked.equals(entry.getValue())) {
				lock = entry.getKey();
				break;
			}
		}
		if(lock == null) {
			return super.synchronize(locksMap, command);
		} else {
			synchronized (lock) {
				if(it.hasNext()) {
					return synchronizeRecursivelly(it, locksMap, command);
				} else {
					return super.synchronize(locksMap, command);
				}
			}
		}
	};
}
