package electric.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A body read from a stream of known length while it is written, so it can be
 * sent only once.
 */

public class StreamSource implements ISource
{
	/**
	 * Shared by every instance; a new size applies to writes started after setBufferSize.
	 */
	private static int bufferSize = 8192;

	private final InputStream in;
	private final int length;
	private final long event;

	/**
	 * @param event the log code under which the bytes are logged when written
	 */
	public StreamSource( InputStream in, int length, long event )
	{
		this.in = in;
		this.length = length;
		this.event = event;
	}

	/**
	 * Sets the size of the buffer each StreamSource copies through.
	 */
	public static void setBufferSize( int size )
	{
		bufferSize = size;
	}

	public int getLength()
	{
		return length;
	}

	public boolean canResend()
	{
		// The first write consumes the stream, so a retry would have nothing to send.
		return false;
	}

	public void write( OutputStream out ) throws IOException
	{
		// Copies exactly length bytes and leaves anything after them in the stream; a short stream
		// throws EOFException.
		Streams.copy( in, out, length, bufferSize, event );
	}
}
