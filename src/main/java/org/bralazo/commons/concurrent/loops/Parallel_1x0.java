package org.bralazo.commons.concurrent.loops;

import EDU.oswego.cs.dl.util.concurrent.FJTask;
import EDU.oswego.cs.dl.util.concurrent.FJTaskRunnerGroup;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.bralazo.commons.patterns.observer.Delegate_1x0Impl;
import org.bralazo.commons.util.ObjectPointer_1x0;

/**
 * This class contains static methods to parallel execute for and for-each 
 * loop implementations. This implementation uses the {@link FJTaskRunnerGroup} 
 * object. Parallel_1x0uses the Singleton pattern.
 * 
 * <p>This class managed all thread objects. It is very important that the loops in 
 * the Parallel class will not create one task for every index. If the grain 
 * greater one than only one task will be created and the task manage the 
 * range between the start and endposition.
 * </p>
 * 
 * <p>The create methods return a <code>Loop_1x0</code> object that isn't started. To wait
 * for the end of all task you must use the join method of the <code>Loop_1x0</code> object.
 * This methide will return if all task are really done or when the canceling is finished.
 * To cancel a loop use the cancel Method in <code>Loop_1x0</code>.</p>
 * 
 * 
 * 
 * <p>The <code>FJTaskRunnerGroup</code> class uses internally the fork join 
 * framework. This object manage all FJTaskRunner objects witch managing the
 * <code>FJTaks</code> objects and execute it. Every FJTaskRunner contains a 
 * thread object from the java.lang.Thread class. In the normal case there doesn't
 * exist a more or less threads as processors avaiable. The task manage is decoopereted
 * in the FJTaskRunner objects with has a double linked FJTask list and the work stealing
 * algorithm.</p>      
 * 
 * <p>For cancabilities the <code>Loop_1x0</code> object contains a join function to prevatin
 * thread lock. The join method block the caller till all is done. It is the same
 * function like the join methods of the Threads. If the join method is called 
 * first the loop started automaticaly.</p>
 * 
 * @see Loop_1x0
 * 
 */
public class Parallel_1x0 {

	/**
	 * This method creates an parralel for loop and start it. The loop has the 
	 * common java for loop functions except of the loop statement part. For example: 
	 * <pre>
	 *  
	 *  for(int i=start;i<end;){
	 *   task.iteration(i);
	 *   i++;
	 *  }
	 * 
	 * </pre>
	 * 
	 * <p>The grain by this kind for make has the value one. To set an own grain value use 
	 * the {@link #For(int, int, int, ForTask_1x0)} method. Because these loop methods return
	 * if all task are done.</p>
	 * 
	 * 
	 * 
	 * <p>The <code>Loop_1x0</code> object manage the counting of all started and stopped task. 
	 * This object and the used atomic variables only in the loop static method allocated. 
	 * So every loop will be created separated without problems. </p> 
	 * @param start start value for the for loop
	 * @param end end value for the for loop
	 * @param task loop task
	 */
	public static void For(int start, int end, ForTask_1x0 task) {
		// The loop is created, started and then joined, so this call returns only after the loop
		// is finished or canceled.
		Loop_1x0 loop = createFor(start, end, task);
		loop.start(); // start the loop
		loop.join(); // tells the operation system to put this thread in wait queue
	}
	
	/**
	 * This method works like the method {@link #For(int, int, ForTask_1x0)} with the 
	 * difference that the loop will not automatically started. To start this parallel
	 * loop use the start or join method in the <code>Loop_1x0</code> object returned by 
	 * this method.
	 */
	public static Loop_1x0 createFor(int start, int end, ForTask_1x0 task) {
		// A grain of one means one chunk task per index, each run on the shared default group.
		return createFor(start,end,1,task);
	}
	
	public static void For(int start, int end, int grain, ForTask_1x0 task) {
		Loop_1x0 loop = createFor(start, end,grain, task);
		loop.start(); // start the loop
		loop.join(); // tells the operation system to put this thread in wait queue
	}
	
