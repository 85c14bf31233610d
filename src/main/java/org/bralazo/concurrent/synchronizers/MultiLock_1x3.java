/*
 * Declares a handle on a set of locks, each held with its own permission. It exposes the lifecycle
 * state, the current lock-to-permission map, and delegates that fire after the state or the
 * permissions change, along with calls to update the permissions or release some or all locks.
 */
package org.bralazo.concurrent.synchronizers;

import java.util.Map;
import java.util.Set;

import org.bralazo.commons.patterns.Identifiable_1x0;
import org.bralazo.commons.patterns.observer.Delegate_1x0;
import org.bralazo.commons.patterns.observer.event.ActionEventAfter_1x0;
import org.bralazo.commons.patterns.version.Version_1x0;
import org.bralazo.concurrent.synchronizers.exception.MultiLockException_1x3;

public interface MultiLock_1x3<L> extends Version_1x0<Float>, Identifiable_1x0<Long>{

	enum Permission_1x3  {
		
		Unlocked(0),
		Read(1),
		Write(2);
		
		/**
		 * Priorities rise 0, 1, 2 in declaration order, the same as the ordinals.
		 */
		private Permission_1x3(int priority) {
			this.priority = priority;
		}
		
		private int priority;
		
		public int getPriority() {
			return priority;
		};
	}
	
	enum State_1x3  {
		Created,
		Activated,
		Running,
		Finished
	}
	
	public Delegate_1x0<ActionEventAfter_1x0<State_1x3>> getOnStateChanged();
	
	public Delegate_1x0<ActionEventAfter_1x0<Map<L, Permission_1x3>>> getOnPermissionChanged();
	
	public State_1x3 getState();
	
	public Map<L,Permission_1x3> getLocksMap();
	
	void unlock(Set<L> locks);
	
	void update(Map<L,Permission_1x3> locksMap) throws MultiLockException_1x3;
	
	public MultiLock_1x3<L> getParent();	
	
	void unlock();
	
	public Thread getThread();
	
}
