/*
 * Passes each InputStream call, including mark, reset and close, to the wrapped stream and returns
 * its result unchanged, so a subclass overrides only the calls it wants to alter.
 */
package org.bralazo.commons.io.streams.decorators;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base decorator for input streams: forwards every method to the decorated stream.
 */
public class InputStreamDecorator_1x2 extends InputStream
{
	/**
	 * Protected and not final, so subclasses may read or replace the wrapped stream; every method
	 * dereferences it, so it must be set before use.
	 */
	protected InputStream	decorated;

	public InputStreamDecorator_1x2(InputStream decorated)
	{
		this.decorated = decorated;
	}

	@Override
	public int read() throws IOException
	{
		return this.decorated.read();
	}

	@Override
	public int read(byte[] b) throws IOException
	{
		return this.decorated.read(b);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		return this.decorated.read(b, off, len);
	}

	@Override
	public long skip(long n) throws IOException
	{
		return this.decorated.skip(n);
	}

	@Override
	public int available() throws IOException
	{
		return this.decorated.available();
	}

	@Override
	public void close() throws IOException
	{
		this.decorated.close();
	}

	@Override
	public void mark(int readlimit)
	{
		this.decorated.mark(readlimit);
	}

	@Override
	public void reset() throws IOException
	{
		this.decorated.reset();
	}

	@Override
	public boolean markSupported()
	{
		return this.decorated.markSupported();
	}
}
