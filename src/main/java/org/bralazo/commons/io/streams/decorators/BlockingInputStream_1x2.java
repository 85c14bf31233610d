package org.bralazo.commons.io.streams.decorators;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lets threads wait in block() until close() is called. block() returns at once if close() already
 * ran.
 */
public class BlockingInputStream_1x2 extends InputStreamDecorator_1x2 
{
	/**
	 * Static constructor
	 */
	public static BlockingInputStream_1x2 of(InputStream is)
	{
		return  new BlockingInputStream_1x2(is);
				
	}
	
	// the objecv on which we will do the syncounising
	AtomicBoolean closedMutex;

	/**
	 * create new instance of blocking stream
	 * 
	 * @param is
	 *                decorated Inputstream
	 */
	public BlockingInputStream_1x2(InputStream is)
	{
		super(is);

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
