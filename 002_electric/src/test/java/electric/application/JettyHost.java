package electric.application;

import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Runs a web app folder in Jetty on a free local port. HostedApplicationTest loads it in a class
 * loader of its own, with Jetty's servlet API, and makes that loader the parent of the web app.
 */
public class JettyHost
{
	/**
	 * One server at a time. A second start replaces the reference to the first.
	 */
	private static Server server;

	/**
	 * @return the port of the server
	 */
	public static int start( String webApp, String contextPath ) throws Exception
	{
		// Port 0 on localhost lets the system choose a free port.
		server = new Server( new InetSocketAddress( "localhost", 0 ) );
		server.setHandler( new WebAppContext( webApp, contextPath ) );

		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		// During start the context loader is JettyHost's own, with Jetty and servlet API 3.1. The
		// caller's loader is restored even if start fails.
		thread.setContextClassLoader( JettyHost.class.getClassLoader() );
		try
		{
			server.start();
		}
		finally
		{
			thread.setContextClassLoader( loader );
		}

		// This is the port actually bound by the first connector.
		return ((ServerConnector) server.getConnectors()[ 0 ]).getLocalPort();
	}

	public static void stop() throws Exception
	{
		server.stop();
	}
}