	/**
	 * This runs on its own temporary group with numberOfThreads threads instead of the shared
	 * default group.
	 */
	public static void For(int start, int end, int grain,int numberOfThreads, ForTask_1x0 task) {
    if(numberOfThreads<1){
      throw new IllegalArgumentException("numberOfThreads must be positive number bgger as zero!");
    }
    // create the number of Threads for the forJoin loop
    FJTaskRunnerGroup group = new FJTaskRunnerGroup(numberOfThreads);
    try {
      Loop_1x0 loop = createFor(start, end, grain,group, task);
      loop.start(); // start the loop
      loop.join(); // tells the operation system to put this thread in wait queue
    }
    finally {
      // The temporary group's threads are interrupted only after join returns or throws, so
      // tasks are not cut off while the loop is still running.
      group.interruptAll(); // stop the threads of the temporary group
    }
  }

  public static Loop_1x0 createFor(int start, int end, int grain, ForTask_1x0 task) {
		return createFor(start,end,grain,getTaskGroup(),task);
	} 
	
	public static Loop_1x0 createFor(int start, int end, int grain, FJTaskRunnerGroup group, ForTask_1x0 task) {
		if (grain < 1) {
			throw new IllegalArgumentException("grain must be bigger  then 0");
		}
		// An empty range, where end equals start, throws here instead of finishing at once, so
		// callers must rule out empty ranges before calling.
		if (end <= start) {
			throw new IllegalArgumentException("start must be smaller as the end");
		}
		if (group == null) {
			throw new IllegalArgumentException("FJTaskRunnerGroup must be unequal to zero");
		}
		if (task == null) {
			throw new IllegalArgumentException("task must be unequal to zero");
		}
		// declares that the loop is canceled
		final ObjectPointer_1x0<Boolean> canceled = new ObjectPointer_1x0<Boolean>(false);
		// represents the number of FJTask task objects started
		// for loop tasks management
		final ForTask_1x0 task2 = task;
		final AtomicInteger activeTaskNumber = new AtomicInteger(0);
		final AtomicBoolean finished = new AtomicBoolean(false);
		// all task can finished before all task are started
		// and the activeTaskNumber is 0. this case would 
		// have declare that the loop was finished
		final AtomicBoolean allTaskStarted = new AtomicBoolean(false);
		final int grain2 = grain;
		// this is the on finished delegate
		final ObjectPointer_1x0<Delegate_1x0Impl<ActionEvent>> onFinishedEvent = new ObjectPointer_1x0<Delegate_1x0Impl<ActionEvent>>(null);
		// the first exception thrown by an iteration, rethrown by join
		final AtomicReference<RuntimeException> failure = new AtomicReference<RuntimeException>();
		
		// final because of the anonymous inner classes
		final int start2 = start;
		final int end2 = end;
		
		// this is the start task which manages the start of all process
		FJTask mainTask = new FJTask() {
			
			public void run() {
				
				// Each pass starts one chunk task over [i, min(i + grain, end)); e.g. start 0, end
				// 10, grain 4 gives the chunks [0,4), [4,8) and [8,10), so three tasks in total.
				for (int i = start2; i < end2; i += grain2) {
					// because of the is final
					final int tStart = i;
					// the next lines means
          // if end < i + grain than tEndTemp = end else tEndTemp = i + grain
          int tEndTemp = i + grain2;
          // This caps the last chunk at end, so an iteration value of end or higher is never
          // passed to the task.
          if(end2<tEndTemp){tEndTemp=end2;}
          // because of the is final          
					final int tEnd = tEndTemp;
					
					// declaration of an FJTask for chunk executing
					FJTask chunkTask = new FJTask() {
						
						public void run() {
						  
							int j = tStart;
							try {
								while (j < tEnd) {
									// The cancel flag is checked before every single index, so a
									// canceled chunk stops after its current iteration and the rest of
									// its range is skipped.
									if (!canceled.getObject()) {
										task2.iteration(j);
										j++;
									}
									// if the loop was aborted; the last chunk to stop signals the finish
									// below, so join waits for the chunks still running
									else { 
										break;
									}
								}
							}
							catch (RuntimeException e) {
								// An exception left to the group would end its runner thread and skip
								// the count below, so join would wait forever; join rethrows it.
								failure.compareAndSet(null, e);
							}
							
							// decrement the number of active tasks and catch this value
              // in a variable. Important is that no other thread/ task can increment this
              // at the same time!	
							int taskNumber = activeTaskNumber.decrementAndGet();
							// The finish is only signalled when the counter hits zero after the
							// main task has set allTaskStarted; a zero seen earlier is only a gap
							// between two chunk starts.
							if (taskNumber == 0 && allTaskStarted.get() == true) {
								synchronized (finished) {
									finished.set(true);
									finished.notifyAll();
									fireOnFinishedEvent();
								}
							}
						}
					};
					// importent that the count of active tasks will be increment before we execute the task
          // to prevent that the active tasks count will be zero between two tasks that run after 
          // one task. the duration can be zero or closly to zero but it is possible that it happens
          // And action of a seamaphore
					activeTaskNumber.incrementAndGet();
					// The counter is raised before executeTask, so a chunk that finishes at once
					// can never bring the count to zero while more chunks are still to come.
					group.executeTask(chunkTask);
					// stop starting new tasks if the loop was canceled
					if (canceled.getObject()) {
						// After a cancel no further chunks are started; chunks already handed to
						// the group still run and check the flag themselves.
						break;
					}
				}
				// importent that the flag will be set  before check active task number 
				allTaskStarted.set(true);
				
				// covers the case that all tasks were done before the flag was set
				if(activeTaskNumber.get()==0){
				  // If the last chunk finished before allTaskStarted was set, it saw the flag as
				  // false and did not signal, so the main task signals here instead. In a race
				  // both sides may signal, so listeners of the finished event can get it more than
				  // once.
				  synchronized (finished) {
            finished.set(true);
            finished.notifyAll();
            fireOnFinishedEvent();
          }
				}
			}
			
			private void fireOnFinishedEvent(){
			  // The event is only created on the first getOnFinishedEvent call; if nobody asked
			  // for it before the finish, nothing is fired.
			  if(onFinishedEvent.getObject()==null)return;
			  onFinishedEvent.getObject().fire(new ActionEvent(this, 0, "Finished"));
			  
			}
			
		};

		// initialize and return part
		Loop_1x0 loop = new Loop_1x0() {
		  
		  private boolean started = false;

			// Calling start more than once hands the same main task to the group again, which
			// starts every chunk again.
			public synchronized void start() {
			  started = true;
				group.executeTask(mainTask);
			}

			public FJTaskRunnerGroup getTaskRunnerGroup() {
				return group; // this is the task group
			}
			
			public Void cancel() {
				canceled.setObject(true);
				return null;
			}

			public void join() {
        // start the loop if it is not already started and store the started status
        synchronized(this){
          if(!started){
            start();
          }
        }
				
				synchronized (finished) {
					// The wait is repeated because wait can also return on a spurious wakeup,
					// before finished is set.
					while(!finished.get()){
						try {
							finished.wait();
						}
						catch (InterruptedException e) {
							// Print the stack traces if any exseption happen to
							// analyse the cause of error
							e.printStackTrace();
							// An interrupt while waiting is turned into an InternalError; the loop
							// itself keeps running.
							throw new InternalError("thread was intterupted!");
						}
					}
				}
				// an iteration that threw fails the loop for the caller of join
				if (failure.get() != null) {
					throw failure.get();
				}
			}

      public Delegate_1x0Impl<ActionEvent> getOnFinishedEvent() {
        if(onFinishedEvent.getObject()==null){
          onFinishedEvent.setObject(new Delegate_1x0Impl<ActionEvent>());
        }
        return onFinishedEvent.getObject();
      };
		};
		// return the loop object
		return loop;
	}

