/*
 * Copies an input stream to an output stream on an executor thread, counting bytes and firing
 * progress events as it goes. start() submits the copy, which flushes the output, stores the byte
 * count as result and progress and then moves to Finished. Both streams are closed by setState()
 * whenever the state becomes Finished or Canceled, so cancel() also breaks off a copy blocked on
 * the streams. waitForFinish() blocks on a latch counted down once the task ends. When the
 * constructor creates its own one-thread executor, the task shuts it down after the copy.
 */
package org.bralazo.controllers.impl;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bralazo.commons.concurrent.ConcurrentUtils_1x2;
import org.bralazo.controllers.Controller_1x3;

/**Copy input stream to output asynchronously and allow to cancel execution*/
public class StreamCopyController_1x3 extends AbstractController_1x3<Long, Long> {
	
	/**
	 * Used both as the read buffer size and as the default progress interval.
	 */
	public static final int DEFAULT_BUFFER_SIZE = 4096;
	
	private InputStream input;
	private OutputStream output;
	private int eventAfterByteNumber;
	
	public static StreamCopyController_1x3 of(InputStream input, OutputStream output) {
		return new StreamCopyController_1x3(input, output);
	}
	
	public static StreamCopyController_1x3 of(InputStream input, OutputStream output, int fireEventAfterByteNumber) {
		return new StreamCopyController_1x3(input, output, fireEventAfterByteNumber);
	}
	
	public static StreamCopyController_1x3 of(InputStream input, OutputStream output, ExecutorService executor) {
		return new StreamCopyController_1x3(input, output, executor);
	}
	
	public static StreamCopyController_1x3 of(InputStream input, OutputStream output, ExecutorService executor, int fireEventAfterByteNumber) {
		return new StreamCopyController_1x3(input, output, executor, fireEventAfterByteNumber);
	}
	
	private boolean isExecutorCreated = false;
	private ExecutorService executor;	
	
	public StreamCopyController_1x3(InputStream input, OutputStream output) {
		this(input, output, DEFAULT_BUFFER_SIZE);
	}
	
	public StreamCopyController_1x3(InputStream input, OutputStream output, int fireEventAfterByteNumber) {
		this(input, output, ConcurrentUtils_1x2.createFixedExecutorService(1, StreamCopyController_1x3.class.getCanonicalName()), fireEventAfterByteNumber);
		// Runs after the delegated constructor, marking the executor as owned so the copy task
		// shuts it down when done.
		isExecutorCreated = true;
	}

	public StreamCopyController_1x3(InputStream input, OutputStream output, ExecutorService executor) {
		this(input, output, executor, DEFAULT_BUFFER_SIZE);
	}	
	
	public StreamCopyController_1x3(InputStream input, OutputStream output, ExecutorService executor, int fireEventAfterByteNumber) {
		super();
		
		Preconditions.checkNotNull(input);
		Preconditions.checkNotNull(output);
		Preconditions.checkNotNull(executor);
		Preconditions.checkArgument(0 < fireEventAfterByteNumber, "eventAfterByteNumber should be greater then 0!");
		
		this.input = input;
		this.output = output;
		this.eventAfterByteNumber = fireEventAfterByteNumber;
		this.executor = executor;		
	}

	private CountDownLatch finishedLatch = new CountDownLatch(1);
	private AtomicBoolean isCanceled = new AtomicBoolean(false);
	
	/**Ruturn count of bytes - same as getResult*/
	public Long waitForFinish() {
		try {
			finishedLatch.await();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		
		// The byte count on success, or -1 if the copy failed.
		return getResult();
	}
	
	public Boolean start() {
		// Set before the task is submitted, so a short copy can't reach Finished first.
		setState(Controller_1x3.State_1x3.Started);
		executor.execute(new Runnable() {
			public void run() {
				try {
					// When an exception occurs, the result becomes -1 and the state is set to
					// Canceled, which closes the streams.
					long count = copyLarge(input, output);
					// Buffered bytes are written out before Finished, so a failing flush is reported
					// instead of being ignored when the output is closed.
					if (!Controller_1x3.State_1x3.Canceled.equals(getState())) output.flush();
					setResult(count);
					setProgress(count);
					if (!Controller_1x3.State_1x3.Canceled.equals(getState())) setState(Controller_1x3.State_1x3.Finished);
				} catch (Throwable e) {
					fireOnErrorEvent(e);
					setResult(-1l);
					// A state already set to Canceled by cancel() is left as it is.
					if (Controller_1x3.State_1x3.Started.equals(getState())) setState(Controller_1x3.State_1x3.Canceled);
				} finally {
					finishedLatch.countDown();
				}
				
				// Only an executor created by a constructor here is shut down; one passed in is
				// left running.
				if (isExecutorCreated) {
					executor.shutdown();
				}
			}
		});		
		
		return true;
	}	
	
	 private long copyLarge(InputStream input, OutputStream output) throws IOException {
		 long delta = 0;
 		 byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
	     long count = 0;
	     int n = 0;
	     // The cancel flag is checked after each read, so a block read after cancel() is discarded
	     // rather than written.
	     while (-1 != (n = input.read(buffer))
	    		 && !isCanceled.get()) {
	    	 output.write(buffer, 0, n);
	    	 count += n;
	    	 delta += n;
	    	 // An event fires only when the bytes since the last event exceed the interval: with
	    	 // 4096 and full 4096-byte reads, the first read leaves delta at 4096, and the second
	    	 // reaches 8192, fires with count 8192 and resets delta.
	    	 if (eventAfterByteNumber < delta) {
				fireOnProgressChangedEvent(count);
				delta = 0;
	    	 }
	     }
	     
	     return count;
	 }
	
	public Boolean cancel() {
		// Closing the streams here can make a blocked read or write throw; the task then reports
		// the error and sets the result to -1.
		setState(Controller_1x3.State_1x3.Canceled);
		isCanceled.set(true);
		return true;
	}
	
	@Override
	protected void setState(Controller_1x3.State_1x3 state) {
		super.setState(state);
		
		// Close failures are ignored so that closing one stream does not stop the other from being
		// closed.
		if (Controller_1x3.State_1x3.Canceled.equals(state) || Controller_1x3.State_1x3.Finished.equals(state)) {
			try{
				if (input != null) {
					input.close();
				}
			} catch (Throwable e) {
				;//ignore
			}
			
			try{
				if (output != null) {
					output.close();
				}
			} catch (Throwable e) {
				;//ignore
			}
		} 
	}

	
}
