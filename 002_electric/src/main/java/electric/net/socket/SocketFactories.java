package electric.net.socket;

import electric.util.XURL;
import electric.util.classloader.ClassLoaders;
import electric.util.log.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Hashtable;

/**
 * Coordinates the creation of network sockets. Other transport protocols can be
 * plugged in by implementing electric.net.socket.ISocketFactory and registered
 * using addFactory.
 */

public final class SocketFactories
{
	private static final long EXCEPTION_EVENT = Log.getCode( "EXCEPTION" );
	private static final long WARNING_EVENT = Log.getCode( "WARNING" );

	// map of scheme protocol to the corresponding factory class
	private static final Hashtable protocolToFactoryClass = new Hashtable();
	// map of scheme protocol to the corresponding factory
	private static final Hashtable protocolToFactory = new Hashtable();
	
	/**
	 * Runs once when the class loads, so the built-in factories are registered before the first
	 * lookup.
	 */
	static
	{
		initFactories();
	}

	// add all known factories
	
	private static void initFactories()
	{
		// Each built-in factory is tried on its own and failures are ignored, so a failed SSL
		// setup does not stop TCP or the class from loading.
		try
		{
			addFactory( createFactory( "electric.net.socket.tcp.TCPSocketFactory" ) );
		} catch( Throwable t )
		{}
		
        try
        {
            addFactory( createFactory( "electric.net.socket.ssl.SSLSocketFactory" ) );
        } catch( Throwable t )
        {}
	}

	
	/**
	 * Adds a protocol factory.
	 * @param  factoryClassName  class of the protocol factory to load
	 */    

	public static void addFactory( String factoryClassName )
	{
		try
		{
			// Unlike the initial registration, failures here are logged and then swallowed, so the
			// caller gets no exception.
			addFactory( createFactory( factoryClassName ) );
		} catch( Throwable t )
		{
			if ( Log.isLogging( WARNING_EVENT ) )
				Log.log( WARNING_EVENT, "unable to create factory for class " + factoryClassName + " due to exception " + t.toString() );
			
			if ( Log.isLogging( EXCEPTION_EVENT ) )
				Log.log( EXCEPTION_EVENT, t );
		}
	}
	
	/**
	 * Sets the socket factory for a given scheme. 
	 * @param  factory out that will create sockets for the specified protocol.
	 */

	public static synchronized void addFactory( ISocketFactory factory )
	{
		// A factory replaces any factory already registered for the same protocol.
		protocolToFactory.put( factory.getProtocol(), factory );
	}
	
	/**
	 * Removes a socket factory
	 * @param  protocol  protocol for the facory being removed
	 */

	public static void removeFactory( String protocol )
	{
		protocolToFactory.remove( protocol );
	}
	
	/**
	 * Removes all factories.
	 */
	
	public static void removeAllFactories()
	{
		protocolToFactory.clear();
	}
	
	
	/**
	 * Returns the socket factory for a given scheme.
	 * @param  protocol  protocol for which a socket factory should be returned.
	 * @return Socket factory that will create sockets for the specified protocol.
	 * @throws IOException if an error occurs while attempting to find the specified factory.
	 */
	
	public static synchronized ISocketFactory getFactory( String protocol ) throws IOException
	{
		// A registered instance is used first. Otherwise a class name mapped to the protocol is
		// instantiated, cached and returned.
		ISocketFactory factory = (ISocketFactory) protocolToFactory.get( protocol );
		if ( factory != null )
			return factory;
		
		String factoryClassName = (String) protocolToFactoryClass.get( protocol );
		// Returns null when nothing is known for the protocol, so callers must check the result.
		if ( factoryClassName == null )
			return null;

        //create the factory (register it with this Socket factories)
        
		try
		{
			factory = createFactory( factoryClassName );
		} catch ( Exception e )
		{
			// Any creation failure is reported as an IOException carrying only the original
			// message.
			throw new IOException( e.toString() );
		}

        addFactory( factory );
	    return factory;
	}


    /**
     * Creates a factory for a protocol.
     * @param  className  fully qualified class name of the implementation class of the factory 
     * to create.
	 * @return Socket factory that will create sockets for the specified protocol.
     * @exception Exception if an error occurs while creating the factory class.       
     */
    
    public static ISocketFactory createFactory( String className ) throws Exception
    {
        // The class must have an accessible no-argument constructor and implement ISocketFactory,
        // or this throws.
        return (ISocketFactory) ClassLoaders.loadClass( className ).newInstance() ;
    }
	

	 /**
	  * Creates a socket for a URI.
 	  * @param  uri  XURL specifying the resource to which the socket will connect.
	  * @return the new socket
	  * @throws IOException if an error occurs while trying to connect.
	  */

	 public static Socket createSocket( XURL uri )  throws IOException
	 {
		ISocketFactory factory = getFactory( uri.getProtocol());
		
		//special case - if the host is unresolvable, it is possible then this will be null
		
		InetAddress host = uri.getHostAddress();
		if ( host == null )
			throw new UnknownHostException( uri.toString() );
		
		return factory.createSocket( host, uri.getPort() );
	}
	 
	/* create a socket on an existing socket */

	public static Socket createSocket( Socket socket, XURL uri ) throws IOException
	{
		ISocketFactory factory = getFactory( uri.getProtocol() );
		if ( factory == null )
			throw new RuntimeException( "socket factory is not available for protocol - "+uri.getProtocol() );
		// Layers the protocol over a socket that is already connected. The new socket closes the
		// old one when it is closed.
		return factory.createSocket( socket, uri.getHost(), uri.getPort(), true );
	}
	 
	 /**
	  * Creates a server socket for a URI.
 	  * @param  uri  XURL specifying the address on which the server socket will listen.
	  * @param  backlog  the backlog of client connections that the server socket will allow.
	  * @return the new server socket
	  * @throws IOException if an error occurs while trying to create the server socket.
	  */

	 public static ServerSocket createServerSocket( XURL uri, int backlog ) throws IOException
	 {
		ISocketFactory factory = getFactory( uri.getProtocol() );
		if ( factory == null )
			throw new RuntimeException( "socket factory is not available for protocol - "+uri.getProtocol() );

		InetAddress host = null;
		// For the local host the address stays null, so the factory chooses which address to bind.
		if ( uri.hasLocalHost() == false)
			host = uri.getHostAddress();

		return factory.createServerSocket( uri.getPort(), backlog, host );
	 }
}