	/**
	 * This method performs a for each loop and create for every iteration <b>one</b>
	 * <code>FJTask</code> object. This method uses an <code>ForEachTask_1x0</code>
	 * object.
	 * <p>This method blocks the called thread so that the termination of all parallel
	 * tasks can be waited for.</p>
	 * @param <E> the type of the object array elements 
	 * @param array the array witch contains the objects 
	 * @param task the task witch one element from the given array iterate
	 */
	public static <E> void ForEach(E[] array, ForEachTask_1x0<E> task) {
		createForEach(array, task).join();
	}
	
	/**
	 * This method performs a for each loop and create for every grain range 
	 * iterations <b>one</b> <code>FJTask</code> object. This method uses an 
	 * <code>ForEachTask_1x0</code> object.
	 * <p>This method blocks the called thread so that the termination of all parallel
	 * tasks can be waited for.</p>
	 * @param <E> the type of the object array elements 
	 * @param array the array witch contains the objects 
	 * @param grain the number of iterations for one <code>FJTask</code>
	 * @param task the task witch one element from the given array iterate
	 */
	public static <E> void ForEach(E[] array, int grain, ForEachTask_1x0<E> task) {
		createForEach(array, grain,task).join();
	}

	/**
	 * The behavior of this method is like the behavior of {@link #ForEach(Object[], ForEachTask_1x0)}.
	 * Only the returned <code>Loop_1x0</code> isn't started. You can check the state 
	 * with the methods in <code>Loop_1x0</code>.
	 * 
	 * @param <E> the type of the object array elements 
	 * @param array the array with witch the objects are contains
	 * @param task the task witch one element from the given array iterate
	 * @return the controls the Loop
	 */
	public static <E> Loop_1x0 createForEach(E[] array, ForEachTask_1x0<E> task) {
	  return createForEach(array,getTaskGroup(),task);
	}
	
