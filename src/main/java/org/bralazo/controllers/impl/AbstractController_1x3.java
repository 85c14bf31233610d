/*
 * Base controller holding the state, progress, result, ID and three event delegates that
 * subclasses share. Subclasses move the state through setState and store values through
 * setProgress and setResult; state and progress changes fire on the matching delegate. Each
 * delegate is created lazily by its getter and wrapped in SynchronizedDelegate_1x0. The fire
 * methods return early while a delegate was never requested, so events fired before anyone asked
 * for that delegate reach no one.
 */
package org.bralazo.controllers.impl;

import com.google.common.base.Preconditions;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.bralazo.commons.patterns.dataholder.impl.DataHolder_1x0Impl;
import org.bralazo.commons.patterns.observer.Delegate_1x0;
import org.bralazo.commons.patterns.observer.Delegate_1x0Impl;
import org.bralazo.commons.patterns.observer.decorators.SynchronizedDelegate_1x0;
import org.bralazo.commons.patterns.observer.event.ActionEventAfter_1x0;
import org.bralazo.controllers.Controller_1x3;

public abstract class AbstractController_1x3<P,R> extends DataHolder_1x0Impl<Object> implements Controller_1x3<P,R>{

	private State_1x3 state=State_1x3.Created;
	/**
	 * Static, so IDs are unique across all controllers of this class; the first controller gets 1.
	 */
	private static final AtomicLong idGenerator=new AtomicLong(0);
	private Long id;
	private P progress;
	/**
	 * Per-instance counter; each fired event takes the next number, starting at 0.
	 */
	protected AtomicInteger eventID=new AtomicInteger(0);
	private Delegate_1x0<ActionEventAfter_1x0<State_1x3>> onStateChanged;
	private Delegate_1x0<ActionEventAfter_1x0<P>> onProgressChanged;
	private Delegate_1x0<ActionEventAfter_1x0<Throwable>> onError;
	
	public AbstractController_1x3() {
		super(null);
		id=idGenerator.incrementAndGet();
	}
	
	@Override
	public P getProgress() {
		return progress;
	}
	
	public void setProgress(P progress) {
		Preconditions.checkNotNull(progress);
		boolean changed=false;
		// The first value always fires an event; an equal later value is stored without one.
		if(this.progress==null || !this.progress.equals(progress))changed=true;
		this.progress = progress;
		if(changed){
			fireOnProgressChangedEvent(this.progress);
		}
	}

	@Override
	public Long getID() {
		return id;
	}

	@Override
	public Delegate_1x0<ActionEventAfter_1x0<P>> getOnProgressChanged() {
		if(onProgressChanged==null)onProgressChanged=SynchronizedDelegate_1x0.of(new Delegate_1x0Impl<ActionEventAfter_1x0<P>>());
		return onProgressChanged;
		
	}

	protected void fireOnProgressChangedEvent(P progress){
		if(onProgressChanged==null)return;
		onProgressChanged.fire(new ActionEventAfter_1x0<P>(this, eventID.getAndIncrement(), "Progress changed", progress));
	}
	
	@Override
	public Delegate_1x0<ActionEventAfter_1x0<State_1x3>> getOnStateChanged() {
		if(onStateChanged==null)onStateChanged=SynchronizedDelegate_1x0.of(new Delegate_1x0Impl<ActionEventAfter_1x0<State_1x3>>());
		return onStateChanged;
	}

	@Override
	public State_1x3 getState() {
		return state;
	}
	
	private String strStateAbstract="";
	
	protected void setState(State_1x3 state) {
		strStateAbstract+=state+", ";
		// Setting the current state again returns without checks or an event.
		boolean changed=!this.getState().equals(state);
		strStateAbstract+=changed+", ";
		if(changed){
				// Three moves are refused with IllegalArgumentException: Finished to Canceled,
				// Canceled to Finished, and Created to Canceled. For example, a controller that
				// was never started cannot be canceled.
				if(	State_1x3.Finished.equals(this.state) && State_1x3.Canceled.equals(state)){
					throw new IllegalArgumentException("The controller was already finished and can't be canceled!");
				}
				strStateAbstract+="1, ";
				if(	State_1x3.Canceled.equals(this.state) && State_1x3.Finished.equals(state)){
					throw new IllegalArgumentException("The controller was already canceled and can't be finished!");
				}
			if(	State_1x3.Created.equals(this.state) && State_1x3.Canceled.equals(state)){
				throw new IllegalArgumentException("The controller was not started and can't be canceled!");
			}
			strStateAbstract+="2, ";
			// Any other move must go forward in the enum's declared order, or
			// IllegalStateException is thrown. The event fires only after the field has changed,
			// so listeners calling getState see the new state.
			Preconditions.checkState(this.state.ordinal()<state.ordinal(), "existing state: "+this.state+" can't be replaced by new state: "+state);
			this.state = state;
			strStateAbstract+="3, ";
			fireOnStateChanged(state);
			strStateAbstract+="4, ";
		}
	}

	protected void fireOnStateChanged(State_1x3 state) {
		if(onStateChanged==null)return;
		onStateChanged.fire(new ActionEventAfter_1x0<State_1x3>(this, eventID.getAndIncrement(), "process state has changed", state));
	}

	@Override
	public Delegate_1x0<ActionEventAfter_1x0<Throwable>> getOnErrorEvent() {
		if(onError==null)onError=SynchronizedDelegate_1x0.of(new Delegate_1x0Impl<ActionEventAfter_1x0<Throwable>>());
		return onError;
	}
	
	protected void fireOnErrorEvent(Throwable e) {
		if(onError==null)return;
		onError.fire(new ActionEventAfter_1x0<Throwable>(this, eventID.getAndIncrement(), "Error occurred!", e));
	}
	
	private R result;
	
	protected void setResult(R result) {
		this.result = result;
	}
	
	@Override
	public R getResult() {
		return result;
	}


	@Override
	public String toString() {
		return "AbstractController_1x3 [state=" + state + ", id=" + id + ", progress=" + progress + ", result="
				+ result + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Equality and hash rest only on the ID; with ID 5 the hash is 31 + 5 = 36.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Instances of different subclasses are never equal, even when they have the same ID.
		if (getClass() != obj.getClass())
			return false;
		AbstractController_1x3<?,?> other = (AbstractController_1x3<?,?>) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	@Override
	public Float getVersion() {
		return 1.3f;
	}
}
