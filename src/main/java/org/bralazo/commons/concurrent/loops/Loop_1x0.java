package org.bralazo.commons.concurrent.loops;

import EDU.oswego.cs.dl.util.concurrent.FJTaskRunnerGroup;

import java.awt.event.ActionEvent;

import org.bralazo.commons.patterns.Cancelable_1x0;
import org.bralazo.commons.patterns.Joinable_1x0;
import org.bralazo.commons.patterns.observer.Delegate_1x0Impl;

/**
 * This is a base interface for the concurrent loop controller.
 * 
 * <p>
 * To cancel you Loop you must use {@link #cancel()}. The thresd witch starts
 * Loop method isn't blocked and the loop will be normal finished. The loop
 * can't be resumed. To wait for the termination of the loop invoke the {@link #join()} 
 * method after the Loop creation. All methods in this class are thread save.
 * <pre>    
 *     Loop_1x0 loop = Parallel_1x0.createFor(0,100000,task);
 *     //Loop is starting the task parallel
 *     loop.join();
 *      //if the loop is canceled this method returns too
 * </pre>
 * 
 * If the {@link #start()} method was invoked the loop can only be canceled if 
 * the tasks will be started. So they can look at the {{@link #cancel()} method.
 * Not started task will are ignored. The Loop object will be never lose it state
 * At this cale all methods come back but the state of the loop is not defined.
 * Because in the next second all tasks can be started.
 *          
 */
public interface Loop_1x0 extends Cancelable_1x0<Void>, Joinable_1x0 {

  /**
   * This event will be fired, if the loop is canceled or finished normaly.
   * The event fired after the joileable object state was finished.
   * @return the finished event
   */
  Delegate_1x0Impl<ActionEvent> getOnFinishedEvent();

  /**
   * This method starts the Loop and returns immediately, the calling
   * thread is not blocked.
   */
  void start();

  /**
   * This metod returns the task worker group in witch the loop tasks are
   * running. 
   * @return the task worker group
   */
  FJTaskRunnerGroup getTaskRunnerGroup();

}