	/**
	 * This method works like {@link #createForEach(Object[], ForEachTask_1x0)} method
	 * the onyl difference is the ability to use an task run group. Can be used to
	 * divide loops on processors.  
	 * @param <E> the type of the object array elements 
	 * @param array the array with witch the objects are contains
	 * @param task the task witch one element from the given array iterate
	 * @return the controls the Loop
	 */
	public static <E> Loop_1x0 createForEach(E[] array, FJTaskRunnerGroup group, ForEachTask_1x0<E> task) {
    return createForEach(array,1,group,task);
  }
	
	/**
   * This method performs the same action as {@link #createForEach(Object[], ForEachTask_1x0)}.
   * But by this method every <code>FJTask</code> iterate the given range. This
   * decreases the collection of used <code>FJtask</code> objects. Test and checks
   * can give the fastest size of the range. To tested with a small range. 
   * @return the controls the Loop
   */
  public static <E> Loop_1x0 createForEach(E[] array, int grain, ForEachTask_1x0<E> task) {
    return createForEach(array,grain,getTaskGroup(),task);
  }

  public static <E> Loop_1x0 createForEach(E[] array, int grain, FJTaskRunnerGroup group, ForEachTask_1x0<E> task) {
    if (grain < 1) {
      throw new IllegalArgumentException("grain must be bigger as 0");
    }
    if (array == null) {
      throw new IllegalArgumentException("array can't be null");
    }
    if (group == null) {
      throw new IllegalArgumentException("FJTaskRunnerGroup must be unequal to zero");
    }
    if (task == null) {
      throw new IllegalArgumentException("task must be unequal to zero");
    }
    // An empty array gives zero iterations, which createFor rejects, so it runs as an empty
    // collection loop, which finishes at once.
    if (array.length == 0) {
      return createForEach(Collections.<E>emptyList(), group, task);
    }
    // create the for task for the parallel iteration
    int iterations = array.length / grain;
    if(array.length % grain != 0){iterations++;}
    final E[] array2 = array;
    final int grain2 = grain;
    final ForEachTask_1x0<E> task2 = task;
    // Each index of the inner for loop stands for one grain range of the array, which is why the
    // inner loop uses a grain of one.
    Loop_1x0 loop = createFor(0, iterations, 1, group, new ForTask_1x0() {

      public void iteration(int i) {
        // iterate all elements of the i-th grain range
        int start = i * grain2;
        int end = start + grain2;
        // The last range is cut off at the array length; e.g. for i = 2 and grain 4 it covers
        // [8,10) of a 10-element array.
        if(array2.length<end){end = array2.length;}
        for(int j = start;j<end;j++){
          E e = array2[j];
          task2.iteration(e);
        }
      }
    });
    return loop;
  }	

	
	/**
	 * 
	 * This method performs a for each loop and create for every iteration <b>one</b>
	 * <code>FJTask</code> object. This method uses an <code>ForEachTask_1x0</code>
	 * object.
	 * <p>This method blocks the called thread so that the termination of all parallel
	 * tasks can be waited for.</p>
	 * @param <E> the type of the collection elements 
	 * @param collection the collection with witch the objects are contains
	 * @param task the task witch one element from the given collection iterate
	 */
	public static <E> void ForEach(Collection<E> collection, ForEachTask_1x0<E> task) {
		createForEach(collection, task).join();
	}
	
