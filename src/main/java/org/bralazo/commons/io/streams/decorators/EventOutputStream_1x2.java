package org.bralazo.commons.io.streams.decorators;

import com.google.common.base.Preconditions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Timer;

import org.bralazo.commons.patterns.observer.Delegate_1x0;
import org.bralazo.commons.patterns.observer.Delegate_1x0Impl;
import org.bralazo.commons.patterns.observer.event.ActionEventAfter_1x0;

/**
 * With this class can you register the object, and get notified if there are some bytes written to OutputStream. Yu can use the {@link #getOnWriteEvent()} to register an listenr. Your listener get a
 * event, when the {@link #write(int)}..{@link #write(byte[])}..{@link #write(byte[], int, int)} method are called for a certain number of bytes (parameter "fireAfterByteNumber") to be written, or
 * when no more bytes were written within the time delay.
 *
 */
public class EventOutputStream_1x2 extends OutputStreamDecorator_1x2
{
	/**
	 * This is the number of pending bytes needed for an immediate event. The pending count
	 * restarts after each such event.
	 */
	private int fireAfterByteNumber;
	
	/**
	 * Same checks as the constructor, plus a null check on the stream.
	 */
	public static EventOutputStream_1x2 of(OutputStream os, int fireAfterByteNumber, int timeDalay)
	{
		 Preconditions.checkNotNull(os);
		 
		return new EventOutputStream_1x2(os,fireAfterByteNumber,timeDalay);
	}

	// the byte counter for the number of written bytes of out out (one byte is one int)
	private AtomicInteger byteCounter = new AtomicInteger(0);
	// the all byte counter by underlaying stream
	private AtomicInteger allByteCounter = new AtomicInteger(0);
	// the indicator if we are called from within another write method of this stream
	private AtomicBoolean isSubMethodCall = new AtomicBoolean(false);
	// id generator for seending the event with id
	private AtomicInteger idCounter = new AtomicInteger(0);
	// the onWrite event listener
	private Delegate_1x0<ActionEventAfter_1x0<Integer>> onWriteEvent;
	// the time that must pass after the last written byte till the remaining bytes are reported
	private int timeDelay = 5;
	// the timer for firing the event after writing the bytes
	private Timer timer;

	/**
	 * Creating new instance of EventChannelOutputStream. (Note: you should registerse a new listener with method {@link #getOnWriteEvent()} ). The timeDalay will be set on 5 millisecond.
	 * 
	 * @param os
	 *                destination {@link OutputStream} where the created {@link EventOutputStream_1x2} is the decorated
	 * @param fireAfterByteNumber
	 *                the number of bytes that must be writte to the this channel till the event is fired.
	 */
	public EventOutputStream_1x2(OutputStream os, int fireAfterByteNumber)
	{
		// Uses the 5 ms default delay.
		this(os, fireAfterByteNumber, 5);
	}

