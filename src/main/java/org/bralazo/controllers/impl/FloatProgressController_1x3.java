package org.bralazo.controllers.impl;

import com.google.common.base.Preconditions;

import org.bralazo.commons.patterns.executable.Executable_1x2;
import org.bralazo.commons.patterns.observer.event.ActionEventAfter_1x0;
import org.bralazo.commons.patterns.observer.listener.ActionListener_1x0;
import org.bralazo.controllers.Controller_1x3;

/**
 * A FloatProgressController wraps a given controller and converts progress to a Float value.
 * Thus every controller in the framework or outside of the framework with an arbitrary progress typ can be converted to a
 * Controller with a float progress!
 * This helps to generate only Controller with Float<b>progress</b> an thus reduces the effort to integrate new controls in the framework.
 *  
 */
public class FloatProgressController_1x3<P,R> extends AbstractController_1x3<Float, R>{

	Controller_1x3<P,R> adapted;
	
	public FloatProgressController_1x3(Controller_1x3<P,R> c) {
		Preconditions.checkNotNull(c);
		this.adapted=c;
	}
	
	@Override
	public R waitForFinish() {
		return adapted.waitForFinish();
	}

	@Override
	public Boolean start() {
		// Listeners are added before the adapted controller starts, so its progress, state and
		// error events are mirrored onto this controller from the beginning.
		adapted.getOnProgressChanged().add(new ActionListener_1x0<ActionEventAfter_1x0<P>>() {

			@Override
			public void actionPerformedImpl(ActionEventAfter_1x0<P> event) {
				float progress = convertProgressToFloat(event.getData());
				// The converted value must lie in the range 0 to 1. Otherwise
				// IllegalStateException is thrown inside the listener and no progress is set.
				Preconditions.checkState(0<=progress && progress<=1, "progress should be 0<=progress<=1 but was progress="+progress);
				setProgress(progress);
				
			}
		});
		adapted.getOnStateChanged().add(new ActionListener_1x0<ActionEventAfter_1x0<Controller_1x3.State_1x3>>() {

			@Override
			public void actionPerformedImpl(ActionEventAfter_1x0<State_1x3> event) {
				// The state is copied as it comes, so the setState rules apply here too. A
				// repeated state fires no event.
				setState(event.getData());
				
			}
		});
		adapted.getOnErrorEvent().add(new ActionListener_1x0<ActionEventAfter_1x0<Throwable>>() {

			@Override
			public void actionPerformedImpl(ActionEventAfter_1x0<Throwable> event) {
				fireOnErrorEvent(event.getData());
				
			}
		});
		return adapted.start();
		
	}

	@Override
	public Boolean cancel() {
		return adapted.cancel();
	}

	@Override
	public R getResult() {
		return adapted.getResult();
	}


	/**
	 * The default implementation always returns 0;
	 * if you use this type of controller you must override this method, to use the progress feature.
	 * @param data The progress of the inner controld
	 * @return always 0
	 */
	protected float convertProgressToFloat(P data){
		// With this default the mirrored progress stays at 0 for the whole run.
		return 0.0f;
	}
	
	public static <P,R> FloatProgressController_1x3<P,R> of(Controller_1x3<P,R> c){
		return new FloatProgressController_1x3<P,R>(c);
			
	}
	public static <P, R> FloatProgressController_1x3<P, R> of(
			Controller_1x3<P, R> c,
			final Executable_1x2<Float, P> progressConverter) {
		Preconditions.checkNotNull(progressConverter);
		return new FloatProgressController_1x3<P,R>(c){

			@Override
			protected float convertProgressToFloat(P data) {
				// A null or a value outside 0 to 1 from the converter is rejected here.
				Float progress = progressConverter.execute(data);
				Preconditions.checkNotNull(progress, "ProgressConverter generated null, but a float value is expected!");
				Preconditions.checkArgument(0<=progress, "ProgressConverter generated invalid value! The value must exceed 0.0 but was "+progress+".");
				Preconditions.checkArgument(progress<=1, "ProgressConverter generated invalid value! The value must less then 1.0 but was "+progress+".");
				
				return progress;
			}
			
		};
	}

	

}