	/**
	 * The behavior of this method is like the behavior of {@link #ForEach(Collection, ForEachTask_1x0)}.
	 * Only the returned <code>Loop_1x0</code> isn't started. You can check the state 
	 * with the methods in <code>Loop_1x0</code>.
	 * 
	 * @param <E> the type of the collection elements 
	 * @param collection the collection with witch the objects are contains
	 * @param task the task witch one element from the given collection iterate
	 * @return the controls the Loop
	 */
	public static <E> Loop_1x0 createForEach(Collection<E> collection, ForEachTask_1x0<E> task) {
	  return createForEach(collection,getTaskGroup(),task);
	}
	
	/**
	 * This method works like {@link #createForEach(Collection, ForEachTask_1x0)} method
   * the onyl difference is the ability to use an task run group. Can be used to
   * divide loops on processors.  
	 * @param <E> the type of the collection elements 
	 * @param collection with the objects
	 * @param group the task worker group
	 * @param task the task witch one element from the given collection iterate
	 * @return the controls the Loop
	 */
  public static <E> Loop_1x0 createForEach(Collection<E> collection, FJTaskRunnerGroup group, ForEachTask_1x0<E> task) {
    if (collection == null) {
      throw new IllegalArgumentException("collection must be unequal to zero");
    }
    if (group == null) {
      throw new IllegalArgumentException("FJTaskRunnerGroup must be unequal to zero");
    }
    if (task == null) {
      throw new IllegalArgumentException("task must be unequal to zero");
    }
    final Collection<E> collection2 = collection;
    // declares that the loop is canceled
    final ObjectPointer_1x0<Boolean> canceled = new ObjectPointer_1x0<Boolean>(false);
    // represents the number of FJTask task objects started
    // for loop tasks management
    final AtomicInteger activeTaskNumber = new AtomicInteger(0);
    final AtomicBoolean finished = new AtomicBoolean(false);
    // all task can finished before all task are started
    // and the activeTaskNumber is 0. this case would 
    // have declare that the loop was finished
    final AtomicBoolean allTaskStarted = new AtomicBoolean(false);
    // this is the on finished delegate
    final ObjectPointer_1x0<Delegate_1x0Impl<ActionEvent>> onFinishedEvent = new ObjectPointer_1x0<Delegate_1x0Impl<ActionEvent>>(null);
    // the first exception thrown by an iteration, rethrown by join
    final AtomicReference<RuntimeException> failure = new AtomicReference<RuntimeException>();
    
    // this is the start task which manages the start of all process
    FJTask mainTask = new FJTask() {
      
      public void run() {
        
        // The collection is read on a pool thread while the tasks run, so it must not be changed
        // by other code until the main task has gone through all of it.
        for (final E e: collection2) {          
          // declaration of an FJTask for one element
          FJTask elementTask = new FJTask() {          
            public void run() {
              try {
                // An element task that runs after cancel skips its element.
                if (!canceled.getObject()) {
                  task.iteration(e);
                }
              }
              catch (RuntimeException ex) {
                // An exception left to the group would end its runner thread and skip the count
                // below, so join would wait forever; join rethrows it.
                failure.compareAndSet(null, ex);
              }
              // decrement the number of active tasks and catch this value
              // in a variable. Important is that no other thread/ task can increment this
              // at the same time!   
              int taskNumber = activeTaskNumber.decrementAndGet();
              // The last element task to end marks the loop as finished, after a cancel too.
              if (taskNumber == 0 && allTaskStarted.get() == true) {
                synchronized (finished) {
                  finished.set(true);
                  finished.notifyAll();
                  fireOnFinishedEvent();
                }
              }
            }
          };
          // importent that the count of active tasks will be increment before we execute the task
          // to prevent that the active tasks count will be zero between two tasks that run after 
          // one task. the duration can be zero or closly to zero but it is possible that it happens
          // And action of a seamaphore
          activeTaskNumber.incrementAndGet();
          group.executeTask(elementTask);
          // if the task was canceled. this for func. can be stoped here
          if (canceled.getObject()) {
            break;
          }
        }
        // importent that the flag will be set  before check active task number 
        allTaskStarted.set(true);
        
        // covers the case that all tasks were done before the flag was set
        if(activeTaskNumber.get()==0){
          synchronized (finished) {
            finished.set(true);
            finished.notifyAll();
            fireOnFinishedEvent();
          }
        }
      }
      
      private void fireOnFinishedEvent(){
        if(onFinishedEvent.getObject()==null)return;
        onFinishedEvent.getObject().fire(new ActionEvent(this, 0, "Finished"));
        
      }
      
    };

    // initialize and return part
    Loop_1x0 loopController = new Loop_1x0() {
      
      private boolean started = false;

      public synchronized void start() {
        started = true;
        group.executeTask(mainTask);
      }

      public FJTaskRunnerGroup getTaskRunnerGroup() {
        return group; // this is the task group
      }
      
      public Void cancel() {
        canceled.setObject(true);
        return null;
      }

      public void join() {
        // start the loop if it is not already started and store the started status
        synchronized(this){
          if(!started){
            start();
          }
        }
        synchronized (finished) {
          // repeated, as wait can also return on a spurious wakeup
          while(!finished.get()){
            try {
              finished.wait();
            }
            catch (InterruptedException e) {
              // Print the stack traces if any exseption happen to
              // analyse the cause of error
              e.printStackTrace();
              throw new InternalError("thread was intterupted!");
            }
          }
        }
        // an iteration that threw fails the loop for the caller of join
        if (failure.get() != null) {
          throw failure.get();
        }
      }
      public Delegate_1x0Impl<ActionEvent> getOnFinishedEvent() {
        if(onFinishedEvent.getObject()==null){
          onFinishedEvent.setObject(new Delegate_1x0Impl<ActionEvent>());
        }
        return onFinishedEvent.getObject();
      };
    };
    // return the loop object
    return loopController;
	}
	