	/**
	 * Creating new instance of EventChannelOutputStream. (Note: you should registerse a new listener with method {@link #getOnWriteEvent()} )
	 * 
	 * @param os
	 *                destination {@link OutputStream} where the created {@link EventOutputStream_1x2} is the decorated
	 * @param fireAfterByteNumber
	 *                the number of bytes that must be writte to the this channel till the event is fired.
	 * @param timeDalay
	 *                the delay from the point where the last byte was written (in millis seconds) till the event for the remaining bytes is fired.
	 */
	public EventOutputStream_1x2(OutputStream os, int fireAfterByteNumber, int timeDalay)
	{
		super(os);

		// check that the fireAfterByteNumber and the delay are bigger then zero
		Preconditions.checkArgument(0 < fireAfterByteNumber);
		// A zero delay is rejected along with negative ones.
		Preconditions.checkArgument(0 < timeDalay);

		this.timeDelay = timeDalay;
		this.fireAfterByteNumber = fireAfterByteNumber;

		// init the delegator obejct for all listeners
		this.onWriteEvent = new Delegate_1x0Impl<ActionEventAfter_1x0<Integer>>();

		// init the timer to report the remaining bytes, if no more bytes are written within the time delay
		this.timer = new Timer(this.timeDelay, new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// reset the counter - this method is called by swing thread only..
				int count = 0;
				// The Swing Timer runs this on the event dispatch thread. Moving pending bytes
				// into the total under the byteCounter lock keeps it consistent with
				// tryToFireEvent() on the writing thread.
				synchronized (EventOutputStream_1x2.this.byteCounter)
				{
					// count is the new running total, not the pending bytes. For example, a total
					// of 8 with 2 pending gives 10.
					count = EventOutputStream_1x2.this.allByteCounter.addAndGet(EventOutputStream_1x2.this.byteCounter.get());
					EventOutputStream_1x2.this.byteCounter.set(0);
				}

				// check if we had any bytes and if the time alread ypassed...
				if (0 < count )
				{
					// fire the event
					EventOutputStream_1x2.this.fireOnWriteEvent(count);
				}
			}
		});

		// we our tiemr to not repeat!
		this.timer.setRepeats(false);
	}

	// /////////////////////////////////////////////////////////////////
	// overwrite the base methods of the dectorded Outputstream
	// /////////////////////////////////////////////////////////////////
	@Override
	public void write(int b) throws IOException
	{
		// write the byte into the dest channel
		if (this.isSubMethodCall.get())
		{
			// A nested write is passed through without counting, so no byte is counted twice.
			this.decorated.write(b);
		}
		else
		{
			// If the wrapped write throws, the flag is still cleared, so later writes fire events.
			this.isSubMethodCall.set(true);
			try
			{
				// wrote to desc
				this.decorated.write(b);
			}
			finally
			{
				// set the method is sub call;
				this.isSubMethodCall.set(false);
			}

			// try to fireevnt
			this.tryToFireEvent(1);
		}
	}

	/**
	 * Writes byte by byte through write(int), so the threshold is checked per byte and an event
	 * fires as soon as it is reached. For example, threshold 4 and 10 bytes give events at totals
	 * 4 and 8, and the timer later reports 10. The wrapped stream thus sees only single-byte
	 * writes. A null buffer fails with NullPointerException before anything is written.
	 */
	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException
	{
		// check out of buffer bounds
		if ((offset > buffer.length) || (offset < 0) || (count < 0) || (count > buffer.length - offset))
		{
			throw new IndexOutOfBoundsException("OutStream could not be written because buffer overflow!");
		}

		// to not get events at the moment we spilt our byte array we use single byte writing
		for (int i = offset; i < offset + count; i++)
		{
			this.write(buffer[i]);
		}

	}

	@Override
	public void write(byte[] buffer) throws IOException
	{
		this.write(buffer, 0, buffer.length);
	}

	// ////////////////////////////////////////////////////////////////////
	// internal helper methodes
	// ////////////////////////////////////////////////////////////////////
	/**
	 * This method will fire event for current objet if we have written enough bytes.
	 */
	protected void tryToFireEvent(int bytesNumber)
	{
		// Restarting on every counted write pushes the quiet-period event back, so the timer fires
		// only after timeDelay ms without writes.
		this.timer.restart();
		// now we desired number of bytes?
		int count = 0;
		// -1 stays when the threshold is not reached, and then no event fires.
		int allBytesCount = -1;

		synchronized (this.byteCounter)
		{
			// add the new written bytes to the counter
			count = this.byteCounter.addAndGet(bytesNumber);

			// check how many bytes
			if (this.fireAfterByteNumber <= count)
			{
				// Adding to the total and resetting the pending count under one lock keeps the
				// timer from reporting the same bytes again.
				allBytesCount = this.allByteCounter.addAndGet(count);
				this.byteCounter.set(0);
			}
		}

		// got enough data?
		if (this.fireAfterByteNumber <= count)
		{
			// fir the event
			this.fireOnWriteEvent(allBytesCount);
		}
	}

	// the highest byte number already reported, so no number is reported twice
	private AtomicInteger maxByteNumber = new AtomicInteger(-1);

	/**
	 * Fire the delegate.
	 * 
	 * @param count
	 *                number of bytes
	 */
	private void fireOnWriteEvent(int count)
	{

		// check if we have any event...
		if (this.onWriteEvent == null)
		{
			return;
		}

		// Totals come from the writing thread and the timer thread and may arrive out of order. A
		// total not above the highest one reported is dropped; the lock makes check, set and fire
		// one step, so no total is reported twice or after a larger one.
		synchronized (this.maxByteNumber)
		{
			if (this.maxByteNumber.get() < count)
			{
				this.maxByteNumber.set(count);
				// notify the delegate listeners about the total number of written bytes
				this.onWriteEvent.fire(new ActionEventAfter_1x0<Integer>(this, this.idCounter.getAndIncrement(), "READ BYTES NUMBER", count));
			}
		}
	}

	// ///////////////////////////////////////////////////////
	// getter setter
	// ///////////////////////////////////////////////////////

	/**
	 * Get access to the delegate of this class. You can attach the new listener to this delegate. You will get a event (type {@link ActionEventAfter_1x0}) if at least fireAfterByteNumber bytes were written
	 * to this class (which than will be send to destination object)
	 * 
	 * @return {@link Delegate_1x0} with the {@link ActionEventAfter_1x0} whose data is the number of all bytes already written to the destination
	 *         {@link OutputStream}
	 */
	public Delegate_1x0<ActionEventAfter_1x0<Integer>> getOnWriteEvent()
	{

		// have we already initilasied the delegate?
		if (this.onWriteEvent == null)
		{
			this.onWriteEvent = new Delegate_1x0Impl<ActionEventAfter_1x0<Integer>>();
		}

		return this.onWriteEvent;
	}

	/**
	 * @return the timeDelay
	 */
	public int getTimeDelay()
	{
		return this.timeDelay;
	}

}
