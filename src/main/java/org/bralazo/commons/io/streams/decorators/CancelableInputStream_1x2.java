package org.bralazo.commons.io.streams.decorators;

import java.io.IOException;
import java.io.InputStream;

import org.bralazo.commons.patterns.Cancelable_1x0;

/**
 * A decorator for an {@link InputStream}. The canlable makes it possible to stop the data pipe tranich bytes from the underlaing inputstream.<br>
 * The canclable must be set as dipiper between the inptuvstream and the consumer.
 *
 */
public class CancelableInputStream_1x2 extends InputStreamDecorator_1x2 implements Cancelable_1x0<Boolean>
{

	public static CancelableInputStream_1x2 of(InputStream decorated)
	{
		return new CancelableInputStream_1x2(decorated);
	}

	// the state of canceltion
	boolean isCanceled = false;

	/**
	 * Create new instance of {@link CancelableInputStream_1x2}
	 * 
	 * @param is
	 *                wrapped inputstram.
	 */
	public CancelableInputStream_1x2(InputStream is)
	{
		super(is);
	}

	/**
	 * This is the method where all streams will be canceld.the
	 */
	@Override
	public Boolean cancel()
	{
		// set the canceled to true
		this.isCanceled = true;

		// Always reports success. Calling it again changes nothing, and cancellation cannot be
		// undone.
		return true;
	}

	// /////////////////////////////////////////////////////////////////////////////////
	// override the three read methods to check if we are canceld
	// /////////////////////////////////////////////////////////////////////////////////
	@Override
	public int read() throws IOException
	{

		// check if we are cancled.
		if (this.isCanceled)
		{
			// Only calls made after cancel() fail. A read already running in the wrapped stream is
			// not stopped, and bytes read before stay with the caller.
			throw new IOException("The input stream was cacneled, thus you can't read any bytes anymore!");
		}

		// delegate before
		return super.read();
	}

	/**
	 * Only the three read methods check the flag. Other stream methods are not overridden here.
	 */
	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{

		// check if we are cancled.
		if (this.isCanceled)
		{
			throw new IOException("The input stream was cacneled, thus you can't read any bytes anymore!");
		}

		// delegate before
		return super.read(b, off, len);
	}

	@Override
	public int read(byte[] b) throws IOException
	{
		// check if we are cancled.
		if (this.isCanceled)
		{
			throw new IOException("The input stream was cacneled, thus you can't read any bytes anymore!");
		}

		// delegeate before
		return super.read(b);

	}

}
