/*
 * Base for synchronizer decorators, in which each call is forwarded to the synchronizer held by
 * Decorator_1x0Impl, so a subclass overrides only what it changes. The map-based synchronize and
 * getID can be overridden, while the fixed-arity forms are final. The identifier is the decorated
 * synchronizer's, but the version is this layer's own 1.3.
 */
package org.bralazo.concurrent.synchronizers.decorators;

import java.util.Map;

import org.bralazo.commons.patterns.decorator.Decorator_1x0Impl;
import org.bralazo.commons.patterns.executable.Executable_1x2;
import org.bralazo.concurrent.synchronizers.MultiLock_1x3;
import org.bralazo.concurrent.synchronizers.MultiLock_1x3.Permission_1x3;
import org.bralazo.concurrent.synchronizers.Synchronizer_1x3;
import org.bralazo.concurrent.synchronizers.exception.MultiLockException_1x3;

public abstract class SynchronizerDecorator_1x3<L> extends  Decorator_1x0Impl<Synchronizer_1x3<L>> implements Synchronizer_1x3<L>{

	public SynchronizerDecorator_1x3(Synchronizer_1x3<L> decorated) {
		super(decorated);
	}

	/**
	 * Reporting the wrapped identifier lets a decorated synchronizer be identified as the same
	 * synchronizer.
	 */
	@Override
	public Long getID() {
		return super.getDecorated().getID();
	}

	@Override
	public <R> R synchronize(Map<L, Permission_1x3> locksMap, Executable_1x2<R, MultiLock_1x3<L>> command)
			throws MultiLockException_1x3 {
		return super.getDecorated().synchronize(locksMap, command);
	}

	/**
	 * These final forms call the decorated synchronizer directly, not this class's map form, so
	 * subclass overrides such as LegacySynchronizer_1x3's monitors do not apply to them.
	 */
	@Override
	public final <R> R synchronize(L l1, Permission_1x3 p1, Executable_1x2<R, MultiLock_1x3<L>> command)
			throws MultiLockException_1x3 {
		return super.getDecorated().synchronize(l1, p1, command);
	}

	@Override
	public final <R> R synchronize(L l1, Permission_1x3 p1, L l2, Permission_1x3 p2,
			Executable_1x2<R, MultiLock_1x3<L>> command) throws MultiLockException_1x3 {
		return super.getDecorated().synchronize(l1,p1, l2, p2, command);
	}

	@Override
	public final <R> R synchronize(L l1, Permission_1x3 p1, L l2, Permission_1x3 p2, L l3, Permission_1x3 p3,
			Executable_1x2<R, MultiLock_1x3<L>> command) throws MultiLockException_1x3 {
		return super.getDecorated().synchronize(l1,p1, l2, p2, l3, p3, command);
	}

	@Override
	public final <R> R synchronize(L l1, Permission_1x3 p1, L l2, Permission_1x3 p2, L l3, Permission_1x3 p3, L l4,
			Permission_1x3 p4, Executable_1x2<R, MultiLock_1x3<L>> command) throws MultiLockException_1x3 {
		return super.getDecorated().synchronize(l1,p1, l2, p2, l3, p3, l4, p4, command);
	}

	@Override
	public final <R> R synchronize(L l1, Permission_1x3 p1, L l2, Permission_1x3 p2, L l3, Permission_1x3 p3, L l4,
			Permission_1x3 p4, L l5, Permission_1x3 p5, Executable_1x2<R, MultiLock_1x3<L>> command)
			throws MultiLockException_1x3 {
		return super.getDecorated().synchronize(l1,p1, l2, p2, l3, p3, l4, p4, l5, p5, command);
	}
	
	/**
	 * Reports this decorator's version, not the decorated synchronizer's.
	 */
	@Override
	public Float getVersion() {
		return 1.3f;
	}

}
