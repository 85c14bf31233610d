/*
 * SynchronizedController_1x3 wraps a controller so that start, cancel and setData run under one
 * monitor. The first request for each event delegate also runs under that monitor, and creates the
 * wrapper. Each delegate is wrapped once in a SynchronizedDelegate_1x0 and cached, so every caller
 * gets the same wrapper. Getters and waitForFinish are forwarded without the lock. Passing the
 * same lock object to several instances makes their guarded calls run one at a time.
 */
package org.bralazo.controllers.decorators;

import com.google.common.base.Preconditions;

import org.bralazo.commons.patterns.Lockable_1x0;
import org.bralazo.commons.patterns.observer.Delegate_1x0;
import org.bralazo.commons.patterns.observer.decorators.SynchronizedDelegate_1x0;
import org.bralazo.commons.patterns.observer.event.ActionEventAfter_1x0;
import org.bralazo.controllers.Controller_1x3;

public class SynchronizedController_1x3<P,R> extends ControllerDecorator_1x3<P, R> implements Lockable_1x0{

	private  Object lockObject;
	
	/**
	 * These fields start as null and are filled on first access under the lock.
	 */
	private Delegate_1x0<ActionEventAfter_1x0<P>> synchOnProgressChanged;
	private Delegate_1x0<ActionEventAfter_1x0<Throwable>> synchOnErrorEvent;
	private Delegate_1x0<ActionEventAfter_1x0<State_1x3>> synchOnStateChanged; 
	
	public static <P,R> SynchronizedController_1x3<P, R> of(Controller_1x3<P, R> decorated){
		return of(decorated,new Object());
	}
	
	/**
	 * Both arguments are checked here, and the constructor checks them again for callers that use
	 * it directly.
	 */
	public static <P,R> SynchronizedController_1x3<P, R> of(Controller_1x3<P, R> decorated, Object lockObject){
		Preconditions.checkNotNull(decorated);
		Preconditions.checkNotNull(lockObject);
		return new SynchronizedController_1x3<P, R>(decorated, lockObject);
	}
	
	public SynchronizedController_1x3(Controller_1x3<P, R> decorated) {
		this(decorated, new Object());
	}
	
	public SynchronizedController_1x3(Controller_1x3<P, R> decorated,Object lockObject) {
		super(decorated);
		Preconditions.checkNotNull(decorated);
		Preconditions.checkNotNull(lockObject);
		this.lockObject = lockObject;
	}

	@Override
	public Boolean start() {
		synchronized (lockObject) {
			return super.start();
		}
	}

	@Override
	public Boolean cancel() {
		synchronized (lockObject) {
			return super.cancel();
		}
	}

	@Override
	public void setData(Object data) {
		synchronized (lockObject) {
			super.setData(data);
		}
	}

	@Override
	public Delegate_1x0<ActionEventAfter_1x0<P>> getOnProgressChanged() {
		synchronized (lockObject) {
			// The check and the assignment happen under the lock, so two threads cannot create two
			// different wrappers.
			if (synchOnProgressChanged == null){
				synchOnProgressChanged =  SynchronizedDelegate_1x0.of(super.getOnProgressChanged());
			}
			return synchOnProgressChanged;
		}
	}

	@Override
	public Delegate_1x0<ActionEventAfter_1x0<Throwable>> getOnErrorEvent() {
		synchronized (lockObject) {
			if (synchOnErrorEvent == null){
				synchOnErrorEvent =  SynchronizedDelegate_1x0.of(super.getOnErrorEvent());
			}
			return synchOnErrorEvent;
		}
	}

	@Override
	public Delegate_1x0<ActionEventAfter_1x0<State_1x3>> getOnStateChanged() {
		synchronized (lockObject) {
			if (synchOnStateChanged == null){
				synchOnStateChanged =  SynchronizedDelegate_1x0.of(super.getOnStateChanged());
			}
			return synchOnStateChanged;
		}
	}
	
	/**
	 * There is no lock here. Holding it for the whole wait would block start and cancel on the
	 * same lock until the wrapped controller finished.
	 */
	@Override
	public R waitForFinish() {
		return super.waitForFinish();
	}

	@Override
	public Object getLockObject() {
		return lockObject;
	}

	/**
	 * Calls already inside a synchronized block keep the old monitor. Only calls made after this
	 * one use the new object.
	 */
	@Override
	public void setLockObject(Object lockObject) {
		this.lockObject = lockObject;
	}
}
