/*
 * Controller_1x3 is the contract for a task that runs once. Its progress is of type P and its
 * result of type R. It can be started and canceled, carries an ID and a data slot, and has three
 * delegates that report progress, errors and state changes. Utils turns such a task into a
 * blocking call that returns the result or throws the error the task reported.
 */
package org.bralazo.controllers;

import java.util.concurrent.atomic.AtomicReference;

import org.bralazo.commons.patterns.Cancelable_1x0;
import org.bralazo.commons.patterns.Identifiable_1x0;
import org.bralazo.commons.patterns.Startable_1x0;
import org.bralazo.commons.patterns.dataholder.DataHolder_1x0;
import org.bralazo.commons.patterns.observer.Delegate_1x0;
import org.bralazo.commons.patterns.observer.event.ActionEventAfter_1x0;
import org.bralazo.commons.patterns.observer.listener.ActionListener_1x0;
import org.bralazo.commons.patterns.version.Version_1x0;

public interface Controller_1x3<P, R> extends Startable_1x0<Boolean>, Cancelable_1x0<Boolean> ,Identifiable_1x0<Long>,DataHolder_1x0<Object>,Version_1x0<Float> {
	public Delegate_1x0<ActionEventAfter_1x0<P>> getOnProgressChanged();
	
	public Delegate_1x0<ActionEventAfter_1x0<Throwable>> getOnErrorEvent();
	
	public Delegate_1x0<ActionEventAfter_1x0<State_1x3>> getOnStateChanged(); 
	
	public P getProgress();
	
	public State_1x3 getState();
	
	public Long getID();
	
	/**
	 * waits for finisihing the controller or getting exception.
	 * @return result
	 */
	public R waitForFinish();
	
	public R getResult();
	
	@Override
	public Boolean start();
	
	@Override
	public Boolean cancel();
		
	/**
	 * The states a controller reports through getState and getOnStateChanged.
	 */
	public static enum State_1x3{
		Created,Started,Finished,Canceled
	}
	
	public static class Utils{

		private Utils() {}
		
		
		/**
		 * The error listener is added before start so that errors fired during start are caught
		 * too. If several errors fire, only the last one is kept. The check comes after
		 * waitForFinish returns. A RuntimeException is rethrown as is, and any other Throwable is
		 * wrapped in IllegalStateException. The listener stays on the controller after the call.
		 */
		public static <R> R executeController(Controller_1x3<?, R> controller){
			final AtomicReference<Throwable> thrownRef = new AtomicReference<>(); 
			controller.getOnErrorEvent().add(new ActionListener_1x0<ActionEventAfter_1x0<Throwable>>(){
				
				@Override
				public void actionPerformedImpl(ActionEventAfter_1x0<Throwable> eventData) {
					thrownRef.set(eventData.getData());
				}
			});
			controller.start();
			R result = controller.waitForFinish();
			Throwable thrownable = thrownRef.get(); 
			if (thrownable != null){
				if (thrownable instanceof RuntimeException){
					throw (RuntimeException) thrownable;
				}else{
					throw new IllegalStateException(thrownable);
				}
			}
			return result;
		}
		
	}
}
