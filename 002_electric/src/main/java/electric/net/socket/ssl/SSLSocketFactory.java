package electric.net.socket.ssl;

import electric.net.socket.ISocketFactory;
import electric.util.log.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;

/**
 * Specifies how SSL socket shall be created and manged.
 */

public class SSLSocketFactory implements ISocketFactory
{
	private static final long ERROR_EVENT = Log.getCode( "ERROR" );
	
    /**
     * Static settings, so they apply to every instance and are read only when a socket is created.
     */
    private static boolean serverSocketNeedsClientAuth = false;
    private static boolean clientSocketNeedsClientAuth = false;
    
    /**
     * Shared by all instances. A provider set through setSSLProvider is used only by factories
     * constructed afterwards.
     */
    private static ISSLProvider sslProvider;
    
    private javax.net.ssl.SSLSocketFactory socketFactory;
    private SSLServerSocketFactory serverSocketFactory;
	
    
	public SSLSocketFactory() throws Exception
	{
		initialize();
	}
	
	
	/**
	 * Initializes the SSL provider and obtains the socket factories from it.
	 * @exception Exception if an error occurs.
	 */
	
	private void initialize() throws Exception
	{
	    // Every new instance re-initializes the shared provider, which rebuilds its socket
	    // factories.
	    if ( sslProvider == null )
	        setDefaultProvider();
	    
	    sslProvider.initialize();
	    
	    socketFactory = sslProvider.getSSLSocketFactory();
	    serverSocketFactory = sslProvider.getSSLServerSocketFactory();
	}
	

    /**
     * Sets the SSL provider used by all SSL socket factories.
     * @param provider The sslProvider to set.
     */
    
    public static void setSSLProvider( ISSLProvider provider )
    {
        sslProvider = provider;
    }
	
    
    /*
     * sets the default SSL provider used. currently the provider is the sun JSSE
     * reference implementation.
     */
    
    private void setDefaultProvider()
    {
        sslProvider = new JSSERIProvider();
    }
	 
	public Socket createSocket( Socket socket, String host, int port, boolean autoClose ) throws IOException
	{
		SSLSocket sslSocket = (SSLSocket) socketFactory.createSocket( socket, host, port, autoClose );
		configureClientSocket( sslSocket );
		// Completes the handshake over the wrapped connection before the socket is returned. The
		// other createSocket leaves the handshake to the first read or write.
		sslSocket.startHandshake();
		return sslSocket;
	}
	

	public Socket createSocket( InetAddress address, int port ) throws IOException
	{
		SSLSocket socket = (SSLSocket) socketFactory.createSocket( address, port );
		configureClientSocket( socket );
		return socket;
	}

	
	public ServerSocket createServerSocket( int port, int backlog, InetAddress host ) throws IOException
	{
		SSLServerSocket sslSocket;
		if ( host == null )
			 sslSocket = (SSLServerSocket) serverSocketFactory.createServerSocket( port, backlog );
		else
		    sslSocket = (SSLServerSocket) serverSocketFactory.createServerSocket( port, backlog, host );
		
		if ( serverSocketNeedsClientAuth )
		{
		    sslSocket.setNeedClientAuth( true );
		}
		
		return sslSocket;
	}
	
	
	public String getProtocol()
	{
		return "ssl";//$NON-NLS-1$
	}


	/**
	 * Turns on requiring socket clients to authenticate themselves in order to connect to 
	 * the server.
	 * @param needs true if all SSLServer sockets will require client authentication
	 */

	public static void setServerSocketNeedsClientAuth( boolean needs )
	{
		serverSocketNeedsClientAuth = needs;
	}

    /**
     * Turns on server SSL sockets asking to see client certificate.
     * @param needs true if all SSLSocket created on the server side will always ask to see client certificate
     */

    public static void setClientSocketNeedsClientAuth( boolean needs )
    {
        clientSocketNeedsClientAuth = needs;
    }
    
    private void configureClientSocket( SSLSocket socket )
    {
        //when creating client sockets turns off client mode if requesting client really should be authenticated

        if ( clientSocketNeedsClientAuth )
        {
            // With this option set, the client-side socket takes the server role in the handshake
            // and insists on a certificate from the peer.
            socket.setUseClientMode( false );
            socket.setNeedClientAuth( true );
        }
    }
}
