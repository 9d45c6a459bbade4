package electric.util.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an HTTP body sent with "Transfer-Encoding: chunked" and returns the
 * data without the chunk framing. Each chunk is a hex size line, which may
 * carry ";name=value" extensions, then that many bytes and a line end. A chunk
 * of size 0 ends the body; the trailer lines after it, up to an empty line,
 * are read and dropped. Nothing past the body is read from the stream, so a
 * kept-alive connection or an enclosing MIME message can go on from there.
 */

public class ChunkedInputStream extends InputStream
{
	private final InputStream in;
	private int remaining;
	private boolean ended;

	public ChunkedInputStream( InputStream in )
	{
		this.in = in;
	}

	public int read() throws IOException
	{
		if ( !nextChunk() )
			return -1;

		int c = in.read();
		if ( c == -1 )
			throw new EOFException( "chunked body ended inside a chunk" );

		remaining--;
		return c;
	}

	public int read( byte[] bytes, int offset, int length ) throws IOException
	{
		if ( length == 0 )
			return 0;

		if ( !nextChunk() )
			return -1;

		// Asking for at most remaining bytes keeps a read from running into the line end and size
		// line that follow the chunk.
		int count = in.read( bytes, offset, Math.min( length, remaining ) );
		if ( count == -1 )
			throw new EOFException( "chunked body ended inside a chunk" );

		remaining -= count;
		return count;
	}

	public int available() throws IOException
	{
		// Capped at remaining, since bytes past the current chunk are framing, not data.
		return ended ? 0 : Math.min( remaining, in.available() );
	}

	/**
	 * Moves to the next chunk when the current one is used up; returns false
	 * at the end of the body.
	 */
	private boolean nextChunk() throws IOException
	{
		if ( ended )
			return false;

		if ( remaining > 0 )
			return true;

		// Streams.readLine reads byte by byte, so no data after the size line is taken from in.
		String line = Streams.readLine( in );

		// after the data of a chunk comes its line end
		if ( line != null && line.trim().length() == 0 )
			line = Streams.readLine( in );

		if ( line == null )
			throw new EOFException( "chunked body ended before its last chunk" );

		int end = line.indexOf( ';' );
		String size = ( end == -1 ) ? line.trim() : line.substring( 0, end ).trim();
		try
		{
			// The size is hex: "1a;name=x" gives 26. A size beyond Integer.MAX_VALUE fails to
			// parse and is reported as a bad size.
			remaining = Integer.parseInt( size, 16 );
		}
		catch ( NumberFormatException e )
		{
			throw new IOException( "bad chunk size: " + line.trim() );
		}

		if ( remaining > 0 )
			return true;

		// the last chunk: skip the trailer up to the empty line
		ended = true;
		while ( ( line = Streams.readLine( in ) ) != null && line.trim().length() > 0 )
			;

		return false;
	}
}
