/*
 * Passes each write, flush and close straight to one wrapped stream, so a subclass overrides only
 * the calls it changes and inherits pass-through for the rest.
 */
package org.bralazo.commons.io.streams.decorators;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base decorator for output streams: forwards every method to the decorated stream.
 */
public class OutputStreamDecorator_1x2 extends OutputStream
{
	protected OutputStream	decorated;

	public OutputStreamDecorator_1x2(OutputStream decorated)
	{
		this.decorated = decorated;
	}

	@Override
	public void write(int b) throws IOException
	{
		this.decorated.write(b);
	}

	@Override
	public void write(byte[] b) throws IOException
	{
		// Forwarded directly, not via write(b, 0, len), so a subclass that overrides only the
		// three-argument write does not see whole-array writes.
		this.decorated.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		this.decorated.write(b, off, len);
	}

	@Override
	public void flush() throws IOException
	{
		this.decorated.flush();
	}

	@Override
	public void close() throws IOException
	{
		this.decorated.close();
	}
}
