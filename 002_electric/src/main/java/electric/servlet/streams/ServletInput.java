package electric.servlet.streams;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletInputStream;

/**
 * The ServletInputStream of a request, reading the request body from the underlying stream.
 */

public final class ServletInput extends ServletInputStream
{
	private InputStream in;

	public ServletInput( InputStream in )
	{
		this.in = in;
	}

	/**
	 * Every read goes straight to the underlying stream. No byte limit is applied here, so -1
	 * comes only from that stream.
	 */
	public int read() throws IOException
	{
		return in.read();
	}

	public int read( byte[] bytes, int offset, int length ) throws IOException
	{
		return in.read( bytes, offset, length );
	}

	public int available() throws IOException
	{
		return in.available();
	}
}
