package electric.application;

import static org.junit.Assert.*;

import electric.application.tools.NewApp;
import electric.registry.Registry;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.StringTokenizer;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An application made by NewApp -h runs as a web app in Jetty, where the ServletServer its
 * web.xml declares starts it hosted, and its service answers a SOAP call. Jetty runs in a class
 * loader of its own: it needs servlet API 3.1 where the platform is built on 2.3, and the
 * hosted platform starts from the application's config.xml as in a container of its own.
 */
public class HostedApplicationTest
{
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Test
	public void servletServerInJettyStartsHostedApp() throws Exception
	{
		File appDir = new File( home.getRoot(), "hosted" );
		// true asks for a hosted application. The absolute path puts it outside electric.apphome.
		NewApp.install( appDir.getAbsolutePath(), true );
		ApplicationTest.write( new File( appDir, "WEB-INF/services/echo.xml" ), "<service><constructor><class>" + Echo.class.getName()
			+ "</class><args><arg>h</arg></args></constructor></service>" );

		// Through the Jetty loader this is a different class from the test's JettyHost, so it is
		// called by reflection.
		Class host = jettyLoader().loadClass( JettyHost.class.getName() );
		int port = ((Integer) invoke( host, "start", new Object[]{ appDir.getAbsolutePath(), "/hosted" } )).intValue();
		try
		{
			IEcho echo = (IEcho) Registry.bind( "http://localhost:" + port + "/hosted/services/echo.wsdl", IEcho.class );
			assertEquals( "h:x", echo.echo( "x" ) );
		}
		finally
		{
			invoke( host, "stop", new Object[ 0 ] );
		}
	}

	// the test class path less servlet API 2.3, over the platform's own classes only
	private static ClassLoader jettyLoader() throws Exception
	{
		// Surefire's test class path is used when present, otherwise java.class.path.
		String path = System.getProperty( "surefire.test.class.path", System.getProperty( "java.class.path" ) );
		Vector urls = new Vector();
		for ( StringTokenizer entries = new StringTokenizer( path, File.pathSeparator ); entries.hasMoreTokens(); )
		{
			File entry = new File( entries.nextToken() );
			// The 2.3 jar is dropped by file name, so Jetty's servlet API 3.1 is the one found.
			if ( !entry.getName().equals( "servlet-api-2.3.jar" ) )
				urls.addElement( entry.toURI().toURL() );
		}

		URL[] array = new URL[ urls.size() ];
		urls.copyInto( array );
		// The platform loader is the parent, so no class comes through the test's own application
		// loader.
		return new URLClassLoader( array, ClassLoader.getPlatformClassLoader() );
	}

	private static Object invoke( Class type, String name, Object[] args ) throws Exception
	{
		Method[] methods = type.getMethods();
		for ( int i = 0; i < methods.length; i++ )
			if ( methods[ i ].getName().equals( name ) )
				try
				{
					// The first public method of that name is called statically. The exception
					// thrown inside it is rethrown unwrapped.
					return methods[ i ].invoke( null, args );
				}
				catch ( InvocationTargetException exception )
				{
					throw (Exception) exception.getTargetException();
				}

		throw new NoSuchMethodException( name );
	}
}
