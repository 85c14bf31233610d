package org.bralazo.commons.io.streams.decorators;

import java.io.IOException;
import java.io.OutputStream;

import org.bralazo.commons.patterns.Cancelable_1x0;

/**
 * With this class can be used to stop/or cancel the  current wirtying action. huch means by cancel the write oeratoin will throw an IOException at the next call of "wirte" operation.
 *
 */
public class CancelableOutputStream_1x2 extends OutputStreamDecorator_1x2 implements Cancelable_1x0<Boolean>
{
	/**
	 * Only the three write methods check the flag. flush() and close() are not overridden here.
	 */
	public static CancelableOutputStream_1x2 of(OutputStream os)
	{
		return new CancelableOutputStream_1x2(os);
	}
	// the state of canceltion
	private boolean isCanceled = false;

	/**
	 * creating new instance of canlcable with the given destination.
	 * 
	 * @param os
	 *                target OutputStream where the bytes will be wirtten.
	 */
	public CancelableOutputStream_1x2(OutputStream os)
	{
		super(os);
	}

	/**
	 * This is the method where all streams will be canceld.the
	 */
	@Override
	public Boolean cancel()
	{
		// set the canceled to true
		this.isCanceled = true;

		// Always reports success, and cancellation cannot be undone.
		return true;
	}

	// //////////////////////////////////////////////////////////////////
	// override the three wirte methods on the base class
	// //////////////////////////////////////////////////////////////////
	@Override
	public void write(int b) throws IOException
	{
		// did we getCanceleed
		if (this.isCanceled)
		{
			// Only writes started after cancel() fail. Bytes written earlier stay in the wrapped
			// stream.
			throw new IOException("the output stream was canceled, thus no more bytes can be written to it!");
		}

		// Writes go to the decorated stream directly, not through the base-class write methods.
		this.decorated.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		// did we getCanceleed
		if (this.isCanceled)
		{
			throw new IOException("the output stream was canceled, thus no more bytes can be written to it!");
		}

		this.decorated.write(b, off, len);
	}

	@Override
	public void write(byte[] b) throws IOException
	{
		// did we getCanceleed
		if (this.isCanceled)
		{
			throw new IOException("the output stream was canceled, thus no more bytes can be written to it!");
		}

		this.decorated.write(b);
	}
}
