package org.bralazo.commons.io.streams.decorators;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lets threads wait in block() until close() is called. block() returns at once if close() already
 * ran.
 */
public class BlockingOutputStream_1x2 extends OutputStreamDecorator_1x2
{
	public static BlockingOutputStream_1x2 of(OutputStream os)
	{
		return new BlockingOutputStream_1x2(os);
	}
	// the objecv on which we will do the syncounising
	AtomicBoolean closedMutex;

	/**
	 * create new instance of blocking stream
	 * 
	 * @param os
	 *                underlying OutputStream
	 */
	public BlockingOutputStream_1x2(OutputStream os)
	{
		super(os);

		// create boolean if stream is clsoed the set the variable on ture
		this.closedMutex = new AtomicBoolean(false);
	}

	/**
	 * The close steam is set the boolean and notify all waiting threads
	 */
	@Override
	public void close() throws IOException
	{
		// If closing the wrapped stream throws, the flag stays false and waiters keep waiting.
		super.close();

		synchronized (this.closedMutex)
		{
			// set teh closeted to true
			this.closedMutex.set(true);
			// notify all waiitng threads.
			this.closedMutex.notifyAll();

		}
	}

	/**
	 * This method will block the caller thread till the stream is closed.
	 */
	public void block() throws InterruptedException
	{
		synchronized (this.closedMutex)
		{
			// wait till someone sets the mutex to true
			while (!this.closedMutex.get())
			{
				// The loop re-checks the flag after spurious wake-ups.
				this.closedMutex.wait();
			}
		}
	}
}