	/**
	 * This method performs the same actions as the {@link #createForEach(List, int, ForEachTask_1x0)}
	 * method. This method blocks the calling thread until the loop is finished.
	 * 
	 * @param <E>
	 * @param list
	 * @param grain
	 * @param task
	 */
	public static <E> void ForEach(List<E> list, int grain, ForEachTask_1x0<E> task){
	  createForEach(list,grain,task).join();
	}
	
	/**
	 * This method performs a pararallel for each loop on the given list with the given
	 * task to execute. The difference between this loop method and the {@link #createForEach}
	 * methods is, the use of the iteration support over the list object (the {@link ListIterator}).
	 * This kind of loop will make sence if it is not possible to create an index based
	 * access on the list.
	 * 
	 * <p>The <code>Loop_1x0</code> object returned by this method has the same contract as
	 * all other loop implementations. This returned loop manage the loop and should be
	 * used if you whant to checking the state and cancelling the loop.
	 * 
	 * @param <E> is the type of the list and will be the type of the elements in the list
	 * @param list this list containing all elements
	 * @param grain means the number of iterations for one <code>FJTask</code> task execute
	 *        this method didn't use the list.subList method and shecks that the grain values
	 *        which need less than one complete iteration over the list.
	 * @param task this is the task to execute for every task of the list
	 * @return the loop controller
	 */
	public static <E> Loop_1x0 createForEach(List<E> list, int grain, ForEachTask_1x0<E> task){
	  return createForEach(list,grain,getTaskGroup(),task);
	}
	
