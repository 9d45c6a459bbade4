package electric.net.socket;

import electric.net.channel.IChannelSink;
import electric.util.XURL;
import electric.util.log.Log;
import electric.util.thread.ThreadPool;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
 * Listens on an address and hands each accepted connection, as a SocketChannel,
 * to a thread pool, where the sink serves its requests for as long as the
 * connection is kept alive.
 */

public final class SocketServer implements Runnable
{
	private static final long EXCEPTION_EVENT = Log.getCode( "EXCEPTION" );

	private static int defaultBacklog = 50;
	/**
	 * The limit applies to each server separately, but the setting is shared by all servers.
	 */
	private static int maxKeepAlive = 20;

	private XURL xurl;
	private ServerSocket serverSocket;
	private ThreadPool threadPool;
	private IChannelSink sink;
	private Thread thread;
	/**
	 * Once true, the server cannot be started again.
	 */
	private boolean stop;
	/**
	 * Vector is synchronized: the accept thread adds channels and pool threads remove them.
	 */
	private Vector channels = new Vector();
	private int keptAlive;

	/**
	 * Creates a server and binds it to the address.
	 * @param  xurl  the protocol, host and port to listen on; port 0 takes a free port
	 * @param  backlog  the number of connections that may wait to be accepted
	 * @param  threadPool  the pool whose threads serve the connections
	 * @param  sink  serves the requests of each connection
	 * @throws IOException if the address cannot be bound.
	 */

	public SocketServer( XURL xurl, int backlog, ThreadPool threadPool, IChannelSink sink ) throws IOException
	{
		this.threadPool = threadPool;
		this.sink = sink;
		this.serverSocket = SocketFactories.createServerSocket( xurl, backlog );

		// Port 0 lets the system choose; the real port is read back so getXURL reports it.
		if ( xurl.getPort() == 0 )
			xurl = new XURL( xurl.getProtocol(), xurl.getHost(), serverSocket.getLocalPort(), xurl.getFile(), xurl.getReference() );

		this.xurl = xurl;
	}

	/**
	 * Returns the address the server listens on, with the real port.
	 */

	public XURL getXURL()
	{
		return xurl;
	}

	public static void setDefaultBacklog( int backlog )
	{
		defaultBacklog = backlog;
	}

	public static int getDefaultBacklog()
	{
		return defaultBacklog;
	}

	/**
	 * Sets how many connections of a server may be kept alive at once.
	 */

	public static void setMaxKeepAlive( int max )
	{
		maxKeepAlive = max;
	}

	/**
	 * Starts accepting connections on a thread of its own.
	 * @throws IOException if the server has been shut down.
	 */

	public synchronized void startup() throws IOException
	{
		if ( stop )
			throw new IOException( "server at " + xurl + " has been shut down" );

		// A second startup call does nothing.
		if ( thread != null )
			return;

		thread = new Thread( this, "SocketServer " + xurl );
		thread.start();
	}

	/**
	 * Stops accepting and closes the connections that are open.
	 * @throws IOException if the server socket fails to close.
	 */

	public void shutdown() throws IOException
	{
		// stop is set before the socket closes, so the accept failure this causes is not logged.
		stop = true;
		serverSocket.close();

		// Copied to an array first, because close removes entries from the vector during the loop.
		Object[] open = channels.toArray();
		for ( int i = 0; i < open.length; i++ )
			close( (SocketChannel) open[ i ] );
	}

	/**
	 * @exclude
	 */

	public void run()
	{
		while ( !stop )
		{
			try
			{
				Socket socket = serverSocket.accept();
				SocketChannel channel = new SocketChannel( socket, xurl.getProtocol() );
				channels.addElement( channel );
				threadPool.run( new Connection( channel ) );
			}
			catch( Exception e )
			{
				// A failure on one accepted connection does not end the loop; only stop does.
				if ( !stop && Log.isLogging( EXCEPTION_EVENT ) )
					Log.log( EXCEPTION_EVENT, e );
			}
		}
	}

	// serves the requests of one connection until it is no longer kept alive

	private void serve( SocketChannel channel )
	{
		boolean counted = false;

		try
		{
			// service runs first, so keepAlive is read as the finished exchange left it.
			while ( sink.service( channel ) && channel.getKeepAlive() && !channel.isClosed() )
			{
				// A connection takes one slot, on its first kept-alive round, and keeps it for
				// later rounds.
				if ( !counted )
				{
					synchronized( this )
					{
						// At the limit the connection is closed after this exchange instead of
						// waiting for another.
						if ( keptAlive >= maxKeepAlive )
							break;

						keptAlive++;
					}

					counted = true;
				}

				channel.setKeptAlive( true );
			}
		}
		catch( Throwable t )
		{
			// a broken, timed out or closed connection ends here
		}
		finally
		{
			// Only a connection that took a slot gives one back, so keptAlive matches the
			// kept-alive connections.
			if ( counted )
			{
				synchronized( this )
				{
					keptAlive--;
				}
			}

			// Every connection is closed here, however the loop ended.
			close( channel );
		}
	}

	private void close( SocketChannel channel )
	{
		channels.removeElement( channel );

		try
		{
			// This can run twice for a channel, once from shutdown and once from serve;
			// SocketChannel.close ignores the second call.
			channel.close();
		}
		catch( IOException e )
		{
		}
	}

	// a task of the thread pool

	private class Connection implements Runnable
	{
		private SocketChannel channel;

		Connection( SocketChannel channel )
		{
			this.channel = channel;
		}

		public void run()
		{
			serve( channel );
		}
	}
}
