package electric.net.socket;

import electric.net.channel.IChannel;
import electric.util.XURL;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A channel over a socket, with buffered streams that last as long as the
 * socket. It records whether the connection should be kept alive after the
 * current exchange and whether it has already been kept alive before.
 */

public final class SocketChannel implements IChannel
{
	/**
	 * 0 means no timeout is applied, so the socket keeps its own setting.
	 */
	private static int defaultTimeout = 0;
	private static int defaultBufferSize = 8192;

	private Socket socket;
	private String protocol;
	private InputStream inputStream;
	private OutputStream outputStream;
	private boolean keepAlive;
	/**
	 * keepAlive concerns the next exchange; keptAlive records that an earlier exchange already
	 * reused this connection.
	 */
	private boolean keptAlive;
	private boolean closed;

	/**
	 * Creates a channel over the socket, applying the default timeout.
	 * @param  socket  the connected socket
	 * @param  protocol  the protocol of the socket's factory, such as "tcp" or "ssl"
	 * @throws IOException if the streams of the socket cannot be obtained.
	 */

	public SocketChannel( Socket socket, String protocol ) throws IOException
	{
		this.socket = socket;
		this.protocol = protocol;

		// Only positive values are applied, so 0 leaves the socket's timeout as it is.
		if ( defaultTimeout > 0 )
			setTimeout( defaultTimeout );

		// The buffers are created once and returned on every get call, so bytes read ahead are not
		// lost between exchanges. The defaults are read here, so later changes affect only new
		// channels.
		inputStream = new BufferedInputStream( socket.getInputStream(), defaultBufferSize );
		outputStream = new BufferedOutputStream( socket.getOutputStream(), defaultBufferSize );
	}

	/**
	 * Sets the default read timeout in milliseconds of new channels; 0 waits forever.
	 */

	public static void setDefaultTimeout( int timeout )
	{
		defaultTimeout = timeout;
	}

	/**
	 * Sets the size of the stream buffers of new channels.
	 */

	public static void setDefaultBufferSize( int size )
	{
		defaultBufferSize = size;
	}

	/**
	 * Sets the read timeout in milliseconds; 0 waits forever.
	 * @throws IOException if the socket refuses the timeout.
	 */

	public void setTimeout( int timeout ) throws IOException
	{
		socket.setSoTimeout( timeout );
	}

	public InputStream getInputStream() throws IOException
	{
		return inputStream;
	}

	public OutputStream getOutputStream() throws IOException
	{
		return outputStream;
	}

	public XURL getRemoteXURL()
	{
		// A new XURL is built on each call, with the numeric address rather than a host name and
		// no file or reference.
		return new XURL( protocol, socket.getInetAddress().getHostAddress(), socket.getPort(), null, null );
	}

	public XURL getLocalXURL()
	{
		return new XURL( protocol, socket.getLocalAddress().getHostAddress(), socket.getLocalPort(), null, null );
	}

	/**
	 * Sets whether the connection should stay open after the current exchange.
	 */

	public void setKeepAlive( boolean keepAlive )
	{
		this.keepAlive = keepAlive;
	}

	public boolean getKeepAlive()
	{
		return keepAlive;
	}

	/**
	 * Sets whether the connection has been kept alive for another exchange.
	 */

	public void setKeptAlive( boolean keptAlive )
	{
		this.keptAlive = keptAlive;
	}

	public boolean getKeptAlive()
	{
		return keptAlive;
	}

	public boolean isClosed()
	{
		return closed;
	}

	/**
	 * Flushes what is left in the output buffer and closes the socket.
	 */

	public void close() throws IOException
	{
		// A second call does nothing, so shutdown and the serving thread can both close the same
		// channel.
		if ( closed )
			return;

		// Set before flushing, so the channel counts as closed even if the flush throws.
		closed = true;

		try
		{
			// The socket closes in finally even if the flush fails; the flush exception still
			// reaches the caller.
			outputStream.flush();
		}
		finally
		{
			socket.close();
		}
	}
}