	/**
	 * 
	 * This method performs a pararallel for each loop on the given list with the given
   * task to execute. The difference between this loop method and the {@link #createForEach}
   * methods is, the use of the iteration support over the list object (the {@link ListIterator}).
   * This kind of loop will make sence if it is not possible to create an index based
   * access on the list.
	 * 
	 * <p>The <code>Loop_1x0</code> object returned by this method has the same contract as
   * all other loop implementations. This returned loop manage the loop and should be
   * used if you whant to checking the state and cancelling the loop.
	 * 
	 * @param <E> is the type of the list and will be the type of the elements in the list
	 * @param grain means the number of iterations for one <code>FJTask</code> task execute
	 *        this method didn't use the list.subList method and shecks that the grain values
	 *        which need less than one complete iteration over the list.
	 * @param list this list containing all elements
	 * @param group this is the group on witch the created tasks will executed
	 * @param task this is the task to execute for every task of the list
	 * @return the loop controller
	 */
	public static <E> Loop_1x0 createForEach(List<E> list, int grain, FJTaskRunnerGroup group, ForEachTask_1x0<E> task) {
		if (grain < 1) {
			throw new IllegalArgumentException("grain must be bigger  then 0");
		}
		if (list == null ) {
			throw new IllegalArgumentException("the list must be unequal to zero");
		}
		if (group == null) {
			throw new IllegalArgumentException("FJTaskRunnerGroup must be unequal to zero");
		}
		if (task == null) {
			throw new IllegalArgumentException("task must be unequal to zero");
		}
		// declares that the loop is canceled
		final ObjectPointer_1x0<Boolean> canceled = new ObjectPointer_1x0<Boolean>(false);
		// represents the number of FJTask task objects started
		// for loop tasks management
		final ForEachTask_1x0<E> task2 = task;
		final AtomicInteger activeTaskNumber = new AtomicInteger(0);
		final AtomicBoolean finished = new AtomicBoolean(false);
		// all task can finished before all task are started
		// and the activeTaskNumber is 0. this case would 
		// have declare that the loop was finished
		final AtomicBoolean allTaskStarted = new AtomicBoolean(false);
		final int grain2 = grain;
		// this is the on finished delegate
		final ObjectPointer_1x0<Delegate_1x0Impl<ActionEvent>> onFinishedEvent = new ObjectPointer_1x0<Delegate_1x0Impl<ActionEvent>>(null);
		final List<E> list2 = list;
		// the first exception thrown by an iteration, rethrown by join
		final AtomicReference<RuntimeException> failure = new AtomicReference<RuntimeException>();
	
		// this is the start task which manages the start of all process
		FJTask mainTask = new FJTask() {
			
			public void run() {
			  // divide the list in chunks and execute one task for every chunk; after a cancel no
			  // further chunks are started
			  int size = list2.size();
			  for(int index = 0; index < size && !canceled.getObject();index += grain2){
			   // this chunk task executes the list 
			    final ListIterator<E> it = list2.listIterator(index);
			   FJTask chunkTask = new FJTask() {
			     // this task just iterate over the element of within the list iterator
			     public void run() {	
            int counter = 0;
			      // At most grain elements are read per chunk, and hasNext stops the last, shorter
			      // chunk; e.g. size 10 and grain 4 gives chunks of 4, 4 and 2. The cancel flag is
			      // checked before every element, so a canceled chunk skips the rest of it.
			      try {
			        while(counter <grain2 && it.hasNext() && !canceled.getObject()){
		            E e =  it.next(); 
			          task2.iteration(e);
                counter++;
			        }
			      }
			      catch (RuntimeException ex) {
			        // An exception left to the group would end its runner thread and skip the count
			        // below, so join would wait forever; join rethrows it.
			        failure.compareAndSet(null, ex);
			      }
			      // decrement the number of active tasks and catch this value
	          // in a variable. Important is that no other thread/ task can increment this
	          // at the same time!   
	          int taskNumber = activeTaskNumber.decrementAndGet();
	          // The last chunk to end marks the loop as finished, after a cancel too.
	          if (taskNumber == 0 && allTaskStarted.get() == true) {
	            synchronized (finished) {
	              finished.set(true);
	              finished.notifyAll();
	              fireOnFinishedEvent();
	            }
	          }	        
			    }
			   };
			   // importent that the count of active tasks will be increment before we execute the task
         // to prevent that the active tasks count will be zero between two tasks that run after 
         // one task. the duration can be zero or closly to zero but it is possible that it happens
         // And action of a seamaphore
         activeTaskNumber.incrementAndGet();
         group.executeTask(chunkTask);
			  }
				// importent that the flag will be set  before check active task number 
				allTaskStarted.set(true);			
				// covers the case that all tasks were done before the flag was set
				if(activeTaskNumber.get()==0){
				  synchronized (finished) {
            finished.set(true);
            finished.notifyAll();
            fireOnFinishedEvent();
          }
				}
			}
			
			private void fireOnFinishedEvent(){
			  if(onFinishedEvent.getObject()==null)return;
			  onFinishedEvent.getObject().fire(new ActionEvent(this, 0, "Finished"));			  
			}
			
		};

		// initialize and return part
		Loop_1x0 loopController = new Loop_1x0() {
		  
		  private boolean started = false;

			public synchronized void start() {
			  started = true;
				group.executeTask(mainTask);
			}

			public FJTaskRunnerGroup getTaskRunnerGroup() {
				return group; // this is the task group
			}
			
			public Void cancel() {
				canceled.setObject(true);
				return null;
			}

			public void join() {
        // start the loop if it is not already started and store the started status
        synchronized(this){
          if(!started){
            start();
          }
        }
				
				synchronized (finished) {
					// repeated, as wait can also return on a spurious wakeup
					while(!finished.get()){
						try {
							finished.wait();
						}
						catch (InterruptedException e) {
							// Print the stack traces if any exseption happen to
							// analyse the cause of error
							e.printStackTrace();
							throw new InternalError("thread was intterupted!");
						}
					}
				}
				// an iteration that threw fails the loop for the caller of join
				if (failure.get() != null) {
					throw failure.get();
				}
			}

      public Delegate_1x0Impl<ActionEvent> getOnFinishedEvent() {
        if(onFinishedEvent.getObject()==null){
          onFinishedEvent.setObject(new Delegate_1x0Impl<ActionEvent>());
        }
        return onFinishedEvent.getObject();
      };
		};
		// return the loop object
		return loopController;
	}
	
  /**
   * The private constructor means no instances; all access is through the static methods.
   */
  private Parallel_1x0() {}

  /**
   * This method returns the default <code>FJTaskRunnerGroup</code> object. This
   * object is the internal global Parallel loop group. In this group (means also 
   * on the CPUs that are exist in this group) all parallel loops run.
   * @return the default task worker group
   */
  public static FJTaskRunnerGroup getTaskGroup(){
    return SingletonHolder.group;
  }
  /**
   * This class lazily holds the default group (initialization-on-demand holder). 
   */
  private static class SingletonHolder {
    // create the default cpu group for all for loops
    private static final FJTaskRunnerGroup group = new  FJTaskRunnerGroup(Runtime.getRuntime().availableProcessors());
  }
  
}
