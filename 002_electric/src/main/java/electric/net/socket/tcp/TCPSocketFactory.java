package electric.net.socket.tcp;

import electric.net.socket.ISocketFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Creates plain TCP sockets.
 */

public class TCPSocketFactory implements ISocketFactory
{
	/**
	 * SocketFactories needs a public no-argument constructor.
	 */
	public TCPSocketFactory()
	{
	}

	public String getProtocol()
	{
		return "tcp";//$NON-NLS-1$
	}

	public Socket createSocket( InetAddress address, int port ) throws IOException
	{
		return new Socket( address, port );
	}

	/**
	 * A plain connection over an existing socket is that socket itself.
	 */
	public Socket createSocket( Socket socket, String host, int port, boolean autoClose ) throws IOException
	{
		// No layering is needed, so host, port and autoClose are ignored.
		return socket;
	}

	public ServerSocket createServerSocket( int port, int backlog, InetAddress host ) throws IOException
	{
		return new ServerSocket( port, backlog, host );
	}
}
