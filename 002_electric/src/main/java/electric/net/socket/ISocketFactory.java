package electric.net.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Creates the sockets of one transport protocol, such as "tcp" or "ssl".
 * Implementations are registered with SocketFactories and need a public
 * no-arg constructor.
 */

public interface ISocketFactory
{
	/**
	 * Returns the protocol whose sockets this factory creates.
	 */
	String getProtocol();

	/**
	 * Creates a socket connected to the address and port.
	 */
	Socket createSocket( InetAddress address, int port ) throws IOException;

	/**
	 * Creates a socket to host and port that runs over an existing socket.
	 */
	Socket createSocket( Socket socket, String host, int port, boolean autoClose ) throws IOException;

	/**
	 * Creates a server socket on the port; a null host listens on all addresses.
	 */
	ServerSocket createServerSocket( int port, int backlog, InetAddress host ) throws IOException;
}
