package org.bralazo.commons.io.streams.decorators;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.bralazo.commons.patterns.observer.Delegate_1x0;
import org.bralazo.commons.patterns.observer.Delegate_1x0Impl;
import org.bralazo.commons.patterns.observer.event.ActionEventAfter_1x0;

/**
 * Counts bytes returned by reads and fires an event carrying the running total after each read
 * that returned data. For example, reads of 3 and 5 bytes give totals 3 and 8.
 */
public class EventInputStream_1x2 extends InputStreamDecorator_1x2
{
	public static EventInputStream_1x2 of(InputStream is)
	{
		Preconditions.checkNotNull(is);
		return new EventInputStream_1x2(is);
	}
	// counter for id gerenation
	private AtomicInteger idCounter = new AtomicInteger(0);
	// flag if the class is used wights a submethodcall
	private AtomicBoolean isSubMethodCall = new AtomicBoolean(false);
	// delegate to register listeners
	private Delegate_1x0<ActionEventAfter_1x0<Integer>> onReadEvent;
	// number of already read bytes
	private AtomicInteger allBytesReadedNumber = new AtomicInteger(0);

	/**
	 * create new instance of event stream which informs the listeners about the read bytes.
	 * 
	 * @param is
	 *                wrapped inputstream
	 */
	public EventInputStream_1x2(InputStream is)
	{
		super(is);
		Preconditions.checkNotNull(is);
	}

	// /////////////////////////////////////////////////////////////////
	// override the read methods because of the data rate
	// /////////////////////////////////////////////////////////////////
	@Override
	public synchronized int read() throws IOException
	{
		// check if wa are not callesd within another method call..
		if (this.isSubMethodCall.get())
		{
			// yes, then delegate
			return this.decorated.read();
		}

		// set the isSubmethod true
		this.isSubMethodCall.set(true);

		// delegate
		int b;
		try
		{
			b = this.decorated.read();
		}
		finally
		{
			// set the isSubmethod false, also when the read throws
			this.isSubMethodCall.set(false);
		}

		// have we read a byte?
		if (-1 < b)
		{
			// read one byte; notify the delegate listeners
			this.fireOnReadEvent(1);
		}

		// we fired our event, return b
		return b;
	}

	/**
	 * The read methods are synchronized, so only a re-entrant call on the same thread can see the
	 * flag set. Such nested reads are forwarded without firing, so no byte is counted twice. If
	 * the wrapped read throws, the flag is still cleared, so later reads fire their events.
	 */
	@Override
	public synchronized int read(byte[] b, int off, int len) throws IOException
	{

		// check if wa are not callesd within another method call..
		if (this.isSubMethodCall.get())
		{
			// yes, then delegate
			return this.decorated.read(b, off, len);
		}

		// set the isSubmethod true
		this.isSubMethodCall.set(true);

		// delegate
		int r;
		try
		{
			r = this.decorated.read(b, off, len);
		}
		finally
		{
			// set the isSubmethod false, also when the read throws
			this.isSubMethodCall.set(false);
		}

		// have we read a byte?
		if (0 < r)
		{
			// read some bytes; notify the delegate listeners
			this.fireOnReadEvent(r);
		}

		// return the result of the read.
		return r;
	}

	@Override
	public synchronized int read(byte[] b) throws IOException
	{
		// check if wa are not callesd within another method call..
		if (this.isSubMethodCall.get())
		{
			// yes, then delegate
			return this.decorated.read(b);
		}

		// set the isSubmethod true
		this.isSubMethodCall.set(true);
		// delegate
		int r;
		try
		{
			r = this.decorated.read(b);
		}
		finally
		{
			// set the isSubmethod false, also when the read throws
			this.isSubMethodCall.set(false);
		}

		// have we read a byte?
		if (0 < r)
		{
			// read some bytes; notify the delegate listeners
			this.fireOnReadEvent(r);
		}

		// return the result of the read.
		return r;
	}

	/**
	 * When we have read from the stream, we fire the event, thus all listeners can get informet about the update.
	 * 
	 * @param bytesNumber
	 *                number of bytes we have read
	 */
	protected void fireOnReadEvent(int bytesNumber)
	{
		// Zero is allowed, but the read methods only pass positive counts.
		Preconditions.checkArgument(-1 < bytesNumber);

		// check if we have any event...
		if (this.onReadEvent == null)
		{
			// Bytes are added to the total only once a delegate exists, so counting starts with
			// the first getOnReadEvent() call. The int total wraps after Integer.MAX_VALUE bytes.
			return;
		}

		// calculate the new all number of bytes.
		int totalBytesNumber = this.allBytesReadedNumber.addAndGet(bytesNumber);

		// notify the delegate listeners about the total number of read bytes
		this.onReadEvent.fire(new ActionEventAfter_1x0<Integer>(this, this.idCounter.getAndIncrement(), "READ BYTES NUMBER", totalBytesNumber));
	}

	// ///////////////////////////////////////////////////////////////////
	// getter setter
	// ///////////////////////////////////////////////////////////////////
	/**
	 * Get access to the {@link Delegate_1x0} which is informed about the progress of the {@link InputStream}.
	 * 
	 * @return access to delegate for readed bytes
	 */
	public Delegate_1x0< ActionEventAfter_1x0<Integer>> getOnReadEvent()
	{

		// did we already inititlaize out delate?
		if (this.onReadEvent == null)
		{
			this.onReadEvent = new Delegate_1x0Impl<ActionEventAfter_1x0<Integer>>();
		}

		return this.onReadEvent;
	}

}
