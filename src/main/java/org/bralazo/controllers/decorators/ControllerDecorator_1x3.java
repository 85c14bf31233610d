/*
 * ControllerDecorator_1x3 is an abstract base for controller decorators. Each Controller_1x3 call
 * is forwarded to the wrapped instance held in the decorated field inherited from
 * Decorator_1x0Impl. Subclasses override only the calls whose behaviour they change, and callers
 * reach the wrapped controller's own delegates.
 */
package org.bralazo.controllers.decorators;

import org.bralazo.commons.patterns.decorator.Decorator_1x0Impl;
import org.bralazo.commons.patterns.observer.Delegate_1x0;
import org.bralazo.commons.patterns.observer.event.ActionEventAfter_1x0;
import org.bralazo.controllers.Controller_1x3;

public abstract class  ControllerDecorator_1x3<P, R> extends Decorator_1x0Impl<Controller_1x3<P, R>> implements Controller_1x3<P, R> {

	public ControllerDecorator_1x3(Controller_1x3<P, R> decorated) {
		super(decorated);
	}

	@Override
	public Boolean start() {
		return decorated.start();
	}

	@Override
	public Object getData() {
		return decorated.getData();
	}

	@Override
	public Boolean cancel() {
		return decorated.cancel();
	}

	@Override
	public void setData(Object data) {
		decorated.setData(data);
	}

	public Delegate_1x0<ActionEventAfter_1x0<P>> getOnProgressChanged() {
		return decorated.getOnProgressChanged();
	}

	public Delegate_1x0<ActionEventAfter_1x0<Throwable>> getOnErrorEvent() {
		return decorated.getOnErrorEvent();
	}

	public Delegate_1x0<ActionEventAfter_1x0<State_1x3>> getOnStateChanged() {
		return decorated.getOnStateChanged();
	}

	public P getProgress() {
		return decorated.getProgress();
	}

	public State_1x3 getState() {
		return decorated.getState();
	}

	public Long getID() {
		return decorated.getID();
	}

	public R waitForFinish() {
		return decorated.waitForFinish();
	}

	public R getResult() {
		return decorated.getResult();
	}
	
	/**
	 * This is answered locally rather than forwarded, so a decorator reports 1.3 whatever the
	 * wrapped controller's version.
	 */
	@Override
	public Float getVersion() {
		return 1.3f;
	}

}
