package electric.webserver;

import electric.util.XURL;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Keeps the running WebServers by port, so that several contexts on one port share a server.
 */

public final class WebServers
{
	private static final Hashtable portToWebServer = new Hashtable();

	/**
	 * Returns the server on the port of the url, creating and starting one if there is none.
	 * A url with port 0 always gets a new server on a free port.
	 */

	public static synchronized WebServer startWebServer( String url ) throws IOException
	{
		WebServer server = getWebServer( new XURL( url ).getPort() );
		if ( server == null )
		{
			server = new WebServer( url );
			server.startup();
		}

		return server;
	}

	public static WebServer getWebServer( int port )
	{
		// Keys are boxed ports; Integer equality lets a new Integer find the stored one.
		return (WebServer) portToWebServer.get( new Integer( port ));
	}

	public static void addWebServer( int port, WebServer server )
	{
		portToWebServer.put( new Integer( port ), server );
	}

	public static void removeWebServer( int port )
	{
		portToWebServer.remove( new Integer( port ));
	}

	/**
	 * Shuts down all servers, ignoring the failure of one.
	 */

	public static void shutdown()
	{
		// The loop works on a copy, so changes to the table during shutdown do not disturb the
		// enumeration.
		Hashtable servers = (Hashtable) portToWebServer.clone();
		for ( Enumeration e = servers.elements(); e.hasMoreElements(); )
		{
			try
			{
				((WebServer) e.nextElement()).shutdown();
			}
			catch ( IOException exception )
			{
			}
		}
	}
}
